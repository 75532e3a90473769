/*
 * Holds a user response: a status that reads as "-1" when missing or blank, and a list of user
 * details. getData exposes only the first detail in that list.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import java.util.List;

/**
 * 資料結構
 */
public class GMSHUser {
    //metric 公制
    public static final String UNIT_METRIC = "0";
    //imperial 英制
    public static final String UNIT_IMPERIAL = "1";

    private String status; //狀態，-1表失敗

    private List<GMSHUserDetail> data;

    /***setters***/
    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(List<GMSHUserDetail> data) {
        this.data = data;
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
     * data
     */
    public GMSHUserDetail getData() {
        // Needs a non-empty list: null data throws NullPointerException, and an empty list throws
        // IndexOutOfBoundsException.
        return data.get(0);
    }
    /***getters***/
}
