/*
 * Stand-in for the Google Cast framework's UIMediaController (the framework is not served in a
 * version that joins this build). A bound seek bar shows the receiver's position, in seconds, and
 * a drag seeks the receiver there.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.widget.SeekBar;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Takes a SessionManager, where the Cast SDK's UIMediaController is built from an Activity. With
 * no current session, bindSeekBar does nothing in this stub. Position updates come only from the
 * client that was current at bind time, while a drag always seeks whichever client is current
 * then.
 */
public class UIMediaController {
    private final SessionManager sessionManager;

    public UIMediaController(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    private RemoteMediaClient client() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    public void bindSeekBar(SeekBar seekBar) {
        RemoteMediaClient client = client();
        if (client == null) {
            return;
        }
        Runnable show = () -> {
            RemoteMediaClient c = client();
            if (c != null && !seekBar.isPressed()) {
                int seconds = (int) (c.getApproximateStreamPosition() / 1000);
                seekBar.setMax(Math.max(seekBar.getMax(), seconds));
                seekBar.setProgress(seconds);
            }
        };
        client.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                show.run();
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onAdBreakStatusUpdated() {
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                RemoteMediaClient c = client();
                if (c != null) {
                    c.seek(bar.getProgress() * 1000L);
                }
            }
        });
        show.run();
    }
}
