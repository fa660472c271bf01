/*
 * Stand-in for the Google Cast framework's SessionManager (the framework is not served in a
 * version that joins this build). No receiver exists on this machine, so no session starts by
 * itself: startSession, meant for test code, connects to a named receiver.
 */
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Connects to the named receiver, ending any current session first. */
    public CastSession startSession(String deviceName) {
        endCurrentSession(false);
        CastSession session = new CastSession(deviceName);
        for (SessionManagerListener<CastSession> l : listeners) {
            l.onSessionStarting(session);
        }
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        String sessionId = "session-" + (++sessionCount);
        for (SessionManagerListener<CastSession> l : listeners) {
            l.onSessionStarted(session, sessionId);
        }
        return session;
    }

    /** Disconnects; with no receiver left on this machine the state returns to "no devices". */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> l : listeners) {
            l.onSessionEnding(session);
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        session.disconnect();
        currentSession = null;
        castContext.setCastState(CastState.NO_DEVICES_AVAILABLE);
        for (SessionManagerListener<CastSession> l : listeners) {
            l.onSessionEnded(session, 0);
        }
    }
}
