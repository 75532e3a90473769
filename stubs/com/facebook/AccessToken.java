// Stand-in for the Facebook SDK's AccessToken (Facebook login, a sign-in service): the signed-in account.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    final JSONObject mAccount;

    public AccessToken(JSONObject account) {
        mAccount = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * Held in memory only; the Facebook SDK also caches the token and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
