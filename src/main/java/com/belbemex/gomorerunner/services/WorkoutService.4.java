package com.belbemex.gomorerunner.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RemoteViews;
import androidx.core.app.NotificationCompat;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.AccItem;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener {

    private long mWorkoutSeconds = 0;
    private PendingIntent mPendingIntent;
    private double mLastDistance = 0;
    private double mAvgSpeed = 0;
    private double mAvgPace = 0;
    private double mCurrentAltitude;
    private double mCurrentAccuracy;

    private boolean mIsFree, mIsRace;  // is free run? is race?
    private boolean mIsCycle;  // is ride a bike?

    private int mHeartRate = 0;  // current hr
    private int mPower = -1;
    private int mCadence = -1;
    private float mTotalDistance = 0;
    private double[] mGPS = new double[2];  //0: lng, 1: lat
    private GMUserWorkout mUserWorkout;

    private boolean mSupportTTS = true;   // support TTS
    private TextToSpeech mTextToSpeech;

    // bluetooth connect status
    private boolean mHRBluetoothStatus = false;
    private boolean mCadenceBluetoothStatus = false;
    private boolean mPowerBluetoothStatus = false;

    // SDK parameters
    private int mSDKHRZone = 0;
    private double mSDKStamina = 0d;
    private double mSDKAerobic = 0d;
    private double mSDKAnaerobic = 0d;
    private double mSDKKcal = 0d;
    private long mSDKRecoveryTime = 0;
    private double mSDKDistanceMax = 0d;
    private int mSDKHRFilter = 0;

    // TrainingEffect
    private double mTEAerobic;
    private int mTEAerobicSecond;
    private int mTEAerobicSpeed;
    private double mTEAnaerobic;
    private int mTEAnaerobicSecond;
    private int mTEAnaerobicSpeed;
    private double mTEStamina;
    private int mTEStaminaSecond;
    private int mTEStaminaSpeed;

    private double mTarget = 2.5;

    private String mTrainingTarget = "aero_2.5";

    // mobile acc value queue
    private LinkedList<AccItem> mAccQueue = new LinkedList<>();

    private int mSDKStep = 0;

    // indoor parameters
    private float mTotalIndoorDistance = 0;
    private List<Future> mFutureList = new ArrayList<>();
    private List<Float> mDistanceList = new ArrayList<>();

    // training
    private int mTrainingIndex = 0; // training list index
    private long mTrainingDuration = 0; // major stage accumulated duration
    private long mTrainingTime = 0; // current major or sub stage left time
    private boolean mSkipWarmUp = false;
    private long mMajorDurationStart = 0;
    private boolean mTrainingFinish = false;
    private long mSessionStart = 0;
    private boolean mAnnouncedTrainingFinish = false;
    private boolean mAnnouncedTraining = false;
    private boolean mAnnouncedStaminaLow = false;
    private double mSDKSpeed = 0.0;

    // notification
    private NotificationManager mNotificationManager;
    private Notification mStatusNotification;
    private NotificationCompat.Builder mStatusNotificationBuilder;
    private RemoteViews mStatusRemoteViews;

    private Notification mWorkoutNotification;
    private NotificationCompat.Builder mWorkoutNotificationBuilder;
    private RemoteViews mWorkoutRemoteViews;

    private List<com.belbemex.gmdbsdk.GMUserTrainingSession> mTrainingSession;
    private boolean mTimerStop = false;

    private void updateWorkout() {

        // update training time and mTrainingIndex
        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && !mIsFree && !mIsRace) {
            if (mSkipWarmUp) {
                mTrainingDuration = mWorkoutSeconds;
                mTrainingTime = -2;
                mAnnouncedTraining = true;

                for (int i = mTrainingIndex; i < mTrainingSession.size(); i++) {
                    if (mTrainingSession.get(i).getType().equals("Warmup")) mTrainingIndex++;
                }
                mMajorDurationStart = mWorkoutSeconds;
            } else {
                if (mTrainingIndex < mTrainingSession.size()) {
                    String sessionString;
                    if (!mIsCycle) sessionString = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                    else sessionString = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                    switch (sessionString) {
                        case "LSD":
                            if (!mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState")) {
                                switch (mTrainingSession.get(mTrainingIndex).getType()) {
                                    case "Warmup":
                                        mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() - mWorkoutSeconds;
                                        break;
                                    case "Cooldown":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                }
                                if (mTrainingTime == 0) {
                                    if (mTrainingIndex != mTrainingSession.size() - 1) {
                                        mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                                        mTrainingIndex++;
                                        mAnnouncedTraining = true;

                                        if (mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState")) {
                                            mSessionStart = mWorkoutSeconds;
                                            mMajorDurationStart = mWorkoutSeconds;
                                        }
                                    } else if (!mTrainingFinish && mTrainingTime == 0 && mTrainingIndex == mTrainingSession.size() - 1) {
                                        mTrainingFinish = true;
                                        mAnnouncedTrainingFinish = true;
                                    }
                                }
                            }
                            break;
                        case "aerobic_tempo":
                            if (mTrainingSession.get(mTrainingIndex).getIndex() != 3) {
                                switch (mTrainingSession.get(mTrainingIndex).getType()) {
                                    case "Warmup":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                    case "SteadyState":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                    case "Cooldown":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                }
                                if (mTrainingTime == 0) {
                                    if (mTrainingIndex != mTrainingSession.size() - 1) {
                                        mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                                        mTrainingIndex++;
                                        mAnnouncedTraining = true;

                                        if (mTrainingSession.get(mTrainingIndex).getIndex() == 3) {
                                            mSessionStart = mWorkoutSeconds;
                                            mMajorDurationStart = mWorkoutSeconds;
                                        }
                                    } else if (!mTrainingFinish && mTrainingTime == 0 && mTrainingIndex == mTrainingSession.size() - 1) {
                                        mTrainingFinish = true;
                                        mAnnouncedTrainingFinish = true;
                                    }
                                }
                            }
                            break;
                        case "anaerobic_tempo":
                            if (mTrainingSession.get(mTrainingIndex).getIndex() != 4) {
                                switch (mTrainingSession.get(mTrainingIndex).getType()) {
                                    case "Warmup":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                    case "SteadyState":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                    case "Cooldown":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                }
                                if (mTrainingTime == 0) {
                                    if (mTrainingIndex != mTrainingSession.size() - 1) {
                                        mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                                        mTrainingIndex++;
                                        mAnnouncedTraining = true;

                                        if (mTrainingSession.get(mTrainingIndex).getIndex() == 4) {
                                            mSessionStart = mWorkoutSeconds;
                                            mMajorDurationStart = mWorkoutSeconds;
                                        }
                                    } else if (!mTrainingFinish && mTrainingTime == 0 && mTrainingIndex == mTrainingSession.size() - 1) {
                                        mTrainingFinish = true;
                                        mAnnouncedTrainingFinish = true;
                                    }
                                }
                            }
                            break;
                        case "interval":
                            if (mTrainingSession.get(mTrainingIndex).getIndex() != 5) {
                                switch (mTrainingSession.get(mTrainingIndex).getType()) {
                                    case "Warmup":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                    case "SteadyState":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                    case "Cooldown":
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                }
                                if (mTrainingTime == 0) {
                                    if (mTrainingIndex != mTrainingSession.size() - 1) {
                                        mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                                        mTrainingIndex++;
                                        mAnnouncedTraining = true;

                                        if (mTrainingSession.get(mTrainingIndex).getIndex() == 5) {
                                            mSessionStart = mWorkoutSeconds;
                                            mMajorDurationStart = mWorkoutSeconds;
                                        }
                                    } else if (!mTrainingFinish && mTrainingTime == 0 && mTrainingIndex == mTrainingSession.size() - 1) {
                                        mTrainingFinish = true;
                                        mAnnouncedTrainingFinish = true;
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }

        // update distance
        switch (GMSharedPreferences.getString("KEY_WORKOUT_TYPE")) {
            case "run":
                float distance = GoMoreKit.SDK.updateRoute((int) (new Date().getTime() / 1000), (int) mWorkoutSeconds, mGPS[0], mGPS[1], mCurrentAltitude);
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Route Result = " + (int) distance);
                if (distance >= 0) mTotalDistance = distance;
                float maxDistance = GoMoreKit.SDK.predictMaxDistance(31);
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Predict Max Distance Result = " + (int) maxDistance);
                if (maxDistance >= 0) mSDKDistanceMax = maxDistance;
                break;
            case "cycle":
                distance = GoMoreKit.SDK.updateRoute((int) (new Date().getTime() / 1000), (int) mWorkoutSeconds, mGPS[0], mGPS[1], mCurrentAltitude);
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Route Result = " + (int) distance);
                if (distance >= 0) mTotalDistance = distance;
                maxDistance = GoMoreKit.SDK.predictMaxDistance(21);
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Predict Max Distance Result = " + (int) maxDistance);
                if (maxDistance >= 0) mSDKDistanceMax = maxDistance;
                break;
            case "indoorcycle":

                break;
            case "indoorrun":
                mTotalDistance = mTotalIndoorDistance;
                maxDistance = GoMoreKit.SDK.predictMaxDistance(32);
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Predict Max Distance Result = " + (int) maxDistance);
                if (maxDistance >= 0) mSDKDistanceMax = maxDistance;
                break;
        }

        // calculate avg speed
        if (mDistanceList.size() < 30) {
            mAvgSpeed = (double) mTotalDistance / mWorkoutSeconds;
            mAvgPace = (double) mWorkoutSeconds / mTotalDistance;
            mDistanceList.add(mTotalDistance);
        } else {
            mAvgSpeed = Math.abs(mTotalDistance - mDistanceList.get(0)) / 30.0;
            mAvgPace = 30.0 / Math.abs(mTotalDistance - mDistanceList.get(0));
            for (int i = 0; i < mDistanceList.size() - 1; i++) {
                mDistanceList.set(i, mDistanceList.get(i + 1));
            }
            mDistanceList.set(29, mTotalDistance);
        }

        // HR
        double speed = -1;
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run")) {
            speed = mAvgSpeed;
        }
        int nRet = GoMoreKit.SDK.updateHr((int) (new Date().getTime() / 1000), (int) mWorkoutSeconds, mHeartRate, (float) (speed * 3600), mCadence, mPower);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update HR Result = " + nRet);

        nRet = GoMoreKit.SDK.getHrRate();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get HR Result = " + nRet);
        if (nRet >= 0) mSDKHRFilter = nRet;

        nRet = GoMoreKit.SDK.hrZone(mSDKHRFilter);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get HR Zone Result = " + nRet);
        if (nRet >= 0) mSDKHRZone = nRet;

        // Stamina_Aerobic_Anaerobic_kcal_SecondsRecovery
        float floatRet = GoMoreKit.SDK.stamina();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get Stamina Result = " + (int) floatRet);
        if (floatRet >= 0) mSDKStamina = floatRet;

        floatRet = GoMoreKit.SDK.aerobic();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get Aerobic Result = " + (int) floatRet);
        if (floatRet >= 0) mSDKAerobic = floatRet;

        floatRet = GoMoreKit.SDK.anaerobic();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get Anaerobic Result = " + (int) floatRet);
        if (floatRet >= 0) mSDKAnaerobic = floatRet;

        floatRet = GoMoreKit.SDK.kcal();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get Kcal Result = " + (int) floatRet);
        if (floatRet >= 0) mSDKKcal = floatRet;

        nRet = GoMoreKit.SDK.secondsRecovery(0);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get Second Recovery Result = " + nRet);
        if (nRet >= 0) mSDKRecoveryTime = nRet;

        // TrainingEffect
        nRet = GoMoreKit.SDK.teAerobicSpeed((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeAerobic Speed Result = " + nRet);
        if (nRet >= 0) mTEAerobicSpeed = nRet;
        nRet = GoMoreKit.SDK.teAnaerobicSpeed((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeAnaerobic Speed Result = " + nRet);
        if (nRet >= 0) mTEAnaerobicSpeed = nRet;
        nRet = GoMoreKit.SDK.teStaminaSpeed((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeStamina Speed Result = " + nRet);
        if (nRet >= 0) mTEStaminaSpeed = nRet;

        // TeAerobic_Anaerobic_Stamina_Second
        nRet = GoMoreKit.SDK.teAerobicSecond((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeAerobic Second Result = " + nRet);
        if (nRet >= 0 || nRet == -2) mTEAerobicSecond = nRet;
        nRet = GoMoreKit.SDK.teAnaerobicSecond((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeAnaerobic Second Result = " + nRet);
        if (nRet >= 0 || nRet == -2) mTEAnaerobicSecond = nRet;
        nRet = GoMoreKit.SDK.teStaminaSecond((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeStamina Second Result = " + nRet);
        if (nRet >= 0 || nRet == -2) mTEStaminaSecond = nRet;

        // advance the major training stage
        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && !mIsFree && !mIsRace) {
            String sessionString;
            if (!mIsCycle) sessionString = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            else sessionString = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            switch (sessionString) {
                case "LSD":
                    if (mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState") && !mSkipWarmUp) {
                        mTrainingTime = mTEAerobicSecond;
                        if (mTrainingTime == 0) {
                            mTrainingDuration += (mWorkoutSeconds - mMajorDurationStart);
                            mTrainingIndex++;
                            mAnnouncedTraining = true;

                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration();
                        } else if (mWorkoutSeconds - mMajorDurationStart == mTrainingSession.get(mTrainingIndex).getDuration()) {
                            mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                            mTrainingIndex++;
                            mAnnouncedTraining = true;

                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration();
                            mSessionStart = mWorkoutSeconds;
                        }
                    }
                    break;
                case "aerobic_tempo":
                    if (mTrainingSession.get(mTrainingIndex).getIndex() == 3 && !mSkipWarmUp) {
                        mTrainingTime = mTEAerobicSecond;
                        if (mTrainingTime == 0) {
                            mTrainingDuration += (mWorkoutSeconds - mMajorDurationStart);
                            mTrainingIndex += 2;
                            mAnnouncedTraining = true;

                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration();
                        } else if (mWorkoutSeconds - mMajorDurationStart == mTrainingSession.get(mTrainingIndex).getDuration()) {
                            mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                            mTrainingIndex++;
                            mAnnouncedTraining = true;

                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration();
                            mSessionStart = mWorkoutSeconds;
                        }
                    }
                    break;
                case "anaerobic_tempo":
                    if (mTrainingSession.get(mTrainingIndex).getIndex() == 4 && !mSkipWarmUp) {
                        mTrainingTime = mTEAnaerobicSecond;
                        if (mTrainingTime == 0) {
                            mTrainingDuration += (mWorkoutSeconds - mMajorDurationStart);
                            mTrainingIndex += 2;
                            mAnnouncedTraining = true;

                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration();
                        } else if (mWorkoutSeconds - mMajorDurationStart == mTrainingSession.get(mTrainingIndex).getDuration()) {
                            mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                            mTrainingIndex++;
                            mAnnouncedTraining = true;

                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration();
                            mSessionStart = mWorkoutSeconds;
                        }
                    }
                    break;
                case "interval":
                    if (mTrainingSession.get(mTrainingIndex).getIndex() == 5 && !mSkipWarmUp) {
                        if ((mWorkoutSeconds - mMajorDurationStart) == mTrainingSession.get(mTrainingIndex).getDuration()) {
                            mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                            mTrainingIndex++;
                            mAnnouncedTraining = true;
                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration();
                            mSessionStart = mWorkoutSeconds;
                        }
                    }
                    break;
            }
            mSkipWarmUp = false;
        }

        // TrainingEffect
        float floatTE = GoMoreKit.SDK.teAerobic();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeAerobic Result = " + floatTE);
        if (floatTE >= 0) mTEAerobic = floatTE;
        floatTE = GoMoreKit.SDK.teAnaerobic();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeAnaerobic Result = " + floatTE);
        if (floatTE >= 0) mTEAnaerobic = floatTE;
        floatTE = GoMoreKit.SDK.teStamina();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeStamina Result = " + floatTE);
        if (floatTE >= 0) mTEStamina = floatTE;

        // update database
        mUserWorkout.setTimeSeconds(mWorkoutSeconds);
        mUserWorkout.setTimeSecondsRecovery(mSDKRecoveryTime);
        mUserWorkout.setTimeEnd(new Date());
        mUserWorkout.setKCal(mSDKKcal);
        mUserWorkout.setKCalMax(0.0);

        if (mUserWorkout.getFK_TypeId().equals("run") || mUserWorkout.getFK_TypeId().equals("indoorrun")
        || mUserWorkout.getFK_TypeId().equals("cycle")) {
            mUserWorkout.setDistanceKm(mTotalDistance);
            mUserWorkout.setDistanceKmMax(mSDKDistanceMax);
        } else {
            mUserWorkout.setDistanceKm(0.0);
            mUserWorkout.setDistanceKmMax(0.0);
        }

        mUserWorkout.setStaminaEnd(mSDKStamina);
        mUserWorkout.setStaminaAerobicEnd(mSDKAerobic);
        mUserWorkout.setStaminaAnaerobicEnd(mSDKAnaerobic);
        mUserWorkout.setGeoInclineAvg(0.0);

        mUserWorkout.setTEAerobic(mTEAerobic);
        mUserWorkout.setTEAnaerobic(mTEAnaerobic);
        mUserWorkout.setTEStamina(mTEStamina);

        mUserWorkout.setTEAerobicSeconds(mTEAerobicSecond);
        mUserWorkout.setTEAnaerobicSeconds(mTEAnaerobicSecond);
        mUserWorkout.setTEStaminaSeconds(mTEStaminaSecond);

        mUserWorkout.setTETarget(mTrainingTarget);

        mUserWorkout.setDistanceKmIndoor(mTotalDistance);

        mUserWorkout.setDistanceCadenceStep(mSDKStep);
        mUserWorkout.update();

        com.belbemex.gmdbsdk.GMWorkoutData GMWorkoutData = new com.belbemex.gmdbsdk.GMWorkoutData();
        GMWorkoutData.setAltitude(mCurrentAltitude);
        GMWorkoutData.setCadence(mCadence);
        GMWorkoutData.setDebugCadence(mCadenceBluetoothStatus);
        GMWorkoutData.setDebugHR(mHRBluetoothStatus);
        GMWorkoutData.setDebugPower(mPowerBluetoothStatus);

        if (mUserWorkout.getFK_TypeId().equals("run") || mUserWorkout.getFK_TypeId().equals("indoorrun")
        || mUserWorkout.getFK_TypeId().equals("cycle")) {
            GMWorkoutData.setDistanceKm(mTotalDistance);
            GMWorkoutData.setDistanceKmMax(mSDKDistanceMax);
            GMWorkoutData.setLongitude(mGPS[0]);
            GMWorkoutData.setLatitude(mGPS[1]);
            GMWorkoutData.setHorizontalAccuracy(mCurrentAccuracy);
            GMWorkoutData.setVerticalAccuracy(mCurrentAccuracy);
            GMWorkoutData.setSpeed((float) (mAvgSpeed * 1000));
        } else {
            GMWorkoutData.setDistanceKm(0.0);
            GMWorkoutData.setDistanceKmMax(0.0);
            GMWorkoutData.setLongitude(0.0);
            GMWorkoutData.setLatitude(0.0);
            GMWorkoutData.setHorizontalAccuracy(0.0);
            GMWorkoutData.setVerticalAccuracy(0.0);
            GMWorkoutData.setSpeed(0.0f);
        }

        GMWorkoutData.setFK_UserWorkoutId(mUserWorkout.getPK_UserWorkoutId());
        GMWorkoutData.setHR(mHeartRate);
        GMWorkoutData.setHRFilter(mSDKHRFilter);
        GMWorkoutData.setKcal(mSDKKcal);
        GMWorkoutData.setKcalMax(0.0);
        GMWorkoutData.setSecond(mWorkoutSeconds);
        GMWorkoutData.setStamina(mSDKStamina);
        GMWorkoutData.setStaminaAerobic(mSDKAerobic);
        GMWorkoutData.setStaminaAnaerobic(mSDKAnaerobic);
        GMWorkoutData.setTimeDate(new Date());
        GMWorkoutData.setGeoIncline(0.0);

        GMWorkoutData.setTEAerobic(mTEAerobic);
        GMWorkoutData.setTEAnaerobic(mTEAnaerobic);
        GMWorkoutData.setTEStamina(mTEStamina);

        GMWorkoutData.setTEAerobicSeconds(mTEAerobicSecond);
        GMWorkoutData.setTEAnaerobicSeconds(mTEAnaerobicSecond);
        GMWorkoutData.setTEStaminaSeconds(mTEStaminaSecond);

        GMWorkoutData.setTEAerobicSpeed(mTEAerobicSpeed);
        GMWorkoutData.setTEAnaerobicSpeed(mTEAnaerobicSpeed);
        GMWorkoutData.setTEStaminaSpeed(mTEStaminaSpeed);

        GMWorkoutData.setPower(mPower);
        GMWorkoutData.setCadence(mCadence);
        GMWorkoutData.setHRZone(mSDKHRZone);

        GMWorkoutData.setDebugHR(mHRBluetoothStatus);
        GMWorkoutData.setDebugCadence(mCadenceBluetoothStatus);
        GMWorkoutData.setDebugPower(mPowerBluetoothStatus);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            AccItem temp = mAccQueue.poll();
            sb.append(temp.toString());
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        GMWorkoutData.setAccMobile(sb.toString());

        GMWorkoutData.setSpeedSDK(mSDKSpeed);

        GMWorkoutData.setCadenceStep(mSDKStep);

        GMDBManager.insert(GMWorkoutData);

        // update notification and HUD timer
        int[] mint_second = GoMoreUtils.ConvertTimeFormat(mWorkoutSeconds);
        mWorkoutRemoteViews.setTextViewText(R.id.tv_time_value, getString(R.string.time_value_hh_mm_ss, mint_second[2], mint_second[1], mint_second[0]));
        mWorkoutRemoteViews.setTextViewText(R.id.tv_stamina_value, getString(R.string.percentage_value, (int) mSDKStamina));
        mWorkoutNotification = mWorkoutNotificationBuilder.build();
        mNotificationManager.notify(2, mWorkoutNotification);

        // raise WorkoutEvent to update UI
        WorkoutEvent event = new WorkoutEvent();
        event.setStartFlag(true); // properties ready to judge if workout is started
        event.setTime(mWorkoutSeconds);

        if (mUserWorkout.getFK_TypeId().equals("run") || mUserWorkout.getFK_TypeId().equals("indoorrun")
        || mUserWorkout.getFK_TypeId().equals("cycle")) {
            event.setDistance(mTotalDistance);
            event.setDistanceMax(mSDKDistanceMax);
            event.setSpeed(mAvgSpeed * 3600);
            event.setIncline(0.0);
            event.setPace(mAvgPace);
        } else {
            event.setDistance(0.0);
            event.setDistanceMax(0.0);
            event.setSpeed(0.0);
            event.setIncline(0.0);
            event.setPace(0.0);
        }

        event.setHRZone(mSDKHRZone);
        event.setStamina(mSDKStamina);
        event.setAerobic(mSDKAerobic);
        event.setAnaerobic(mSDKAnaerobic);
        event.setKcal(mSDKKcal);
        event.setKcalMax(0.0);
        event.setRecoveryTime(mSDKRecoveryTime);
        event.setTEStamina(mTEStamina);
        event.setTEAerobic(mTEAerobic);
        event.setTEAnaerobic(mTEAnaerobic);
        event.setTEStaminaSpeed(mTEStaminaSpeed);
        event.setTEAerobicSpeed(mTEAerobicSpeed);
        event.setTEAnaerobicSpeed(mTEAnaerobicSpeed);
        event.setTEStaminaSecond(mTEStaminaSecond);
        event.setTEAerobicSecond(mTEAerobicSecond);
        event.setTEAnaerobicSecond(mTEAnaerobicSecond);
        event.setIndoorDistance(mTotalIndoorDistance);
        event.setHRFilter(mSDKHRFilter);

        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && !mIsFree && !mIsRace) {
            String sessionString;
            if (!mIsCycle) sessionString = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            else sessionString = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            switch (sessionString) {
                case "LSD":
                    if (mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState") && !mSkipWarmUp) {
                        if (mTrainingTime == -2 || mTrainingTime > mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart))
                            event.setTrainingTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                        else event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                    } else {
                        event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingTime);
                    }
                    break;
                case "aerobic_tempo":
                    if (mTrainingSession.get(mTrainingIndex).getIndex() == 3 && !mSkipWarmUp) {
                        if (mTrainingTime == -2 || mTrainingTime > mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart))
                            event.setTrainingTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                        else event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                    } else {
                        event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingTime);
                    }
                    break;
                case "anaerobic_tempo":
                    if (mTrainingSession.get(mTrainingIndex).getIndex() == 4 && !mSkipWarmUp) {
                        if (mTrainingTime == -2 || mTrainingTime > mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart))
                            event.setTrainingTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                        else event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                    } else {
                        event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingTime);
                    }
                    break;
                case "interval":
                    if (mTrainingSession.get(mTrainingIndex).getIndex() == 5 && !mSkipWarmUp) {
                        event.setTrainingTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                        event.setCountDownTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                    } else {
                        event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingTime);
                    }
                    break;
            }
            event.setTrainingStage(mTrainingIndex);
        }

        event.setHRFilter(mSDKHRFilter);
        EventBus.getDefault().post(event);

        if (mSupportTTS) {
            if (GoMoreKit.SDK.stamina() <= 15 && !mAnnouncedStaminaLow && !GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                mTextToSpeech.speak(getString(R.string.training_exhausted_voice), TextToSpeech.QUEUE_ADD, null, null);
                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_exhausted_voice));
                mStatusNotificationBuilder.setTicker(getString(R.string.training_exhausted_voice))
                        .setContentText(getString(R.string.training_exhausted_voice))
                        .setFullScreenIntent(mPendingIntent, true);
                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(() -> {
                    mNotificationManager.cancel(3);
                }, 3000);
                mAnnouncedStaminaLow = true;
            }
            if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && !mIsFree && !mIsRace) {
                voiceCoach();
                if (mAnnouncedTrainingFinish) {
                    mTextToSpeech.speak(getString(R.string.training_end_voice), TextToSpeech.QUEUE_ADD, null, null);
                    mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_end_voice));
                    mStatusNotificationBuilder.setTicker(getString(R.string.training_end_voice))
                            .setContentText(getString(R.string.training_end_voice))
                            .setFullScreenIntent(mPendingIntent, true);
                    mStatusNotification = mStatusNotificationBuilder.build();
                    mNotificationManager.notify(3, mStatusNotification);
                    mHandler.postDelayed(() -> {
                        mNotificationManager.cancel(3);
                    }, 3000);
                    mAnnouncedTrainingFinish = false;
                }
            } else if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                if (mTotalDistance - mLastDistance >= 1 && !mIsCycle) {
                    mLastDistance = mTotalDistance;
                    voiceFeedback();
                }
                if (!mIsCycle) voiceTE();
            }
        }
        if (mWorkoutSeconds == 5) {
            mHandler.sendEmptyMessage(2);
        } else if (mWorkoutSeconds == 30 * 60) {
            mHandler.sendEmptyMessage(2);
        }
        if (GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && mWorkoutSeconds == 180) {
            GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");
            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING_DONE", true);
            if (mSupportTTS) {
                mTextToSpeech.speak(getString(R.string.finished_resting_hr), TextToSpeech.QUEUE_ADD, null, null);
            }
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
            mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
            mUserWorkout.setMission(GMDBEnums.Mission.mission_hr_resting);
            mUserWorkout.setStatusMission(1);
            mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
            mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
            mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
            mUserWorkout.update();

            mTimerStop = true;
            for (Future future : mFutureList) {
                if (future != null) {
                    future.cancel(true);
                }
            }
            mHandler.postDelayed(() -> {
                /* Stop the location service, then stop this service. */
                if (!"PRODUCTION".endsWith(GoMoreUtils.APP_TYPE.SANDBOXCN.name())
                        && !"PRODUCTION".equals(GoMoreUtils.APP_TYPE.DEVELOPCN.name())
                        && !GMSharedPreferences.getBoolean("KEY_CN_MODEL")) {
                    stopService(new Intent().setClass(WorkoutService.this, LocationProvideService.class));
                } else {
                    stopService(new Intent().setClass(WorkoutService.this, CNLocationProvideService.class));
                }
                stopSelf();
            }, 1000);
        }
    }
}
