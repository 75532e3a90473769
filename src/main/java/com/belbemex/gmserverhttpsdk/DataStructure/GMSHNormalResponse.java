/*
 * A reply that carries only a status; a null or blank status reads as "-1", the failure code.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

public class GMSHNormalResponse {
    private String status; //狀態，-1表失敗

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
    /***getters***/
}
