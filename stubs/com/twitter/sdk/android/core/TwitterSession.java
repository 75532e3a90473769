// Stand-in for the Twitter Kit's TwitterSession (Twitter login, a sign-in service): the signed-in account.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {

    final User mUser;

    public TwitterSession(User user) {
        mUser = user;
    }
}
