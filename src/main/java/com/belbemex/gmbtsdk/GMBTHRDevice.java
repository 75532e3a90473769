/*
 * Extends the device record with the latest heart-rate payload: integer readings for hr, rri1 to
 * rri4, breath and time, sample arrays for the accelerometer, gyroscope and ecg axes, and a urun
 * flag.
 */
package com.belbemex.gmbtsdk;

public class GMBTHRDevice extends GMBTDevice {
    /**
     * These ints read 0 until set; getRRI1 to getRRI4 return rri1 to rri4.
     */
    private int hr, rri1, rri2, rri3, rri4, breath, time;
    /**
     * Arrays are null until set and are kept by reference, not copied, so later changes to a
     * caller's array show through the getters.
     */
    private int[] accX, accY, accZ, gyrX, gyrY, gyrZ, ecg;
    /**
     * Starts false and changes only through setUrun.
     */
    private boolean urun = false;

    public void setTime(int time) {
        this.time = time;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setRri1(int rri1) {
        this.rri1 = rri1;
    }

    public void setRri2(int rri2) {
        this.rri2 = rri2;
    }

    public void setRri3(int rri3) {
        this.rri3 = rri3;
    }

    public void setRri4(int rri4) {
        this.rri4 = rri4;
    }

    public void setAccX(int[] accX) {
        this.accX = accX;
    }

    public void setAccY(int[] accY) {
        this.accY = accY;
    }

    public void setAccZ(int[] accZ) {
        this.accZ = accZ;
    }

    public void setGyrX(int[] gyrX) {
        this.gyrX = gyrX;
    }

    public void setGyrY(int[] gyrY) {
        this.gyrY = gyrY;
    }

    public void setGyrZ(int[] gyrZ) {
        this.gyrZ = gyrZ;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }

    public void setEcg(int[] ecg) {
        this.ecg = ecg;
    }

    public void setUrun(boolean urun) {
        this.urun = urun;
    }

    public int getHr() {
        return hr;
    }

    public int getTime() {
        return time;
    }

    public int getRRI1() {
        return rri1;
    }

    public int getRRI2() {
        return rri2;
    }

    public int getRRI3() {
        return rri3;
    }

    public int getRRI4() {
        return rri4;
    }

    public int[] getAccX() {
        return accX;
    }

    public int[] getAccY() {
        return accY;
    }

    public int[] getAccZ() {
        return accZ;
    }

    public int[] getGyrX() {
        return gyrX;
    }

    public int[] getGyrY() {
        return gyrY;
    }

    public int[] getGyrZ() {
        return gyrZ;
    }

    public int getBreath() {
        return breath;
    }

    public int[] getEcg() {
        return ecg;
    }

    public boolean isUrun() {
        return urun;
    }
}
