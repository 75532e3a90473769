/*
 * Carries the login reply: status, token, user id and reset flag. The snake_case JSON names are
 * mapped to the fields through SerializedName.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHLogin {
    private String status; //狀態，-1表失敗
    private String token;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("reset_pwd")
    private String resetPwd;

    /***getters***/
    public String getStatus() {
        // A missing or blank status is reported as "-1", the failure code, so this getter never
        // returns null. Any other text is returned as it came, untrimmed.
        if (status == null) {
            return "-1";
        } else {
            //檢查是否為空字串
            if (status.trim().length() == 0) {
                return "-1";
            } else {
                return status;
            }
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getResetPwd() {
        return resetPwd;
    }
    /***getters***/
}
