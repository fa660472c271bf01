/* Stand-in for the Google Cast framework's CastState (the framework is not served in a version that joins this build). */
package com.google.android.gms.cast.framework;

public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
