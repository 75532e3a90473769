// Stand-in for the Facebook SDK's GraphRequest (Facebook login, a sign-in service): the "me" request answers the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignores the parameters, so a fields list does not narrow the reply as it would in the
     * Facebook SDK.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        JSONObject object = mAccessToken != null ? mAccessToken.mAccount : null;
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(object, new GraphResponse(object)));
    }
}
