/*
 * Adds a cadence value to GMBTDevice, which reads -1 until a caller sets it.
 */
package com.belbemex.gmbtsdk;

public class GMBTCadenceDevice extends GMBTDevice {
    private int cadence = -1;

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getCadence() {
        return cadence;
    }
}
