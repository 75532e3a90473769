// Stand-in for the Twitter Kit's TwitterCore (Twitter login, a sign-in service).
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore sInstance = new TwitterCore();

    private final SessionManager mSessionManager = new SessionManager();

    /**
     * Ready without initialization, unlike Twitter Kit, which throws until Twitter is initialized.
     */
    public static TwitterCore getInstance() {
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
