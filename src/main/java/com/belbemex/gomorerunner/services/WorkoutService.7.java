package com.belbemex.gomorerunner.services;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmbtsdk.GMBTCadenceDevice;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.AccItem;
import com.belbemex.gomorerunner.utils.GMBroadcastReceiver;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.LocationEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener {

    private GMUserWorkout mUserWorkout;
    private NotificationManager mNotificationManager;
    private TextToSpeech mTextToSpeech;
    private GMBroadcastReceiver mGMBroadcastReceiver;
    private SensorManager mSensorManager;
    private int mPower = -1;
    private int mCadence = -1;
    private double[] mGPS = new double[2]; // 設置一個長度為2的陣列，第一個元素存放Longitude，第二個元素存放Latitude
    private double mCurrentAltitude;
    private double mCurrentAccuracy;
    private float[] mAcc = new float[3];
    private boolean mSupportTTS = true;
    private boolean mCadenceSensorAlert = false, mPowerSensorAlert = false;
    private boolean mBackFromKill = false;
    private boolean mCadenceBluetoothStatus = false, mPowerBluetoothStatus = false;
    private LinkedList<AccItem> mAccQueue = new LinkedList<>();
    private List<Future> mFutureList = new ArrayList<>();
    private boolean mTimerStop = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe
    public void onCadenceDeviceEvent(GMBTCadenceDevice device) {
        switch (device.getControl()) {
            case IDLE:
                if (device.getState() == GMBTDevice.State.CONNECTED) {
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", true);
                    mCadence = device.getCadence();
                    mCadenceSensorAlert = true;
                    mCadenceBluetoothStatus = true;
                    mUserWorkout.setPairCadence(true);
                } else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    mCadenceBluetoothStatus = false;
                    mCadence = -1;
                    if (mCadenceSensorAlert && mSupportTTS && (mUserWorkout.getFK_TypeId().equals("indoorcycle") || mUserWorkout.getFK_TypeId().equals("cycle"))) {
                        mTextToSpeech.speak(getString(R.string.cadence_disconnect_voice), TextToSpeech.QUEUE_ADD, null, null);
                        mCadenceSensorAlert = false;
                    }
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", false);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onPowerDeviceEvent(GMBTPowerDevice device) {
        switch (device.getControl()) {
            case IDLE:
                if (device.getState() == GMBTDevice.State.CONNECTED) {
                    mPower = device.getPower();
                    mPowerSensorAlert = true;
                    mPowerBluetoothStatus = true;
                    mUserWorkout.setPairPower(true);
                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER") && device.getCadence() >= 0) {
                        mCadence = device.getCadence();
                    }
                } else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    mPowerBluetoothStatus = false;
                    mPower = -1;
                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER") && device.getCadence() >= 0) {
                        mCadence = 0;
                    }
                    if (mPowerSensorAlert && mSupportTTS && (mUserWorkout.getFK_TypeId().equals("indoorcycle") || mUserWorkout.getFK_TypeId().equals("cycle"))) {
                        mTextToSpeech.speak(getString(R.string.power_disconnect_voice), TextToSpeech.QUEUE_ADD, null, null);
                        mPowerSensorAlert = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        mGPS[0] = event.getLongitude();
        mGPS[1] = event.getLatitude();
        mCurrentAltitude = event.getAltitude();
        mCurrentAccuracy = event.getAccuracy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result;
            if (GMSharedPreferences.getString("KEY_APP_LANGUAGE") != null) {
                String language = GMSharedPreferences.getString("KEY_APP_LANGUAGE");
                if (language.equalsIgnoreCase(GoMoreUtils.APP_LANG.TW.name())) {
                    //zh_TW
                    result = mTextToSpeech.setLanguage(Locale.TRADITIONAL_CHINESE);
                } else if (language.equalsIgnoreCase(GoMoreUtils.APP_LANG.CN.name())) {
                    //zh_CN
                    result = mTextToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                } else if (language.equalsIgnoreCase(GoMoreUtils.APP_LANG.JP.name())) {
                    //ja_JP
                    result = mTextToSpeech.setLanguage(Locale.JAPAN);
                } else {
                    //default
                    result = mTextToSpeech.setLanguage(Locale.US);
                }
            } else {
                if (Locale.getDefault().getCountry().equalsIgnoreCase(GoMoreUtils.APP_LANG.TW.name())) {
                    //zh_TW
                    result = mTextToSpeech.setLanguage(Locale.TRADITIONAL_CHINESE);
                } else if (Locale.getDefault().getCountry().equalsIgnoreCase(GoMoreUtils.APP_LANG.JP.name())) {
                    //ja_JP
                    result = mTextToSpeech.setLanguage(Locale.JAPAN);
                } else if (Locale.getDefault().getCountry().equalsIgnoreCase(GoMoreUtils.APP_LANG.CN.name())) {
                    //zh_CN
                    result = mTextToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                } else {
                    result = mTextToSpeech.setLanguage(Locale.US);
                }
            }
            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                mSupportTTS = false;
            }
            mTextToSpeech.setSpeechRate(1.5f);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mAcc[0] = event.values[0];
            mAcc[1] = event.values[1];
            mAcc[2] = event.values[2];
            AccItem accItem = new AccItem();
            accItem.setDate(new Date().getTime());
            accItem.setAccX(mAcc[0]);
            accItem.setAccY(mAcc[1]);
            accItem.setAccZ(mAcc[2]);
            mAccQueue.add(accItem);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        GoMoreUtils.PrintLog(WorkoutService.class, "onTaskRemoved WorkoutService");
        // 程式在recent removed 刪除時，紀錄意外中斷
        GMSharedPreferences.putBoolean("KEY_WORKOUT_INTERRUPT", true);
        GMSharedPreferences.putBoolean("KEY_WORKOUT_ING", false);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        mTimerStop = true;
        for (Future future : mFutureList) {
            if (future != null) {
                future.cancel(true);
            }
        }
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if(mGMBroadcastReceiver != null) {
            unregisterReceiver(mGMBroadcastReceiver);
        }
        if(mBackFromKill) {
            GoMoreKit.SDK.stopSession();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GoMoreUtils.PrintLog(WorkoutService.class, "Destroy WorkoutService");
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        mTimerStop = true;
        for (Future future : mFutureList) {
            if (future != null) {
                future.cancel(true);
            }
        }
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
        EventBus.getDefault().unregister(this);
        GMSharedPreferences.putBoolean("KEY_WORKOUT_ING", false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if(mGMBroadcastReceiver != null) {
            unregisterReceiver(mGMBroadcastReceiver);
        }
        if(mBackFromKill) {
            GoMoreKit.SDK.stopSession();
        }
    }
}
