/*
 * Handles the server's reply to a login made with Facebook data. When the status is "0", it stores
 * the returned user id and token on the owning fragment's user and in shared preferences. It then
 * passes the profile picture URL from the Facebook JSON to the fragment's getUser.
 */
package com.belbemex.gomorerunner.fragments;

import com.belbemex.gmserverhttpsdk.DataStructure.GMSHLogin;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import org.json.JSONObject;

class FacebookLoginCallback implements GMSHCallbacks<GMSHLogin> {
    final LoginFragment owner;
    /**
     * Facebook profile JSON; the picture URL is read from its picture.data.url path.
     */
    final JSONObject object;
    FacebookLoginCallback(LoginFragment owner, JSONObject object) {
        this.owner = owner;
        this.object = object;
    }

    @Override
    public void onSuccess(GMSHLogin gmLoginResult) {
        // Only status "0" is treated as success; any other status leaves the user and preferences
        // unchanged.
        if (gmLoginResult.getStatus().equals("0")) {
            owner.mGMUser.setPK_UserId(Long.parseLong(gmLoginResult.getUserId()));
            owner.mGMUser.setToken(gmLoginResult.getToken());
            // The token is also saved under "KEY_TOKEN" so it is kept beyond this callback.
            GMSharedPreferences.putString("KEY_TOKEN", gmLoginResult.getToken());
            try {
                // Runs after the id and token are set on mGMUser.
                owner.getUser(object.getJSONObject("picture").getJSONObject("data").getString("url"));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onFailure(Exception e) {

    }
}
