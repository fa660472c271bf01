/*
 * Stand-in for the Google Cast framework's CastSession (the framework is not served in a version
 * that joins this build). A session is a connection to one receiver, which keeps the volume and
 * mute the app sends and plays through its RemoteMediaClient.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final String deviceName;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected = true;
    private double volume = 1.0;
    private boolean mute;

    CastSession(String deviceName) {
        this.deviceName = deviceName;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    public boolean isConnected() {
        return connected;
    }

    void disconnect() {
        connected = false;
    }

    public double getVolume() {
        return volume;
    }

    /** The receiver's volume runs from 0.0 to 1.0. */
    public void setVolume(double volume) throws java.io.IOException {
        checkConnected();
        this.volume = Math.max(0.0, Math.min(1.0, volume));
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) throws java.io.IOException {
        checkConnected();
        this.mute = mute;
    }

    private void checkConnected() throws java.io.IOException {
        if (!connected) {
            throw new java.io.IOException("Not connected to " + deviceName);
        }
    }
}
