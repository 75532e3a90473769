/*
 * Adds power and cadence values to GMBTDevice. Each reads -1 until its own setter is called, and
 * the two are set independently.
 */
package com.belbemex.gmbtsdk;

public class GMBTPowerDevice extends GMBTDevice {
    private int power = -1, cadence = -1;

    public void setPower(int power) {
        this.power = power;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getPower() {
        return power;
    }

    public int getCadence() {
        return cadence;
    }
}
