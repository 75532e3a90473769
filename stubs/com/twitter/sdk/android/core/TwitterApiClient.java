// Stand-in for the Twitter Kit's TwitterApiClient (Twitter login, a sign-in service).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    private final AccountService mAccountService;

    TwitterApiClient(TwitterSession session) {
        mAccountService = new AccountService(session.mUser);
    }

    public AccountService getAccountService() {
        return mAccountService;
    }
}
