// Stand-in for Twitter Kit 3 (com.twitter.sdk.android.core.SessionManager): the active session, in
// memory only.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
