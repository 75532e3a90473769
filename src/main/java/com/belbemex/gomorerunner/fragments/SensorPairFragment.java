/*
 * Lists Bluetooth sensors for pairing: HR and cadence sensors share one list and power sensors
 * have their own, and both start with the devices that are already connected. checkStatus goes
 * through location permissions, Bluetooth permissions on Android 12 and later, Bluetooth being on,
 * and location being on, one request at a time. Each permission and activity result calls it
 * again, and scanning starts only when every step passes. EventBus delivers scan lists and device
 * updates on the main thread; these update the lists and the live value texts. Tapping a row calls
 * pair, which toggles the connection, stores the MAC and posts the device back on EventBus.
 */
package com.belbemex.gomorerunner.fragments;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmbtsdk.GMBTCadenceDevice;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTDeviceScanned;
import com.belbemex.gmbtsdk.GMBTDevicesManager;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmbtsdk.GMBTManager;
import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gmbtsdk.GMBTScanType;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.PowerSensorPairListAdapter;
import com.belbemex.gomorerunner.utils.SensorProfileItem;
import com.belbemex.gomorerunner.utils.SensorProfileListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description： Sensor pairing, which lists the scanned HR, cadence and power sensors, pairs the chosen one and shows its value.
 */
public class SensorPairFragment extends Fragment {

    /**
     * These value texts show the latest reading of a connected sensor, or the default text.
     */
    private TextView mTVHRValue;
    private TextView mTVCadenceValue;
    private TextView mTVPowerValue;

    // Scanned HR and cadence sensors, listed in this order.
    private List<GMBTDevice> mHRDevices = new ArrayList<>();
    /**
     * These cadence sensors are listed after the HR sensors.
     */
    private List<GMBTDevice> mCadenceDevices = new ArrayList<>();
    /**
     * HR and cadence devices joined together by updateList. Rows of the sensor adapter index into
     * this list, so it must stay in step with mSensorProfileItems.
     */
    private List<GMBTDevice> mSensorDevices = new ArrayList<>();
    /**
     * Display rows built from mSensorDevices in the same order.
     */
    private List<SensorProfileItem> mSensorProfileItems = new ArrayList<>();
    private SensorProfileListAdapter mSensorProfileListAdapter;

    // Scanned power sensors.
    private List<GMBTPowerDevice> mPowerDevices = new ArrayList<>();
    /**
     * This adapter was given mPowerDevices itself, so the code changes that list in place and only
     * notifies the adapter.
     */
    private PowerSensorPairListAdapter mPowerSensorPairListAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor_pair, container, false);

        mTVHRValue = view.findViewById(R.id.tv_hr_value);
        mTVCadenceValue = view.findViewById(R.id.tv_cadence_value);
        mTVPowerValue = view.findViewById(R.id.tv_power_value);

        RecyclerView rvSensor = view.findViewById(R.id.rv_sensor);
        rvSensor.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSensorProfileListAdapter = new SensorProfileListAdapter(mSensorProfileItems);
        // A row position maps straight into mSensorDevices: with 2 HR sensors and 1 cadence
        // sensor, position 2 is the cadence sensor.
        mSensorProfileListAdapter.setOnClickListener(position -> pair(mSensorDevices.get(position)));
        rvSensor.setAdapter(mSensorProfileListAdapter);

        RecyclerView rvPower = view.findViewById(R.id.rv_power);
        rvPower.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPowerSensorPairListAdapter = new PowerSensorPairListAdapter(mPowerDevices);
        mPowerSensorPairListAdapter.setOnPowerClickListener(position -> pair(mPowerDevices.get(position)));
        rvPower.setAdapter(mPowerSensorPairListAdapter);

        // Seeding the lists with connected devices makes them show before any scan result arrives.
        if (GMBTDevicesManager.getConnectedHRDevice() != null) {
            mHRDevices.add(GMBTDevicesManager.getConnectedHRDevice());
        }
        if (GMBTDevicesManager.getConnectedCadenceDevice() != null) {
            mCadenceDevices.add(GMBTDevicesManager.getConnectedCadenceDevice());
        }
        if (GMBTDevicesManager.getConnectedPowerDevice() != null) {
            mPowerDevices.add(GMBTDevicesManager.getConnectedPowerDevice());
        }
        updateList();

        // Registration comes before checkStatus, so events from a scan started there reach the
        // handlers.
        EventBus.getDefault().register(this);

        checkStatus();

        return view;
    }

    /**
     * @Title: checkStatus
     * @Description: ask for what scanning needs (permissions, Bluetooth, location), then scan.
     */
    private void checkStatus() {
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Each branch makes a single request and stops. The matching callback calls
            // checkStatus again, so the chain moves on one step per answer. Request codes 10 and
            // 70 are permissions, 30 is Bluetooth, and 40 is location.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
            // These Bluetooth permissions are asked for only on Android 12 (S) and later, after
            // the location permissions are granted.
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 70);
        } else if (((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() != null
                && !((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
            // A device without a Bluetooth adapter skips this step and goes on to the location
            // check.
            getActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 30);
        } else if (!isLocationEnabled()) {
            getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 40);
        } else {
            startScan();
        }
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider counts as location being on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void startScan() {
        // Either unlock flag widens the scan to all sensors. Otherwise only the GOMORE type is
        // scanned.
        if (GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR") || GMSharedPreferences.getBoolean("KEY_UNLOCK_SENSOR")) {
            GMBTManager.initialize(getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
        } else {
            GMBTManager.initialize(getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.GOMORE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions must be granted. A denial ends the chain without asking again.
        if ((requestCode == 10 || requestCode == 70) && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            checkStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refusing to turn on Bluetooth ends the chain. For the location settings screen the
        // result code is ignored and the provider state is checked directly. Scanning then starts
        // without going back over the earlier steps.
        if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            checkStatus();
        } else if (requestCode == 40 && isLocationEnabled()) {
            startScan();
        }
    }

    /**
     * @param device : chosen sensor.
     * @Title: pair
     * @Description: connect the chosen sensor and keep it as paired, or disconnect it when it is connected.
     */
    private void pair(GMBTDevice device) {
        // key names the stored set of paired MACs. sensor builds the preference keys for name and
        // MAC.
        String key;
        String sensor;
        if (device instanceof GMBTHRDevice) {
            key = "HR_DEVICE";
            sensor = "HR";
        } else if (device instanceof GMBTCadenceDevice) {
            key = "CADENCE_DEVICE";
            sensor = "CADENCE";
        } else {
            key = "POWER_DEVICE";
            sensor = "POWER";
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The set returned by getStringSet must not be modified, so a copy is edited and then
        // written back.
        Set<String> addresses = new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<>()));
        // Only DISCONNECTED leads to a connect. CONNECTING and CONNECTED both take the disconnect
        // branch.
        if (device.getState() == GMBTDevice.State.DISCONNECTED) {
            addresses.add(device.getMac());
            GMSharedPreferences.putString("KEY_" + sensor + "_SENSOR_NAME", device.getName());
            GMSharedPreferences.putString("KEY_" + sensor + "_SENSOR_MAC", device.getMac());
            device.setControl(GMBTDevice.Control.TO_CONNECT);
        } else {
            addresses.remove(device.getMac());
            GMSharedPreferences.remove("KEY_" + sensor + "_SENSOR_NAME");
            GMSharedPreferences.remove("KEY_" + sensor + "_SENSOR_MAC");
            device.setControl(GMBTDevice.Control.TO_DISCONNECT);
        }
        sharedPreferences.edit().putStringSet(key, addresses).apply();
        // This fragment's handler for the device's type also receives the post, and its row
        // updates.
        EventBus.getDefault().post(device);
    }

    private void updateList() {
        // Rebuilt from scratch on each call, with HR sensors first.
        mSensorDevices.clear();
        mSensorDevices.addAll(mHRDevices);
        mSensorDevices.addAll(mCadenceDevices);
        mSensorProfileItems.clear();
        for (GMBTDevice device : mSensorDevices) {
            SensorProfileItem item = new SensorProfileItem();
            item.setSubTitle(device.getName());
            // A connected sensor shows the disconnect label, a connecting one shows connecting,
            // and any other state shows connect.
            switch (device.getState()) {
                case CONNECTING:
                    item.setContent(getString(R.string.connecting));
                    break;
                case CONNECTED:
                    item.setContent(getString(R.string.disconnect));
                    break;
                default:
                    item.setContent(getString(R.string.connect));
                    break;
            }
            mSensorProfileItems.add(item);
        }
        mSensorProfileListAdapter.notifyDataSetChanged();
        mPowerSensorPairListAdapter.notifyDataSetChanged();
    }

    /**
     * @param devices : the listed sensors of a kind.
     * @param device  : sensor of that kind whose state changed.
     * @Title: updateDevice
     * @Description: put the sensor in place of the listed one with its MAC.
     */
    private <T extends GMBTDevice> void updateDevice(List<T> devices, T device) {
        // Devices are matched by MAC, and the listed one is replaced by the newer object. A MAC
        // not found yet is added at the end.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getMac().equals(device.getMac())) {
                devices.set(i, device);
                return;
            }
        }
        devices.add(device);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScanned(GMBTDeviceScanned event) {
        switch (event.getSensor()) {
            case HR:
                // The HR and cadence lists are replaced by copies, since updateList rebuilds from
                // them. The power list is refilled in place because its adapter holds it.
                mHRDevices = new ArrayList<GMBTDevice>(event.getList());
                break;
            case CADENCE:
                mCadenceDevices = new ArrayList<GMBTDevice>(event.getList());
                break;
            case POWER:
                mPowerDevices.clear();
                mPowerDevices.addAll(event.getList());
                break;
        }
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHRDeviceEvent(GMBTHRDevice event) {
        // An event with an empty MAC only resets the value text and leaves the lists as they are.
        if (event.getMac().length() == 0) {
            mTVHRValue.setText(getString(R.string.default_text));
            return;
        }
        updateDevice(mHRDevices, event);
        // The reading shows only when the sensor is connected and no control is pending. During a
        // pending connect or disconnect the text is left unchanged.
        if (event.getState() == GMBTDevice.State.CONNECTED && event.getControl() == GMBTDevice.Control.IDLE) {
            mTVHRValue.setText(String.valueOf(event.getHr()));
        } else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
            mTVHRValue.setText(getString(R.string.default_text));
        }
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCadenceDeviceEvent(GMBTCadenceDevice event) {
        if (event.getMac().length() == 0) {
            mTVCadenceValue.setText(getString(R.string.default_text));
            return;
        }
        updateDevice(mCadenceDevices, event);
        if (event.getState() == GMBTDevice.State.CONNECTED && event.getControl() == GMBTDevice.Control.IDLE) {
            mTVCadenceValue.setText(String.valueOf(event.getCadence()));
        } else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
            mTVCadenceValue.setText(getString(R.string.default_text));
        }
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPowerDeviceEvent(GMBTPowerDevice event) {
        if (event.getMac().length() == 0) {
            mTVPowerValue.setText(getString(R.string.default_text));
            return;
        }
        updateDevice(mPowerDevices, event);
        if (event.getState() == GMBTDevice.State.CONNECTED && event.getControl() == GMBTDevice.Control.IDLE) {
            mTVPowerValue.setText(String.valueOf(event.getPower()));
        } else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
            mTVPowerValue.setText(getString(R.string.default_text));
        }
        updateList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
