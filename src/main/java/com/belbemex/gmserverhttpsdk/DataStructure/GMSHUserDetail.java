/*
 * Holds one user's profile as decoded by Gson, with every measurement kept as a string. Height,
 * weight and resting heart rate are converted on read. They return 0 when the text is null or
 * blank and throw NumberFormatException when it does not parse. Metric and imperial heights and
 * weights are stored as separate fields, and neither is derived from the other. The remaining
 * getters, unit included, return their strings exactly as stored.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHUserDetail {
    //使用者暱稱
    @SerializedName("user_name")
    private String userName;

    //電子郵箱
    private String email;

    //頭像檔名
    @SerializedName("file_avatar")
    private String fileAvatar;

    //生日
    private String birthday;

    //身高
    @SerializedName("height_cm")
    private String heightCm = "";

    //身高
    @SerializedName("height_ft")
    private String heightFt = "";

    //體重
    @SerializedName("weight_kg")
    private String weightKg = "";

    //體重
    @SerializedName("weight_pound")
    private String weightPound = "";

    //單位制
    private String unit;

    //性別
    private String gender;

    //靜息心率
    @SerializedName("resting_heartrate")
    private String restingHR = "";

    //國別
    @SerializedName("country_code")
    private String countryCode;

    /***setters***/
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFileAvatar(String fileAvatar) {
        this.fileAvatar = fileAvatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHeightCm(String heightCm) {
        this.heightCm = heightCm;
    }

    public void setHeightFt(String heightFt) {
        this.heightFt = heightFt;
    }

    public void setWeightKg(String weightKg) {
        this.weightKg = weightKg;
    }

    public void setWeightPound(String weightPound) {
        this.weightPound = weightPound;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setRestingHR(String restingHR) {
        this.restingHR = restingHR;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /***setters***/

    /***getters***/
    public String getName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the file_avatar file name as a string; no file is read here.
     */
    public String getFile() {
        return fileAvatar;
    }

    /**
     * The birthday stays a string; this getter does no date parsing.
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * 身高
     */
    public double getHeightCM() {
        // When height_cm is absent, the initial empty string stays and takes this blank branch,
        // giving 0. "175.5" gives 175.5.
        if (heightCm == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (heightCm.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(heightCm);
            }
        }
    }
    /**
     * Parsed on its own from height_ft; the value is not converted from heightCm.
     */
    public double getHeightFt() {
        if (heightFt == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (heightFt.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(heightFt);
            }
        }
    }

    /**
     * 體重
     */
    public double getWeightKg () {
        // Follows the same rules as height: an absent or blank weight_kg reads as 0, and "70"
        // gives 70.0.
        if (weightKg == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (weightKg.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(weightKg);
            }
        }
    }
    /**
     * Parsed on its own from weight_pound; no conversion links it to weightKg.
     */
    public double getWeightPound () {
        if (weightPound == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (weightPound.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(weightPound);
            }
        }
    }

    /**
     * UNIT_METRIC代表公制，UNIT_IMPERIAL代表英制
     */
    public String getUnit (){
        return unit;
    }

    //性別
    public String getGender (){
        return gender;
    }

    /**
     * 靜息心率
     */
    public int getHeartRate () {
        // Only integer text parses: "60" gives 60, while "60.5" or " 60" throws
        // NumberFormatException. An absent key keeps the initial "" and gives 0.
        if (restingHR == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (restingHR.trim().length() == 0) {
                return 0;
            } else {
                return Integer.valueOf(restingHR);
            }
        }
    }

    /**
     * 國別
     */
    public String getCountry (){
        return countryCode;
    }
    /***getters***/
}
