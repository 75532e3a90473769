/*
 * Describes one heart-rate zone: its bounds, its share of time and its seconds, each kept as text
 * and parsed on read. Every getter returns 0 for null or blank text.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

public class GMSHHRZoneDetail {
    //心率下限
    private String min = "";
    //心率上限
    private String max = "";
    //時間百分比
    private String percentage = "";
    //秒數
    private String seconds = "";

    /***getters***/
    public int getMin() {
        if (min == null)
            return 0;
        if (min.trim().length() == 0)
            return 0;
        // Only whole-number text parses here: "142" gives 142, but "142.0" throws
        // NumberFormatException.
        return Integer.valueOf(min);
    }

    public int getMax() {
        if (max == null)
            return 0;
        if (max.trim().length() == 0)
            return 0;
        return Integer.valueOf(max);
    }

    public double getPercentage() {
        if (percentage == null)
            return 0;
        if (percentage.trim().length() == 0)
            return 0;
        // Fractional text is accepted, e.g. "23.5" gives 23.5.
        return Double.valueOf(percentage);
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
