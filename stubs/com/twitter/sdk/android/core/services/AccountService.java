// Stand-in for the Twitter Kit's AccountService (Twitter login, a sign-in service): verifyCredentials answers the session's account.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {

    private final User mUser;

    public AccountService(User user) {
        mUser = user;
    }

    /**
     * The three flags are ignored and no request is sent: the call always succeeds with the user
     * given to the constructor, even when that user is null.
     */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new VerifyCredentialsCall();
    }

    private class VerifyCredentialsCall implements Call<User> {

        private boolean mExecuted;
        private boolean mCanceled;

        @Override
        public Response<User> execute() {
            mExecuted = true;
            return Response.success(mUser);
        }

        @Override
        public void enqueue(Callback<User> callback) {
            mExecuted = true;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(this, Response.success(mUser)));
        }

        @Override
        public boolean isExecuted() {
            return mExecuted;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCredentialsCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
