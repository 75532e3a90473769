/*
 * Pairs a sensor kind with a raw, untyped Collection; getList returns whatever setCollection
 * stored, or null before it is called.
 */
package com.belbemex.gmbtsdk;

import java.util.Collection;

public class GMBTDeviceScanned {
    private GMBTDevice.Sensor sensor;
    private Collection collection;

    public void setSensor(GMBTDevice.Sensor sensor) {
        this.sensor = sensor;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public GMBTDevice.Sensor getSensor() {
        return sensor;
    }

    public Collection getList() {
        return collection;
    }
}
