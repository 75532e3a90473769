/*
 * Turns the outcome of a Facebook login into a message for the login fragment. On success it asks
 * the Graph API for the user's id, name, email and large picture, then stores name and email in a
 * fresh GMUser on the fragment. It then passes id, email, name, the "facebook" provider tag and
 * the device country to the server login, whose result goes to FacebookLoginCallback. Cancel,
 * error and any exception while reading the profile end in the fragment's handler, as a login
 * failure when the network check passes or as a no-network message otherwise.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;

import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Description：  Facebook login callback.
 */
class FacebookLoginResultCallback implements FacebookCallback<LoginResult> {

    FacebookLoginResultCallback(LoginFragment fragment) {
        loginFragment = fragment;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The me request uses the token just granted; its callback runs only after executeAsync
        // below completes the request.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        try {
                            GoMoreUtils.PrintLog(LoginFragment.class, "Facebook response = " + response);
                            GoMoreUtils.PrintLog(LoginFragment.class, "Facebook object" + object);
                            // A new GMUser replaces any earlier one on the fragment, so a later
                            // attempt does not keep the previous account's name or email.
                            loginFragment.mGMUser = new GMUser();
                            loginFragment.mGMUser.setUserName(object.optString("name"));
                            loginFragment.mGMUser.setEmail(object.optString("email"));
                            String name = object.optString("name") != null ? object.optString("name") : "";
                            String email = object.optString("email") != null ? object.optString("email") : "";
                            // Locale.getDefault().getCountry() gives the device region code, for
                            // example "TW" for zh_TW, or an empty string when the locale has no
                            // country; the raw JSON also goes along to FacebookLoginCallback.
                            GMSHInterfaces.loginWithSocialMedia(object.optString("id"), email, name, "facebook", Locale.getDefault().getCountry(), new FacebookLoginCallback(loginFragment, object));
                        } catch (Exception e) {
                            // Any exception while reading the profile, such as from a null object,
                            // is reported the same way as a cancel rather than rethrown.
                            GoMoreUtils.PrintLog(LoginFragment.class, "Facebook profile error = " + e);
                            if (GoMoreUtils.IsNetworkFine(loginFragment.getActivity())) {
                                loginFragment.mHandler.sendEmptyMessage(LoginFragment.HANDLER_LOGIN_FAIL);
                            } else {
                                loginFragment.mHandler.sendEmptyMessage(LoginFragment.HANDLER_NO_NETWORK);
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Without an explicit fields list the Graph API returns only default fields, so email and
        // picture must be requested by name.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        GoMoreUtils.PrintLog(LoginFragment.class, "Facebook onCancel");
        if (GoMoreUtils.IsNetworkFine(loginFragment.getActivity())) {
            loginFragment.mHandler.sendEmptyMessage(LoginFragment.HANDLER_LOGIN_FAIL);
        } else {
            loginFragment.mHandler.sendEmptyMessage(LoginFragment.HANDLER_NO_NETWORK);
        }
    }

    @Override
    public void onError(FacebookException exception) {
        GoMoreUtils.PrintLog(LoginFragment.class, exception.toString());
        // An authorization failure with a cached token logs out, so that token is cleared before
        // the next attempt.
        if (exception instanceof FacebookAuthorizationException) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        }
        if (GoMoreUtils.IsNetworkFine(loginFragment.getActivity())) {
            loginFragment.mHandler.sendEmptyMessage(LoginFragment.HANDLER_LOGIN_FAIL);
        } else {
            loginFragment.mHandler.sendEmptyMessage(LoginFragment.HANDLER_NO_NETWORK);
        }
    }

    /**
     * Set once in the constructor; all three callbacks write to this fragment's mGMUser or post to
     * its mHandler.
     */
    final LoginFragment loginFragment;
}
