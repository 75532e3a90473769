/*
 * Mutable holder for one location reading: latitude, longitude, altitude, accuracy, a strength
 * integer and a last-known flag, filled through setters. The fields are plain, with no range
 * checks, so a value that was never set stays 0 or false.
 */
package com.belbemex.gomorerunner.utils;

public class LocationEvent {

    private double  mLatitude;
    private double  mLongitude;
    private double  mAltitude;
    private float   mAccuracy;
    private int     mStrength;
    private boolean mLastKnown;

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }

    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }

    public void setStrength(int strength) {
        mStrength = strength;
    }

    public void setLastKnown(boolean lastKnown) {
        mLastKnown = lastKnown;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public int getStrength() {
        return mStrength;
    }
}
