/*
 * Describes one power zone as lower and upper bounds plus seconds, all stored as text. Each getter
 * returns 0 for null or blank text and otherwise parses it.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

public class GMSHPowerZoneDetail {
    //功率下限
    private String min = "";
    //功率上限
    private String max = "";
    //秒數
    private String seconds = "";

    /***getters***/
    public int getMin() {
        if (min == null)
            return 0;
        if (min.trim().length() == 0)
            return 0;
        // Whole numbers only: "250" gives 250, while "250.5" throws NumberFormatException.
        return Integer.valueOf(min);
    }

    public int getMax() {
        if (max == null)
            return 0;
        if (max.trim().length() == 0)
            return 0;
        return Integer.valueOf(max);
    }

    public long getSeconds() {
        if (seconds == null)
            return 0;
        if (seconds.trim().length() == 0)
            return 0;
        return Long.valueOf(seconds);
    }
    /***getters***/
}
