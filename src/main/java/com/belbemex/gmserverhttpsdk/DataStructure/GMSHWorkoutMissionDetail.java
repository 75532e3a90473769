/*
 * Plain string holder for one workout mission entry, whose four fields Gson maps to snake_case
 * JSON keys. Nothing is parsed or checked, so each getter returns exactly what was set or
 * deserialized, null included.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHWorkoutMissionDetail {
    @SerializedName("type_id")
    private String typeId;

    /**
     * The field name differs from its key: workoutId maps to "user_workout_id".
     */
    @SerializedName("user_workout_id")
    private String workoutId;

    @SerializedName("mission_name")
    private String missionName;

    @SerializedName("time_starts")
    private String timeStart;

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setWorkoutId(String workoutId) {
        this.workoutId = workoutId;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getWorkoutId() {
        return workoutId;
    }

    public String getMissionName() {
        return missionName;
    }

    public String getTimeStart() {
        return timeStart;
    }
}
