package com.belbemex.gomorerunner.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.RemoteViews;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belbemex.gmbtsdk.GMBTManager;
import com.belbemex.gmbtsdk.GMBTScanType;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMBroadcastReceiver;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;

public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener{
    private TextToSpeech mTextToSpeech;

    private NotificationManager mNotificationManager;
    private Notification mWorkoutNotification;

    private NotificationCompat.Builder mWorkoutNotificationBuilder;
    private NotificationCompat.Builder mStatusNotificationBuilder;
    private NotificationCompat.Builder mStaminaNotificationBuilder;
    private RemoteViews mWorkoutRemoteViews;
    private RemoteViews mStatusRemoteViews;
    private RemoteViews mStaminaRemoteViews;

    private PendingIntent mPendingIntent;

    private GMBroadcastReceiver mGMBroadcastReceiver;

    private long mWorkoutStartTimeStamp = 0;
    private float mTotalDistance = 0;
    private double mCurrentAltitude;
    private double mCurrentAccuracy;
    private double[] mGPS = new double[2];
    private boolean mBackFromInterrupted = false;
    private boolean mBackFromKill = false;
    private float mTotalIndoorDistance = 0;
    private long mPausedSeconds = 0;
    private boolean mIsCycle, mIsFree, mIsRace;
    private long mCheckSeconds = 0;


    private List<Future> mFutureList = new ArrayList<>();
    private boolean mTimerStop = false;
    private ExecutorService mExecutorService;
    private ScheduledExecutorService mScheduledExecutorService;
    private SensorManager mSensorManager;

    private GMUserWorkout mUserWorkout;

    private void onStop() {
        mTimerStop = true;
        for (Future future : mFutureList) {
            if (future != null)
                future.cancel(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        GMSharedPreferences.initialize(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gomore.intent.action.WORKOUT_PAUSE");
        intentFilter.addAction("gomore.intent.action.WORKOUT_RESUME ");
        intentFilter.addAction("gomore.intent.action.WORKOUT_STOP");
        intentFilter.addAction("gomore.intent.action.SKIP_WARM_UP");

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, intentFilter);

        EventBus.getDefault()
                .register(this);

        mExecutorService = Executors.newSingleThreadExecutor();
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        if (GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
            GoMoreUtils.PrintLog(WorkoutService.class, "Interrupt");
            stopSelf();
        } else {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            Intent intent_main = new Intent(this, GMActivity.class);


            intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            mPendingIntent = PendingIntent.getActivity(this, 1, intent_main, PendingIntent.FLAG_UPDATE_CURRENT);

            mWorkoutRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_workout_layout);

            mWorkoutNotificationBuilder = new NotificationCompat.Builder(this, "Normal");
            mWorkoutNotificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(mPendingIntent).setOngoing(true);
            mWorkoutNotificationBuilder.setContent(mWorkoutRemoteViews);
            mWorkoutNotification = mWorkoutNotificationBuilder.build();
            mNotificationManager.notify(2, mWorkoutNotification);

            mStatusRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_status_layout);
            mStatusNotificationBuilder = new NotificationCompat.Builder(this, "Important");
            mStatusNotificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSound(null)
                    .setAutoCancel(true);
            mStatusNotificationBuilder.setContent(mStatusRemoteViews);

            mStaminaRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_stamina_layout);
            mStaminaNotificationBuilder = new NotificationCompat.Builder(this, "Important");
            mStaminaNotificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSound(null)
                    .setAutoCancel(true);
            mStaminaNotificationBuilder.setContent(mStaminaRemoteViews);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.deleteNotificationChannel(getString(R.string.app_name));
                NotificationChannel importantChannel = new NotificationChannel("Important", "Important", NotificationManager.IMPORTANCE_HIGH);
                importantChannel.setShowBadge(true);
                importantChannel.enableVibration(true);
                importantChannel.setSound(null, null);
                importantChannel.enableLights(true);
                importantChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(importantChannel);

                NotificationChannel normalChannel = new NotificationChannel("Normal", "Normal", NotificationManager.IMPORTANCE_LOW);
                normalChannel.setShowBadge(false);
                normalChannel.enableVibration(true);
                normalChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(normalChannel);

                mWorkoutNotificationBuilder.setChannelId("Normal");
                mWorkoutNotificationBuilder.setOnlyAlertOnce(true);
                mStatusNotificationBuilder.setChannelId("Important");
                mStatusNotificationBuilder.setOnlyAlertOnce(true);
                mStaminaNotificationBuilder.setChannelId("Important");
                mStaminaNotificationBuilder.setOnlyAlertOnce(true);
                startForeground(2, mWorkoutNotification);
            }
            mTextToSpeech = new TextToSpeech(this, this);
            long id = GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP");
            if (intent != null) {
                mUserWorkout = GMDBManager.getUserWorkoutById(id);
                if (mUserWorkout == null) {
                    GoMoreUtils.PrintLog(WorkoutService.class, "New");
                    mUserWorkout = new GMUserWorkout();
                    mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                    mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                    mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                    if (id == -1) {
                        mUserWorkout.setPK_UserWorkoutId(0L);
                        GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", 0);
                    } else {
                        GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", (int) id + 1);
                        mUserWorkout.setPK_UserWorkoutId((int) id + 1);
                    }
                    mUserWorkout.setTimeStart(new Date());
                    mUserWorkout.setTimeSeconds(0L);
                    mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_UNFINISHED);
                    mUserWorkout.setFK_TypeId(GMSharedPreferences.getString("KEY_WORKOUT_TYPE"));
                    GMDBManager.insert(mUserWorkout);
                    mUserWorkout.setPairCadence(false);
                    mUserWorkout.setPairPower(false);
                    mUserWorkout.setUploadCount(0);

                    start();
                } else {
                    if (mUserWorkout.getStatus() != GMDBEnums.WorkoutStatus.WORKOUT_UNFINISHED) {
                        GoMoreUtils.PrintLog(WorkoutService.class, "Next New");
                        mUserWorkout = new GMUserWorkout();
                        mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                        mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                        mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                        if (id == -1) {
                            mUserWorkout.setPK_UserWorkoutId(0L);
                            GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", 0);
                        } else {
                            GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", (int) id + 1);
                            mUserWorkout.setPK_UserWorkoutId((int) id + 1);
                        }
                        mUserWorkout.setTimeStart(new Date());
                        mUserWorkout.setTimeSeconds(0L);
                        mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_UNFINISHED);
                        mUserWorkout.setFK_TypeId(GMSharedPreferences.getString("KEY_WORKOUT_TYPE"));
                        GMDBManager.insert(mUserWorkout);
                        mUserWorkout.setPairCadence(false);
                        mUserWorkout.setPairPower(false);
                        mUserWorkout.setUploadCount(0);

                        start();
                    } else {
                        GoMoreUtils.PrintLog(WorkoutService.class, "Continue");
                        mTotalDistance = (float) mUserWorkout.getDistanceKm();
                        mTotalIndoorDistance = (float) mUserWorkout.getDistanceKmIndoor();
                        mBackFromInterrupted = true;
                        mWorkoutStartTimeStamp = SystemClock.elapsedRealtime();
                        mCheckSeconds = mWorkoutStartTimeStamp;
                        mPausedSeconds = mUserWorkout.getTimeSeconds();
                        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run")
                                || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {

                            mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                            mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
                            mIsCycle = false;
                        } else {
                            mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                            mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
                            mIsCycle = true;
                        }

                        if (!mIsFree && !mIsRace) {
                            mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
                            mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                            mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                            mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                            mUserWorkout.setStatusMission(-1);
                            mUserWorkout.update();

                            mUserWorkout.update();
                            stopSelf();
                        }

                        String sdkKey = GMSharedPreferences.getString("KEY_SDK_KEY");
                        String sdkAttribute = GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE");
                        String androidFireBaseToken = "AAAAAAAA";
                        int requestTimestamp = (int) (new Date().getTime() / 1000L);

                        int status = GoMoreKit.SDK.sdkInit(sdkKey, sdkAttribute, androidFireBaseToken, requestTimestamp);

                        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Initial Result = " + status);
                        if (status >= 0) {
                            initialWorkout();
                        } else {
                            mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
                            mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                            mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                            mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                            mUserWorkout.setStatusMission(-1);
                            mUserWorkout.update();
                            stopSelf();
                        }
                    }
                }

            } else {
                GoMoreUtils.PrintLog(WorkoutService.class, "System Restart");
                mBackFromKill = true;
                GMDBManager.initialize(this);
                GMSharedPreferences.initialize(this);
                if (GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR")) {
                    GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                } else {
                    if (GMSharedPreferences.getBoolean("KEY_UNLOCK_SENSOR")) {
                        GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                    } else {
                        GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.GOMORE);
                    }
                }
                mUserWorkout = GMDBManager.getUserWorkoutById(id);
                mTotalDistance = (float) mUserWorkout.getDistanceKm();
                mTotalIndoorDistance = (float) mUserWorkout.getDistanceKmIndoor();

                mWorkoutStartTimeStamp = SystemClock.elapsedRealtime();
                mCheckSeconds = mWorkoutStartTimeStamp;
                mPausedSeconds = mUserWorkout.getTimeSeconds();
                if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run")
                        || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {

                    mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                    mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
                    mIsCycle = false;
                } else {
                    mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                    mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
                    mIsCycle = true;
                }
                if (!mIsFree && !mIsRace) {
                    mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
                    mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                    mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                    mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                    mUserWorkout.setStatusMission(-1);
                    mUserWorkout.update();
                    stopSelf();
                }

                mGMBroadcastReceiver = new GMBroadcastReceiver();
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_HR_UPDATE");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_HR_CONNECTED");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_HR_DISCONNECTED");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_CADENCE_UPDATE");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_CADENCE_CONNECTED");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_CADENCE_DISCONNECTED");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_POWER_UPDATE");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_POWER_CONNECTED");
                intentFilter.addAction("com.belbemex.gmbtsimulator.ACTION_POWER_DISCONNECTED");
                this.registerReceiver(mGMBroadcastReceiver, intentFilter);


                String sdkKey = GMSharedPreferences.getString("KEY_SDK_KEY");
                String sdkAttribute = GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE");
                String androidFireBaseToken = "AAAAAAAA";
                int requestTimestamp = (int) (new Date().getTime() / 1000L);

                int status = GoMoreKit.SDK.sdkInit(sdkKey, sdkAttribute, androidFireBaseToken, requestTimestamp);

                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Initial Result = " + status);
                if (status >= 0) {
                    initialWorkout();
                } else {
                    mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
                    mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                    mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                    mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                    mUserWorkout.setStatusMission(-1);
                    mUserWorkout.update();
                    stopSelf();
                }

            }

            if (!"PRODUCTION".endsWith(GoMoreUtils.APP_TYPE.SANDBOXCN.name()) && !"PRODUCTION".equals(GoMoreUtils.APP_TYPE.DEVELOPCN.name()) && !GMSharedPreferences.getBoolean("KEY_CN_MODEL")) {

                if (!GoMoreUtils.IsServiceRunning(this, LocationProvideService.class)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.startForegroundService(new Intent(this, LocationProvideService.class));
                    } else {
                        startService(new Intent(new Intent(this, LocationProvideService.class)));
                    }
                }
            } else {
                if (!GoMoreUtils.IsServiceRunning(this, CNLocationProvideService.class)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.startForegroundService(new Intent(this, CNLocationProvideService.class));
                    } else {
                        startService(new Intent(new Intent(this, CNLocationProvideService.class)));
                    }
                }
            }

            switch (mUserWorkout.getFK_TypeId()) {
                case "indoorcycle":
                    mWorkoutRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_indoor_cycle_small);
                    mStatusRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_indoor_cycle_small);
                    mStaminaRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_indoor_cycle_small);
                    break;
                case "indoorrun":
                    mWorkoutRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_indoor_run_small);
                    mStatusRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_indoor_run_small);
                    mStaminaRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_indoor_run_small);
                    break;
                case "cycle":
                    mWorkoutRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_cycle_small);
                    mStatusRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_cycle_small);
                    mStaminaRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_cycle_small);
                    break;
                case "run":
                    mWorkoutRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_run_small);
                    mStatusRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_run_small);
                    mStaminaRemoteViews.setImageViewResource(R.id.img_type, R.drawable.ic_type_run_small);
                    break;

            }

            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
            mCurrentAccuracy = 0;
            mCurrentAltitude = 0;

            mGPS[0] = 0;
            mGPS[1] = 0;
        }
        return START_STICKY;
    }

}
