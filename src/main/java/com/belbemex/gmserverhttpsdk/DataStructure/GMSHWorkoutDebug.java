/*
 * Holds one workout debug sample as a Gson-mapped object in which every field is kept as text
 * under a short JSON key. Typed setters turn numbers into text with String.valueOf and booleans
 * into "1" or "0". Typed getters parse the text back and return 0 or false when a field is null or
 * blank, so a key missing from the JSON reads as zero. The checksum and acc values pass through as
 * raw strings, and a getter throws NumberFormatException when its field holds text it cannot
 * parse.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

/**
 * There is no explicit constructor, so Gson or a caller starts with all fields null, and every
 * numeric getter returns its zero default until the matching setter runs or JSON supplies the key.
 */
public class GMSHWorkoutDebug {

    /**
     * Every field is a String whatever it measures, so the serialized JSON carries quoted text,
     * and the SerializedName value rather than the field name is the key Gson reads and writes.
     */
    @SerializedName("ca_step")
    private String cadenceStep;

    /**
     * Without a SerializedName annotation, Gson uses the field name itself, "acc", as the JSON
     * key.
     */
    private String acc;

    @SerializedName("ca_dist")
    private String cadenceDistance;

    @SerializedName("ca_sp")
    private String cadenceSpeed;

    @SerializedName("la")
    private String latitude;

    @SerializedName("lo")
    private String longitude;

    @SerializedName("kc")
    private String kcal;

    @SerializedName("checksum")
    private String checksum;

    @SerializedName("hr")
    private String heartRate;

    @SerializedName("hr_zone")
    private String hrZone;

    @SerializedName("hr_bluetooth")
    private String bluetoothHR;

    @SerializedName("cadence_bluetooth")
    private String bluetoothCadence;

    @SerializedName("power_bluetooth")
    private String bluetoothPower;

    @SerializedName("hr_filter")
    private String hrFilter;

    @SerializedName("te_stm")
    private String teStamina;

    @SerializedName("te_anae")
    private String teAnaerobic;

    @SerializedName("te_aero")
    private String teAerobic;

    @SerializedName("te_stm_sec")
    private String teStaminaSecond;

    @SerializedName("te_anae_sec")
    private String teAnaerobicSecond;

    @SerializedName("te_aero_sec")
    private String teAerobicSecond;

    @SerializedName("te_stm_speed")
    private String teStaminaSpeed;

    @SerializedName("te_anae_speed")
    private String teAnaerobicSpeed;

    @SerializedName("te_aero_speed")
    private String teAerobicSpeed;

    @SerializedName("stm")
    private String stamina;

    @SerializedName("anae")
    private String staminaAnaerobic;

    @SerializedName("aero")
    private String staminaAerobic;

    /**
     * Unlike the other numeric fields, this one is written from a long and read with Long.valueOf,
     * so it must hold whole-number text.
     */
    @SerializedName("sec")
    private String second;



    /**
     * String.valueOf(42L) stores "42", which getSecond parses straight back.
     */
    public void setSecond(long value) {
        this.second = String.valueOf(value);
    }

    /**
     * Double setters store Java's double text, so 2.5 becomes "2.5" and 3 becomes "3.0", and the
     * matching getter parses either form with Double.valueOf.
     */
    public void setStamina(double value) {
        this.stamina = String.valueOf(value);
    }

    public void setStaminaAerobic(double value) {
        this.staminaAerobic = String.valueOf(value);
    }

    public void setStaminaAnaerobic(double value) {
        this.staminaAnaerobic = String.valueOf(value);
    }

    public void setTeStamina(double value) {
        this.teStamina = String.valueOf(value);
    }

    public void setTeAerobic(double value) {
        this.teAerobic = String.valueOf(value);
    }

    public void setTeAnaerobic(double value) {
        this.teAnaerobic = String.valueOf(value);
    }

    public void setTeStaminaSecond(double value) {
        this.teStaminaSecond = String.valueOf(value);
    }

    public void setTeAerobicSecond(double value) {
        this.teAerobicSecond = String.valueOf(value);
    }

    public void setTeAnaerobicSecond(double value) {
        this.teAnaerobicSecond = String.valueOf(value);
    }

    public void setTeStaminaSpeed(double value) {
        this.teStaminaSpeed = String.valueOf(value);
    }

    public void setTeAerobicSpeed(double value) {
        this.teAerobicSpeed = String.valueOf(value);
    }

    public void setTeAnaerobicSpeed(double value) {
        this.teAnaerobicSpeed = String.valueOf(value);
    }

    /**
     * An int is stored as integer text such as "3", but getHrFilter parses it through Double, so
     * decimal text supplied by JSON is also accepted.
     */
    public void setHrFilter(int value) {
        this.hrFilter = String.valueOf(value);
    }

    public void setHrZone(int value) {
        this.hrZone = String.valueOf(value);
    }

    /**
     * True is stored as "1" and false as "0", not as "true" or "false", and getBluetoothHR reads
     * back only that numeric form.
     */
    public void setBluetoothHR(boolean value) {
        this.bluetoothHR = String.valueOf(value == true ? 1 : 0);
    }

    public void setBluetoothCadence(boolean value) {
        this.bluetoothCadence = String.valueOf(value == true ? 1 : 0);
    }

    public void setBluetoothPower(boolean value) {
        this.bluetoothPower = String.valueOf(value == true ? 1 : 0);
    }

    /**
     * The checksum is stored exactly as given, with no conversion, and may be null.
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setHeartRate(int value) {
        this.heartRate = String.valueOf(value);
    }

    public void setKcal(double value) {
        this.kcal = String.valueOf(value);
    }

    /**
     * For very small magnitudes String.valueOf uses exponent form, so 0.0001 is stored as
     * "1.0E-4", which Double.valueOf in getLongitude reads back as 0.0001.
     */
    public void setLongitude(double value) {
        this.longitude = String.valueOf(value);
    }

    public void setLatitude(double value) {
        this.latitude = String.valueOf(value);
    }

    public void setCadenceSpeed(double value) {
        this.cadenceSpeed = String.valueOf(value);
    }

    public void setCadenceDistance(double value) {
        this.cadenceDistance = String.valueOf(value);
    }

    /**
     * The acc value is kept verbatim and is never parsed by any getter.
     */
    public void setAcc(String acc) {
        this.acc = acc;
    }

    /**
     * The double is stored whole, so 12.9 becomes "12.9", but getCadenceStep returns only its
     * integer part.
     */
    public void setCadenceStep(double value) {
        this.cadenceStep = String.valueOf(value);
    }


    /**
     * Null or whitespace-only text gives 0. Long.valueOf does not trim, so text such as " 42" or
     * "42.0" throws NumberFormatException.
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

    /**
     * All the double getters follow this shape: null or blank text gives 0.0, and otherwise
     * Double.valueOf parses the text, which also tolerates surrounding whitespace. For example,
     * "2.5" returns 2.5.
     */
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

    public double getStaminaAnaerobic() {
        if(staminaAnaerobic==null) {
            return 0;
        }
        if (staminaAnaerobic.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(staminaAnaerobic);
    }

    public double getTeStamina() {
        if(teStamina==null) {
            return 0;
        }
        if (teStamina.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teStamina);
    }

    public double getTeAerobic() {
        if(teAerobic==null) {
            return 0;
        }
        if (teAerobic.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teAerobic);
    }

    public double getTeAnaerobic() {
        if(teAnaerobic==null) {
            return 0;
        }
        if (teAnaerobic.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teAnaerobic);
    }

    public double getTeStaminaSecond() {
        if(teStaminaSecond==null) {
            return 0;
        }
        if (teStaminaSecond.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teStaminaSecond);
    }

    public double getTeAerobicSecond() {
        if(teAerobicSecond==null) {
            return 0;
        }
        if (teAerobicSecond.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teAerobicSecond);
    }

    public double getTeAnaerobicSecond() {
        if(teAnaerobicSecond==null) {
            return 0;
        }
        if (teAnaerobicSecond.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teAnaerobicSecond);
    }

    public double getTeStaminaSpeed() {
        if(teStaminaSpeed==null) {
            return 0;
        }
        if (teStaminaSpeed.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teStaminaSpeed);
    }

    public double getTeAerobicSpeed() {
        if(teAerobicSpeed==null) {
            return 0;
        }
        if (teAerobicSpeed.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teAerobicSpeed);
    }

    public double getTeAnaerobicSpeed() {
        if(teAnaerobicSpeed==null) {
            return 0;
        }
        if (teAnaerobicSpeed.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(teAnaerobicSpeed);
    }

    public int getHrFilter() {
        if(hrFilter==null) {
            return 0;
        }
        if (hrFilter.trim().length()==0) {
            return 0;
        }
        // Parsing as double and then truncating accepts both "3" and "3.7", each giving 3, while
        // text such as "abc" still throws NumberFormatException.
        return  Double.valueOf(hrFilter).intValue();
    }

    /**
     * Unlike getHrFilter and getHeartRate, this getter uses Integer.valueOf, so decimal text such
     * as "2.0" throws NumberFormatException instead of giving 2.
     */
    public int getHrZone() {
        if(hrZone==null) {
            return 0;
        }
        if (hrZone.trim().length()==0) {
            return 0;
        }
        return  Integer.valueOf(hrZone);
    }

    /**
     * Null or blank gives false. Otherwise the text must parse as an integer, and only the value 1
     * counts as true, so "0" and "2" both give false. Text such as "true" throws
     * NumberFormatException.
     */
    public boolean getBluetoothHR() {
        if(bluetoothHR==null || bluetoothHR.trim().length()==0) {
            return false;
        }
        return (Integer.valueOf(bluetoothHR) == 1 ? true : false);
    }

    public boolean getBluetoothCadence() {
        if(bluetoothCadence==null || bluetoothCadence.trim().length()==0) {
            return false;
        }
        return (Integer.valueOf(bluetoothCadence) == 1 ? true : false);
    }

    public boolean getBluetoothPower() {
        if(bluetoothPower==null || bluetoothPower.trim().length()==0) {
            return false;
        }
        return (Integer.valueOf(bluetoothPower) == 1 ? true : false);
    }

    /**
     * The checksum is returned as stored, with no blank or null defaulting, so a missing key
     * yields null.
     */
    public String getChecksum() {
        return checksum;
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
     * intValue truncates toward zero, so "72.9" gives 72 and "-0.5" gives 0.
     */
    public int getHeartRate() {
        if(heartRate==null) {
            return 0;
        }
        if (heartRate.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(heartRate).intValue();
    }

    public double getLongitude() {
        if(longitude==null) {
            return 0;
        }
        if (longitude.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(longitude);
    }

    public double getLatitude() {
        if(latitude==null) {
            return 0;
        }
        if (latitude.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(latitude);
    }

    public double getCadenceSpeed() {
        if(cadenceSpeed==null) {
            return 0;
        }
        if (cadenceSpeed.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(cadenceSpeed);
    }

    public double getCadenceDistance() {
        if(cadenceDistance==null) {
            return 0;
        }
        if (cadenceDistance.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(cadenceDistance);
    }

    /**
     * Returns whatever string was set or deserialized, including null.
     */
    public String getAcc() {
        return acc;
    }

    /**
     * intValue drops the fraction, so a stored "12.9" returns 12, and values outside the int range
     * are clamped by the double-to-int conversion.
     */
    public int getCadenceStep() {
        if(cadenceStep==null) {
            return 0;
        }
        if (cadenceStep.trim().length()==0) {
            return 0;
        }
        // the setter stores a double text such as "12.0"
        return  Double.valueOf(cadenceStep).intValue();
    }
}
