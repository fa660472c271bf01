/*
 * Stand-in for the Google Cast framework's CastContext (the framework is not served in a version
 * that joins this build). It finds no receiver on this machine, so its state is "no devices
 * available" until test code starts a session through the SessionManager.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    private static CastContext sharedInstance;

    private final Context appContext;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context appContext) {
        this.appContext = appContext;
    }

    /** One context per application. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            sharedInstance = new CastContext(appContext);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener != null && !castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int state) {
        if (castState != state) {
            castState = state;
            for (CastStateListener l : castStateListeners) {
                l.onCastStateChanged(state);
            }
        }
    }

    /** Volume keys go to the receiver only on Android before 4.1; later versions route them. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        return false;
    }
}
