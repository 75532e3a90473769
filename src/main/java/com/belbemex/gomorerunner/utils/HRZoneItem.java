/*
 * Mutable holder for one zone entry, set field by field and read back through getters. It keeps a
 * zone label, a drawable, the text shown for the zone's value, an integer value, a percentage text
 * and a description. Only value is a number; the other fields hold text or a drawable ready to
 * show. Nothing here checks that the fields agree with each other.
 */
package com.belbemex.gomorerunner.utils;

import android.graphics.drawable.Drawable;

public class HRZoneItem {

    private String zone;
    private Drawable zoneDrawable;
    private String zoneValue;
    private int value;
    private String percentage;
    private String description;

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setZoneDrawable(Drawable zoneDrawable) {
        this.zoneDrawable = zoneDrawable;
    }

    public void setZoneValue(String zoneValue) {
        this.zoneValue = zoneValue;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getZone() {
        return zone;
    }

    public Drawable getZoneDrawable() {
        return zoneDrawable;
    }

    public String getZoneValue() {
        return zoneValue;
    }

    public int getValue() {
        return value;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getDescription() {
        return description;
    }
}
