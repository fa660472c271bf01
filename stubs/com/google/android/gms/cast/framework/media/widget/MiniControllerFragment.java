/*
 * Stand-in for the Google Cast framework's MiniControllerFragment (the framework is not served in
 * a version that joins this build): a bar with the title of what the receiver plays and a
 * play/pause button, shown only while a session has media.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Builds its bar in code and registers no session or media listener, so it refreshes only in
 * onResume and after its own play/pause click. The Cast SDK's fragment follows session and
 * playback status changes by itself.
 */
public class MiniControllerFragment extends Fragment {
    private LinearLayout bar;
    private TextView title;
    private Button playPause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bar = new LinearLayout(inflater.getContext());
        title = new TextView(inflater.getContext());
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        playPause = new Button(inflater.getContext());
        playPause.setOnClickListener(v -> {
            RemoteMediaClient client = client();
            if (client != null) {
                client.togglePlayback();
                update();
            }
        });
        bar.addView(playPause);
        return bar;
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    private RemoteMediaClient client() {
        CastSession session = CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    private void update() {
        RemoteMediaClient client = client();
        if (client == null || !client.hasMediaSession()) {
            bar.setVisibility(View.GONE);
            return;
        }
        bar.setVisibility(View.VISIBLE);
        title.setText(client.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        playPause.setText(client.isPlaying() ? "Pause" : "Play");
    }
}
