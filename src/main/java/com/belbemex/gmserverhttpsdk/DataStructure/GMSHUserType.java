/*
 * Holds a Gson-mapped server reply made of a status, a list of GMSHUserTypeDetail entries and
 * three top-level values kept as strings. The getters convert that text on each call. The status
 * falls back to "-1", the two numeric values fall back to 0, and the end time becomes a Date.
 * Entries are looked up by type id through a linear scan of the list.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GMSHUserType {
    /**
     * Null until setData or Gson fills it, and getDataByType needs it to be non-null.
     */
    private List<GMSHUserTypeDetail> data;
    private String status;

    @SerializedName(value = "prev_aerobic_ptc")
    private String aerobic;

    @SerializedName(value = "prev_anaerobic_ptc")
    private String anerobic;

    @SerializedName(value = "last_workout_time_end")
    private String lastTimeEnd;

    public GMSHUserType() {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(List<GMSHUserTypeDetail> data) {
        this.data = data;
    }

    public void setAerobic(String aerobic) {
        this.aerobic = aerobic;
    }

    public void setAnerobic(String anerobic) {
        this.anerobic = anerobic;
    }

    public void setLastTimeEnd(String lastTimeEnd) {
        this.lastTimeEnd = lastTimeEnd;
    }

    /**
     * A missing or whitespace-only status reads as "-1", so callers can compare the result without
     * checking for null.
     */
    public String getStatus() {
        if (this.status == null) return "-1";
        if (this.status.trim().length() == 0) return "-1";
        return this.status;
    }

    public List<GMSHUserTypeDetail> getData() {
        return this.data;
    }

    /**
     * Scans in list order and returns the first entry whose type id equals typeId, so with
     * duplicate ids the later entries are never returned. Returns null when nothing matches.
     */
    public GMSHUserTypeDetail getDataByType(String typeId) {

        for (int i = 0; i < this.data.size(); i++) {
            if (this.data.get(i).getTypeId().equals(typeId)) {
                return this.data.get(i);
            }
        }
        return null;
    }


    /**
     * Null or blank text gives 0, and any other non-numeric text makes Double.valueOf throw
     * NumberFormatException.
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
     * Reads the text as UTC, prints it in the default zone and parses that print again in the
     * default zone. For example, a stored 10:00:00 on a UTC+2 device becomes the text 12:00:00
     * before the second parse. A null field or unparseable text yields the current time instead.
     */
    public Date getLastTimeEnd() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC

        try {
            if (this.lastTimeEnd != null) {

                Date date = sdf.parse(this.lastTimeEnd); // stored time is in UTC

                sdf.setTimeZone(TimeZone.getDefault()); // switch to the device time zone

                String dd = sdf.format(date); // local time as yyyy-MM-dd HH:mm:ss

                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); // format without an explicit time zone

                return df2.parse(dd); // return date in local time

            } else {
                return new Date();
            }


        } catch (ParseException e) {
            return new Date();
        }
    }


}
