/*
 * Holds the data for one pace-zone row: a distance label, a whole-number percentage and a value
 * string, each set and read through plain setters and getters, with no checks.
 */
package com.belbemex.gomorerunner.utils;

public class PaceZoneItem {

    private String distance;
    private int percentage;
    private String value;

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDistance() {
        return distance;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getValue() {
        return value;
    }
}
