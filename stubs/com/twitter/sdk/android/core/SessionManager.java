// Stand-in for the Twitter Kit's SessionManager (Twitter login, a sign-in service).
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession mActiveSession;

    SessionManager() {
    }

    public TwitterSession getActiveSession() {
        return mActiveSession;
    }

    /**
     * The session lives only in this object, while Twitter Kit also persists it.
     */
    public void setActiveSession(TwitterSession session) {
        mActiveSession = session;
    }

    public void clearActiveSession() {
        mActiveSession = null;
    }
}
