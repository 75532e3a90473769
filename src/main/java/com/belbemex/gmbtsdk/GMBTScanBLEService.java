/*
 * Runs a background Bluetooth LE loop that scans for heart-rate, cadence and power sensors and
 * registers each hit with GMBTDevicesManager. It opens a GATT connection to a device when its
 * address is saved in shared preferences under the matching type key. The Handler alternates
 * 10-second scans with 1-second pauses, and the Bluetooth state receiver restarts that cycle when
 * the adapter comes back on. Once connected, the GATT callback enables notifications on one
 * measurement characteristic, reads battery level after that write, and decodes each notification
 * into the device object before posting it on EventBus. Other code asks for connects or
 * disconnects by posting device objects with a control value, which this service receives through
 * its subscribers. onStartCommand sets the adapter, preferences and receiver that everything else
 * relies on, so it must run before any scan.
 */
package com.belbemex.gmbtsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@TargetApi(21)
public class GMBTScanBLEService extends Service {
    /**
     * Message codes for the scan loop. STOP_SCAN schedules START after 1 s and START schedules
     * STOP after 10 s, so each cycle is a 10-second scan followed by a 1-second pause.
     */
    private final static int HANDLER_STOP_SCAN = 0;
    private final static int HANDLER_SCAN_START = 1;

    /**
     * Standard Bluetooth measurement characteristics. onServicesDiscovered looks for them in this
     * order, and onCharacteristicChanged tells them apart by UUID.
     */
    private final static UUID BLE_CHARACTERISTIC_HEART_RATE = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private final static UUID BLE_CHARACTERISTIC_CADENCE = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
    private final static UUID BLE_CHARACTERISTIC_POWER = UUID.fromString("00002a63-0000-1000-8000-00805f9b34fb");
    private final static UUID BLE_SERVICE_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private final static UUID BLE_CHARACTERISTIC_BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Client characteristic configuration descriptor: writing the enable-notification value to it
     * makes the sensor start sending measurement updates.
     */
    private final static UUID BLE_DESCRIPTOR_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothLeScanner mBluetoothLeScanner;
    private SharedPreferences mSharedPreferences;
    /**
     * Last crank sample per MAC address as {cumulative revolutions, last event time}, which
     * getCadence compares with the next sample. The entry is dropped on disconnect, so a reconnect
     * starts without a stale baseline.
     */
    private Map<String, int[]> mCrankRecords = new HashMap<>();
    /**
     * GATT handles added in connectDevice and removed on disconnect, so onDestroy can close any
     * that are still open. The iteration in onDestroy holds the set's lock.
     */
    private final Set<BluetoothGatt> mGatts = Collections.synchronizedSet(new HashSet<BluetoothGatt>());

    /**
     * Both branches check isEnabled first. When Bluetooth is off neither one reschedules, so the
     * loop stays stopped until the state receiver posts a new START.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_STOP_SCAN:
                    if(mBluetoothAdapter.isEnabled()) {
                        mBluetoothLeScanner.stopScan(mScanCallback);
                        GMBTManager.printLog(GMBTScanBLEService.class, "Scan stopped");
                        mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_START, 1000);
                    }
                    break;

                case HANDLER_SCAN_START:
                    if(mBluetoothAdapter.isEnabled()) {
                        // The scanner is fetched again on every start because the adapter may have
                        // been replaced after a Bluetooth restart. Stopping first ends any scan
                        // still tied to the same callback before the new one begins.
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        mBluetoothLeScanner.stopScan(mScanCallback);
                        GMBTDevicesManager.refreshRecords();
                        List<ScanFilter> scanFilters = new ArrayList<>();
                        // One filter per service. Android matches a list of scan filters with OR,
                        // so a device advertising any of the three services is reported.
                        scanFilters.add(new ScanFilter.Builder().setServiceUuid(GMBTUtils.BLE_SERVICE_HEART_RATE).build());
                        scanFilters.add(new ScanFilter.Builder().setServiceUuid(GMBTUtils.BLE_SERVICE_CADENCE).build());
                        scanFilters.add(new ScanFilter.Builder().setServiceUuid(GMBTUtils.BLE_SERVICE_POWER).build());
                        mBluetoothLeScanner.startScan(scanFilters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
                        GMBTManager.printLog(GMBTScanBLEService.class, "Scan started");
                        mHandler.sendEmptyMessageDelayed(HANDLER_STOP_SCAN, 10000);
                    }
                    break;

                default: break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra yields ERROR and falls through to default.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF :
                        // No scan is stopped here; the next pending Handler message sees isEnabled
                        // false and ends the loop.
                        GMBTDevicesManager.refreshRecords();
                        GMBTManager.printLog(GMBTScanBLEService.class, "Bluetooth off, stop scan");
                        break;
                    case BluetoothAdapter.STATE_ON :
                        // The adapter is re-read, and scanning resumes after the same 1-second
                        // delay used at startup.
                        mBluetoothAdapter = mBluetoothManager.getAdapter();
                        mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_START, 1000);
                        GMBTManager.printLog(GMBTScanBLEService.class, "Bluetooth on, restart to scan");
                        break;
                    default: break;
                }
            }
        }
    };

    /**
     * Registers with EventBus here and unregisters in onDestroy; the subscriber methods receive
     * device events only while registered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    /**
     * START_STICKY asks the system to restart the service after it is killed. Each start re-reads
     * the adapter and preferences and registers the state receiver, then the permission check
     * decides whether to schedule the first scan.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GMBTManager.printLog(GMBTScanBLEService.class, "Start GMBTScanBLEService >= API 21");
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);

        GMBTDevicesManager.refreshRecords();
        checkPermissionStatus();

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        GMBTManager.printLog(GMBTScanBLEService.class, "GMBTScanBLEService >= API 21 TaskRemoved");
        // Removing the app's task stops the service, which leads to onDestroy's cleanup.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GMBTManager.printLog(GMBTScanBLEService.class, "Destroy GMBTScanBLEService >= API 21");
        EventBus.getDefault().unregister(this);
        // mBluetoothLeScanner is set only once a START message has run, so it can still be null
        // here.
        if(mBluetoothLeScanner != null && mBluetoothAdapter.isEnabled())
            mBluetoothLeScanner.stopScan(mScanCallback);
        if(mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        // Removing both message codes ends the scan loop, so no START fires after the service is
        // gone.
        mHandler.removeMessages(HANDLER_STOP_SCAN);
        mHandler.removeMessages(HANDLER_SCAN_START);
        synchronized (mGatts) {
            // Iterates over a copy while holding the set's lock, then clears the set. Each linked
            // device is reset to DISCONNECTED with no GATT, so a later start can connect it again.
            for(BluetoothGatt gatt : new ArrayList<>(mGatts)) {
                gatt.disconnect();
                gatt.close();
                GMBTDevice device = getDevice(gatt);
                if(device != null) {
                    device.setBluetoothGatt(null);
                    device.setState(GMBTDevice.State.DISCONNECTED);
                }
            }
            mGatts.clear();
        }
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice bleDevice = result.getDevice();
            // Devices that advertise no name are ignored.
            if(bleDevice.getName() == null || bleDevice.getName().length() <= 0) return;
            // Service UUIDs are parsed from the raw advertisement bytes. The checks run heart
            // rate, then cadence, then power, so a sensor advertising several services is handled
            // only as the first matching type.
            List<UUID> serviceUUIDs = GMBTUtils.ParseServiceUuids(result.getScanRecord().getBytes());
            if(serviceUUIDs.contains(GMBTUtils.BLE_SERVICE_HEART_RATE.getUuid())) {
                String name = GMBTUtils.GoMoreNameFilter(bleDevice.getName());
                // In GOMORE scan mode, heart-rate devices whose filtered name lacks the GoMore
                // prefix are skipped. The filtered name is used only when it has that prefix; all
                // other devices keep their raw advertised name.
                if(GMBTUtils.ScanType == GMBTScanType.GOMORE && !name.startsWith("GoMore")) return;
                GMBTHRDevice hrDevice = new GMBTHRDevice();
                hrDevice.setName(name.startsWith("GoMore") ? name : bleDevice.getName());
                hrDevice.setMac(bleDevice.getAddress());
                GMBTDevicesManager.addGMBTHRDevice(hrDevice);
                // The device is fetched again by address after adding, and that stored record is
                // the one connectPairedDevice checks and connects.
                connectPairedDevice(GMBTDevicesManager.getGMBTHRDevice(bleDevice.getAddress()), "HR_DEVICE");

            } else if(serviceUUIDs.contains(GMBTUtils.BLE_SERVICE_CADENCE.getUuid())) {
                GMBTCadenceDevice cadenceDevice = new GMBTCadenceDevice();
                cadenceDevice.setName(bleDevice.getName());
                cadenceDevice.setMac(bleDevice.getAddress());
                GMBTDevicesManager.addGMBTCadenceDevice(cadenceDevice);
                connectPairedDevice(GMBTDevicesManager.getGMBTCadenceDevice(bleDevice.getAddress()), "CADENCE_DEVICE");

            } else if(serviceUUIDs.contains(GMBTUtils.BLE_SERVICE_POWER.getUuid())) {
                GMBTPowerDevice powerDevice = new GMBTPowerDevice();
                powerDevice.setName(bleDevice.getName());
                powerDevice.setMac(bleDevice.getAddress());
                GMBTDevicesManager.addGMBTPowerDevice(powerDevice);
                connectPairedDevice(GMBTDevicesManager.getGMBTPowerDevice(bleDevice.getAddress()), "POWER_DEVICE");
            }
        }
    };

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The device is resolved from the GATT's address on each callback.
            GMBTDevice device = getDevice(gatt);
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                GMBTManager.printLog(GMBTScanBLEService.class, "Connected " + gatt.getDevice().getAddress());
                device.setState(GMBTDevice.State.CONNECTED);
                gatt.discoverServices();
            } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                GMBTManager.printLog(GMBTScanBLEService.class, "Disconnected " + gatt.getDevice().getAddress());
                // On disconnect the handle is closed and dropped from mGatts. Control is reset to
                // IDLE before posting, so the service's own subscribers take no action on the
                // posted device.
                gatt.close();
                mGatts.remove(gatt);
                mCrankRecords.remove(device.getMac());
                device.setBluetoothGatt(null);
                device.setState(GMBTDevice.State.DISCONNECTED);
                device.setControl(GMBTDevice.Control.IDLE);
                EventBus.getDefault().post(device);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only the first characteristic found among heart rate, cadence and power gets
            // notifications, because the method returns after queuing that one descriptor write.
            // The battery read is chained from onDescriptorWrite so the two requests do not
            // overlap.
            for(BluetoothGattService service : gatt.getServices()) {
                for(UUID uuid : new UUID[] {BLE_CHARACTERISTIC_HEART_RATE, BLE_CHARACTERISTIC_CADENCE, BLE_CHARACTERISTIC_POWER}) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                    if(characteristic != null) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLE_DESCRIPTOR_CONFIG);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        return;
                    }
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Battery level is read once, after the notification descriptor write completes, and
            // only if the device exposes both the battery service and its characteristic.
            BluetoothGattService service = gatt.getService(BLE_SERVICE_BATTERY);
            if(service != null && service.getCharacteristic(BLE_CHARACTERISTIC_BATTERY) != null)
                gatt.readCharacteristic(service.getCharacteristic(BLE_CHARACTERISTIC_BATTERY));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Battery level is the first byte, read as an unsigned 8-bit value.
            if(characteristic.getUuid().equals(BLE_CHARACTERISTIC_BATTERY))
                getDevice(gatt).setBattery(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            GMBTDevice device = getDevice(gatt);
            // Byte 0 is the flags field for heart rate and cadence; for power it is read again
            // below as a 16-bit field.
            int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if(characteristic.getUuid().equals(BLE_CHARACTERISTIC_HEART_RATE)) {
                // Flag bit 0 sets the heart-rate width. When clear, the value is one unsigned byte
                // at offset 1; when set, it is 16 bits at offset 1. For example, flags 0x00 with
                // byte 1 equal to 72 gives 72.
                if((flags & 0x01) == 0)
                    ((GMBTHRDevice) device).setHr(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1));
                else
                    ((GMBTHRDevice) device).setHr(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1));

            } else if(characteristic.getUuid().equals(BLE_CHARACTERISTIC_CADENCE)) {
                // When bit 0 is set, six bytes of wheel data come first, so crank data starts at
                // offset 7 instead of 1. Cadence is updated only when bit 1 marks crank data
                // present; flags 0x03 reads crank values at offsets 7 and 9.
                int offset = (flags & 0x01) == 0 ? 1 : 7;
                if((flags & 0x02) != 0)
                    ((GMBTCadenceDevice) device).setCadence(getCadence(device.getMac(), characteristic, offset, ((GMBTCadenceDevice) device).getCadence()));

            } else if(characteristic.getUuid().equals(BLE_CHARACTERISTIC_POWER)) {
                // Power flags are 16 bits, and instantaneous power is a signed 16-bit value at
                // offset 2. Crank data follows the optional fields: 1 byte for bit 0, 2 for bit 2,
                // 6 for bit 4. For flags 0x25 the offset is 4+1+2 = 7, and bit 5 enables the
                // cadence read.
                flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                ((GMBTPowerDevice) device).setPower(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 2));
                int offset = 4 + ((flags & 0x01) != 0 ? 1 : 0) + ((flags & 0x04) != 0 ? 2 : 0) + ((flags & 0x10) != 0 ? 6 : 0);
                if((flags & 0x20) != 0)
                    ((GMBTPowerDevice) device).setCadence(getCadence(device.getMac(), characteristic, offset, ((GMBTPowerDevice) device).getCadence()));
            }
            // Each notification marks the device CONNECTED and IDLE before posting it, so
            // listeners see fresh values and this service's own subscribers ignore the post.
            device.setState(GMBTDevice.State.CONNECTED);
            device.setControl(GMBTDevice.Control.IDLE);
            EventBus.getDefault().post(device);
        }
    };

    /**
     * The three subscribers receive device objects posted by any code, including this service's
     * own posts, and all pass them to onDeviceControl.
     */
    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice device) {
        onDeviceControl(device);
    }

    @Subscribe
    public void onCadenceDeviceEvent(GMBTCadenceDevice device) {
        onDeviceControl(device);
    }

    @Subscribe
    public void onPowerDeviceEvent(GMBTPowerDevice device) {
        onDeviceControl(device);
    }

    private void onDeviceControl(GMBTDevice device) {
        // TO_CONNECT connects only from DISCONNECTED, so repeated requests while CONNECTING or
        // CONNECTED do nothing. TO_DISCONNECT only asks the GATT to disconnect; cleanup follows in
        // onConnectionStateChange.
        switch (device.getControl()) {
            case TO_CONNECT:
                if(device.getState() == GMBTDevice.State.DISCONNECTED)
                    connectDevice(device);
                break;
            case TO_DISCONNECT:
                if(device.getBluetoothGatt() != null)
                    device.getBluetoothGatt().disconnect();
                break;
            default: break;
        }
    }

    private void connectPairedDevice(GMBTDevice device, String key) {
        // Auto-connect runs only for addresses in the preferences string set stored under the type
        // key, and only when the device is DISCONNECTED. Repeated scan hits for a device already
        // connecting are therefore ignored.
        if(mSharedPreferences.getStringSet(key, new HashSet<String>()).contains(device.getMac())
                && device.getState() == GMBTDevice.State.DISCONNECTED) {
            connectDevice(device);
        }
    }

    private void connectDevice(GMBTDevice device) {
        GMBTManager.printLog(GMBTScanBLEService.class, "Connect " + device.getMac());
        // State becomes CONNECTING before connectGatt, so scan hits and control events that arrive
        // meanwhile skip this device. autoConnect is false, which requests a direct connection.
        // The handle is kept in mGatts and on the device so it can be closed later.
        device.setState(GMBTDevice.State.CONNECTING);
        BluetoothGatt gatt = mBluetoothAdapter.getRemoteDevice(device.getMac()).connectGatt(this, false, mGattCallback);
        if(gatt != null) mGatts.add(gatt);
        device.setBluetoothGatt(gatt);
        EventBus.getDefault().post(device);
    }

    private GMBTDevice getDevice(BluetoothGatt gatt) {
        // Looks the address up as heart rate, then cadence, then power; for an unknown address the
        // result is whatever the power lookup returns.
        String mac = gatt.getDevice().getAddress();
        if(GMBTDevicesManager.getGMBTHRDevice(mac) != null) return GMBTDevicesManager.getGMBTHRDevice(mac);
        if(GMBTDevicesManager.getGMBTCadenceDevice(mac) != null) return GMBTDevicesManager.getGMBTCadenceDevice(mac);
        return GMBTDevicesManager.getGMBTPowerDevice(mac);
    }

    private int getCadence(String mac, BluetoothGattCharacteristic characteristic, int offset, int cadence) {
        // Reads cumulative crank revolutions and last event time as 16-bit values and stores them
        // as the new baseline. It returns the previous cadence when there is no earlier sample or
        // the time has not moved. Both differences are masked to 16 bits so counter rollover
        // works: revolutions 65535 to 1 and time 64512 to 1024 give 2 revolutions over 2048 ticks
        // of 1/1024 s, and 2*60*1024/2048 = 60 rpm.
        int revolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        int time = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset + 2);
        int[] last = mCrankRecords.put(mac, new int[] {revolutions, time});
        if(last == null || time == last[1]) return cadence;
        return ((revolutions - last[0]) & 0xFFFF) * 60 * 1024 / ((time - last[1]) & 0xFFFF);
    }

    private void checkPermissionStatus() {
        // Stops the service unless at least one location permission is granted and, on Android 12
        // and later, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT as well. With permissions in place,
        // the first scan is scheduled after 1 second, but only when the device has an adapter.
        if((PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED))) {
            GMBTManager.printLog(GMBTScanBLEService.class, "Permission Denied");
            stopSelf();
        } else {
            if (mBluetoothAdapter != null) {
                mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_START, 1000);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

}
