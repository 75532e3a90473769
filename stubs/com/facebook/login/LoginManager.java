// Stand-in for the Facebook SDK's LoginManager (Facebook login, a sign-in service): signs in the account set by setAccount, else the sign-in is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    private static JSONObject sAccount;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public static void setAccount(String id, String name, String email, String pictureUrl) {
        if (id == null) {
            sAccount = null;
            return;
        }
        try {
            sAccount = new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // No login screen is shown here, unlike the Facebook SDK, and the permissions are ignored.
        // The token is set at once from the account given to setAccount; with no account set, the
        // token is null and the result is cancelled.
        AccessToken.setCurrentAccessToken(sAccount != null ? new AccessToken(sAccount) : null);
        int resultCode = sAccount != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // the login activity's result reaches the calling activity's onActivityResult, as Android delivers it
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                        String.class, int.class, int.class, Intent.class, String.class);
                dispatch.setAccessible(true);
                dispatch.invoke(activity, null, FacebookSdk.getCallbackRequestCodeOffset(), resultCode, null, "login");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
