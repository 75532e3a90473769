/*
 * Holds one Gson-mapped entry of per-type user values, each kept as the raw string from the JSON.
 * Setters store text unchanged, and the numeric getters parse on every call, returning 0 for null
 * or whitespace-only text, so a bad value only surfaces when it is read. Ids, times and the
 * checksum are passed through as strings without checks.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHUserTypeDetail {
    @SerializedName(value = "type_id")
    private String typeId;

    @SerializedName(value = "user_id")
    private String userId;

    /**
     * Starting the heart-rate fields empty gives the same 0 from the getters as a null would.
     */
    @SerializedName(value = "heartrate_avg")
    private String hrAvg = "";
    @SerializedName(value = "heartrate_min")
    private String hrMin = "";
    @SerializedName(value = "heartrate_max")
    private String hrMax = "";

    /**
     * Kept as unparsed text, with no date conversion here, unlike GMSHUserType.getLastTimeEnd.
     */
    @SerializedName(value = "time_create")
    private String timeCreate;

    @SerializedName(value = "time_edit")
    private String timeEdit;
    private String checksum;

    @SerializedName(value = "prev_aerobic_ptc")
    private String aerobic;
    @SerializedName(value = "prev_anaerobic_ptc")
    private String anerobic;
    @SerializedName(value = "stamina_level")
    private String staminaLevel;

    public GMSHUserTypeDetail() {
    }


    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHrAvg(String hrAvg) {
        this.hrAvg = hrAvg;
    }

    public void setHrMin(String hrMin) {
        this.hrMin = hrMin;
    }

    public void setHrMax(String hrMax) {
        this.hrMax = hrMax;
    }

    public void setTimeCreate(String timeCreate) {
        this.timeCreate = timeCreate;
    }

    public void setTimeEdit(String timeEdit) {
        this.timeEdit = timeEdit;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setAerobic(String aerobic) {
        this.aerobic = aerobic;
    }

    public void setAnerobic(String anerobic) {
        this.anerobic = anerobic;
    }

    public void setStaminaLevel(String staminaLevel) {
        this.staminaLevel = staminaLevel;
    }

    public String getTypeId() {
        return this.typeId;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Integer.valueOf accepts only whole-number text, so a value such as "72.5" throws
     * NumberFormatException rather than being rounded. Null or blank gives 0.
     */
    public int getHRAvg() {
        if (this.hrAvg == null) return 0;
        if (this.hrAvg.trim().length() == 0) return 0;
        return Integer.valueOf(this.hrAvg);
    }

    public int getHRMin() {
        if (this.hrMin == null) return 0;
        if (this.hrMin.trim().length() == 0) return 0;
        return Integer.valueOf(this.hrMin);
    }

    public int getHRMax() {
        if (this.hrMax == null) return 0;
        if (this.hrMax.trim().length() == 0) return 0;
        return Integer.valueOf(this.hrMax);
    }

    public String getTimeCreate() {
        return this.timeCreate;
    }

    public String getTimeEdit() {
        return this.timeEdit;
    }

    public String getChecksum() {
        return this.checksum;
    }

    /**
     * Parses the same way as GMSHUserType.getPreAerobic: null or blank gives 0, text such as
     * "45.5" gives 45.5, and non-numeric text throws.
     */
    public double getPreAerobic() {
        if (this.aerobic == null) return 0;
        if (this.aerobic.trim().length() == 0) return 0;
        return Double.valueOf(this.aerobic);
    }

    public double getPreAnaerobic() {
        if (this.anerobic == null) return 0;
        if (this.anerobic.trim().length() == 0) return 0;
        return Double.valueOf(this.anerobic);
    }

    /**
     * Parsed as a double, so fractional levels survive, unlike with the integer heart-rate
     * getters.
     */
    public double getStaminaLevel() {
        if (this.staminaLevel == null) return 0;
        if (this.staminaLevel.trim().length() == 0) return 0;
        return Double.valueOf(this.staminaLevel);
    }

}
