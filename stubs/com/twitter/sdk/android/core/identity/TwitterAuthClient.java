// Stand-in for the Twitter Kit's TwitterAuthClient (Twitter login, a sign-in service): signs in the account set by setAccount, else the sign-in is cancelled.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.lang.reflect.Method;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;
    private static User sAccount;

    private Callback<TwitterSession> mCallback;

    public static void setAccount(User account) {
        sAccount = account;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        mCallback = callback;
        // No login screen opens, unlike Twitter Kit: the result is decided at once, OK when
        // setAccount gave an account and cancelled otherwise, then posted to the activity's
        // onActivityResult.
        int resultCode = sAccount != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // the authorization activity's result reaches the calling activity's onActivityResult, as Android delivers it
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                        String.class, int.class, int.class, Intent.class, String.class);
                dispatch.setAccessible(true);
                dispatch.invoke(activity, null, REQUEST_CODE, resultCode, null, "authorize");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = mCallback;
        mCallback = null;
        if (resultCode == Activity.RESULT_OK && sAccount != null) {
            TwitterSession session = new TwitterSession(sAccount);
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session, null));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
