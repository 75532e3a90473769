package com.belbemex.gomorerunner.services;
import android.app.Service;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.LastKnownLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener {
    private long mWorkoutStartTimeStamp = 0;
    private long mCheckSeconds = 0;
    private long mSensorStartTime;

    private boolean mIsFree;
    private boolean mIsRace;
    private boolean mIsCycle;
    private boolean mBackFromInterrupted = false;
    private boolean mBackFromKill = false;

    private double mTarget = 2.5;

    private String mTrainingTarget = "aero_2.5";

    private List<GMUserTrainingSession> mTrainingSession;
    private List<Future> mFutureList = new ArrayList<>();
    private ScheduledExecutorService mScheduledExecutorService;
    private ExecutorService mExecutorService;


    private void start() {
        // Get last known location on start
        EventBus.getDefault().post(new LastKnownLocation());

        mIsCycle = !GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") && !GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun");

        if (!mBackFromInterrupted && !mBackFromKill) {
            mHandler.sendEmptyMessageDelayed(0, 500L);
        } else {
            if (!mIsCycle) {
                mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
            } else {
                mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
            }

            if (!GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                String trainingSessionName;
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
            mCheckSeconds = mWorkoutStartTimeStamp;
            mSensorStartTime = new Date().getTime();

            // Start timer
            mFutureList.add(mExecutorService.submit(mTimerRunnable));

            if (!mIsCycle && !GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                mFutureList.add(mScheduledExecutorService.scheduleAtFixedRate(mAccRunnable, 0, 80, TimeUnit.MILLISECONDS));
            }

        }
    }
}
