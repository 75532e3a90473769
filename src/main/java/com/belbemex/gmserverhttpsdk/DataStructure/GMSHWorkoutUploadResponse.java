/*
 * The reply to a workout upload: the status plus the workout id from user_workout_id, which is
 * parsed to a long on read.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHWorkoutUploadResponse {
    private String status; //狀態，-1表失敗
    @SerializedName("user_workout_id")
    private String userWorkoutId = "";

    /***getters***/
    public String getStatus() {
        // A missing or blank status becomes "-1".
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
     * A missing or blank id reads as 0, so a 0 can also mean the field was absent.
     */
    public long getUserWorkoutId() {
        if (userWorkoutId == null)
            return 0;
        if (userWorkoutId.trim().length() == 0)
            return 0;
        return Long.valueOf(userWorkoutId);
    }
    /***getters***/
}
