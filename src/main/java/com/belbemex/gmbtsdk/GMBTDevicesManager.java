/*
 * Keeps three static registries, one each for heart-rate, cadence and power devices, keyed by MAC
 * string. Adding a device whose MAC is new stores it and posts a GMBTDeviceScanned event on the
 * default EventBus, carrying that sensor's current device collection and sensor type. Callers can
 * remove single entries, clear a whole registry, drop every entry whose state is DISCONNECTED, or
 * look devices up by MAC or by CONNECTED state. The maps are static fields, so every caller shares
 * the same records.
 */
package com.belbemex.gmbtsdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GMBTDevicesManager {

    /**
     * Key is the device's getMac() value, so each MAC holds at most one device. The first device
     * added under a MAC stays until it is removed or replaced by notifyHRListChanged.
     */
    private static Map<String, GMBTHRDevice> GMBTHRDeviceMap = new HashMap<>();
    private static Map<String, GMBTCadenceDevice> GMBTCadenceDeviceMap = new HashMap<>();
    private static Map<String, GMBTPowerDevice> GMBTPowerDeviceMap = new HashMap<>();

    /**
     * A MAC already present is ignored and posts no event, so repeated scan results for one device
     * post only once. The event holds the map's values() view, which is backed by the map, so
     * later additions or removals show through it.
     */
    static void addGMBTHRDevice(GMBTHRDevice gmbtHrDevice) {
        if(!GMBTHRDeviceMap.containsKey(gmbtHrDevice.getMac())) {
            GMBTHRDeviceMap.put(gmbtHrDevice.getMac(), gmbtHrDevice);
            GMBTDeviceScanned gmbtDeviceScanned = new GMBTDeviceScanned();
            gmbtDeviceScanned.setCollection(GMBTHRDeviceMap.values());
            gmbtDeviceScanned.setSensor(GMBTDevice.Sensor.HR);
            EventBus.getDefault().post(gmbtDeviceScanned);
        }
    }

    /**
     * An absent MAC is a no-op.
     */
    static void removeGMBTHRDevice(String mac) {
        if(GMBTHRDeviceMap.containsKey(mac)) {
            GMBTHRDeviceMap.remove(mac);
        }
    }

    static void addGMBTCadenceDevice(GMBTCadenceDevice gmbtCadenceDevice) {
        if(!GMBTCadenceDeviceMap.containsKey(gmbtCadenceDevice.getMac())) {
            GMBTCadenceDeviceMap.put(gmbtCadenceDevice.getMac(), gmbtCadenceDevice);
            GMBTDeviceScanned gmbtDeviceScanned = new GMBTDeviceScanned();
            gmbtDeviceScanned.setCollection(GMBTCadenceDeviceMap.values());
            gmbtDeviceScanned.setSensor(GMBTDevice.Sensor.CADENCE);
            EventBus.getDefault().post(gmbtDeviceScanned);
        }
    }

    public static void removeGMBTCadenceDevice(String mac) {
        if(GMBTCadenceDeviceMap.containsKey(mac)) {
            GMBTCadenceDeviceMap.remove(mac);
        }
    }

    static void addGMBTPowerDevice(GMBTPowerDevice gmbtPowerDevice) {
        if(!GMBTPowerDeviceMap.containsKey(gmbtPowerDevice.getMac())) {
            GMBTPowerDeviceMap.put(gmbtPowerDevice.getMac(), gmbtPowerDevice);
            GMBTDeviceScanned gmbtDeviceScanned = new GMBTDeviceScanned();
            gmbtDeviceScanned.setCollection(GMBTPowerDeviceMap.values());
            gmbtDeviceScanned.setSensor(GMBTDevice.Sensor.POWER);
            EventBus.getDefault().post(gmbtDeviceScanned);
        }
    }

    static void removeGMBTPowerDevice(String mac) {
        if(GMBTPowerDeviceMap.containsKey(mac)) {
            GMBTPowerDeviceMap.remove(mac);
        }
    }

    /**
     * Removing through each key-set iterator rather than through the map avoids
     * ConcurrentModificationException during the scan. Entries in any state other than
     * DISCONNECTED are kept, each map is pruned independently, and no event is posted.
     */
    static void refreshRecords() {
        for(Iterator<String> HRIt = GMBTHRDeviceMap.keySet().iterator(); HRIt.hasNext();) {
            String mac = HRIt.next();
            if(GMBTHRDeviceMap.get(mac).getState() == GMBTDevice.State.DISCONNECTED)
                HRIt.remove();
        }
        for(Iterator<String> CadenceIt = GMBTCadenceDeviceMap.keySet().iterator(); CadenceIt.hasNext();) {
            String mac = CadenceIt.next();
            if(GMBTCadenceDeviceMap.get(mac).getState() == GMBTDevice.State.DISCONNECTED)
                CadenceIt.remove();
        }
        for(Iterator<String> PowerIt = GMBTPowerDeviceMap.keySet().iterator(); PowerIt.hasNext();) {
            String mac = PowerIt.next();
            if(GMBTPowerDeviceMap.get(mac).getState() == GMBTDevice.State.DISCONNECTED)
                PowerIt.remove();
        }
    }

    /**
     * Returns the live values view, not a copy, so it reflects later changes to the HR map.
     */
    static Collection<GMBTHRDevice> getGMBTHRDevices() {
        return GMBTHRDeviceMap.values();
    }

    static Collection<GMBTCadenceDevice> getGMBTCadenceDevices() {
        return GMBTCadenceDeviceMap.values();
    }

    static Collection<GMBTPowerDevice> getGMBTPowerDevices() {
        return GMBTPowerDeviceMap.values();
    }

    static GMBTHRDevice getGMBTHRDevice(String  mac) {
        return GMBTHRDeviceMap.get(mac);
    }

    static GMBTCadenceDevice getGMBTCadenceDevice(String mac) {
        return GMBTCadenceDeviceMap.get(mac);
    }

    static GMBTPowerDevice getGMBTPowerDevice(String mac) {
        return GMBTPowerDeviceMap.get(mac);
    }

    /**
     * Empties the HR map regardless of device state, unlike refreshRecords, and posts no event.
     */
    static void forceClearHRRecords() {
        GMBTHRDeviceMap.clear();
    }

    static void forceClearCadenceRecords() {
        GMBTCadenceDeviceMap.clear();
    }

    static void forceClearPowerRecords() {
        GMBTPowerDeviceMap.clear();
    }

    /**
     * Unlike addGMBTHRDevice, this puts unconditionally, replacing any device stored under the
     * same MAC, and posts no event.
     */
    static void notifyHRListChanged(GMBTHRDevice gmbtHrDevice) {
        GMBTHRDeviceMap.put(gmbtHrDevice.getMac(), gmbtHrDevice);
    }

    /**
     * Holding the map's monitor is required for notify(), which otherwise throws
     * IllegalMonitorStateException. It wakes at most one thread waiting on this map object and
     * leaves the map's contents unchanged.
     */
    static void notifyCadenceListChanged() {
        synchronized (GMBTCadenceDeviceMap) {
            GMBTCadenceDeviceMap.notify();
        }
    }

    static void notifyPowerListChanged() {
        synchronized (GMBTPowerDeviceMap) {
            GMBTPowerDeviceMap.notify();
        }
    }

    /**
     * Scans every HR device and overwrites the result on each match. If several are CONNECTED, the
     * last one in HashMap iteration order wins, and that order is unspecified. Returns null when
     * none is CONNECTED or the map is empty.
     */
    public static GMBTHRDevice getConnectedHRDevice() {
        GMBTHRDevice connectedDevice = null;
        for(GMBTHRDevice device : GMBTHRDeviceMap.values()) {
            if(device.getState() == GMBTDevice.State.CONNECTED) connectedDevice = device;
        }
        return connectedDevice;
    }

    public static GMBTCadenceDevice getConnectedCadenceDevice() {
        GMBTCadenceDevice connectedDevice = null;
        for(GMBTCadenceDevice device : GMBTCadenceDeviceMap.values()) {
            if(device.getState() == GMBTDevice.State.CONNECTED) connectedDevice = device;
        }
        return connectedDevice;   }

    /**
     * Same scan as the HR and cadence versions, applied to power devices.
     */
    public static GMBTPowerDevice getConnectedPowerDevice() {
        GMBTPowerDevice connectedDevice = null;
        for(GMBTPowerDevice device : GMBTPowerDeviceMap.values()) {
            if(device.getState() == GMBTDevice.State.CONNECTED) connectedDevice = device;
        }
        return connectedDevice;
    }

}
