// Stand-in for the Facebook SDK's CallbackManager (Facebook login, a sign-in service): delivers a login result to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> mLoginCallback;

    private CallbackManager() {
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookSdk.getCallbackRequestCodeOffset() || mLoginCallback == null) {
            return false;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            mLoginCallback.onSuccess(new LoginResult(accessToken));
        } else {
            // Every other outcome goes to onCancel; onError, which the Facebook SDK uses for
            // failures, is never called here.
            mLoginCallback.onCancel();
        }
        return true;
    }
}
