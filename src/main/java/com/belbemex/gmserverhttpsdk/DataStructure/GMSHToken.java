/*
 * Holds a token response: a status, a day count, the token string and an is_open_sensor flag, all
 * decoded as strings and converted on read. getStatus maps a missing or blank status to "-1",
 * getDays maps a missing or blank count to 0, and getUnlock is true only for "1".
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHToken {
    private String status; //狀態，-1表失敗
    private String days;
    private String token;
    @SerializedName("is_open_sensor")
    private String unlock = "";

    /***setters***/
    public void setStatus(String status) {
        this.status = status;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }
    /***setters***/

    /***getters***/
    public String getStatus() {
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

    /**
     * Non-blank values go to Integer.valueOf, which throws NumberFormatException for text that is
     * not an integer, such as "3.5".
     */
    public int getDays() {
        if (days == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (days.trim().length() == 0) {
                return 0;
            } else {
                return Integer.valueOf(days);
            }
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * The match is exact, so "0", "true" and the initial "" all give false. The initial "" stays
     * when the key is absent.
     */
    public boolean getUnlock() {
        if (unlock.equals("1")) {
            return true;
        } else {
            return false;
        }
    }
    /***getters***/
}
