// Stand-in for Twitter Kit's session store: the signed-in user, if any.
package com.twitter.sdk.android.core;

public final class SessionManager {
    private TwitterSession activeSession;

    SessionManager() {
    }

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
