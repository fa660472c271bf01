/* Stand-in for the Google Cast framework's CastStateListener (the framework is not served in a version that joins this build). */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
