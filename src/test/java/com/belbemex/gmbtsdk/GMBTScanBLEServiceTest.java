package com.belbemex.gmbtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GMBTScanBLEServiceTest {
    private final List<String> mEvents = new ArrayList<>();
    private Application mApplication;
    private BluetoothAdapter mAdapter;
    private ServiceController<GMBTScanBLEService> mController;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        mAdapter = mApplication.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(mAdapter).setEnabled(true);
        GMBTDevicesManager.forceClearHRRecords();
        GMBTDevicesManager.forceClearCadenceRecords();
        GMBTDevicesManager.forceClearPowerRecords();
        GMBTUtils.ScanType = GMBTScanType.ALL;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (mController != null) mController.destroy();
    }

    @Subscribe
    public void onScanned(GMBTDeviceScanned event) {
        for (Object device : event.getList()) mEvents.add(event.getSensor() + " " + ((GMBTDevice) device).getName());
    }

    @Subscribe
    public void onHR(GMBTHRDevice device) {
        mEvents.add(device.getControl() + " " + device.getState() + " " + device.getHr());
    }

    @Subscribe
    public void onCadence(GMBTCadenceDevice device) {
        mEvents.add(device.getControl() + " " + device.getState() + " rpm " + device.getCadence());
    }

    @Subscribe
    public void onPower(GMBTPowerDevice device) {
        mEvents.add(device.getControl() + " " + device.getState() + " " + device.getPower() + "W rpm " + device.getCadence());
    }

    private BluetoothDevice advertise(String mac, String name, ParcelUuid service) {
        BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        int uuid16 = (int) (service.getUuid().getMostSignificantBits() >>> 32);
        byte[] record = {2, 0x01, 0x06, 3, 0x03, (byte) uuid16, (byte) (uuid16 >> 8)};
        shadowOf(mAdapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0));
        return device;
    }

    private void startService() {
        mController = Robolectric.buildService(GMBTScanBLEService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private BluetoothGatt connectPaired(String key, BluetoothDevice device) {
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().putStringSet(key, Collections.singleton(device.getAddress())).commit();
        startService();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(device.getAddress());
        mEvents.clear();
        return gatt;
    }

    private void notify(BluetoothGatt gatt, String uuid, int... bytes) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    @Test
    public void heartRateScanResultReachesManagerAndIsPosted() {
        advertise("11:22:33:44:55:66", "Polar H10", GMBTUtils.BLE_SERVICE_HEART_RATE);
        startService();
        assertEquals("Polar H10", GMBTDevicesManager.getGMBTHRDevice("11:22:33:44:55:66").getName());
        assertEquals(Arrays.asList("HR Polar H10"), mEvents);
    }

    @Test
    public void goMoreScanTypeKeepsOnlyGoMoreNames() {
        GMBTUtils.ScanType = GMBTScanType.GOMORE;
        advertise("11:22:33:44:55:66", "Polar H10", GMBTUtils.BLE_SERVICE_HEART_RATE);
        advertise("11:22:33:44:55:77", "\u0001GoMore 01 ", GMBTUtils.BLE_SERVICE_HEART_RATE);
        startService();
        assertNull(GMBTDevicesManager.getGMBTHRDevice("11:22:33:44:55:66"));
        assertEquals(Arrays.asList("HR GoMore 01"), mEvents);
    }

    @Test
    public void heartRateNotificationsBecomeHRDeviceEvents() {
        BluetoothDevice device = advertise("11:22:33:44:55:66", "Polar H10", GMBTUtils.BLE_SERVICE_HEART_RATE);
        BluetoothGatt gatt = connectPaired("HR_DEVICE", device);
        notify(gatt, "00002a37-0000-1000-8000-00805f9b34fb", 0x00, 72);
        notify(gatt, "00002a37-0000-1000-8000-00805f9b34fb", 0x01, 0x2C, 0x01);
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        assertEquals(Arrays.asList("IDLE CONNECTED 72", "IDLE CONNECTED 300", "IDLE DISCONNECTED 300"), mEvents);
    }

    @Test
    public void crankRevolutionsBecomeCadenceAndPowerEvents() {
        BluetoothGatt cadenceGatt = connectPaired("CADENCE_DEVICE", advertise("11:22:33:44:55:66", "CAD", GMBTUtils.BLE_SERVICE_CADENCE));
        notify(cadenceGatt, "00002a5b-0000-1000-8000-00805f9b34fb", 0x02, 0xFF, 0xFF, 0x00, 0xFE);
        notify(cadenceGatt, "00002a5b-0000-1000-8000-00805f9b34fb", 0x02, 0x01, 0x00, 0x00, 0x02);
        assertEquals(Arrays.asList("IDLE CONNECTED rpm -1", "IDLE CONNECTED rpm 120"), mEvents);
        mController.destroy();
        BluetoothGatt powerGatt = connectPaired("POWER_DEVICE", advertise("11:22:33:44:55:77", "PWR", GMBTUtils.BLE_SERVICE_POWER));
        notify(powerGatt, "00002a63-0000-1000-8000-00805f9b34fb", 0x21, 0x00, 0xFA, 0x00, 0x32, 0x05, 0x00, 0x00, 0x00);
        notify(powerGatt, "00002a63-0000-1000-8000-00805f9b34fb", 0x21, 0x00, 0x04, 0x01, 0x32, 0x06, 0x00, 0x00, 0x02);
        assertEquals(Arrays.asList("IDLE CONNECTED 250W rpm -1", "IDLE CONNECTED 260W rpm 120"), mEvents);
    }

    @Test
    public void stopScanStopsTheService() {
        GMBTManager.initialize(mApplication, false, GMBTScanType.GOMORE);
        assertEquals(GMBTScanBLEService.class.getName(), shadowOf(mApplication).getNextStartedService().getComponent().getClassName());
        assertEquals(GMBTScanType.GOMORE, GMBTUtils.ScanType);
        startService();
        assertEquals(1, shadowOf(mAdapter.getBluetoothLeScanner()).getActiveScans().size());
        GMBTManager.stopScan(mApplication);
        assertEquals(GMBTScanBLEService.class.getName(), shadowOf(mApplication).getNextStoppedService().getComponent().getClassName());
        mController.destroy();
        mController = null;
        assertTrue(shadowOf(mAdapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }
}
