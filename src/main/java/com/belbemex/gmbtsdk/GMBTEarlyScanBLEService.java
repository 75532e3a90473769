/*
 * Started service that keeps looking for Bluetooth LE sensors with the pre-API-21 adapter scan,
 * alternating a 10 s scan window with a 1 s pause through a Handler. onStartCommand fetches the
 * adapter and preferences, registers an adapter-state receiver, and starts the loop only if a
 * location permission is granted. Each advertisement is classified by its advertised service UUIDs
 * as heart rate, cadence or power and registered with GMBTDevicesManager. If its address is in the
 * saved set for that kind and the registered device is DISCONNECTED, that device is posted on
 * EventBus.
 */
package com.belbemex.gmbtsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.content.PermissionChecker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Handler message codes drive the scan loop: a stop schedules a start 1000 ms later, and a start
 * schedules a stop 10000 ms later, giving an 11 s cycle.
 */
@TargetApi(19)
public class GMBTEarlyScanBLEService extends Service{
    private final static int HANDLER_STOP_SCAN = 0;
    private final static int HANDLER_SCAN_START = 1;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private SharedPreferences mSharedPreferences;

    /**
     * Built with no Looper argument, so messages run on the looper of the thread that constructs
     * the service; returning false lets Handler fall through to its own handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED})
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_STOP_SCAN:
                    // When the adapter is off, no follow-up message is sent, so the loop ends here
                    // until the STATE_ON broadcast schedules a new start.
                    if(mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        GMBTManager.printLog(GMBTScanBLEService.class, "Scan stopped");
                        mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_START, 1000);
                    }
                    break;

                case HANDLER_SCAN_START:
                    if(mBluetoothAdapter.isEnabled()) {
                        // Stopping first means a start message that arrives while a scan is
                        // already running restarts it, rather than issuing a second start on the
                        // same callback.
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        GMBTDevicesManager.refreshRecords();
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                        GMBTManager.printLog(GMBTScanBLEService.class, "Scan started");
                        // Ends this scan window after 10 s; the stop branch then pauses 1 s before
                        // the next start.
                        mHandler.sendEmptyMessageDelayed(HANDLER_STOP_SCAN, 10000);
                    }
                    break;

                default: break;
            }
            return false;
        }
    });

    /**
     * Follows adapter power changes. Turning off needs no explicit stop, because the next pending
     * loop message finds the adapter disabled and does not reschedule.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED})
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which matches neither case and falls to default.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF :
                        GMBTDevicesManager.refreshRecords();
                        GMBTManager.printLog(GMBTEarlyScanBLEService.class, "Bluetooth off, stop scan");
                        break;
                    case BluetoothAdapter.STATE_ON :
                        // The adapter is fetched again after power-on, and the loop restarts 1 s
                        // later.
                        mBluetoothAdapter = mBluetoothManager.getAdapter();
                        mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_START, 1000);
                        GMBTManager.printLog(GMBTEarlyScanBLEService.class, "Bluetooth on, restart to scan");
                        break;
                    default: break;
                }
            }
        }
    };

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Can run again on each startService call and after a sticky restart; the intent argument
        // is never read, so the null intent of a restart does no harm.
        GMBTManager.printLog(GMBTEarlyScanBLEService.class, "Start GMBTEarlyScanBLEService < API 21");
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Device records are refreshed before the permission check decides whether scanning
        // begins.
        GMBTDevicesManager.refreshRecords();
        checkPermissionStatus();

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, which rebuilds the adapter, receiver and loop.
        return START_STICKY;
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED})
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        GMBTManager.printLog(GMBTEarlyScanBLEService.class, "GMBTEarlyScanBLEService < API 21 TaskRemoved");
        stopSelf();
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED})
    @Override
    public void onDestroy() {
        super.onDestroy();
        GMBTManager.printLog(GMBTEarlyScanBLEService.class, "Destroy GMBTEarlyScanBLEService < API 21");
        // The adapter is null if onStartCommand never ran; a scan is stopped only while the
        // adapter is on.
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if(mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        // Clearing both pending message kinds breaks the stop/start chain, so no delayed message
        // touches the adapter after destruction.
        mHandler.removeMessages(HANDLER_STOP_SCAN);
        mHandler.removeMessages(HANDLER_SCAN_START);
    }

    /**
     * Called for each received advertisement, so the same device can be reported many times per
     * window. The UUID checks run in order, so a device advertising both heart rate and cadence is
     * handled only as heart rate.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED})
        @Override
        public void onLeScan(BluetoothDevice bleDevice, int crssi, byte[] scanRecord) {
            // Devices with no name or an empty name are ignored.
            if(bleDevice.getName() == null || bleDevice.getName().length() <= 0) return;
            List<UUID> serviceUUIDs = GMBTUtils.ParseServiceUuids(scanRecord);
            if(serviceUUIDs.contains(GMBTUtils.BLE_SERVICE_HEART_RATE.getUuid())) {
                // In GOMORE mode, only devices whose filtered name starts with "GoMore" are kept;
                // with any scan type other than GOMORE or ALL, heart-rate devices are skipped
                // entirely. Cadence and power devices are not gated by ScanType.
                if(GMBTUtils.ScanType == GMBTScanType.GOMORE && GMBTUtils.GoMoreNameFilter(bleDevice.getName()).startsWith("GoMore")) {
                    GMBTHRDevice hrDevice = new GMBTHRDevice();
                    hrDevice.setName(GMBTUtils.GoMoreNameFilter(bleDevice.getName()));
                    hrDevice.setMac(bleDevice.getAddress());
                    // A fresh object is built for every sighting, and the registry decides what to
                    // keep.
                    GMBTDevicesManager.addGMBTHRDevice(hrDevice);

                    // Saved heart-rate addresses live under "HR_DEVICE"; the empty default set
                    // means that with nothing saved, no event is posted.
                    Set<String> Addrs = mSharedPreferences.getStringSet("HR_DEVICE", new HashSet<String>());
                    if (Addrs.contains(bleDevice.getAddress())) {
                        // The registered device is looked up again and may be a different instance
                        // from hrDevice. It is posted only while DISCONNECTED, so a device already
                        // connecting or connected is not announced again.
                        if (GMBTDevicesManager.getGMBTHRDevice(bleDevice.getAddress()) != null
                                && GMBTDevicesManager.getGMBTHRDevice(bleDevice.getAddress()).getState() == GMBTDevice.State.DISCONNECTED)
                            EventBus.getDefault().post(GMBTDevicesManager.getGMBTHRDevice(bleDevice.getAddress()));
                    }

                } else if(GMBTUtils.ScanType == GMBTScanType.ALL){
                    // ALL mode keeps every heart-rate device, cleaning the name only when its
                    // filtered form starts with "GoMore".
                    GMBTHRDevice hrDevice = new GMBTHRDevice();
                    if (GMBTUtils.GoMoreNameFilter(bleDevice.getName()).startsWith("GoMore")) {
                        hrDevice.setName(GMBTUtils.GoMoreNameFilter(bleDevice.getName()));
                    } else {
                        hrDevice.setName(bleDevice.getName());
                    }
                    hrDevice.setMac(bleDevice.getAddress());
                    GMBTDevicesManager.addGMBTHRDevice(hrDevice);

                    Set<String> Addrs = mSharedPreferences.getStringSet("HR_DEVICE", new HashSet<String>());
                    if (Addrs.contains(bleDevice.getAddress())) {
                        if (GMBTDevicesManager.getGMBTHRDevice(bleDevice.getAddress()) != null
                                && GMBTDevicesManager.getGMBTHRDevice(bleDevice.getAddress()).getState() == GMBTDevice.State.DISCONNECTED)
                            EventBus.getDefault().post(GMBTDevicesManager.getGMBTHRDevice(bleDevice.getAddress()));
                    }
                }

            } else if(serviceUUIDs.contains(GMBTUtils.BLE_SERVICE_CADENCE.getUuid())) {
                // Cadence devices keep their raw advertised name.
                GMBTCadenceDevice cadenceDevice = new GMBTCadenceDevice();
                cadenceDevice.setName(bleDevice.getName());
                cadenceDevice.setMac(bleDevice.getAddress());
                GMBTDevicesManager.addGMBTCadenceDevice(cadenceDevice);

                // Saved cadence addresses live under "CADENCE_DEVICE"; the match and state check
                // work as in the heart-rate branch.
                Set<String> Addrs = mSharedPreferences.getStringSet("CADENCE_DEVICE", new HashSet<String>());
                if(Addrs.contains(bleDevice.getAddress())) {
                    if(GMBTDevicesManager.getGMBTCadenceDevice(bleDevice.getAddress()) != null
                            && GMBTDevicesManager.getGMBTCadenceDevice(bleDevice.getAddress()).getState() == GMBTDevice.State.DISCONNECTED)
                        EventBus.getDefault().post(GMBTDevicesManager.getGMBTCadenceDevice(bleDevice.getAddress()));
                }
            } else if(serviceUUIDs.contains(GMBTUtils.BLE_SERVICE_POWER.getUuid())) {
                GMBTPowerDevice powerDevice = new GMBTPowerDevice();
                powerDevice.setName(bleDevice.getName());
                powerDevice.setMac(bleDevice.getAddress());
                GMBTDevicesManager.addGMBTPowerDevice(powerDevice);

                // Saved power addresses live under "POWER_DEVICE", with the same DISCONNECTED rule
                // before posting.
                Set<String> Addrs = mSharedPreferences.getStringSet("POWER_DEVICE", new HashSet<String>());
                if(Addrs.contains(bleDevice.getAddress())) {
                    if(GMBTDevicesManager.getGMBTPowerDevice(bleDevice.getAddress()) != null
                            &&GMBTDevicesManager.getGMBTPowerDevice(bleDevice.getAddress()).getState() == GMBTDevice.State.DISCONNECTED)
                        EventBus.getDefault().post(GMBTDevicesManager.getGMBTPowerDevice(bleDevice.getAddress()));
                }
            }
        }
    };

    /**
     * Either fine or coarse location suffices; only when both are denied does the service stop
     * itself. From API 23, the framework check is used; below it, PermissionChecker. Both paths
     * behave alike. A null adapter, as on hardware without Bluetooth, leaves the service running
     * with no scan scheduled.
     */
    private void checkPermissionStatus() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                GMBTManager.printLog(GMBTEarlyScanBLEService.class, "Permission Denied");
                stopSelf();
            } else {
                if (mBluetoothAdapter != null) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_START, 1000);
                }
            }
        } else {
            if(PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                GMBTManager.printLog(GMBTEarlyScanBLEService.class, "Permission Denied");
                stopSelf();
            } else {
                if (mBluetoothAdapter != null) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_SCAN_START, 1000);
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding is not supported; the service runs only through
        // startService.
        return null;
    }

}
