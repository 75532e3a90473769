/*
 * Holds one sample made of a date and the three float values accX, accY and accZ, written out as a
 * text record.
 */
package com.belbemex.gomorerunner.utils;

public class AccItem {

    private long date;
    private float accX;
    private float accY;
    private float accZ;

    public void setDate(long date) {
        this.date = date;
    }

    public void setAccX(float accX) {
        this.accX = accX;
    }

    public void setAccY(float accY) {
        this.accY = accY;
    }

    public void setAccZ(float accZ) {
        this.accZ = accZ;
    }

    @Override
    public String toString() {
        // The values are joined by commas and the record ends with a semicolon: date 1000 with
        // 0.5, 1.0 and 2.0 gives "1000,0.5,1.0,2.0;".
        return date + "," + accX + "," + accY + "," + accZ + ";";
    }
}
