package com.belbemex.gomorerunner.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.RemoteViews;
import androidx.core.app.NotificationCompat;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.AccItem;
import com.belbemex.gomorerunner.utils.GMBroadcastReceiver;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener {

    private TextToSpeech mTextToSpeech;
    private SensorManager mSensorManager;
    private NotificationManager mNotificationManager;
    private GMBroadcastReceiver mGMBroadcastReceiver;
    private PendingIntent mPendingIntent;
    private long mSensorStartTime;
    private ScheduledExecutorService mScheduledExecutorService;
    private ExecutorService mExecutorService;
    // workout
    private GMUserWorkout mUserWorkout;
    private long mWorkoutSeconds = 0;
    private long mWorkoutStartTimeStamp = 0;

    private double mLastDistance = 0;
    private double mAvgSpeed = 0;
    private double mAvgPace = 0;

    private int mHeartRate = 0;
    private int mPower = -1;
    private int mCadence = -1;

    private float mTotalDistance = 0;
    private double mCurrentAltitude;
    private double mCurrentAccuracy;
    private double[] mGPS = new double[2];
    private float[] mAcc = new float[3];
    private boolean mSupportTTS = true;
    private boolean mBackFromInterrupted = false;
    private boolean mHRSensorAlert = true;
    private boolean mCadenceSensorAlert = false;
    private boolean mPowerSensorAlert = false;

    private int mCountDownTimes = 3;
    private boolean mBackFromKill = false;

    private static final int HANDLER_COUNT_DOWN = 0;
    private static final int HANDLER_SDK_ERROR = 1;
    private static final int HANDLER_GET_WEATHER = 2;
    private boolean mHRBluetoothStatus = false;
    private boolean mCadenceBluetoothStatus = false;
    private boolean mPowerBluetoothStatus = false;

    private boolean mIsFree;
    private boolean mIsRace;
    private boolean mIsCycle;

    private int mSDKHRZone = 0;
    private double mSDKStamina = 0;
    private double mSDKAerobic = 0;
    private double mSDKAnaerobic = 0;
    private double mSDKKcal = 0;
    private long mSDKRecoveryTime = 0;
    private double mSDKDistanceMax = 0;

    private double mTEAerobic;
    private int mTEAerobicSecond;
    private int mTEAerobicSpeed;
    private double mTEAnaerobic;
    private int mTEAnaerobicSecond;
    private int mTEAnaerobicSpeed;
    private double mTEStamina;
    private int mTEStaminaSecond;
    private int mTEStaminaSpeed;

    private double mTarget = 2.5; // 2.5 3.0 4.0

    private String mTrainingTarget = "aero_2.5"; // default : base 2.5
    private long mTrainingDuration = 0;
    private long mTrainingTime = 0;
    private List<GMUserTrainingSession> mTrainingSession;
    private int mTrainingIndex = 0;

    private static final int NOTIFICATION_WORKOUT_ID = 2;
    private static final int NOTIFICATION_STATUS_ID = 3;
    private static final int NOTIFICATION_STAMINA_ID = 4;
    private NotificationCompat.Builder mWorkoutNotificationBuilder;
    private NotificationCompat.Builder mStatusNotificationBuilder;
    private NotificationCompat.Builder mStaminaNotificationBuilder;
    private Notification mWorkoutNotification;
    private Notification mStatusNotification;
    private RemoteViews mWorkoutRemoteViews;
    private RemoteViews mStatusRemoteViews;
    private RemoteViews mStaminaRemoteViews;

    private long mCheckSeconds = 0;
    private double mSDKSpeed = 0;
    private long mPausedSeconds = 0;
    private boolean mTimerStop = false;

    private List<Future> mFutureList = new ArrayList<>();

    private int mSDKHRFilter = 0;
    private List<Float> mDistanceList = new ArrayList<>();
    private boolean mMatchTarget = false;
    private long mHRZoneCheck = 0;
    private boolean mSkipWarmUp = false;
    private long mMajorDurationStart = 0;
    private boolean mTrainingFinish = false;
    private long mSessionStart = 0;

    private LinkedList<AccItem> mAccQueue = new LinkedList<>();
    private int mSDKStep = 0;
    private float mTotalIndoorDistance = 0;
    private boolean mAnnouncedTrainingFinish = false;
    private boolean mAnnouncedTraining = false;
    private boolean mAnnouncedStaminaLow = false;
    // aerobic
    private boolean mAnnouncedAerobic_1_0 = false;
    private boolean mAnnouncedAerobic_2_0 = false;
    private boolean mAnnouncedAerobic_3_0 = false;
    private boolean mAnnouncedAerobic_4_0 = false;
    // anaerobic
    private boolean mAnnouncedAnaerobic_1_0 = false;
    private boolean mAnnouncedAnaerobic_2_0 = false;
    private boolean mAnnouncedAnaerobic_3_0 = false;
    private boolean mAnnouncedAnaerobic_4_0 = false;

    /**
     * Workout counting thread
     */
    private Runnable mTimerRunnable = () -> {
        while (!mTimerStop) {
            long checkingMS = SystemClock.elapsedRealtime();
            if (((checkingMS - mCheckSeconds) / 1000) == 1) {
                mCheckSeconds = checkingMS;
                mWorkoutSeconds = ((mCheckSeconds - mWorkoutStartTimeStamp) / 1000) + mPausedSeconds;
                if (mWorkoutSeconds > 0) {
                    updateWorkout();
                }
            }
        }
    };

    /**
     * Polls distance, speed and steps from the SDK, scheduled every 80 ms (12.5 Hz)
     */
    private Runnable mAccRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mTimerStop) {
                int activity;
                String workoutType = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
                switch (workoutType) {
                    case "cycle":
                        activity = 21;
                        break;
                    case "run":
                        activity = 31;
                        break;
                    case "indoorcycle":
                        activity = 22;
                        break;
                    case "indoorrun":
                    default:
                        activity = 32;
                        break;
                }
                int interval = (int) (new Date().getTime() - mSensorStartTime);
                mSensorStartTime = new Date().getTime();
                float[] ret = GoMoreKit.SDK.updateDistanceKm(mAcc, mGPS, mHeartRate, activity, interval);
                int error = (int) ret[0];
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Distance Result [distance] = " + error);
                float speed = ret[1];
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Distance Result [speed] = " + speed);
                error = (int) ret[2];
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Distance Result [step] = " + error);
                if (ret[0] >= 0) {
                    mTotalIndoorDistance = ret[0];
                    mSDKSpeed = ret[1];
                    mSDKStep = (int) ret[2];
                }
            }
        }
    };
    /**
     * Handles countdown, SDK error and weather messages
     */
    private Handler mHandler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_COUNT_DOWN:
                    // count down workout start
                    WorkoutEvent workoutEvent = new WorkoutEvent();
                    workoutEvent.setStartFlag(false);
                    workoutEvent.setCountDown(mCountDownTimes);
                    EventBus.getDefault().post(workoutEvent);
                    mCountDownTimes--;
                    if (mCountDownTimes >= 0) {
                        // pronounce the countdown number
                        if (mSupportTTS) {
                            mTextToSpeech.speak(String.valueOf(mCountDownTimes + 1), TextToSpeech.QUEUE_ADD, null, null);
                        }
                        mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
                    } else {
                        if (!mIsCycle) {
                            mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                            mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
                        } else {
                            mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                            mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
                        }
                        if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                            // announce the resting heart rate measurement
                            if (mSupportTTS) {
                                mTextToSpeech.speak(getString(R.string.start_resting_hr), TextToSpeech.QUEUE_ADD, null, null);
                            }
                        } else {
                            // setup the training target
                            if (mIsFree || mIsRace) {
                                if (mIsFree) {
                                    mTrainingTarget = "free";
                                } else if (mIsRace) {
                                    mTrainingTarget = "racing";
                                }
                            } else {
                                String session = "";
                                String type = "";
                                if (!mIsCycle) {
                                    mTarget = GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET");
                                    session = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                                    type = "run";
                                } else {
                                    mTarget = GMSharedPreferences.getFloat("KEY_CYCLE_TRAINING_TARGET");
                                    session = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                                    type = "cycle";
                                }
                                // Get target which sessions
                                switch (session) {
                                    case "LSD":
                                        mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(type,
                                                "LSD",
                                                mTarget);
                                        if (mTarget == 2.5) {
                                            mTrainingTarget = "LSD_2.5";
                                        } else if (mTarget == 3.0) {
                                            mTrainingTarget = "LSD_3.0";
                                        } else if (mTarget == 4.0) {
                                            mTrainingTarget = "LSD_4.0";
                                        }
                                        break;
                                    case "aerobic_tempo":
                                        mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(type,
                                                "aerobic_tempo",
                                                mTarget);
                                        if (mTarget == 2.5) {
                                            mTrainingTarget = "aero_2.5";
                                        } else if (mTarget == 3.0) {
                                            mTrainingTarget = "aero_3.0";
                                        } else if (mTarget == 4.0) {
                                            mTrainingTarget = "aero_4.0";
                                        }
                                        break;
                                    case "anaerobic_tempo":
                                        mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(type,
                                                "anaerobic_tempo",
                                                mTarget);
                                        if (mTarget == 2.5) {
                                            mTrainingTarget = "anae_2.5";
                                        } else if (mTarget == 3.0) {
                                            mTrainingTarget = "anae_3.0";
                                        } else if (mTarget == 4.0) {
                                            mTrainingTarget = "anae_4.0";
                                        }
                                        break;
                                    case "interval":
                                        mTrainingTarget = "interval";
                                        mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(type,
                                                "interval",
                                                0);
                                        break;
                                }
                                // Show Training stage
                                if (!mIsCycle && GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION").equals("interval")) {
                                    // warm up setting -> interval running
                                    int paceKilometer;
                                    int paceMetric[];
                                    if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                                        paceKilometer = mTrainingSession.get(0).getPace();
                                        paceMetric = GoMoreUtils.ConvertTimeFormat(paceKilometer);
                                    } else {
                                        paceKilometer = mTrainingSession.get(0).getPace();
                                        int temp = (int) GoMoreUtils.ConvertImperialDistance(paceKilometer);
                                        paceMetric = GoMoreUtils.ConvertTimeFormat(temp);
                                    }
                                    // warm up
                                    if (mSupportTTS && GMSharedPreferences.getBoolean("KEY_VOICE_COACH")) {
                                        mTextToSpeech.speak(
                                                getString(R.string.training_interval_warm_up, (mTrainingSession.get(0).getDuration() / 60), paceMetric[1], paceMetric[0]),
                                                TextToSpeech.QUEUE_ADD, null, null);
                                    }
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, 1, mTrainingSession.size()));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));

                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true)
                                            .setPriority(NotificationCompat.PRIORITY_MAX);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(NOTIFICATION_STATUS_ID, mStatusNotification);

                                    mHandler.postDelayed(() -> {
                                        mNotificationManager.cancel(NOTIFICATION_STATUS_ID);
                                    }, 3000);
                                } else {
                                    // other warm up
                                    if (mSupportTTS && GMSharedPreferences.getBoolean("KEY_VOICE_COACH")) {
                                        mTextToSpeech.speak(
                                                getString(R.string.training_warm_up_voice, (mTrainingSession.get(0).getDuration() / 60), mTrainingSession.get(0).getHRZone()),
                                                TextToSpeech.QUEUE_ADD, null, null);
                                    }
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, 1, mTrainingSession.size()));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));

                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true)
                                            .setPriority(NotificationCompat.PRIORITY_MAX);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(NOTIFICATION_STATUS_ID, mStatusNotification);

                                    mHandler.postDelayed(() -> {
                                        mNotificationManager.cancel(NOTIFICATION_STATUS_ID);
                                    }, 3000);
                                }
                            }
                        }
                        // start workout
                        mWorkoutStartTimeStamp = SystemClock.elapsedRealtime();
                        mCheckSeconds = mWorkoutStartTimeStamp;
                        mSensorStartTime = new Date().getTime();
                        mFutureList.add(mExecutorService.submit(mTimerRunnable));
                        if (!mIsCycle && !GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                            mFutureList.add(mScheduledExecutorService.scheduleAtFixedRate(mAccRunnable, 0, 80, TimeUnit.MILLISECONDS));
                        }
                    }
                    break;
                case HANDLER_SDK_ERROR:
                    stopSelf();
                    break;
                case HANDLER_GET_WEATHER:
                    if (mGPS != null) {
                        GMSHInterfaces.getWeather(mGPS[1], mGPS[0], new GMSHCallbacks<String>() {
                            @Override
                            public void onSuccess(String s) {
                                if (mUserWorkout.getJsonWeather() != null && mUserWorkout.getJsonWeather().length() > 0) {
                                    String temp = mUserWorkout.getJsonWeather();
                                    mUserWorkout.setJsonWeather(temp + "," + s);
                                } else {
                                    mUserWorkout.setJsonWeather(s);
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                mUserWorkout.setJsonWeather("");
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Receiver
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "gomore.intent.action.WORKOUT_PAUSE":
                    onPause();
                    break;
                case "gomore.intent.action.WORKOUT_RESUME ":
                    onResume();
                    break;
                case "gomore.intent.action.WORKOUT_STOP":
                    onStop();
                    break;
                case "gomore.intent.action.SKIP_WARM_UP":
                    mSkipWarmUp = true;
                    break;
            }
        }
    };

    private void onPause() {
        // pause thread
        mTimerStop = true;
        for (Future s : mFutureList) {
            if (s != null) {
                s.cancel(true);
            }
        }
    }

    private void onResume() {
        // resume thread
        mTimerStop = false;
        mWorkoutStartTimeStamp = SystemClock.elapsedRealtime();
        mCheckSeconds = mWorkoutStartTimeStamp;
        mPausedSeconds = mUserWorkout.getTimeSeconds();
        mSensorStartTime = new Date().getTime();
        mFutureList.add(mExecutorService.submit(mTimerRunnable));
        if (!mIsCycle && !GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
            mFutureList.add(mScheduledExecutorService.scheduleAtFixedRate(mAccRunnable, 0, 80, TimeUnit.MILLISECONDS));
        }
    }

}
