/*
 * Holds one workout sample as Gson-mapped strings under short JSON keys. Each numeric setter
 * stores String.valueOf of its argument, and each getter parses the text back on every call.
 * Getters return 0 for null or whitespace-only text and throw NumberFormatException for other
 * non-numeric text. A value set here and read back keeps its number, while a sample read from JSON
 * may hold whatever text the server sent. The time date is passed through as a string both ways,
 * and setPowerPredit also stores its text as given.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHWorkoutData {

    @SerializedName(value = "td")
    private String timeDate;

    @SerializedName(value = "la")
    private String latitude;

    @SerializedName(value = "lo")
    private String longitude;

    @SerializedName(value = "al")
    private String altitude;

    @SerializedName(value = "pr")
    private String power;

    @SerializedName(value = "hr")
    private String heartRate;

    @SerializedName(value = "sp")
    private String speed;

    @SerializedName(value = "sec")
    private String second;

    @SerializedName(value = "ca")
    private String cadence;

    @SerializedName(value = "dist")
    private String distanceKm;

    /**
     * The only field with a default value, and empty text and null both read as 0 in
     * getGeoIncline.
     */
    @SerializedName(value = "inc")
    private String geoIncline = "";

    @SerializedName(value = "stm")
    private String stamina;

    @SerializedName(value = "aero")
    private String staminaAerobic;

    @SerializedName(value = "anae")
    private String staminaAnaerobic;

    @SerializedName(value = "elv")
    private String elevationGain;

    /**
     * Set as raw text, unlike the numeric fields, so setPowerPredit does not check that the value
     * is a number and getPowerPredit parses it later.
     */
    @SerializedName(value = "pr_pred")
    private String powerPredit;

    public GMSHWorkoutData() {
    }


    /**
     * A double is stored with a decimal point, so setAltitude(120) stores "120.0" and getAltitude
     * returns 120.0.
     */
    public void setAltitude(double altitude) {
        this.altitude = String.valueOf(altitude);
    }

    public void setCadence(int cadence) {
        this.cadence = String.valueOf(cadence);
    }

    /**
     * The argument is stored unchanged as text under the dist key, with no unit conversion.
     */
    public void setDistanceKm(double distanceMe) {
        this.distanceKm = String.valueOf(distanceMe);
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = String.valueOf(heartRate);
    }

    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public void setPower(int power) {
        this.power = String.valueOf(power);
    }

    /**
     * Stored as integer text, which getSecond needs, since Long.valueOf rejects a decimal point.
     */
    public void setSecond(long second) {
        this.second = String.valueOf(second);
    }

    public void setSpeed(double speed) {
        this.speed = String.valueOf(speed);
    }

    /**
     * Kept as the given text, with no format checked or imposed.
     */
    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    public void setGeoIncline(double geoIncline) {
        this.geoIncline = String.valueOf(geoIncline);
    }

    public void setStamina(double stamina) {
        this.stamina = String.valueOf(stamina);
    }

    public void setStaminaAerobic(double stamina_aerobic) {
        this.staminaAerobic = String.valueOf(stamina_aerobic);
    }

    public void setStaminaAnaerobic(double stamina_anaerobic) {
        this.staminaAnaerobic = String.valueOf(stamina_anaerobic);
    }

    public void setElevationGain(double ele_gain) {
        this.elevationGain = String.valueOf(ele_gain);
    }

    public void setPowerPredit(String powerPredit) {
        this.powerPredit = powerPredit;
    }

    public double getAltitude() {
        if (this.altitude == null) return 0;
        if (this.altitude.trim().length() == 0) return 0;
        return Double.valueOf(this.altitude);
    }

    /**
     * Parsed through Double and then truncated toward zero, so both "90" and "90.7" give 90 and
     * JSON carrying decimals still reads as an int.
     */
    public int getCadence() {
        if (this.cadence == null) return 0;
        if (this.cadence.trim().length() == 0) return 0;
        return Double.valueOf(this.cadence).intValue();
    }

    public double getDistanceKm() {
        if (this.distanceKm == null) return 0;
        if (this.distanceKm.trim().length() == 0) return 0;
        return Double.valueOf(this.distanceKm);
    }

    /**
     * Follows the same path as getCadence, so "142.9" gives 142.
     */
    public int getHeartRate() {
        if (this.heartRate == null) return 0;
        if (this.heartRate.trim().length() == 0) return 0;
        return Double.valueOf(this.heartRate).intValue();
    }

    public double getLatitude() {
        if (this.latitude == null) return 0;
        if (this.latitude.trim().length() == 0) return 0;
        return Double.valueOf(this.latitude);
    }

    public double getLongitude() {
        if (this.longitude == null) return 0;
        if (this.longitude.trim().length() == 0) return 0;
        return Double.valueOf(this.longitude);
    }

    /**
     * Also truncated via Double, so "250.6" gives 250.
     */
    public int getPower() {
        if (this.power == null) return 0;
        if (this.power.trim().length() == 0) return 0;
        return Double.valueOf(this.power).intValue();
    }

    /**
     * Unlike the int getters, this uses Long.valueOf directly, so text such as "12.0" from JSON
     * throws NumberFormatException instead of giving 12.
     */
    public long getSecond() {
        if (this.second == null) return 0;
        if (this.second.trim().length() == 0) return 0;
        return Long.valueOf(this.second);
    }

    public double getSpeed() {
        if (this.speed == null) return 0;
        if (this.speed.trim().length() == 0) return 0;
        return Double.valueOf(this.speed);
    }

    public String getTimeDate() {
        return this.timeDate;
    }

    public double getGeoIncline() {
        if (this.geoIncline == null) return 0;
        if (this.geoIncline.trim().length() == 0) return 0;
        return Double.valueOf(this.geoIncline);
    }

    public double getStamina() {
        if (this.stamina == null) return 0;
        if (this.stamina.trim().length() == 0) return 0;
        return Double.valueOf(this.stamina);
    }

    public double getStaminaAerobic() {
        if (this.staminaAerobic == null) return 0;
        if (this.staminaAerobic.trim().length() == 0) return 0;
        return Double.valueOf(this.staminaAerobic);
    }

    public double getStaminaAnaerobic() {
        if (this.staminaAnaerobic == null) return 0;
        if (this.staminaAnaerobic.trim().length() == 0) return 0;
        return Double.valueOf(this.staminaAnaerobic);
    }

    public double getElevationGain() {
        if (this.elevationGain == null) return 0;
        if (this.elevationGain.trim().length() == 0) return 0;
        return Double.valueOf(this.elevationGain);
    }

    /**
     * Parsed like getPower, so "310.4" gives 310, and non-numeric text passed to setPowerPredit
     * only throws here.
     */
    public int getPowerPredit() {
        if (this.powerPredit == null) return 0;
        if (this.powerPredit.trim().length() == 0) return 0;
        return Double.valueOf(this.powerPredit).intValue();
    }
}
