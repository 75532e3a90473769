// Stand-in for the Facebook SDK's GraphResponse (Facebook login, a sign-in service).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;

    GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + mJSONObject + "}";
    }
}
