/*
 * Runs one workout as a foreground service and drives GoMoreKit.SDK from live sensor data. A
 * countdown on the main-thread Handler starts a timer thread that calls updateWorkout about once a
 * second; run types also get an 80 ms task that feeds phone accelerometer, GPS and heart rate into
 * the SDK for indoor distance. Each tick pushes route and heart-rate data into the SDK, reads back
 * stamina, training effect and stage timing, advances the training-session stage, saves the
 * GMUserWorkout row and a GMWorkoutData sample, refreshes notifications, posts a WorkoutEvent and
 * speaks coaching. Bluetooth and location events arrive through EventBus and only update fields
 * the next tick reads, while pause, resume, stop and skip-warm-up come as local broadcasts. An
 * unfinished workout, or a system restart with no intent, is first rebuilt by replaying its stored
 * samples into the SDK, and only then does timing continue.
 */
package com.belbemex.gomorerunner.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RemoteViews;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belbemex.gmbtsdk.GMBTCadenceDevice;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmbtsdk.GMBTManager;
import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gmbtsdk.GMBTScanType;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.AccItem;
import com.belbemex.gomorerunner.utils.GMBroadcastReceiver;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.LastKnownLocation;
import com.belbemex.gomorerunner.utils.LocationEvent;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements TextToSpeech.OnInitListener so onInit can choose the speech language once the engine
 * is ready, and SensorEventListener so the phone accelerometer feeds mAcc and mAccQueue. onBind
 * returns null, so the service is driven only through start commands, local broadcasts and
 * EventBus events, never through a binding.
 */
public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener {

    /**
     * Created in onStartCommand with this service as its init listener. Every speak call uses
     * QUEUE_ADD, so several messages produced in one tick play one after another instead of
     * cutting each other off. Stopped and shut down in both onTaskRemoved and onDestroy.
     */
    private TextToSpeech mTextToSpeech;
    /**
     * Kept so the accelerometer listener registered at the end of onStartCommand can be removed at
     * teardown; it stays null when the service stops before reaching that registration, which is
     * why teardown checks it.
     */
    private SensorManager mSensorManager;
    // notification
    private NotificationManager mNotificationManager;
    /**
     * Receives the simulator heart-rate, cadence and power actions; it is created only on a system
     * restart with a null intent, so it is null on every other start and teardown has to test it
     * before unregistering.
     */
    private GMBroadcastReceiver mGMBroadcastReceiver;
    /**
     * Opens GMActivity; built with FLAG_UPDATE_CURRENT and used both as the workout notification's
     * content intent and as the full-screen intent of every status and stamina alert.
     */
    private PendingIntent mPendingIntent;
    /**
     * Wall-clock milliseconds of the previous mAccRunnable run. Each run sends the gap since this
     * stamp to the SDK as its interval and then moves the stamp to now. Every start and resume
     * resets it, so the first interval after a pause is near zero rather than the whole paused
     * time.
     */
    private long mSensorStartTime;
    /**
     * Runs mAccRunnable at a fixed 80 ms rate on its own single thread, separate from the timer
     * thread.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Single thread for mTimerRunnable. Because that runnable loops until mTimerStop is set,
     * updateWorkout and everything it calls, including voiceCoach, voiceFeedback and voiceTE, run
     * on this thread rather than on the main thread.
     */
    private ExecutorService mExecutorService;
    // workout
    private GMUserWorkout mUserWorkout;
    //Training
    private long mWorkoutSeconds = 0;
    /**
     * SystemClock.elapsedRealtime() at the latest start, resume or restart. mWorkoutSeconds is
     * measured from here and then mPausedSeconds is added, so the count keeps running through
     * device sleep but does not include the time between a pause and the next resume.
     */
    private long mWorkoutStartTimeStamp = 0;

    /**
     * Distance at the most recent spoken distance feedback; voiceFeedback fires again once
     * mTotalDistance is at least 1 above this value.
     */
    private double mLastDistance = 0;
    /**
     * Average speed as distance per second, mTotalDistance over seconds. It is multiplied by 3600
     * for updateHr and the WorkoutEvent, and by 1000 for the speed stored in each GMWorkoutData
     * sample.
     */
    private double mAvgSpeed = 0;
    /**
     * Seconds per unit of distance, the inverse of mAvgSpeed; computed over the whole workout for
     * the first 30 ticks and over the last 30 ticks after that.
     */
    private double mAvgPace = 0;

    // current hr
    private int mHeartRate = 0;
    /**
     * -1 means no power meter is connected. Set from GMBTPowerDevice events, reset to -1 on
     * disconnect and passed unchanged to updateHr and each stored sample.
     */
    private int mPower = -1;
    /**
     * -1 until a cadence source reports. A dedicated cadence sensor takes priority over the
     * cadence carried by a power meter, coordinated through the KEY_IGNORE_CADENCE_IN_POWER
     * preference.
     */
    private int mCadence = -1;

    /**
     * Distance that is shown, spoken and stored. Outdoor run and cycle take it from updateRoute,
     * indoor run copies mTotalIndoorDistance, and indoor cycle keeps the restored or zero value
     * because no route is sent for it.
     */
    private float mTotalDistance = 0;
    /**
     * Latest altitude from onLocationEvent, sent to updateRoute and stored with each sample; set
     * to 0 at the end of onStartCommand.
     */
    private double mCurrentAltitude;
    /**
     * Latest location accuracy, stored as both horizontal and vertical accuracy of each outdoor
     * sample.
     */
    private double mCurrentAccuracy;
    // 設置一個長度為2的陣列，第一個元素存放Longitude，第二個元素存放Latitude
    //0: lng, 1: lat
    private double[] mGPS = new double[2];
    /**
     * Latest accelerometer x, y and z from onSensorChanged. mAccRunnable passes this array to the
     * SDK on every 80 ms run, so the SDK gets the most recent reading at that moment, not an
     * average of readings.
     */
    private float[] mAcc = new float[3];
    // support TTS
    private boolean mSupportTTS = true;
    /**
     * Set when onStartCommand continues an unfinished workout; it makes start(), reached later
     * through initialWorkout, resume timing directly instead of running the countdown.
     */
    private boolean mBackFromInterrupted = false;
    /**
     * Allows one spoken heart-rate disconnect warning. Cleared after speaking and set again by the
     * next connected event, so a run of disconnect events produces a single warning.
     */
    private boolean mHRSensorAlert = true;
    /**
     * Same one-shot warning flag for cadence; it starts false, so no cadence warning is spoken
     * until a cadence sensor has connected at least once.
     */
    private boolean mCadenceSensorAlert = false;
    /**
     * One-shot warning flag for power, starting false like the cadence flag.
     */
    private boolean mPowerSensorAlert = false;

    /**
     * Number the next countdown message posts; it counts 3, 2, 1, 0 and the workout starts when it
     * drops below 0.
     */
    private int mCountDownTimes = 3;
    /**
     * Set only when the system restarts the service with a null intent. It makes start() skip the
     * countdown and makes onTaskRemoved and onDestroy call GoMoreKit.SDK.stopSession().
     */
    private boolean mBackFromKill = false;

    /**
     * Message codes handled by mHandler; start() sends the countdown message with its literal
     * value 0.
     */
    private static final int HANDLER_COUNT_DOWN = 0;
    private static final int HANDLER_SDK_ERROR = 1;
    private static final int HANDLER_GET_WEATHER = 2;
    // bluetooth connect status
    private boolean mHRBluetoothStatus = false;
    /**
     * Connection state of each Bluetooth sensor, copied into every GMWorkoutData sample as debug
     * flags.
     */
    private boolean mCadenceBluetoothStatus = false;
    private boolean mPowerBluetoothStatus = false;

    // is free run? is race?
    private boolean mIsFree;
    /**
     * Race mode sets the target label to racing; when both free and race flags are set, free wins.
     * Either flag turns off session staging, voiceCoach and the checks that close a structured
     * workout on resume.
     */
    private boolean mIsRace;
    // is ride a bike?
    private boolean mIsCycle;

    // SDK parameters
    private int mSDKHRZone = 0;
    /**
     * Last accepted SDK stamina. Every SDK reading in updateWorkout is stored only when
     * non-negative, so a failed call keeps the previous value rather than writing an error code.
     */
    private double mSDKStamina = 0;
    private double mSDKAerobic = 0;
    private double mSDKAnaerobic = 0;
    private double mSDKKcal = 0;
    /**
     * Recovery seconds from secondsRecovery(0), saved as the workout's recovery time each tick.
     */
    private long mSDKRecoveryTime = 0;
    /**
     * Predicted maximum distance from predictMaxDistance; it stays 0 for indoor cycle because that
     * type never calls it.
     */
    private double mSDKDistanceMax = 0;

    // TrainingEffect
    private double mTEAerobic;
    /**
     * Seconds values from teAerobicSecond, teAnaerobicSecond and teStaminaSecond. They accept any
     * non-negative result and also -2, which matters because the major-stage logic copies these
     * into mTrainingTime and then tests for -2.
     */
    private int mTEAerobicSecond;
    /**
     * Speed values from the three te*Speed calls, each computed for the current mTarget; stored in
     * samples and sent in the event.
     */
    private int mTEAerobicSpeed;
    private double mTEAnaerobic;
    private int mTEAnaerobicSecond;
    private int mTEAnaerobicSpeed;
    private double mTEStamina;
    private int mTEStaminaSecond;
    private int mTEStaminaSpeed;

    /**
     * Training-effect goal read as a float preference; passed to every te* call and used to select
     * session rows. The exact comparisons with 2.5, 3.0 and 4.0 elsewhere work because all three
     * values are exactly representable in both float and double.
     */
    private double mTarget = 2.5; // 2.5 3.0 4.0

    /**
     * Target label saved with the workout. It stays at this default when the stored target is none
     * of 2.5, 3.0 or 4.0, and becomes free, racing or interval for those modes.
     */
    private String mTrainingTarget = "aero_2.5"; // default : base 2.5
    // major stage accumulated duration
    private long mTrainingDuration = 0;
    // current major or sub stage left time
    private long mTrainingTime = 0;
    /**
     * Ordered stage rows for the chosen session from GMDBManager; mTrainingIndex walks through it.
     * Rows supply a type string such as Warmup, SteadyState or Cooldown, getIndex(), a duration in
     * seconds, an HR zone and a pace. It is left unset in free, race and resting-HR runs, so all
     * session logic is gated on those modes.
     */
    private List<GMUserTrainingSession> mTrainingSession;
    // training list index
    // training
    private int mTrainingIndex = 0;

    /**
     * Notification ids: the timer notification is 2 and doubles as the foreground notification,
     * status alerts use 3 and stamina alerts 4. Many calls pass the same numbers as literals, so
     * changing a constant alone does not move them.
     */
    private static final int NOTIFICATION_WORKOUT_ID = 2;
    private static final int NOTIFICATION_STATUS_ID = 3;
    private static final int NOTIFICATION_STAMINA_ID = 4;
    /**
     * The builders are kept for the service's life and rebuilt on every update, since the
     * RemoteViews are changed in place and a fresh Notification must be built for the change to
     * show.
     */
    private NotificationCompat.Builder mWorkoutNotificationBuilder;
    private NotificationCompat.Builder mStatusNotificationBuilder;
    private NotificationCompat.Builder mStaminaNotificationBuilder;
    private Notification mWorkoutNotification;
    private Notification mStatusNotification;
    /**
     * Custom layouts for the three notifications; each contains an img_type view that
     * onStartCommand sets to the workout-type icon.
     */
    private RemoteViews mWorkoutRemoteViews;
    private RemoteViews mStatusRemoteViews;
    private RemoteViews mStaminaRemoteViews;

    /**
     * elapsedRealtime of the last tick; the timer loop fires again once at least 1000 ms have
     * passed since this value.
     */
    private long mCheckSeconds = 0;
    /**
     * Speed from updateDistanceKm, stored per sample as speedSDK; after a restart initialWorkout
     * replays it into updateHr.
     */
    private double mSDKSpeed = 0;
    /**
     * Seconds counted before the current start or resume, read from mUserWorkout.getTimeSeconds();
     * added to the live count so the total continues across pauses and restarts.
     */
    private long mPausedSeconds = 0;
    /**
     * Shared stop flag for the timer loop and the acc task. Pause, stop, the resting-HR finish,
     * onTaskRemoved and onDestroy set it; only resume clears it.
     */
    private boolean mTimerStop = false;

    /**
     * Every submitted or scheduled task is appended and nothing is ever removed, so pause, stop
     * and teardown cancel all futures, including those already cancelled earlier.
     */
    private List<Future> mFutureList = new ArrayList<>();

    /**
     * Filtered heart rate from getHrRate; it feeds hrZone and is stored beside the raw rate.
     */
    private int mSDKHRFilter = 0;
    /**
     * Sliding window of the last 30 per-tick distances used for the recent average speed and pace.
     */
    private List<Float> mDistanceList = new ArrayList<>();
    /**
     * Becomes true once the session's training-effect target is reached. From then on voiceCoach
     * speaks nothing at all, stage announcements included.
     */
    private boolean mMatchTarget = false;
    /**
     * Counts consecutive SteadyState ticks whose SDK HR zone differs from the row's zone; a
     * correction is spoken once it passes 10, then counting restarts.
     */
    private long mHRZoneCheck = 0;
    /**
     * Set by the SKIP_WARM_UP broadcast on the main thread; updateWorkout acts on it at its next
     * tick and clears it at the end of that same tick.
     */
    private boolean mSkipWarmUp = false;
    /**
     * Tick at which the current major stage started; time spent in that stage is mWorkoutSeconds
     * minus this value.
     */
    private long mMajorDurationStart = 0;
    /**
     * Makes the session-finished announcement fire only once, even if the last row's remaining
     * time is 0 on more than one tick.
     */
    private boolean mTrainingFinish = false;
    /**
     * Tick at which the current steady stage began; the ten-minute announcements compute remaining
     * minutes from it.
     */
    private long mSessionStart = 0;

    // mobile acc value queue
    private LinkedList<AccItem> mAccQueue = new LinkedList<>();
    /**
     * Step count from updateDistanceKm, stored both on the workout row and in each sample.
     */
    private int mSDKStep = 0;
    // Indoor workout
    // indoor parameters
    private float mTotalIndoorDistance = 0;
    /**
     * Set when the last row ends; updateWorkout speaks the end message once and then clears it.
     */
    private boolean mAnnouncedTrainingFinish = false;
    /**
     * Set whenever the stage index moves; voiceCoach announces the new row and clears it at the
     * end of the same tick.
     */
    private boolean mAnnouncedTraining = false;
    /**
     * Limits the low-stamina warning to once per service run.
     */
    private boolean mAnnouncedStaminaLow = false;
    // Aerobic and anaerobic training effect levels already announced
    // aerobic
    private boolean mAnnouncedAerobic_1_0 = false;
    /**
     * Each training-effect level is announced at most once per service run, and only in free mode
     * by voiceTE.
     */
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
        // Spins continuously, reading the clock, and exits when mTimerStop is set; every pause,
        // stop and teardown path sets the flag before cancelling the futures.
        while (!mTimerStop) {
            long checkingMS = SystemClock.elapsedRealtime();
            // Integer division makes anything under 1000 ms count as 0, so a tick fires only after
            // a full second since the previous one.
            if (((checkingMS - mCheckSeconds) / 1000) >= 1) {
                mCheckSeconds = checkingMS;
                // Example: start stamp 10,000 ms and 120 paused seconds; a check at 15,400 ms
                // gives (15,400 − 10,000) / 1000 + 120 = 125. The count is recomputed from the
                // start stamp each time, so a late tick jumps straight to the correct second
                // rather than drifting.
                mWorkoutSeconds = ((mCheckSeconds - mWorkoutStartTimeStamp) / 1000) + mPausedSeconds;
                // A zero count is skipped, which keeps updateWorkout from dividing distance by
                // zero seconds on the whole-workout average.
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
            // A run already queued when pause sets mTimerStop does nothing at all, so no interval
            // is measured across the pause.
            if (!mTimerStop) {
                int activity;
                // Reads the workout type on every run and maps it to the code this class passes to
                // the SDK; indoor run and any unrecognised value share the same code.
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
                // Milliseconds since the previous run, close to 80 at the fixed rate; the first
                // run after a start or resume measures from the stamp set there.
                int interval = (int) (new Date().getTime() - mSensorStartTime);
                mSensorStartTime = new Date().getTime();
                // The result carries distance, speed and step count in slots 0, 1 and 2; the log
                // lines below print those slots in that order.
                float[] ret = GoMoreKit.SDK.updateDistanceKm(mAcc, mGPS, mHeartRate, activity, interval);
                int error = (int) ret[0];
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Distance Result [distance] = " + error);
                float speed = ret[1];
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Distance Result [speed] = " + speed);
                error = (int) ret[2];
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Distance Result [step] = " + error);
                // A negative slot 0 is taken as a failed call, and then none of the three values
                // are stored, so all keep their previous values.
                if (ret[0] >= 0) {
                    // Total indoor distance; updateWorkout copies it into mTotalDistance for
                    // indoor runs on the next tick.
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
            // This Handler is created inside the service without a Looper argument, so it runs on
            // the main thread. Countdown speech, session loading and weather requests run here,
            // while updateWorkout runs on the timer thread and reaches this handler only through
            // sendEmptyMessage and postDelayed.
            switch (message.what) {
                case HANDLER_COUNT_DOWN:
                    // count down workout start
                    WorkoutEvent workoutEvent = new WorkoutEvent();
                    workoutEvent.setStartFlag(false);
                    // Start flag false tells WorkoutEvent listeners the workout has not begun and
                    // this event only carries the countdown number.
                    workoutEvent.setCountDown(mCountDownTimes);
                    EventBus.getDefault().post(workoutEvent);
                    mCountDownTimes--;
                    // Worked sequence from start(): post 3 and speak 3; post 2 and speak 2; post 1
                    // and speak 1; post 0, the counter drops to -1 and the workout starts. With
                    // the first message 500 ms after start(), timing begins about 3.5 s later.
                    if (mCountDownTimes >= 0) {
                        // pronounce the countdown number
                        if (mSupportTTS) {
                            // Speaks the number just posted, hence the +1 after the decrement
                            // above.
                            mTextToSpeech.speak(String.valueOf(mCountDownTimes + 1), TextToSpeech.QUEUE_ADD, null, null);
                        }
                        mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
                    } else {
                        // The countdown path reloads the mode flags because the fresh-start path
                        // has not read them before this point.
                        if (!mIsCycle) {
                            mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                            mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
                        } else {
                            mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                            mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
                        }
                        // A resting-HR measurement skips session setup entirely; mTrainingSession
                        // stays unset and only the measuring announcement is spoken.
                        if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                            // announce the resting heart rate measurement
                            if (mSupportTTS) {
                                mTextToSpeech.speak(getString(R.string.start_resting_hr), TextToSpeech.QUEUE_ADD, null, null);
                            }
                        } else {
                            // setup the training target
                            if (mIsFree || mIsRace) {
                                // Free wins when both preference flags are set.
                                if (mIsFree) {
                                    mTrainingTarget = "free";
                                } else if (mIsRace) {
                                    mTrainingTarget = "racing";
                                }
                            } else {
                                // session and type select which rows GMDBManager returns; type
                                // follows mIsCycle. A session name matching no case below leaves
                                // mTrainingSession unset and the target label unchanged.
                                String session = "";
                                String type = "";
                                if (!mIsCycle) {
                                    // Float preference widened to double; see mTarget for why the
                                    // equality tests below hold.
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
                                        // Only 2.5, 3.0 and 4.0 produce a label; any other value
                                        // keeps the previous label, aero_2.5 by default.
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
                                        // Interval rows are looked up with effect 0, so mTarget
                                        // does not influence which rows are chosen.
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
                                    // Pace for speech: the row pace is used as is for km users,
                                    // otherwise it is divided by ConvertImperialDistance(1.0)
                                    // first. ConvertTimeFormat's result is then read as minutes in
                                    // slot 1 and seconds in slot 0; for example 330 s is spoken as
                                    // 5 and 30.
                                    if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                                        paceKilometer = mTrainingSession.get(0).getPace();
                                        paceMetric = GoMoreUtils.ConvertTimeFormat(paceKilometer);
                                    } else {
                                        paceKilometer = mTrainingSession.get(0).getPace();
                                        int temp = (int) (paceKilometer / GoMoreUtils.ConvertImperialDistance(1.0));
                                        paceMetric = GoMoreUtils.ConvertTimeFormat(temp);
                                    }
                                    // warm up
                                    if (mSupportTTS && GMSharedPreferences.getBoolean("KEY_VOICE_COACH")) {
                                        // Row 0 is the warm-up; its duration is spoken in whole
                                        // minutes, so 600 s becomes 10 and 630 s also becomes 10.
                                        mTextToSpeech.speak(
                                                getString(R.string.training_interval_warm_up, (mTrainingSession.get(0).getDuration() / 60), paceMetric[1], paceMetric[0]),
                                                TextToSpeech.QUEUE_ADD, null, null);
                                    }
                                    // Stage counter shows 1 out of the total number of session
                                    // rows.
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, 1, mTrainingSession.size()));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));

                                    // The status builder is shared, so the ticker, text,
                                    // full-screen intent and priority set here remain on it for
                                    // later alerts until they are overwritten.
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true)
                                            .setPriority(NotificationCompat.PRIORITY_MAX);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(NOTIFICATION_STATUS_ID, mStatusNotification);

                                    // Each status alert is withdrawn 3 s later through the
                                    // main-thread handler.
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
                        // Timing starts only after the countdown, so countdown seconds never count
                        // toward mWorkoutSeconds.
                        mCheckSeconds = mWorkoutStartTimeStamp;
                        mSensorStartTime = new Date().getTime();
                        // The timer loop occupies the single executor thread until mTimerStop is
                        // set, so another submitted task would wait in the queue until this one
                        // returns.
                        mFutureList.add(mExecutorService.submit(mTimerRunnable));
                        // The acc task runs only for run and indoor run, and not while measuring
                        // resting HR, so mTotalIndoorDistance keeps its restored value for cycling
                        // types.
                        if (!mIsCycle && !GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                            mFutureList.add(mScheduledExecutorService.scheduleAtFixedRate(mAccRunnable, 0, 80, TimeUnit.MILLISECONDS));
                        }
                    }
                    break;
                case HANDLER_SDK_ERROR:
                    stopSelf();
                    break;
                case HANDLER_GET_WEATHER:
                    // mGPS is allocated with the service and never replaced, so the test always
                    // passes; if no location has arrived yet, both coordinates are still 0.
                    if (mGPS != null) {
                        // Latitude is passed first and longitude second, since mGPS keeps
                        // longitude in slot 0 and latitude in slot 1.
                        GMSHInterfaces.getWeather(mGPS[1], mGPS[0], new GMSHCallbacks<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // Results are joined with commas, so the second fetch at 30
                                // minutes is appended to the first, while a failure clears
                                // everything collected so far. The changed row is written to the
                                // database by the next tick's update().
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
            // Registered only on LocalBroadcastManager, so only broadcasts sent through it inside
            // this app reach here. Each action string must match the filter in onStartCommand
            // exactly, including any trailing space.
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
                    // Only sets the flag; the timer thread acts on it at its next tick.
                    mSkipWarmUp = true;
                    break;
            }
        }
    };

    /**
     * Stops the timer loop and the acc task without saving anything extra; the last tick already
     * stored mWorkoutSeconds in mUserWorkout, and onResume reads it back from there.
     */
    private void onPause() {
        // pause thread
        mTimerStop = true;
        for (Future s : mFutureList) {
            if (s != null) {
                // cancel(true) also stops every future run of the 80 ms task, which otherwise
                // repeats at its fixed rate.
                s.cancel(true);
            }
        }
    }

    /**
     * Restarts counting from the saved total. Example: stored time 125 s and resume at 50,000 ms;
     * the first tick at 51,000 ms computes 1 + 125 = 126, so the count continues without counting
     * the pause.
     */
    private void onResume() {
        // resume thread
        mTimerStop = false;
        mWorkoutStartTimeStamp = SystemClock.elapsedRealtime();
        mCheckSeconds = mWorkoutStartTimeStamp;
        mPausedSeconds = mUserWorkout.getTimeSeconds();
        mSensorStartTime = new Date().getTime();
        // New futures are appended beside the cancelled ones from the pause.
        mFutureList.add(mExecutorService.submit(mTimerRunnable));
        if (!mIsCycle && !GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
            mFutureList.add(mScheduledExecutorService.scheduleAtFixedRate(mAccRunnable, 0, 80, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Stops timing only; it does not call stopSelf, and it leaves the notifications and the
     * workout row as they are.
     */
    private void onStop() {
        mTimerStop = true;
        for (Future future : mFutureList) {
            if (future != null)
                future.cancel(true);
        }
    }

    /**
     * Sets up receivers, executors and notifications, then takes one of three paths: a fresh
     * workout, continuing an unfinished workout when an intent arrives, or a system restart with a
     * null intent. A fresh workout goes to start() and the countdown; the other two initialise the
     * SDK and replay stored samples in initialWorkout, which then calls start(). Returning
     * START_STICKY makes the system recreate the service after a kill, and that recreation is what
     * arrives with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Preferences must be ready before the interrupt check and every preference read below.
        GMSharedPreferences.initialize(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gomore.intent.action.WORKOUT_PAUSE");
        intentFilter.addAction("gomore.intent.action.WORKOUT_RESUME ");
        intentFilter.addAction("gomore.intent.action.WORKOUT_STOP");
        intentFilter.addAction("gomore.intent.action.SKIP_WARM_UP");

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, intentFilter);

        // EventBus delivers the @Subscribe methods of this class; EventBus throws if the same
        // instance registers twice, so this registration expects a single start command per
        // service instance.
        EventBus.getDefault()
                .register(this);

        // Executors are created here, before start() or the countdown can submit the timer and acc
        // tasks to them.
        mExecutorService = Executors.newSingleThreadExecutor();
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        // Set by onTaskRemoved: a start after the task was removed stops straight away instead of
        // resuming. Nothing here clears the flag.
        if (GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
            GoMoreUtils.PrintLog(WorkoutService.class, "Interrupt");
            stopSelf();
        } else {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            Intent intent_main = new Intent(this, GMActivity.class);


            intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 1 with FLAG_UPDATE_CURRENT, so later calls with the same request code
            // reuse and update this PendingIntent.
            mPendingIntent = PendingIntent.getActivity(this, 1, intent_main, PendingIntent.FLAG_UPDATE_CURRENT);

            mWorkoutRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_workout_layout);

            // Builder channel ids Normal and Important must match the channels created below on
            // Android O and later.
            mWorkoutNotificationBuilder = new NotificationCompat.Builder(this, "Normal");
            mWorkoutNotificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(mPendingIntent).setOngoing(true);
            mWorkoutNotificationBuilder.setContent(mWorkoutRemoteViews);
            mWorkoutNotification = mWorkoutNotificationBuilder.build();
            // Posted at once under id 2, the same id startForeground uses below, so the foreground
            // notification and the timer notification are one and the same.
            mNotificationManager.notify(2, mWorkoutNotification);

            mStatusRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_status_layout);
            // Status alerts vibrate without sound and cancel themselves when tapped; the
            // countdown, voiceCoach, voiceTE and the stamina and end warnings all reuse this
            // builder.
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

            // Channels exist only from Android O; there the workout notification also becomes the
            // foreground notification. On older versions this method does not call
            // startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Removes a channel with the app name as its id before creating the two channels
                // the builders use.
                mNotificationManager.deleteNotificationChannel(getString(R.string.app_name));
                // High importance allows heads-up display for status and stamina alerts; sound is
                // disabled on the channel as well as on the builders.
                NotificationChannel importantChannel = new NotificationChannel("Important", "Important", NotificationManager.IMPORTANCE_HIGH);
                importantChannel.setShowBadge(true);
                importantChannel.enableVibration(true);
                importantChannel.setSound(null, null);
                importantChannel.enableLights(true);
                importantChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(importantChannel);

                // Low importance keeps the per-second timer notification quiet; setOnlyAlertOnce
                // below adds to that.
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
            // The engine starts up asynchronously; onInit later picks the language and may turn
            // mSupportTTS off.
            mTextToSpeech = new TextToSpeech(this, this);
            // Stored id of the current or last workout. A stored -1 makes the next new workout id
            // 0; any other value gives id + 1, saved back under the same key.
            long id = GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP");
            // A null intent means the system recreated this sticky service after the process was
            // killed.
            if (intent != null) {
                mUserWorkout = GMDBManager.getUserWorkoutById(id);
                // No row exists for the stored id, so a new workout is created.
                if (mUserWorkout == null) {
                    GoMoreUtils.PrintLog(WorkoutService.class, "New");
                    mUserWorkout = new GMUserWorkout();
                    mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                    mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                    mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                    // Example: a stored 7 gives new workout id 8, and 8 is saved back so later
                    // samples and any restart find this workout.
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
                    // Inserted before the pair and upload fields are set; those reach the database
                    // with the first tick's update().
                    GMDBManager.insert(mUserWorkout);
                    mUserWorkout.setPairCadence(false);
                    mUserWorkout.setPairPower(false);
                    mUserWorkout.setUploadCount(0);

                    // Fresh workout: neither resume flag is set, so start() schedules the
                    // countdown.
                    start();
                } else {
                    // A row that is no longer unfinished belongs to a workout that ended, so a new
                    // one is created in the same way.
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
                        // Unfinished row: continue it, restoring both distances and the seconds
                        // already counted so the ticks carry on from the stored total.
                        mTotalDistance = (float) mUserWorkout.getDistanceKm();
                        mTotalIndoorDistance = (float) mUserWorkout.getDistanceKmIndoor();
                        // Makes start(), called later from initialWorkout, skip the countdown.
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

                        // A structured training workout is not continued: it is closed as finished
                        // with default answers and mission status -1. stopSelf only asks for the
                        // stop, so the SDK initialisation below still runs during this call.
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
                        // Fixed token string passed to sdkInit together with the current time in
                        // whole seconds since the epoch, cast to int.
                        String androidFireBaseToken = "AAAAAAAA";
                        int requestTimestamp = (int) (new Date().getTime() / 1000L);

                        // A non-negative status means success; initialWorkout then loads the user
                        // profile into the SDK and replays stored samples before calling start().
                        int status = GoMoreKit.SDK.sdkInit(sdkKey, sdkAttribute, androidFireBaseToken, requestTimestamp);

                        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Initial Result = " + status);
                        if (status >= 0) {
                            initialWorkout();
                        } else {
                            // On an SDK initialisation failure the workout is closed the same way
                            // as a training workout that cannot be continued.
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
                // Marks the restart so start() skips the countdown and teardown ends the SDK
                // session.
                mBackFromKill = true;
                // The process may be new after a kill, so the database, preferences and Bluetooth
                // manager are initialised again here.
                GMDBManager.initialize(this);
                GMSharedPreferences.initialize(this);
                // Scan type ALL when either unlock preference is set, otherwise GOMORE.
                if (GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR")) {
                    GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                } else {
                    if (GMSharedPreferences.getBoolean("KEY_UNLOCK_SENSOR")) {
                        GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                    } else {
                        GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.GOMORE);
                    }
                }
                // The row is read by the stored id and used without a null check, so this path
                // expects the workout row to exist.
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

                // The simulator actions are added to the same filter that already holds the four
                // workout actions, and the receiver is registered with the system rather than with
                // LocalBroadcastManager.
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

            // Chooses which location service to run from the app-type names and the KEY_CN_MODEL
            // preference, and starts it only when it is not already running; from Android O it is
            // started as a foreground service.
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

            // Sets the type icon on all three layouts; an unrecognised type leaves each layout's
            // own image.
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
            // SENSOR_DELAY_GAME with no Handler, so events arrive on the main thread, while
            // updateWorkout drains the queue on the timer thread; that is why mAccQueue is always
            // accessed under its lock.
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
            mCurrentAccuracy = 0;
            mCurrentAltitude = 0;

            // Longitude and latitude stay 0 until onLocationEvent supplies a fix, so early ticks
            // send 0, 0 to updateRoute.
            mGPS[0] = 0;
            mGPS[1] = 0;
        }
        // START_STICKY asks the system to recreate the service, with a null intent, if it is
        // killed.
        return START_STICKY;
    }


    /**
     * Starts or resumes timing. On a fresh workout it only schedules the countdown, which later
     * loads the session and submits the tasks. On a continued or restarted workout it reloads the
     * modes and the session rows itself and submits the tasks at once, with no countdown.
     */
    private void start() {
        // Get last known location on start
        EventBus.getDefault().post(new LastKnownLocation());

        // Every workout type other than run and indoor run counts as cycling.
        mIsCycle = !GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") && !GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun");

        if (!mBackFromInterrupted && !mBackFromKill) {
            // Message 0 is HANDLER_COUNT_DOWN; the first count is posted 500 ms later.
            mHandler.sendEmptyMessageDelayed(0, 500L);
        } else {
            if (!mIsCycle) {
                mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
            } else {
                mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
            }

            // While measuring resting HR no session is loaded; updateWorkout checks
            // KEY_RESTING_HR_MEASURING so it never touches the unset session.
            if (!GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                String trainingSessionName;
                // Type filter for GMDBManager; run by default, replaced with cycle for cycling
                // types.
                String targetsName = "run";
                if (mIsFree || mIsRace) {
                    if (mIsFree) {
                        mTrainingTarget = "free";
                    } else if (mIsRace) {
                        mTrainingTarget = "racing";
                    }
                } else {
                    if (!mIsCycle) {
                        mTarget = (double) GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET");
                        trainingSessionName = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                    } else {
                        targetsName = "cycle";
                        mTarget = (double) GMSharedPreferences.getFloat("KEY_CYCLE_TRAINING_TARGET");
                        trainingSessionName = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                    }

                    int sessionToNumber;
                    // The name is turned into a number first; an unknown name gives -1, which
                    // matches no case below, so mTrainingSession stays unset.
                    switch (trainingSessionName) {
                        default:
                            sessionToNumber = -1;
                            break;
                        case "LSD":
                            sessionToNumber = 0;
                            break;
                        case "aerobic_tempo":
                            sessionToNumber = 1;
                            break;
                        case "anaerobic_tempo":
                            sessionToNumber = 2;
                            break;
                        case "interval":
                            sessionToNumber = 3;
                            break;
                    }

                    switch (sessionToNumber) {
                        case 0:
                            mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(targetsName, "LSD", mTarget);

                            // Same label mapping as the countdown path; any other target keeps the
                            // previous label.
                            if (mTarget == 2.5) {
                                mTrainingTarget = "LSD_2.5";
                            } else if (mTarget == 3.0) {
                                mTrainingTarget = "LSD_3.0";
                            } else if (mTarget == 4.0) {
                                mTrainingTarget = "LSD_4.0";
                            }
                            break;
                        case 1:
                            mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(targetsName, "aerobic_tempo", mTarget);

                            if (mTarget == 2.5) {
                                mTrainingTarget = "aero_2.5";
                            } else if (mTarget == 3.0) {
                                mTrainingTarget = "aero_3.0";
                            } else if (mTarget == 4.0) {
                                mTrainingTarget = "aero_4.0";
                            }
                            break;
                        case 2:
                            mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(targetsName, "anaerobic_tempo", mTarget);

                            if (mTarget == 2.5) {
                                mTrainingTarget = "anae_2.5";
                            } else if (mTarget == 3.0) {
                                mTrainingTarget = "anae_3.0";
                            } else if (mTarget == 4.0) {
                                mTrainingTarget = "anae_4.0";
                            }
                            break;
                        case 3:
                            mTrainingTarget = "interval";
                            mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(targetsName, "interval", 0.0);
                            break;
                    }
                }
            }

            // Start counting time in milliseconds
            mWorkoutStartTimeStamp = SystemClock.elapsedRealtime();
            // Timing restarts from now; mPausedSeconds, set in onStartCommand, carries the seconds
            // already done.
            mCheckSeconds = mWorkoutStartTimeStamp;
            mSensorStartTime = new Date().getTime();

            // Start timer
            mFutureList.add(mExecutorService.submit(mTimerRunnable));

            // Same rule as the countdown path: the acc task runs only for run types and not while
            // measuring resting HR.
            if (!mIsCycle && !GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                mFutureList.add(mScheduledExecutorService.scheduleAtFixedRate(mAccRunnable, 0, 80, TimeUnit.MILLISECONDS));
            }

        }
    }

    /**
     * One tick on the timer thread. The order matters: row timers first, then distance and average
     * speed, heart rate and SDK readings, then the major-stage check that needs this tick's TE
     * seconds, then storage, notification, event and speech. A skip-warm-up request is acted on
     * and cleared within this single call.
     */
    private void updateWorkout() {

        // update training time and mTrainingIndex
        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && !mIsFree && !mIsRace) {
            // Skip-warm-up: the time done so far becomes the accumulated duration, mTrainingTime
            // gets the -2 marker, and the index moves past the warm-up rows.
            if (mSkipWarmUp) {
                mTrainingDuration = mWorkoutSeconds;
                mTrainingTime = -2;
                mAnnouncedTraining = true;

                // The loop's start is fixed, but mTrainingIndex grows as it runs, so the index
                // advances once for each Warmup row at or after the starting position; for example
                // index 0 with rows Warmup, Warmup, SteadyState ends at 2.
                for (int i = mTrainingIndex; i < mTrainingSession.size(); i++) {
                    if (mTrainingSession.get(i).getType().equals("Warmup")) mTrainingIndex++;
                }
                // The major stage is counted from this tick.
                mMajorDurationStart = mWorkoutSeconds;
            } else {
                // Row timers for warm-up, cool-down and the minor rows; the major row of each
                // session is handled by the block after the SDK readings instead.
                if (mTrainingIndex < mTrainingSession.size()) {
                    String sessionString;
                    if (!mIsCycle) sessionString = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                    else sessionString = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                    switch (sessionString) {
                        case "LSD":
                            // In LSD the SteadyState row is the major stage; only the other rows
                            // are timed here.
                            if (!mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState")) {
                                switch (mTrainingSession.get(mTrainingIndex).getType()) {
                                    case "Warmup":
                                        // Warm-up is the first row, so its remaining time is its
                                        // duration minus elapsed seconds: duration 600 at second
                                        // 480 leaves 120.
                                        mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() - mWorkoutSeconds;
                                        break;
                                    case "Cooldown":
                                        // Later rows add mTrainingDuration, the seconds used by
                                        // earlier rows: accumulated 2400, duration 300 and second
                                        // 2580 leave 2400 + 300 − 2580 = 120.
                                        if (mTrainingIndex < mTrainingSession.size())
                                            mTrainingTime = mTrainingSession.get(mTrainingIndex).getDuration() + mTrainingDuration - mWorkoutSeconds;
                                        break;
                                }
                                // A row ends on the tick where its remaining time is exactly 0,
                                // which the one-second timer steps reach in normal running.
                                if (mTrainingTime == 0) {
                                    // Not the last row: add this row's duration to the total, move
                                    // to the next row and flag it for announcement; entering the
                                    // major row also records its start tick.
                                    if (mTrainingIndex != mTrainingSession.size() - 1) {
                                        mTrainingDuration += mTrainingSession.get(mTrainingIndex).getDuration();
                                        mTrainingIndex++;
                                        mAnnouncedTraining = true;

                                        if (mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState")) {
                                            mSessionStart = mWorkoutSeconds;
                                            mMajorDurationStart = mWorkoutSeconds;
                                        }
                                    } else if (!mTrainingFinish && mTrainingTime == 0 && mTrainingIndex == mTrainingSession.size() - 1) {
                                        // The last row reaching 0 marks the session finished and
                                        // queues the end announcement once.
                                        mTrainingFinish = true;
                                        mAnnouncedTrainingFinish = true;
                                    }
                                }
                            }
                            break;
                        case "aerobic_tempo":
                            // For aerobic tempo the row whose getIndex() is 3 is the major stage;
                            // every other row is timed here with the same formula whatever its
                            // type.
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
                            // Anaerobic tempo treats the row with getIndex() 4 as the major stage
                            // and times the others the same way as aerobic tempo.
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
                            // Interval treats the row with getIndex() 5 as the major stage; all
                            // the rows before and after it are timed by duration here.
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
            // Outdoor types send the latest GPS fix to updateRoute every tick; a negative result
            // keeps the previous distance.
            case "run":
                float distance = GoMoreKit.SDK.updateRoute((int) (new Date().getTime() / 1000), (int) mWorkoutSeconds, mGPS[0], mGPS[1], mCurrentAltitude);
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Route Result = " + (int) distance);
                if (distance >= 0) mTotalDistance = distance;
                // Predicted maximum distance, using the same type code as the acc task uses for
                // this type.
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
            // Indoor cycle sends no route, so its distance keeps its restored or zero value.
            case "indoorcycle":

                break;
            case "indoorrun":
                // Indoor run takes the distance the acc task last stored.
                mTotalDistance = mTotalIndoorDistance;
                maxDistance = GoMoreKit.SDK.predictMaxDistance(32);
                GoMoreUtils.PrintLog(WorkoutService.class, "SDK Predict Max Distance Result = " + (int) maxDistance);
                if (maxDistance >= 0) mSDKDistanceMax = maxDistance;
                break;
        }

        // calculate avg speed
        if (mDistanceList.size() < 30) {
            // For the first 30 ticks the average covers the whole workout: 0.5 at second 150 gives
            // 0.00333 per second, 12 per hour, and a pace of 300 s. Each of these ticks also
            // appends the distance to the window.
            mAvgSpeed = (double) mTotalDistance / mWorkoutSeconds;
            mAvgPace = (double) mWorkoutSeconds / mTotalDistance;
            mDistanceList.add(mTotalDistance);
        } else {
            // After 30 samples the average covers the last 30 ticks: distance 5.2 now and 5.1
            // thirty ticks earlier give 0.1 / 30 = 0.00333 per second and a pace of 300 s.
            // Math.abs keeps the result positive if distance is ever corrected downward.
            mAvgSpeed = Math.abs(mTotalDistance - mDistanceList.get(0)) / 30.0;
            mAvgPace = 30.0 / Math.abs(mTotalDistance - mDistanceList.get(0));
            // Shifts the window one place left; slot 29 then receives the newest distance, so slot
            // 0 always holds the value from 30 ticks earlier.
            for (int i = 0; i < mDistanceList.size() - 1; i++) {
                mDistanceList.set(i, mDistanceList.get(i + 1));
            }
            mDistanceList.set(29, mTotalDistance);
        }

        // HR
        double speed = -1;
        // Only run types send a speed; other types keep -1, which is still multiplied by 3600
        // below and reaches the SDK as -3600.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run")) {
            speed = mAvgSpeed;
        }
        // Sends epoch seconds, workout second, raw heart rate, speed per hour, cadence and power;
        // the getters below read results that depend on this update.
        int nRet = GoMoreKit.SDK.updateHr((int) (new Date().getTime() / 1000), (int) mWorkoutSeconds, mHeartRate, (float) (speed * 3600), mCadence, mPower);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update HR Result = " + nRet);

        nRet = GoMoreKit.SDK.getHrRate();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get HR Result = " + nRet);
        // Filtered heart rate first, then the zone computed from it; negative results keep the
        // previous values.
        if (nRet >= 0) mSDKHRFilter = nRet;

        nRet = GoMoreKit.SDK.hrZone(mSDKHRFilter);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get HR Zone Result = " + nRet);
        if (nRet >= 0) mSDKHRZone = nRet;

        // Stamina_Aerobic_Anaerobic_kcal_SecondsRecovery
        float floatRet = GoMoreKit.SDK.stamina();
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK Get Stamina Result = " + (int) floatRet);
        // Stamina, aerobic and anaerobic reserves, kcal and recovery time follow the same rule: a
        // negative result keeps the previous value.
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
        // -2 is kept as well as non-negative results, because the major-stage logic copies these
        // seconds into mTrainingTime and later tests for -2; any other negative result keeps the
        // previous value.
        if (nRet >= 0 || nRet == -2) mTEAerobicSecond = nRet;
        nRet = GoMoreKit.SDK.teAnaerobicSecond((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeAnaerobic Second Result = " + nRet);
        if (nRet >= 0 || nRet == -2) mTEAnaerobicSecond = nRet;
        nRet = GoMoreKit.SDK.teStaminaSecond((float) mTarget);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK TeStamina Second Result = " + nRet);
        if (nRet >= 0 || nRet == -2) mTEStaminaSecond = nRet;

        // advance the major training stage
        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && !mIsFree && !mIsRace) {
            // Major-stage check, placed after this tick's TE seconds are known. Every branch also
            // requires !mSkipWarmUp, so nothing advances on a skip tick, and the flag is cleared
            // at the end of this block.
            String sessionString;
            if (!mIsCycle) sessionString = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            else sessionString = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            switch (sessionString) {
                case "LSD":
                    // LSD major stage: remaining time follows the SDK's aerobic TE seconds. A 0
                    // ends the stage by effect; otherwise it ends when time in stage equals the
                    // row duration. Example: stage started at 600 with duration 1800, so it ends
                    // at second 2400 if the TE seconds never reach 0.
                    if (mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState") && !mSkipWarmUp) {
                        mTrainingTime = mTEAerobicSecond;
                        if (mTrainingTime == 0) {
                            // Adds only the seconds actually spent in the stage, so the following
                            // row's timer stays aligned with the clock.
                            mTrainingDuration += (mWorkoutSeconds - mMajorDurationStart);
                            mTrainingIndex++;
                            mAnnouncedTraining = true;

                            // mTrainingTime holds the next row's full duration until that row's
                            // own timer recomputes it on the next tick.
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
                            // Reaching the effect target moves two rows ahead, skipping the row
                            // right after the major stage, while the duration path moves just one
                            // row.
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
                        // Anaerobic tempo follows the anaerobic TE seconds instead of the aerobic
                        // ones.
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
                        // The interval major stage ends only by duration, never by training
                        // effect.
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
            // Cleared here so a skip acts for exactly one tick; in free, race or resting-HR runs
            // this block is not reached and the flag stays set.
            mSkipWarmUp = false;
        }

        // TrainingEffect
        float floatTE = GoMoreKit.SDK.teAerobic();
        // Training-effect totals used by the event, by voiceCoach's target test and by voiceTE's
        // level announcements.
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

        // Indoor cycle stores zero for both distance and maximum distance.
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

        // The indoor distance field is written from mTotalDistance for every type, and continue or
        // restart paths read it back into mTotalIndoorDistance.
        mUserWorkout.setDistanceKmIndoor(mTotalDistance);

        mUserWorkout.setDistanceCadenceStep(mSDKStep);
        // Written every second, so the stored time and distances are what onResume and the
        // continue and restart paths read back.
        mUserWorkout.update();

        // One sample per tick, linked to the workout id; after a restart initialWorkout replays
        // these rows into the SDK using second, HR, speedSDK, cadence, power and position.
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
            // Per-second speed times 1000; 0.00333 per second is stored as 3.33.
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
        // Takes up to 13 queued readings, the same limit the sensor listener keeps, under the lock
        // shared with onSensorChanged.
        synchronized (mAccQueue) {
            for (int i = 0; i < 13; i++) {
                AccItem temp = mAccQueue.poll();
                if (temp == null) break;
                sb.append(temp.toString());
            }
        }
        if (sb.length() > 0) {
            // Removes the last character of the joined text whenever at least one reading was
            // taken.
            sb.deleteCharAt(sb.length() - 1);
        }

        GMWorkoutData.setAccMobile(sb.toString());

        GMWorkoutData.setSpeedSDK(mSDKSpeed);

        GMWorkoutData.setCadenceStep(mSDKStep);

        GMDBManager.insert(GMWorkoutData);

        // update notification and HUD timer
        int[] mint_second = GoMoreUtils.ConvertTimeFormat(mWorkoutSeconds);
        // ConvertTimeFormat's result is read as hours in slot 2, minutes in slot 1 and seconds in
        // slot 0 to fill the hh:mm:ss text.
        mWorkoutRemoteViews.setTextViewText(R.id.tv_time_value, getString(R.string.time_value_hh_mm_ss, mint_second[2], mint_second[1], mint_second[0]));
        mWorkoutRemoteViews.setTextViewText(R.id.tv_stamina_value, getString(R.string.percentage_value, (int) mSDKStamina));
        mWorkoutNotification = mWorkoutNotificationBuilder.build();
        // Rebuilt and re-posted every second under id 2, which is also the foreground
        // notification.
        mNotificationManager.notify(2, mWorkoutNotification);

        // raise WorkoutEvent to update UI
        WorkoutEvent event = new WorkoutEvent();
        event.setStartFlag(true); // properties ready to judge if workout is started
        event.setTime(mWorkoutSeconds);

        if (mUserWorkout.getFK_TypeId().equals("run") || mUserWorkout.getFK_TypeId().equals("indoorrun")
        || mUserWorkout.getFK_TypeId().equals("cycle")) {
            event.setDistance(mTotalDistance);
            event.setDistanceMax(mSDKDistanceMax);
            // Event speed is per hour: 0.00333 per second is sent as 12.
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

        // Stage timing for the UI. In the major stage the training time is the row duration minus
        // time in stage, unless mTrainingTime is smaller and not -2; the countdown is always
        // duration minus time in stage. Example: duration 1800, 600 s in stage and estimate 900
        // give training time 900 and countdown 1200. Outside the major stage both fields take
        // mTrainingTime.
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
                    // The interval major stage shows only the duration left in both fields.
                    if (mTrainingSession.get(mTrainingIndex).getIndex() == 5 && !mSkipWarmUp) {
                        event.setTrainingTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                        event.setCountDownTime(mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart));
                    } else {
                        event.setTrainingTime(mTrainingTime);
                        event.setCountDownTime(mTrainingTime);
                    }
                    break;
            }
            // The stage index is sent so listeners can show the current row.
            event.setTrainingStage(mTrainingIndex);
        }

        event.setHRFilter(mSDKHRFilter);
        EventBus.getDefault().post(event);

        // All speech and the alerts shown with it run only while onInit has left mSupportTTS true.
        if (mSupportTTS) {
            // Asks the SDK for stamina again instead of reusing mSDKStamina; at 15 or below the
            // exhausted warning is spoken and shown, once per service run.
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
            // Structured training gets voiceCoach and the end message; free and race modes get
            // distance-based feedback and, for runs, training-effect levels.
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
                // Runs only, whenever distance has grown by at least 1 since the last feedback:
                // from 2.0 it fires at the first tick at or past 3.0, and that exact distance, say
                // 3.02, becomes the new base.
                if (mTotalDistance - mLastDistance >= 1 && !mIsCycle) {
                    mLastDistance = mTotalDistance;
                    voiceFeedback();
                }
                if (!mIsCycle) voiceTE();
            }
        }
        // Weather is requested twice, at second 5 and at second 1800, through the main-thread
        // handler.
        if (mWorkoutSeconds == 5) {
            mHandler.sendEmptyMessage(HANDLER_GET_WEATHER);
        } else if (mWorkoutSeconds == 30 * 60) {
            mHandler.sendEmptyMessage(HANDLER_GET_WEATHER);
        }
        // The resting-HR measurement ends at 180 s: the type is reset to run, the mission is
        // recorded as done, the phone vibrates, the tasks stop, and 1 s later the location service
        // and this service are stopped.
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

            // The loop that called this method sees the flag when this call returns and ends after
            // this tick.
            mTimerStop = true;
            for (Future future : mFutureList) {
                if (future != null) {
                    future.cancel(true);
                }
            }
            // Delayed by 1 s on the main thread before stopping the location service, picked by
            // the same rule as in onStartCommand, and then this service.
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

    // Speaks coaching hints for the training target and the current session stage
    // and shows them in the status bar notification.
    private void voiceCoach() {

        // Needs the voice-coach preference. mMatchTarget gates everything below, so once the
        // target effect is reached no further stage, zone or time messages are spoken.
        // mAnnouncedTraining is cleared at the end either way, so a stage change that happens
        // while coaching is off is never announced later.
        if (GMSharedPreferences.getBoolean("KEY_VOICE_COACH")) {

            if(!mMatchTarget){
                // Target check: LSD and aerobic labels compare aerobic TE and anaerobic labels
                // compare anaerobic TE against 2.5, 3.0 or 4.0. The free, racing and interval
                // labels match no case, so they never set mMatchTarget.
                switch (mTrainingTarget) {
                    case "aero_2.5":
                    case "LSD_2.5":
                        if (mTEAerobic >= 2.5) {
                            mTextToSpeech.speak(getString(R.string.training_achieved_voice), TextToSpeech.QUEUE_ADD, null, null);
                            //show status bar notification
                            mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                            mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_achieved_voice));
                            mStatusNotificationBuilder.setTicker(getString(R.string.training_achieved_voice))
                                    .setContentText(getString(R.string.training_achieved_voice))
                                    .setFullScreenIntent(mPendingIntent, true);
                            mStatusNotification = mStatusNotificationBuilder.build();
                            mNotificationManager.notify(3, mStatusNotification);
                            mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                            mMatchTarget=true;
                        }
                        break;
                    case "aero_3.0":
                    case "LSD_3.0":
                        if (mTEAerobic >= 3.0) {
                            mTextToSpeech.speak(getString(R.string.training_achieved_voice), TextToSpeech.QUEUE_ADD, null, null);

                            //show status bar notification
                            mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                            mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_achieved_voice));
                            mStatusNotificationBuilder.setTicker(getString(R.string.training_achieved_voice))
                                    .setContentText(getString(R.string.training_achieved_voice))
                                    .setFullScreenIntent(mPendingIntent, true);
                            mStatusNotification = mStatusNotificationBuilder.build();
                            mNotificationManager.notify(3, mStatusNotification);
                            mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                            mMatchTarget=true;
                        }
                        break;
                    case "aero_4.0":
                    case "LSD_4.0":
                        if (mTEAerobic >= 4.0) {

                            mTextToSpeech.speak(getString(R.string.training_achieved_voice), TextToSpeech.QUEUE_ADD, null, null);

                            //show status bar notification
                            mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                            mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_achieved_voice));
                            mStatusNotificationBuilder.setTicker(getString(R.string.training_achieved_voice))
                                    .setContentText(getString(R.string.training_achieved_voice))
                                    .setFullScreenIntent(mPendingIntent, true);
                            mStatusNotification = mStatusNotificationBuilder.build();
                            mNotificationManager.notify(3, mStatusNotification);
                            mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                            mMatchTarget=true;
                        }
                        break;
                    case "anae_4.0":
                        if (mTEAnaerobic >= 4) {

                            mTextToSpeech.speak(getString(R.string.training_achieved_voice), TextToSpeech.QUEUE_ADD, null, null);

                            //show status bar notification
                            mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                            mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_achieved_voice));
                            mStatusNotificationBuilder.setTicker(getString(R.string.training_achieved_voice))
                                    .setContentText(getString(R.string.training_achieved_voice))
                                    .setFullScreenIntent(mPendingIntent, true);
                            mStatusNotification = mStatusNotificationBuilder.build();
                            mNotificationManager.notify(3, mStatusNotification);
                            mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                            mMatchTarget=true;
                        }
                        break;
                    case "anae_2.5":
                        if (mTEAnaerobic >= 2.5) {

                            mTextToSpeech.speak(getString(R.string.training_achieved_voice), TextToSpeech.QUEUE_ADD, null, null);

                            //show status bar notification
                            mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                            mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_achieved_voice));
                            mStatusNotificationBuilder.setTicker(getString(R.string.training_achieved_voice))
                                    .setContentText(getString(R.string.training_achieved_voice))
                                    .setFullScreenIntent(mPendingIntent, true);
                            mStatusNotification = mStatusNotificationBuilder.build();
                            mNotificationManager.notify(3, mStatusNotification);
                            mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                            mMatchTarget=true;
                        }
                        break;
                    case "anae_3.0":
                        if (mTEAnaerobic >= 3) {
                            mTextToSpeech.speak(getString(R.string.training_achieved_voice), TextToSpeech.QUEUE_ADD, null, null);

                            //show status bar notification
                            mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                            mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_achieved_voice));
                            mStatusNotificationBuilder.setTicker(getString(R.string.training_achieved_voice))
                                    .setContentText(getString(R.string.training_achieved_voice))
                                    .setFullScreenIntent(mPendingIntent, true);
                            mStatusNotification = mStatusNotificationBuilder.build();
                            mNotificationManager.notify(3, mStatusNotification);
                            mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                            mMatchTarget=true;
                        }
                        break;
                }

                //announce the current stage of the training session
                if (mAnnouncedTraining) {

                    // Runs on the tick the stage index moved: speaks the new row's instructions
                    // and shows a 3 s status alert with the row number out of a fixed total for
                    // that session type.
                    String mTrainingSessionPref;

                    if (!mIsCycle) {
                        mTrainingSessionPref = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                    } else {
                        mTrainingSessionPref = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                    }


                    switch (mTrainingSessionPref) {

                        case "LSD":
                            // LSD: row 1 is the main stage and row 2 the cool-down, each shown out
                            // of 3.
                            switch (mTrainingIndex) {
                                //announce main stage
                                case 1:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_start_speed_keep_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    if (!mIsCycle) {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 3));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.run))
                                                .setContentText(getString(R.string.run));
                                    } else {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 3));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.cycle));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.cycle))
                                                .setContentText(getString(R.string.cycle));
                                    }

                                    mStatusNotificationBuilder.setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce cooling down
                                case 2:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_cool_down_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);
                                    //show status bar notification
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 3));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_cool_down));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_cool_down))
                                            .setContentText(getString(R.string.training_cool_down))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                            }
                            break;

                        case "interval":
                            /* format time */
                            int[] timeArray;
                            int dis;
                            // Pace for the interval speech, converted as in the countdown: seconds
                            // per kilometre for km users, otherwise divided by
                            // ConvertImperialDistance(1.0).
                            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                                timeArray = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mTrainingIndex)
                                        .getPace());
                            } else {
                                dis = (int) (mTrainingSession.get(mTrainingIndex)
                                        .getPace() / GoMoreUtils.ConvertImperialDistance(1.0));
                                timeArray = GoMoreUtils.ConvertTimeFormat(dis);
                            }

                            // Interval rows 1 to 3 are warm-up steps, 4 to 10 alternate faster and
                            // slower efforts, and 11 and 12 cool down; the counter shows out of
                            // 13. On a fresh start row 0 was announced when the countdown ended.
                            switch (mTrainingIndex) {
                                //announce warm up
                                case 1:

                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_warm_up_speed_up,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60,
                                                    timeArray[1],
                                                    timeArray[0])
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                                    break;
                                case 2:
                                    // Row 2 passes its duration as is, in seconds, while the other
                                    // rows pass whole minutes.
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_warm_up_speed_up_keep,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration())
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                                    break;
                                case 3:
                                    // Row 3 speaks both minutes and leftover seconds: 150 s is
                                    // spoken as 2 and 30.
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_warm_up_keep,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() % 60,
                                                    timeArray[1],
                                                    timeArray[0])
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;

                                //announce intervals
                                case 4:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_start_speed_up,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                case 5:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_start_slow_down,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                case 6:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_start_speed_up_keep,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                case 7:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_start_slow_down,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                case 8:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_start_speed_up_keep,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                case 9:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_start_slow_down,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                case 10:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_start_speed_up_keep,
                                                    timeArray[1],
                                                    timeArray[0],
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce cool down
                                case 11:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_cool_down,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60,
                                                    timeArray[1],
                                                    timeArray[0])
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_cool_down));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);

                                    break;

                                case 12:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_interval_cool_down_keep,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60,
                                                    timeArray[1],
                                                    timeArray[0])
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 13));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_cool_down));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                            }
                            break;
                        case "anaerobic_tempo":
                            // Anaerobic tempo: rows 1 to 5, each shown out of 6.
                            switch (mTrainingIndex) {
                                //announce warm up
                                case 1:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_keep_warm_up_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone(),
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);
                                    //show status bar notification
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                case 2:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_start_keep_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone(),
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    if (!mIsCycle) {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.run))
                                                .setContentText(getString(R.string.run));
                                    } else {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.cycle));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.cycle))
                                                .setContentText(getString(R.string.cycle));
                                    }

                                    mStatusNotificationBuilder.setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce speeding up
                                case 3:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_speed_up_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    if (!mIsCycle) {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.run))
                                                .setContentText(getString(R.string.run));
                                    } else {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.cycle));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.cycle))
                                                .setContentText(getString(R.string.cycle));
                                    }

                                    mStatusNotificationBuilder.setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce slowing down
                                case 4:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_slow_down_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);
                                    //show status bar notification
                                    if (!mIsCycle) {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.run))
                                                .setContentText(getString(R.string.run));
                                    } else {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.cycle));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.cycle))
                                                .setContentText(getString(R.string.cycle));
                                    }
                                    mStatusNotificationBuilder.setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce cooling down
                                case 5:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_cool_down_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);
                                    //show status bar notification
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 6));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_cool_down));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_cool_down))
                                            .setContentText(getString(R.string.training_cool_down))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                            }
                            break;


                        case "aerobic_tempo":
                            // Aerobic tempo: rows 1 to 4, each shown out of 5.
                            switch (mTrainingIndex) {
                                //announce warm up
                                case 1:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_keep_warm_up_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone(),
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60)
                                            , TextToSpeech.QUEUE_ADD, null, null);
                                    //show status bar notification
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 5));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_warm_up));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_warm_up))
                                            .setContentText(getString(R.string.training_warm_up))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce speeding up
                                case 2:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_speed_up_again_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);

                                    if (!mIsCycle) {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 5));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.run));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.run))
                                                .setContentText(getString(R.string.run));
                                    } else {
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 5));
                                        mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.cycle));
                                        mStatusNotificationBuilder.setTicker(getString(R.string.cycle))
                                                .setContentText(getString(R.string.cycle));
                                    }

                                    mStatusNotificationBuilder.setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce slowing down
                                case 3:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_slow_down_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);
                                    //show status bar notification
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 5));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_cool_down));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_cool_down))
                                            .setContentText(getString(R.string.training_cool_down))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                                //announce cooling down
                                case 4:
                                    mTextToSpeech.speak(
                                            getString(R.string.training_cool_down_voice,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getDuration() / 60,
                                                    mTrainingSession.get(mTrainingIndex)
                                                            .getHRZone())
                                            , TextToSpeech.QUEUE_ADD, null, null);
                                    //show status bar notification
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_part, getString(R.string.training_stage, mTrainingIndex + 1, 5));
                                    mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_cool_down));
                                    mStatusNotificationBuilder.setTicker(getString(R.string.training_cool_down))
                                            .setContentText(getString(R.string.training_cool_down))
                                            .setFullScreenIntent(mPendingIntent, true);
                                    mStatusNotification = mStatusNotificationBuilder.build();
                                    mNotificationManager.notify(3, mStatusNotification);
                                    mHandler.postDelayed(() -> mNotificationManager.cancel(3), 3000);
                                    break;
                            }
                            break;
                    }
                }

                String mTrainingSessionType;

                if (!mIsCycle) {
                    mTrainingSessionType = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                } else {
                    mTrainingSessionType = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                }

                // Anaerobic tempo and the other non-interval sessions run the same zone, structure
                // and ten-minute speech during SteadyState rows, differing only in which TE value
                // is quoted.
                if (mTrainingSessionType.equals("anaerobic_tempo")) {

                    if (mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState")) {

                        //announce heart rate zone
                        if (mTrainingSession.get(mTrainingIndex).getHRZone() != mSDKHRZone)
                            mHRZoneCheck += 1;
                        else
                            mHRZoneCheck = 0;

                        // After 11 consecutive ticks out of the row's zone it says slow down when
                        // the current zone is above the target and speed up when below, then
                        // starts counting again; zone 4 against target 3 for 11 s gives one
                        // slow-down message.
                        if (mHRZoneCheck > 10) {
                            if (mTrainingSession.get(mTrainingIndex).getHRZone() < mSDKHRZone)
                                mTextToSpeech.speak(getString(R.string.slow_down_voice), TextToSpeech.QUEUE_ADD, null, null);
                            else if (mTrainingSession.get(mTrainingIndex).getHRZone() > mSDKHRZone)
                                mTextToSpeech.speak(getString(R.string.speed_up_voice), TextToSpeech.QUEUE_ADD, null, null);

                            mHRZoneCheck = 0;
                        }

                        //announce structure
                        if (mAnnouncedTraining) {
                            switch (mTrainingSessionType) {
                                case "anaerobic_tempo":
                                    // Minutes left: when mTrainingTime is -2 or above the time
                                    // left in the stage, the row duration in minutes is spoken,
                                    // except that a positive value under 60 is spoken as 1.
                                    // Otherwise mTrainingTime in whole minutes is used, with
                                    // anything under 60 spoken as 1.
                                    if (mTrainingTime == -2 || mTrainingTime > mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart)) {
                                        if (mTrainingTime < 60 && mTrainingTime != -2 && mTrainingTime != 0)
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, 1, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                        else
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, mTrainingSession.get(mTrainingIndex).getDuration() / 60, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                    } else {
                                        if (mTrainingTime >= 60)
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, mTrainingTime / 60, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                        else
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, 1, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                    }
                                    break;
                            }
                        }

                        //announce othere stuff every 10 minutes
                        if (mWorkoutSeconds - mMajorDurationStart > 0 && !mAnnouncedTraining && (mWorkoutSeconds - mMajorDurationStart) % 600 == 0) {

                            // Every 600 s into the major stage, unless a stage was just announced:
                            // remaining minutes counted from mSessionStart, then distance for
                            // outdoor types, then elapsed time. Example: 1200 s into a 1800 s
                            // stage that began at mSessionStart speaks 10 minutes.
                            switch (mTrainingSessionType) {
                                case "anaerobic_tempo":

                                    if (mTrainingTime == -2 || mTrainingTime > mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart)) {
                                        if (mTrainingTime < 60 && mTrainingTime != -2 && mTrainingTime != 0)
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, 1, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                        else
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, (mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mSessionStart)) / 60, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                    } else {
                                        if (mTrainingTime >= 60)
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, mTrainingTime / 60, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                        else
                                            mTextToSpeech.speak(getString(R.string.training_est_time_anaerobic_voice, 1, mTEAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
                                    }
                                    break;
                            }

                            // For anaerobic tempo distance is spoken for run and cycle; the other
                            // sessions below also include indoor run.
                            if (mUserWorkout.getFK_TypeId().equals("run") || mUserWorkout.getFK_TypeId().equals("cycle")) {
                                if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                                    mTextToSpeech.speak(getString(R.string.distance_km_voice, (int) mTotalDistance), TextToSpeech.QUEUE_ADD, null, null);
                                } else {
                                    mTextToSpeech.speak(getString(R.string.distance_mile_voice, (int) GoMoreUtils.ConvertImperialDistance(mTotalDistance)), TextToSpeech.QUEUE_ADD, null, null);
                                }
                            }

                            int[] timeArray = GoMoreUtils.ConvertTimeFormat(mWorkoutSeconds);
                            // Hours are spoken only when non-zero; otherwise just minutes and
                            // seconds.
                            if (timeArray[2] > 0)
                                mTextToSpeech.speak(getString(R.string.time_voice_long, timeArray[2], timeArray[1], timeArray[0]), TextToSpeech.QUEUE_ADD, null, null);
                            else
                                mTextToSpeech.speak(getString(R.string.time_voice_short, timeArray[1], timeArray[0]), TextToSpeech.QUEUE_ADD, null, null);

                        }


                    }
                } else {
                    switch (mTrainingSessionType) {
                        case "interval":
                            // Interval sessions get no zone or time speech from this part.
                            break;
                        default:

                            if (mTrainingSession.get(mTrainingIndex).getType().equals("SteadyState")) {

                                //announce heart rate zone
                                if (mTrainingSession.get(mTrainingIndex).getHRZone() != mSDKHRZone)
                                    mHRZoneCheck += 1;
                                else
                                    mHRZoneCheck = 0;

                                if (mHRZoneCheck > 10) {
                                    if (mTrainingSession.get(mTrainingIndex).getHRZone() < mSDKHRZone)
                                        mTextToSpeech.speak(getString(R.string.slow_down_voice), TextToSpeech.QUEUE_ADD, null, null);
                                    else if (mTrainingSession.get(mTrainingIndex).getHRZone() > mSDKHRZone)
                                        mTextToSpeech.speak(getString(R.string.speed_up_voice), TextToSpeech.QUEUE_ADD, null, null);

                                    mHRZoneCheck = 0;
                                }

                                //announce structure
                                if (mAnnouncedTraining) {
                                    switch (mTrainingSessionType) {
                                        case "LSD":
                                        case "aerobic_tempo":
                                            if (mTrainingTime == -2 || mTrainingTime > mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart)) {
                                                if (mTrainingTime < 60 && mTrainingTime != -2 && mTrainingTime != 0)
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, 1, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                                else
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, mTrainingSession.get(mTrainingIndex).getDuration() / 60, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                            } else {
                                                if (mTrainingTime >= 60)
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, mTrainingTime / 60, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                                else
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, 1, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                            }
                                            break;
                                    }
                                }

                                //announce othere stuff every 10 minutes
                                if (mWorkoutSeconds - mMajorDurationStart > 0 && !mAnnouncedTraining && (mWorkoutSeconds - mMajorDurationStart) % 600 == 0) {

                                    switch (mTrainingSessionType) {
                                        case "LSD":
                                        case "aerobic_tempo":
                                            if (mTrainingTime == -2 || mTrainingTime > mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mMajorDurationStart)) {
                                                if (mTrainingTime < 60 && mTrainingTime != -2 && mTrainingTime != 0)
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, 1, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                                else
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, (mTrainingSession.get(mTrainingIndex).getDuration() - (mWorkoutSeconds - mSessionStart)) / 60, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                            } else {
                                                if (mTrainingTime >= 60)
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, mTrainingTime / 60, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                                else
                                                    mTextToSpeech.speak(getString(R.string.training_est_time_aerobic_voice, 1, mTEAerobic), TextToSpeech.QUEUE_ADD, null, null);
                                            }
                                            break;
                                    }

                                    if (mUserWorkout.getFK_TypeId().equals("run") || mUserWorkout.getFK_TypeId().equals("indoorrun") || mUserWorkout.getFK_TypeId().equals("cycle")) {
                                        if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                                            mTextToSpeech.speak(getString(R.string.distance_km_voice, (int) mTotalDistance), TextToSpeech.QUEUE_ADD, null, null);
                                        } else {
                                            mTextToSpeech.speak(getString(R.string.distance_mile_voice, (int) GoMoreUtils.ConvertImperialDistance(mTotalDistance)), TextToSpeech.QUEUE_ADD, null, null);
                                        }
                                    }

                                    int[] timeArray = GoMoreUtils.ConvertTimeFormat(mWorkoutSeconds);
                                    if (timeArray[2] > 0)
                                        mTextToSpeech.speak(getString(R.string.time_voice_long, timeArray[2], timeArray[1], timeArray[0]), TextToSpeech.QUEUE_ADD, null, null);
                                    else
                                        mTextToSpeech.speak(getString(R.string.time_voice_short, timeArray[1], timeArray[0]), TextToSpeech.QUEUE_ADD, null, null);

                                }


                            }
                            break;
                    }
                }
            }

            // Cleared after coaching so each stage change is announced on one tick only.
            mAnnouncedTraining = false;

        } else
            mAnnouncedTraining = false;

    }

    /**
     * Hands the user profile to the SDK and, on success, replays every stored sample of the
     * current workout through updateHr and, for outdoor types, updateRoute, so the SDK's stamina
     * and training-effect state matches the time already done before start() continues the clock.
     * On failure the workout is closed and the service stops.
     */
    private void initialWorkout() {
        String type = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
        GMUser user = GMDBManager.getUser();

        int age = GoMoreUtils.CalculateAge(user.getBirthday());
        int gender = user.getGender() == GMDBEnums.Gender.male ? 1 : 0;
        int weight = (int) user.getWeightKg();
        int height = (int) user.getHeightCm();
        int hrMax = GMDBManager.getUserTypeById(type).getHRMax();
        // A stored resting HR of 0 or of 100 and above is sent as -1; 58 is sent as is, 104
        // becomes -1.
        int hrResting = (user.getRestingHeartRate() == 0 || user.getRestingHeartRate() >= 100) ? -1 : user.getRestingHeartRate();
        // Seconds since the user's last workout ended, or 0 when none is recorded; a workout that
        // ended two hours ago gives 7200.
        int pre48 = (int) (user.getLastTimeEnd() != null ? ((new Date().getTime() / 1000) - (user.getLastTimeEnd().getTime() / 1000)) : 0);
        int staminaLevel = (int) GMDBManager.getUserTypeById(type).getStaminaLevel();
        String checksum = GMDBManager.getUserTypeById(type).getCheckSum();

        double preAerobicTE = user.getPreAerobic();
        double preAnaerobicTE = user.getPreAnaerobic();

        // Type string to 0–3, then to the SDK code; an unknown type stays -1 and falls through to
        // 32, the code indoor run also uses.
        int workoutType = -1;
        switch (type) {
            case "indoorrun":
                workoutType = 2;
                break;

            case "run":
                workoutType = 3;
                break;

            case "cycle":
                workoutType = 1;
                break;

            case "indoorcycle":
                workoutType = 0;
                break;
        }

        // SDK workout type code
        int workout = 32;
        switch (workoutType) {
            case 0:
                workout = 22;
                break;

            case 1:
                workout = 21;
                break;

            case 2:
                workout = 32;
                break;

            case 3:
                workout = 31;
                break;
        }

        // Distance of the last valid workout, or 0 when there is none.
        double lastWorkoutDistance = 0;

        GMUserWorkout userWorkoutTemp = GMDBManager.getLastValidUserWorkout();
        if (userWorkoutTemp != null) {
            lastWorkoutDistance = userWorkoutTemp.getDistanceKm();
        }

        // Age, gender, height and weight come from the user; HR max, stamina level and checksum
        // from the per-type record for this workout type.
        int resultInitUser = GoMoreKit.SDK.initUser(age, gender, height, weight, hrMax, hrResting,
                (float) preAerobicTE, (float) preAnaerobicTE, staminaLevel, 0, 0, 0, 0,
                (float) lastWorkoutDistance, pre48, checksum, workout);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK User Initial Result = " + resultInitUser);

        if (resultInitUser >= 0) {
            // Replays samples in stored order with each row's own workout second; the timestamp
            // sent is the current time, not the time the sample was taken.
            List<GMWorkoutData> workoutDataList = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
            if (workoutDataList != null) {
                for (GMWorkoutData workoutData : workoutDataList) {
                    // The stored speedSDK is replayed as the speed, while live ticks send average
                    // speed per hour.
                    int resultUpdateHr = GoMoreKit.SDK.updateHr((int) (new Date().getTime() / 1000), (int) workoutData.getSecond(), workoutData.getHR(), (float) workoutData.getSpeedSDK(), workoutData.getCadence(), workoutData.getPower());
                    GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update HR Result = " + resultUpdateHr);

                    // The type code is recomputed for every row with the same mapping as above.
                    workoutType = -1;
                    switch (type) {
                        case "indoorcycle":
                            workoutType = 0;
                            break;

                        case "cycle":
                            workoutType = 1;
                            break;

                        case "indoorrun":
                            workoutType = 2;
                            break;

                        case "run":
                            workoutType = 3;
                            break;
                    }

                    switch (workoutType) {
                        case 0:
                            // SDK - indoor cycle don't update route
                            break;

                        case 1:
                            float resultUpdateRoute = GoMoreKit.SDK.updateRoute((int) (new Date().getTime() / 1000), (int) workoutData.getSecond(), workoutData.getLongitude(), workoutData.getLatitude(), workoutData.getAltitude());
                            GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Route Result = " + (int) resultUpdateRoute);

                            if (resultUpdateRoute >= 0) {
                                mTotalDistance = resultUpdateRoute;
                            }

                            float resultDistanceMax = GoMoreKit.SDK.predictMaxDistance(21);
                            GoMoreUtils.PrintLog(WorkoutService.class, "SDK Predict Max Distance Result = " + (int) resultDistanceMax);

                            if (resultDistanceMax >= 0) {
                                mSDKDistanceMax = resultDistanceMax;
                            }
                            break;

                        case 2:
                            // Indoor run takes the restored indoor distance, since indoor samples
                            // carry no route.
                            mTotalDistance = mTotalIndoorDistance;

                            resultDistanceMax = GoMoreKit.SDK.predictMaxDistance(32);
                            GoMoreUtils.PrintLog(WorkoutService.class, "SDK Predict Max Distance Result = " + (int) resultDistanceMax);

                            if (resultDistanceMax >= 0) {
                                mSDKDistanceMax = resultDistanceMax;
                            }
                            break;

                        case 3:
                            resultUpdateRoute = GoMoreKit.SDK.updateRoute((int) (new Date().getTime() / 1000), (int) workoutData.getSecond(), workoutData.getLongitude(), workoutData.getLatitude(), workoutData.getAltitude());
                            GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update Route Result = " + (int) resultUpdateRoute);

                            if (resultUpdateRoute >= 0) {
                                mTotalDistance = resultUpdateRoute;
                            }

                            resultDistanceMax = GoMoreKit.SDK.predictMaxDistance(31);
                            GoMoreUtils.PrintLog(WorkoutService.class, "SDK Predict Max Distance Result = " + (int) resultDistanceMax);

                            if (resultDistanceMax >= 0) {
                                mSDKDistanceMax = resultDistanceMax;
                            }
                            break;
                    }
                }
            }

            // Reached only from the continue and restart paths, where a resume flag is set, so
            // start() resumes without a countdown.
            start();
        } else {
            // SDK rejected the user data: close the workout
            mUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
            mUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
            mUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
            mUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
            mUserWorkout.setStatusMission(-1);
            mUserWorkout.update();
            stopSelf();
        }
    }

    /**
     * Free and race runs only, once per unit of distance: speaks each enabled item in queue order,
     * then shows stamina on notification 4 for 3 s.
     */
    private void voiceFeedback() {
        if (GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE")) {
            // Distance is spoken as a whole number, truncated rather than rounded: 3.9 is spoken
            // as 3.
            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                mTextToSpeech.speak(getString(R.string.distance_km_voice, (int) mTotalDistance), TextToSpeech.QUEUE_ADD, null, null);
            } else {
                mTextToSpeech.speak(getString(R.string.distance_mile_voice, (int) GoMoreUtils.ConvertImperialDistance(mTotalDistance)), TextToSpeech.QUEUE_ADD, null, null);
            }
        }

        if (GMSharedPreferences.getBoolean("KEY_VOICE_TIME")) {
            int[] timeComp = GoMoreUtils.ConvertTimeFormat(mWorkoutSeconds);
            if (timeComp[2] > 0) {
                mTextToSpeech.speak(getString(R.string.time_voice_long, timeComp[2], timeComp[1], timeComp[0]), TextToSpeech.QUEUE_ADD, null, null);
            } else {
                mTextToSpeech.speak(getString(R.string.time_voice_short, timeComp[1], timeComp[0]), TextToSpeech.QUEUE_ADD, null, null);
            }
        }

        if (GMSharedPreferences.getBoolean("KEY_VOICE_PACE")) {
            // Pace is the inverse of the average speed
            int[] paceComp = GoMoreUtils.ConvertTimeFormat((long) (1 / mAvgSpeed));
            // Example: 0.00333 per second gives a pace of 300 s, spoken as 5 minutes and 0
            // seconds.
            mTextToSpeech.speak(getString(R.string.pace_voice, paceComp[1], paceComp[0]), TextToSpeech.QUEUE_ADD, null, null);
        }

        if (GMSharedPreferences.getBoolean("KEY_VOICE_STAMINA")) {
            mTextToSpeech.speak(getString(R.string.stamina_voice, (int) mSDKStamina), TextToSpeech.QUEUE_ADD, null, null);
            mTextToSpeech.speak(getString(R.string.aerobic_voice, (int) mSDKAerobic), TextToSpeech.QUEUE_ADD, null, null);
            mTextToSpeech.speak(getString(R.string.anaerobic_voice, (int) mSDKAnaerobic), TextToSpeech.QUEUE_ADD, null, null);
        }

        if (GMSharedPreferences.getBoolean("KEY_VOICE_HR")) {
            mTextToSpeech.speak(getString(R.string.hr_voice, mHeartRate), TextToSpeech.QUEUE_ADD, null, null);
        }

        if (GMSharedPreferences.getBoolean("KEY_VOICE_HRZONE")) {
            // A negative zone is spoken as 0, and the field itself is reset to 0.
            if (mSDKHRZone <= 0) {
                mSDKHRZone = 0;
            }

            mTextToSpeech.speak(getString(R.string.hr_zone_voice, mSDKHRZone), TextToSpeech.QUEUE_ADD, null, null);
        }

        mStaminaRemoteViews.setTextViewText(R.id.tv_stamina_value, getString(R.string.percentage_value, (int) mSDKStamina));

        mStaminaNotificationBuilder
                .setTicker(getString(R.string.percentage_value, (int) mSDKStamina))
                .setFullScreenIntent(mPendingIntent, true)
                .setContentText(getString(R.string.percentage_value, (int) mSDKStamina));

        Notification staminaNotification = mStaminaNotificationBuilder.build();
        mNotificationManager.notify(4, staminaNotification);
        mHandler.postDelayed(
                () -> mNotificationManager.cancel(4),
                3000L
        );
    }

    /**
     * Free mode only, and only with the TE voice preference: announces aerobic and anaerobic
     * effect levels, each level once per service run, speaking and showing a 3 s status alert.
     */
    private void voiceTE() {
        boolean mFreeMode = mIsCycle ?
                GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") :
                GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");

        // Exact comparisons against 1.0, 2.0, 3.0 and 4.0, so a level is announced only on a tick
        // where the SDK value equals it; the else-if chain allows at most one aerobic message per
        // tick.
        if (GMSharedPreferences.getBoolean("KEY_VOICE_TE") && mFreeMode) {
            // Only free mode can hear TE message
            if (mTEAerobic == 1.0 && !mAnnouncedAerobic_1_0) {
                mTextToSpeech.speak(getString(R.string.training_aerobic_1_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_aerobic_1_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_aerobic_1_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_aerobic_1_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );
                mAnnouncedAerobic_1_0 = true;
            } else if (mTEAerobic == 2.0 && !mAnnouncedAerobic_2_0) {
                mTextToSpeech.speak(getString(R.string.training_aerobic_2_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_aerobic_2_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_aerobic_2_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_aerobic_2_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );
                mAnnouncedAerobic_2_0 = true;
            } else if (mTEAerobic == 3.0 && !mAnnouncedAerobic_3_0) {
                mTextToSpeech.speak(getString(R.string.training_aerobic_3_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_aerobic_3_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_aerobic_3_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_aerobic_3_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );
                mAnnouncedAerobic_3_0 = true;
            } else if (mTEAerobic == 4.0 && !mAnnouncedAerobic_4_0) {
                mTextToSpeech.speak(getString(R.string.training_aerobic_4_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_aerobic_4_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_aerobic_4_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_aerobic_4_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );
                mAnnouncedAerobic_4_0 = true;
            }

            // Anaerobic levels form an independent chain, so one aerobic and one anaerobic message
            // can both occur on the same tick.
            if (mTEAnaerobic == 1.0 && !mAnnouncedAnaerobic_1_0) {
                mTextToSpeech.speak(getString(R.string.training_anaerobic_1_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_anaerobic_1_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_anaerobic_1_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_anaerobic_1_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );
                mAnnouncedAnaerobic_1_0 = true;
            } else if (mTEAnaerobic == 2.0 && !mAnnouncedAnaerobic_2_0) {
                mTextToSpeech.speak(getString(R.string.training_anaerobic_2_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_anaerobic_2_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_anaerobic_2_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_anaerobic_2_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );

                mAnnouncedAnaerobic_2_0 = true;
            } else if (mTEAnaerobic == 3.0 && !mAnnouncedAnaerobic_3_0) {
                mTextToSpeech.speak(getString(R.string.training_anaerobic_3_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_anaerobic_3_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_anaerobic_3_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_anaerobic_3_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );
                mAnnouncedAnaerobic_3_0 = true;
            } else if (mTEAnaerobic == 4.0 && !mAnnouncedAnaerobic_4_0) {
                mTextToSpeech.speak(getString(R.string.training_anaerobic_4_0_voice), TextToSpeech.QUEUE_ADD, null, null);

                mStatusRemoteViews.setViewVisibility(R.id.tv_stage_part, View.GONE);
                mStatusRemoteViews.setTextViewText(R.id.tv_stage_name, getString(R.string.training_anaerobic_4_0_voice));

                mStatusNotificationBuilder
                        .setTicker(getString(R.string.training_anaerobic_4_0_voice))
                        .setFullScreenIntent(mPendingIntent, true)
                        .setContentText(getString(R.string.training_anaerobic_4_0_voice));

                mStatusNotification = mStatusNotificationBuilder.build();
                mNotificationManager.notify(3, mStatusNotification);
                mHandler.postDelayed(
                        () -> mNotificationManager.cancel(3),
                        3000L
                );
                mAnnouncedAnaerobic_4_0 = true;
            }
        }
    }

    /**
     * EventBus calls this on the posting thread; only IDLE control events change state here.
     */
    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice hrDevice) {
        switch (hrDevice.getControl()) {
            case IDLE:
                if (hrDevice.getState() == GMBTDevice.State.CONNECTED) {
                    // Connected events carry the latest heart rate and re-arm the disconnect
                    // warning.
                    mHeartRate = hrDevice.getHr();
                    mHRSensorAlert = true;
                    mHRBluetoothStatus = true;
                    // The pair flag reaches the database with the next tick's update().
                    mUserWorkout.setPairHR(true);
                } else if (hrDevice.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHRBluetoothStatus = false;
                    // While disconnected, a heart rate of 0 is sent to the SDK and stored in
                    // samples.
                    mHeartRate = 0;

                    if (mHRSensorAlert && mSupportTTS) {
                        mTextToSpeech.speak(getString(R.string.hr_disconnect_voice), TextToSpeech.QUEUE_ADD, null, null);
                        mHRSensorAlert = false;
                    }
                }
                break;
        }
    }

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
                    // Tells the power handler to ignore its own cadence while a cadence sensor is
                    // connected; the flag is cleared again on disconnect.
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", true);
                    mCadence = device.getCadence();
                    mCadenceSensorAlert = true;
                    mCadenceBluetoothStatus = true;
                    mUserWorkout.setPairCadence(true);
                } else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    mCadenceBluetoothStatus = false;
                    // Cadence becomes -1 while disconnected; the spoken warning applies only to
                    // cycle and indoor cycle.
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
                    // The power meter's cadence is used only when no cadence sensor has set the
                    // ignore flag and the reported value is non-negative.
                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER") && device.getCadence() >= 0) {
                        mCadence = device.getCadence();
                    }
                } else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    mPowerBluetoothStatus = false;
                    mPower = -1;
                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER") && device.getCadence() >= 0) {
                        // On power disconnect the cadence it supplied becomes 0 rather than -1.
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
        // Only stored; updateWorkout and the acc task read these on their own schedules and
        // threads.
        mGPS[0] = event.getLongitude();
        mGPS[1] = event.getLatitude();
        mCurrentAltitude = event.getAltitude();
        mCurrentAccuracy = event.getAccuracy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result;
            // The app language preference wins; without it the device country decides. Traditional
            // Chinese, Simplified Chinese and Japanese get their locales, anything else US
            // English.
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
            // With the locale unavailable mSupportTTS goes false, and from then on every speech
            // block and the alerts shown inside those blocks are skipped.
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
            // Each reading is timestamped and queued; the queue holds at most 13 items, dropping
            // the oldest, so a tick stores at most the latest 13 readings.
            AccItem accItem = new AccItem();
            accItem.setDate(new Date().getTime());
            accItem.setAccX(mAcc[0]);
            accItem.setAccY(mAcc[1]);
            accItem.setAccZ(mAcc[2]);
            // Locked against updateWorkout draining the same queue on the timer thread.
            synchronized (mAccQueue) {
                if (mAccQueue.size() >= 13) mAccQueue.poll();
                mAccQueue.add(accItem);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs when the app's task is removed: records an interrupted workout, marks no workout in
     * progress, stops the tasks, speech, listeners and receivers, and ends the SDK session after a
     * system restart.
     */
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
            // Set to null so that onDestroy, which checks for null, does not unregister it a
            // second time.
            mGMBroadcastReceiver = null;
        }
        // The SDK session is ended only when this instance came from a system restart.
        if(mBackFromKill) {
            GoMoreKit.SDK.stopSession();
        }
    }

    /**
     * Releases the same resources as onTaskRemoved and also marks no workout in progress, but
     * leaves KEY_WORKOUT_INTERRUPT untouched, so a later start can still continue an unfinished
     * workout.
     */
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
