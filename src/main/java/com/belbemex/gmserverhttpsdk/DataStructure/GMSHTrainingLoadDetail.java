/*
 * Holds one training-load record decoded by Gson: a timestamp string and six load values. The
 * loads form a work-load group and a legacy-load group, each with stamina, aerobic and anaerobic
 * values. Every value stays a string until its getter converts it. The load getters return a
 * double, using 0 for missing or blank text, and getTime parses the timestamp into a Date. No
 * getter caches its result, so each call parses the stored string again.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GMSHTrainingLoadDetail {
    //日期
    private String time;
    //訓練
    @SerializedName("work_load_stamina")
    private String workLoadStamina;
    @SerializedName("work_load_aerobic")
    private String workLoadAerobic;
    @SerializedName("work_load_anaerobic")
    private String workLoadAnaerobic;

    @SerializedName("legacy_load_stamina")
    private String legacyLoadStamina;
    @SerializedName("legacy_load_aerobic")
    private String legacyLoadAerobic;
    @SerializedName("legacy_load_anaerobic")
    private String legacyLoadAnaerobic;

    /***setters***/
    public void setWorkLoadStamina(String workLoadStamina) {
        this.workLoadStamina = workLoadStamina;
    }

    public void setWorkLoadAerobic(String workLoadAerobic) {
        this.workLoadAerobic = workLoadAerobic;
    }

    public void setWorkLoadAnaerobic(String workLoadAnaerobic) {
        this.workLoadAnaerobic = workLoadAnaerobic;
    }

    public void setLegacyLoadStamina(String legacyLoadStamina) {
        this.legacyLoadStamina = legacyLoadStamina;
    }

    public void setLegacyLoadAerobic(String legacyLoadAerobic) {
        this.legacyLoadAerobic = legacyLoadAerobic;
    }

    public void setLegacyLoadAnaerobic(String legacyLoadAnaerobic) {
        this.legacyLoadAnaerobic = legacyLoadAnaerobic;
    }

    public void setTime(String time) {
        this.time = time;
    }
    /***setters***/

    /***getters***/

    /******************訓練******************/
    public double getWorkLoadStamina() {
        // Null and whitespace-only text both give 0, so a missing value reads the same as a real
        // zero. "12.5" gives 12.5.
        if (workLoadStamina == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (workLoadStamina.trim().length() == 0) {
                return 0;
            } else {
                // Double.valueOf ignores surrounding spaces and throws NumberFormatException for
                // text that is not a number. The other five load getters follow the same steps.
                return Double.valueOf(workLoadStamina);
            }
        }
    }

    public double getWorkLoadAerobic() {
        if (workLoadAerobic == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (workLoadAerobic.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(workLoadAerobic);
            }
        }
    }

    public double getWorkLoadAnaerobic() {
        if (workLoadAnaerobic == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (workLoadAnaerobic.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(workLoadAnaerobic);
            }
        }
    }

    /******************訓練******************/

    public double getLegacyLoadStamina() {
        // The legacy getters use the same null, blank and parse rules as the work-load getters
        // above.
        if (legacyLoadStamina == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (legacyLoadStamina.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(legacyLoadStamina);
            }
        }
    }

    public double getLegacyLoadAerobic() {
        if (legacyLoadAerobic == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (legacyLoadAerobic.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(legacyLoadAerobic);
            }
        }
    }

    public double getLegacyLoadAnaerobic() {
        if (legacyLoadAnaerobic == null) {
            return 0;
        } else {
            //檢查是否為空字串
            if (legacyLoadAnaerobic.trim().length() == 0) {
                return 0;
            } else {
                return Double.valueOf(legacyLoadAnaerobic);
            }
        }
    }

    /******************共用******************/

    /**
     * 日期
     */
    public Date getTime() {
        // The formatter is built on each call and uses the device's default locale and time zone.
        // The same text can therefore map to different instants on devices set to different zones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            // A null time and unparsable text both return the current moment from new Date(), so
            // callers cannot tell a missing timestamp from one equal to now. parse(String) reads
            // from the start of the text and ignores anything after a full match.
            return time != null ? formatter.parse(time) : new Date();
        } catch (ParseException e) {
            return new Date();
        }
    }
    /******************共用******************/
    /***getters***/
}
