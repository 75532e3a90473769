/*
 * Holds a training-status response: the status string and a training_status code that is converted
 * to an int on read.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHTrainingStatus {
    private String status;

    @SerializedName("training_status")
    private String trainingStatus;

    /***setters***/
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrainingStatus(String trainingStatus) {
        this.trainingStatus = trainingStatus;
    }
    /***setters***/

    /***getters***/
    public String getStatus() {
        // Returned as stored, so a missing status stays null here instead of becoming "-1".
        return status;
    }

    /**
     * Null or blank gives 0 and "2" gives 2, while text that is not an integer throws
     * NumberFormatException.
     */
    public int getTrainingStatus() {
        if (trainingStatus == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (trainingStatus.trim().length() == 0) {
                return 0;
            } else {
                return Integer.valueOf(trainingStatus);
            }
        }
    }
    /***getters***/
}
