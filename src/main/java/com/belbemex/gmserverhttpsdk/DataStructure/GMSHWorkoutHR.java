/*
 * Holds one heart-rate sample of a workout as a Gson-mapped object, with its numeric readings kept
 * as strings. The typed setters turn numbers into text with String.valueOf, and the matching
 * getters parse that text back. A getter gives 0 when its field is null or blank, so a record
 * built from JSON with missing keys reads as zeros. The ecg, rri and timeDate strings pass through
 * unchanged.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHWorkoutHR {

    /**
     * Stored under the JSON key "res". It starts as null rather than "", so Gson's default output
     * leaves it out until setBreath is called.
     */
    @SerializedName("res")
    private String breath;

    private String ecg;

    /**
     * Fields that start as "" are written as empty strings when unset, and their getters read that
     * as 0.
     */
    @SerializedName("stamina_anaerobic")
    private String staminaAnaerobic = "";

    @SerializedName("heartrate")
    private String heartRate = "";

    @SerializedName("hr_filter")
    private String heartRateFilter = "";

    private String cadence = "";

    private String rri;

    private String power= "";

    @SerializedName("kcal")
    private String kcal = "";

    @SerializedName("stamina_aerobic")
    private String staminaAerobic = "";

    @SerializedName("second")
    private String second = "";

    @SerializedName("stamina")
    private String stamina = "";

    @SerializedName("kcal_max")
    private String kcalMax = "";

    @SerializedName("time_date")
    private String timeDate;

    public void setStaminaAnaerobic(double value) {
        // A double is stored with its decimal form, e.g. 3 is stored as "3.0", which the double
        // getter reads back as 3.0.
        this.staminaAnaerobic = String.valueOf(value);
    }

    public void setHeartRate(int value) {
        this.heartRate = String.valueOf(value);
    }

    public void setHeartRateFilter(int value) {
        this.heartRateFilter = String.valueOf(value);
    }

    public void setCadence(int value) {
        this.cadence = String.valueOf(value);
    }

    public void setPower(int value) {
        this.power = String.valueOf(value);
    }

    public void setKcal(double value) {
        this.kcal = String.valueOf(value);
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    public void setStaminaAerobic(double value) {
        this.staminaAerobic = String.valueOf(value);
    }

    public void setSecond(long value) {
        this.second = String.valueOf(value);
    }

    public void setStamina(double value) {
        this.stamina = String.valueOf(value);
    }

    public void setKcalMax(double value) {
        this.kcalMax = String.valueOf(value);
    }

    public void setRRI(String rri) {
        this.rri = rri;
    }

    public void setEcg(String ecg) {
        this.ecg = ecg;
    }

    public void setBreath(int value) {
        this.breath = String.valueOf(value);
    }


    /**
     * Double.valueOf accepts surrounding spaces, so " 1.5" parses to 1.5, unlike in the int
     * getters.
     */
    public double getStaminaAnaerobic() {
        if(staminaAnaerobic==null) {
            return 0;
        }
        if (staminaAnaerobic.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(staminaAnaerobic);
    }

    /**
     * Integer.valueOf does not trim, so a value such as " 72" or "72.0" arriving from JSON throws
     * NumberFormatException. Only null and blank text map to 0.
     */
    public int getHeartRate() {
        if(heartRate==null) {
            return 0;
        }
        if (heartRate.trim().length()==0) {
            return 0;
        }
        return  Integer.valueOf(heartRate);
    }

    public int getHeartRateFilter() {
        if(heartRateFilter==null) {
            return 0;
        }
        if (heartRateFilter.trim().length()==0) {
            return 0;
        }
        return  Integer.valueOf(heartRateFilter);
    }

    public int getCadence() {
        if(cadence==null) {
            return 0;
        }
        if (cadence.trim().length()==0) {
            return 0;
        }
        return  Integer.valueOf(cadence);
    }

    public int getPower() {
        if(power==null) {
            return 0;
        }
        if (power.trim().length()==0) {
            return 0;
        }
        return  Integer.valueOf(power);
    }

    public double getKcal() {
        if(kcal==null) {
            return 0;
        }
        if (kcal.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(kcal);
    }

    /**
     * Returned exactly as stored, possibly null, with no format check.
     */
    public String getTimeDate() {
        return timeDate;
    }

    public double getStamina() {
        if(stamina==null) {
            return 0;
        }
        if (stamina.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(stamina);
    }

    public double getStaminaAerobic() {
        if(staminaAerobic==null) {
            return 0;
        }
        if (staminaAerobic.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(staminaAerobic);
    }

    /**
     * Parsed with Long.valueOf, e.g. setSecond(90) stores "90" and this returns 90.
     */
    public long getSecond() {
        if(second==null) {
            return 0;
        }
        if (second.trim().length()==0) {
            return 0;
        }
        return  Long.valueOf(second);
    }

    public double getKcalMax() {
        if(kcalMax==null) {
            return 0;
        }
        if (kcalMax.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(kcalMax);
    }

    public String getRri() {
        return rri;
    }

    public String getEcg() {
        return ecg;
    }

    /**
     * Reads the "res" value stored by setBreath, under the same integer parsing rules as
     * getHeartRate.
     */
    public int getBreath() {
        if(breath==null) {
            return 0;
        }
        if (breath.trim().length()==0) {
            return 0;
        }
        return  Integer.valueOf(breath);
    }
}
