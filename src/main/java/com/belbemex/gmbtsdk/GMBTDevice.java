/*
 * Mutable record for one Bluetooth sensor: identity strings, battery level, link state, the GATT
 * handle, a saved flag and a control value, each with a plain getter and setter. The scan service
 * in this package builds subclasses with only name and MAC set, then reads getState to decide
 * whether a saved device is posted as needing a connection.
 */
package com.belbemex.gmbtsdk;

import android.bluetooth.BluetoothGatt;

public class GMBTDevice {
    private String name = "";
    private String mac = "";
    private String model = "";
    private String firmware = "";
    private String serial = "";
    /**
     * Stays -1 until setBattery is called, so a negative value means no level has been stored yet.
     */
    private int battery = -1;
    /**
     * Starts DISCONNECTED, the only state for which the scan service posts a saved device.
     */
    private State state = State.DISCONNECTED;
    /**
     * Package-private, like its accessors; null until setBluetoothGatt is called.
     */
    private BluetoothGatt bluetoothGatt = null;
    private boolean saved = false;
    private Control control = Control.SCANNED;

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setState(State state) {
        this.state = state;
    }

    void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getSerial() {
        return serial;
    }

    public int getBattery() {
        return battery;
    }

    public State getState() {
        return state;
    }

    BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public boolean isSaved() {
        return saved;
    }

    public Control getControl() {
        return control;
    }

    public enum State {
        CONNECTING, CONNECTED, DISCONNECTED
    }

    public enum Sensor {
        HR, CADENCE, POWER
    }

    public enum Control {
        SCANNED, TO_CONNECT, TO_DISCONNECT, RE_CONNECTING, IDLE
    }
}
