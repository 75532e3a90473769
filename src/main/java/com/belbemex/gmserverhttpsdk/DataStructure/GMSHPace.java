/*
 * Holds one entry of pace.json as read by GMSHUnZiper.readPaceFile: predicted distance and time,
 * pace, and seconds per kilometre and per mile. The numeric fields stay text until a getter parses
 * them.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHPace {
    //預測距離，如 3km
    @SerializedName("pace_distance")
    private String paceDistance;
    //預測時間
    @SerializedName("time_second")
    private String timeSecond = "";
    //預測配速
    @SerializedName("pace")
    private String pace = "";
    //第幾公里/英里
    @SerializedName("distance")
    private String distance = "";
    //每公里秒數
    @SerializedName("second_km")
    private String secondOneKm = "";
    //每英里秒數
    @SerializedName("second_mile")
    private String secondOneMile = "";

    /***getters***/
    public String getPaceDistance() {
        // paceDistance has no "" initializer, so unlike the other fields it comes back null when
        // the JSON omits it.
        return paceDistance;
    }

    /**
     * Every numeric getter here returns 0 for null or blank text and otherwise parses it, so
     * "1260" gives 1260.
     */
    public long getTimeSecond() {
        if (timeSecond == null)
            return 0;
        if (timeSecond.trim().length() == 0)
            return 0;
        return Long.valueOf(timeSecond);
    }

    public double getPace() {
        if (pace == null)
            return 0;
        if (pace.trim().length() == 0)
            return 0;
        // Double.valueOf accepts fractional text, e.g. "5.25" gives 5.25.
        return Double.valueOf(pace);
    }

    public int getDistance() {
        if (distance == null)
            return 0;
        if (distance.trim().length() == 0)
            return 0;
        // Integer.valueOf needs whole-number text: "3" gives 3, while "3.0" throws
        // NumberFormatException.
        return Integer.valueOf(distance);
    }

    public long getSecondOneKm() {
        if (secondOneKm == null)
            return 0;
        if (secondOneKm.trim().length() == 0)
            return 0;
        return Long.valueOf(secondOneKm);
    }

    public long getSecondOneMile() {
        if (secondOneMile == null)
            return 0;
        if (secondOneMile.trim().length() == 0)
            return 0;
        return Long.valueOf(secondOneMile);
    }
    /***getters***/
}
