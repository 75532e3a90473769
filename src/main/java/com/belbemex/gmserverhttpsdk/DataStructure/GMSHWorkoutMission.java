/*
 * Wraps a status string and a list of mission details, mapped from a response by field name.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import java.util.List;

public class GMSHWorkoutMission {
    private String status;
    private List<GMSHWorkoutMissionDetail> data;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A null or blank status is reported as "-1", so this never returns null.
     */
    public String getStatus() {
        if(status == null) {
            return "-1";
        }
        if(status.trim().length() == 0) {
            return "-1";
        }
        return status;
    }

    public void setData(List<GMSHWorkoutMissionDetail> data) {
        this.data = data;
    }

    /**
     * May return null when no list was set or deserialized.
     */
    public List<GMSHWorkoutMissionDetail> getData() {
        return data;
    }
}
