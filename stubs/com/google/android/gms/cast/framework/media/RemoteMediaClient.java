/*
 * Stand-in for the Google Cast framework's RemoteMediaClient (the framework is not served in a
 * version that joins this build). It stands for the receiver's player: it keeps the media loaded,
 * the position (advancing with the clock while playing) and the play state, and tells its
 * listeners, on the main thread, after each change.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the player's state in its own fields and never talks to a receiver. load, seek,
 * togglePlayback and stop change that state at once and post status callbacks to the main looper.
 * load and seek return nothing in this stub, where the Cast SDK's versions return a PendingResult.
 */
public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;
    private long positionMs;
    private long positionSetAt;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        request();
        this.mediaInfo = mediaInfo;
        setPosition(playPosition);
        playing = autoplay;
        mainHandler.post(() -> {
            for (Listener l : listeners) {
                l.onMetadataUpdated();
            }
        });
        statusUpdated();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public boolean isPlaying() {
        return mediaInfo != null && playing;
    }

    public long getApproximateStreamPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        return positionMs + SystemClock.elapsedRealtime() - positionSetAt;
    }

    public void seek(long position) {
        if (mediaInfo == null) {
            return;
        }
        request();
        setPosition(position);
        statusUpdated();
    }

    /** Pauses when playing, plays when paused. */
    public void togglePlayback() {
        if (mediaInfo == null) {
            return;
        }
        request();
        setPosition(getApproximateStreamPosition());
        playing = !playing;
        statusUpdated();
    }

    public void stop() {
        if (mediaInfo == null) {
            return;
        }
        request();
        mediaInfo = null;
        playing = false;
        setPosition(0);
        statusUpdated();
    }

    private void setPosition(long position) {
        positionMs = Math.max(0, position);
        positionSetAt = SystemClock.elapsedRealtime();
    }

    private void request() {
        for (Listener l : listeners) {
            l.onSendingRemoteMediaRequest();
        }
    }

    private void statusUpdated() {
        mainHandler.post(() -> {
            for (Listener l : listeners) {
                l.onStatusUpdated();
            }
        });
    }
}
