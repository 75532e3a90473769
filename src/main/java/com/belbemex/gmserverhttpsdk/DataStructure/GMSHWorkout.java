/*
 * Holds a Gson-mapped paged reply: a status, row and page counts kept as strings, and a list of
 * GMSHWorkoutDetail entries. Getters turn the counts into ints, using 0 for null or blank text,
 * and expose the list whole or by its first entry.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GMSHWorkout {
    private String status;

    @SerializedName(value = "total_row")
    private String totalRow = "";

    private String pages = "";
    private List<GMSHWorkoutDetail> data;

    public GMSHWorkout() {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setTotalRow(String totalRow) {
        this.totalRow = totalRow;
    }

    public void setData(List<GMSHWorkoutDetail> data) {
        this.data = data;
    }

    public String getStatus() {
        if (this.status == null) return "-1";
        if (this.status.trim().length() == 0) return "-1";
        return this.status;
    }

    /**
     * Integer.valueOf rejects fractional text such as "3.0" with NumberFormatException.
     */
    public int getPages() {
        if (this.pages == null) return 0;
        if (this.pages.trim().length() == 0) return 0;
        return Integer.valueOf(this.pages);
    }

    public int getTotalRow() {
        if (this.totalRow == null) return 0;
        if (this.totalRow.trim().length() == 0) return 0;
        return Integer.valueOf(this.totalRow);
    }

    /**
     * Requires data to be set, and an empty list gives null rather than an exception.
     */
    public GMSHWorkoutDetail getSingleData() {
        if (this.data.size() > 0) {
            return this.data.get(0);
        } else {
            return null;
        }
    }

    public List<GMSHWorkoutDetail> getDataList() {
        return this.data;
    }
}
