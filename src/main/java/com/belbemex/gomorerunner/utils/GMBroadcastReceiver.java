/*
 * Turns incoming broadcasts into app actions. A dialer secret code, or a dedicated action, sets a
 * stored super-mode flag and relaunches GMActivity. Simulator actions build heart-rate, cadence or
 * power device objects and post them on the default EventBus, as if a real Bluetooth sensor had
 * reported. Each sensor type has an update action that carries a reading, a connect action and a
 * disconnect action. Only the update actions also save the simulator's name and address in
 * GMSharedPreferences, under that sensor's keys.
 */
package com.belbemex.gomorerunner.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbemex.gmbtsdk.GMBTCadenceDevice;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;

import org.greenrobot.eventbus.EventBus;

public class GMBroadcastReceiver extends BroadcastReceiver {

    /**
     * Each of these three fields holds the last device built for its sensor type. Every case
     * replaces the field with a new object before posting, so no values carry over between
     * broadcasts.
     */
    private GMBTHRDevice mGMBTHRDevice;
    private GMBTCadenceDevice mGMBTCadenceDevice;
    private GMBTPowerDevice mGMBTPowerDevice;

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            // Android sends this action when a code is dialed as *#*#code#*#*, and the code
            // arrives as the host of the data URI. Super mode is set only when that host equals
            // the secret_code string resource.
            case "android.provider.Telephony.SECRET_CODE":
                if (intent.getData().getHost().equals(context.getString(R.string.secret_code))) {
                    // Initialize runs first because putBoolean writes through the editor that
                    // initialize creates.
                    GMSharedPreferences.initialize(context);
                    GMSharedPreferences.putBoolean("KEY_SUPER_MODE", true);
                    Intent i = new Intent(context, GMActivity.class);
                    // NEW_TASK lets an activity start from a receiver context. CLEAR_TASK removes
                    // the task's existing activities, so GMActivity starts over as its only entry.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
                break;
            // Same effect as a matching secret code, but without any code check.
            case "com.belbemex.gomorerunner.SUPER_MODE":
                GMSharedPreferences.initialize(context);
                GMSharedPreferences.putBoolean("KEY_SUPER_MODE", true);
                Intent i = new Intent(context, GMActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
                break;
            // Simulated heart-rate reading. The value comes from the int extra "HR", and
            // Bundle.getInt returns 0 when that key is absent.
            case "com.belbemex.gmbtsimulator.ACTION_HR_UPDATE":
                mGMBTHRDevice = new GMBTHRDevice();
                mGMBTHRDevice.setName("GoMore HR Simulator");
                mGMBTHRDevice.setMac("AA:AA:AA:AA:AA:AA");
                mGMBTHRDevice.setHr(intent.getExtras().getInt("HR"));
                // Full battery, IDLE control and CONNECTED state make subscribers treat this as a
                // live, idle sensor.
                mGMBTHRDevice.setBattery(100);
                mGMBTHRDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTHRDevice.setState(GMBTDevice.State.CONNECTED);
                // The device is posted before the preferences are written.
                EventBus.getDefault().post(mGMBTHRDevice);
                // This write does not call initialize, so GMSharedPreferences.initialize must
                // already have run in this process.
                GMSharedPreferences.putString("KEY_HR_SENSOR_NAME", "GoMore HR Simulator");
                GMSharedPreferences.putString("KEY_HR_SENSOR_MAC", "AA:AA:AA:AA:AA:AA");
                break;
            // A connect event carries no reading, so setHr is not called.
            case "com.belbemex.gmbtsimulator.ACTION_HR_CONNECTED":
                mGMBTHRDevice = new GMBTHRDevice();
                mGMBTHRDevice.setName("GoMore HR Simulator");
                mGMBTHRDevice.setMac("AA:AA:AA:AA:AA:AA");
                mGMBTHRDevice.setBattery(100);
                mGMBTHRDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTHRDevice.setState(GMBTDevice.State.CONNECTED);
                EventBus.getDefault().post(mGMBTHRDevice);
                break;
            // A disconnect sets only control and state, with no name or address, and leaves the
            // stored sensor keys in place.
            case "com.belbemex.gmbtsimulator.ACTION_HR_DISCONNECTED":
                mGMBTHRDevice = new GMBTHRDevice();
                mGMBTHRDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTHRDevice.setState(GMBTDevice.State.DISCONNECTED);
                EventBus.getDefault().post(mGMBTHRDevice);
                break;
            // The cadence and power cases follow the heart-rate ones, reading the "CADENCE" or
            // "POWER" int extra and using their own name and preference keys.
            case "com.belbemex.gmbtsimulator.ACTION_CADENCE_UPDATE":
                mGMBTCadenceDevice = new GMBTCadenceDevice();
                mGMBTCadenceDevice.setName("GoMore CADENCE Simulator");
                mGMBTCadenceDevice.setMac("AA:AA:AA:AA:AA:AA");
                mGMBTCadenceDevice.setCadence(intent.getExtras().getInt("CADENCE"));
                mGMBTCadenceDevice.setBattery(100);
                mGMBTCadenceDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTCadenceDevice.setState(GMBTDevice.State.CONNECTED);
                EventBus.getDefault().post(mGMBTCadenceDevice);
                GMSharedPreferences.putString("KEY_CADENCE_SENSOR_NAME", "GoMore CADENCE Simulator");
                GMSharedPreferences.putString("KEY_CADENCE_SENSOR_MAC", "AA:AA:AA:AA:AA:AA");
                break;
            case "com.belbemex.gmbtsimulator.ACTION_CADENCE_CONNECTED":
                mGMBTCadenceDevice = new GMBTCadenceDevice();
                mGMBTCadenceDevice.setName("GoMore CADENCE Simulator");
                mGMBTCadenceDevice.setMac("AA:AA:AA:AA:AA:AA");
                mGMBTCadenceDevice.setBattery(100);
                mGMBTCadenceDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTCadenceDevice.setState(GMBTDevice.State.CONNECTED);
                EventBus.getDefault().post(mGMBTCadenceDevice);
                break;
            case "com.belbemex.gmbtsimulator.ACTION_CADENCE_DISCONNECTED":
                mGMBTCadenceDevice = new GMBTCadenceDevice();
                mGMBTCadenceDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTCadenceDevice.setState(GMBTDevice.State.DISCONNECTED);
                EventBus.getDefault().post(mGMBTCadenceDevice);
                break;

            case "com.belbemex.gmbtsimulator.ACTION_POWER_UPDATE":
                mGMBTPowerDevice = new GMBTPowerDevice();
                mGMBTPowerDevice.setName("GoMore POWER Simulator");
                mGMBTPowerDevice.setMac("AA:AA:AA:AA:AA:AA");
                mGMBTPowerDevice.setPower(intent.getExtras().getInt("POWER"));
                mGMBTPowerDevice.setBattery(100);
                mGMBTPowerDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTPowerDevice.setState(GMBTDevice.State.CONNECTED);
                EventBus.getDefault().post(mGMBTPowerDevice);
                GMSharedPreferences.putString("KEY_POWER_SENSOR_NAME", "GoMore POWER Simulator");
                GMSharedPreferences.putString("KEY_POWER_SENSOR_MAC", "AA:AA:AA:AA:AA:AA");
                break;
            case "com.belbemex.gmbtsimulator.ACTION_POWER_CONNECTED":
                mGMBTPowerDevice = new GMBTPowerDevice();
                mGMBTPowerDevice.setName("GoMore POWER Simulator");
                mGMBTPowerDevice.setMac("AA:AA:AA:AA:AA:AA");
                mGMBTPowerDevice.setBattery(100);
                mGMBTPowerDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTPowerDevice.setState(GMBTDevice.State.CONNECTED);
                EventBus.getDefault().post(mGMBTPowerDevice);
                break;
            // As with the other disconnects, the stored power sensor keys stay untouched.
            case "com.belbemex.gmbtsimulator.ACTION_POWER_DISCONNECTED":
                mGMBTPowerDevice = new GMBTPowerDevice();
                mGMBTPowerDevice.setControl(GMBTDevice.Control.IDLE);
                mGMBTPowerDevice.setState(GMBTDevice.State.DISCONNECTED);
                EventBus.getDefault().post(mGMBTPowerDevice);
                break;
        }
    }
}
