package com.belbemex.gomorerunner.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.hardware.SensorEventListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RemoteViews;
import androidx.core.app.NotificationCompat;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import java.util.Date;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener {
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mStatusNotificationBuilder;
    private PendingIntent mPendingIntent;
    private Notification mStatusNotification;
    private RemoteViews mStatusRemoteViews;
    private NotificationCompat.Builder mStaminaNotificationBuilder;
    private RemoteViews mStaminaRemoteViews;
    private GMUserWorkout mUserWorkout;
    private long mWorkoutSeconds = 0;
    private double mAvgSpeed = 0.0;
    private int mHeartRate = 0;
    private float mTotalDistance = 0f;
    private TextToSpeech mTextToSpeech;
    private boolean mSupportTTS = true;
    private boolean mHRSensorAlert = true;
    private boolean mHRBluetoothStatus = false;
    private int mSDKHRZone = 0;
    private double mSDKStamina = 0.0;
    private double mSDKAerobic = 0.0;
    private double mSDKAnaerobic = 0.0;
    private double mSDKDistanceMax = 0.0;
    private double mTEAerobic, mTEAnaerobic;
    private boolean mIsCycle;

    // Indoor workout
    private float mTotalIndoorDistance = 0f;

    // Aerobic and anaerobic training effect levels already announced
    private boolean mAnnouncedAerobic_1_0 = false;
    private boolean mAnnouncedAerobic_2_0 = false;
    private boolean mAnnouncedAerobic_3_0 = false;
    private boolean mAnnouncedAerobic_4_0 = false;
    private boolean mAnnouncedAnaerobic_1_0 = false;
    private boolean mAnnouncedAnaerobic_2_0 = false;
    private boolean mAnnouncedAnaerobic_3_0 = false;
    private boolean mAnnouncedAnaerobic_4_0 = false;

    private void initialWorkout() {
        String type = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
        GMUser user = GMDBManager.getUser();

        int age = GoMoreUtils.CalculateAge(user.getBirthday());
        int gender = user.getGender() == GMDBEnums.Gender.male ? 1 : 0;
        int weight = (int) user.getWeightKg();
        int height = (int) user.getHeightCm();
        int hrMax = GMDBManager.getUserTypeById(type).getHRMax();
        int hrResting = (user.getRestingHeartRate() == 0 || user.getRestingHeartRate() >= 100) ? -1 : user.getRestingHeartRate();
        int pre48 = (int) (user.getLastTimeEnd() != null ? ((new Date().getTime() / 1000) - (user.getLastTimeEnd().getTime() / 1000)) : 0);
        int staminaLevel = (int) GMDBManager.getUserTypeById(type).getStaminaLevel();
        String checksum = GMDBManager.getUserTypeById(type).getCheckSum();

        double preAerobicTE = user.getPreAerobic();
        double preAnaerobicTE = user.getPreAnaerobic();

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

        double lastWorkoutDistance = 0;

        GMUserWorkout userWorkoutTemp = GMDBManager.getLastValidUserWorkout();
        if (userWorkoutTemp != null) {
            lastWorkoutDistance = userWorkoutTemp.getDistanceKm();
        }

        int resultInitUser = GoMoreKit.SDK.initUser(age, gender, height, weight, hrMax, hrResting,
                (float) preAerobicTE, (float) preAnaerobicTE, staminaLevel, 0, 0, 0, 0,
                (float) lastWorkoutDistance, pre48, checksum, workout);
        GoMoreUtils.PrintLog(WorkoutService.class, "SDK User Initial Result = " + resultInitUser);

        if (resultInitUser >= 0) {
            List<GMWorkoutData> workoutDataList = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
            if (workoutDataList != null) {
                for (GMWorkoutData workoutData : workoutDataList) {
                    int resultUpdateHr = GoMoreKit.SDK.updateHr((int) (new Date().getTime() / 1000), (int) workoutData.getSecond(), workoutData.getHR(), (float) workoutData.getSpeedSDK(), workoutData.getCadence(), workoutData.getPower());
                    GoMoreUtils.PrintLog(WorkoutService.class, "SDK Update HR Result = " + resultUpdateHr);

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

    private void voiceFeedback() {
        if (GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE")) {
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

    private void voiceTE() {
        boolean mFreeMode = mIsCycle ?
                GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") :
                GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");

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

    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice hrDevice) {
        switch (hrDevice.getControl()) {
            case IDLE:
                if (hrDevice.getState() == GMBTDevice.State.CONNECTED) {
                    mHeartRate = hrDevice.getHr();
                    mHRSensorAlert = true;
                    mHRBluetoothStatus = true;
                    mUserWorkout.setPairHR(true);
                } else if (hrDevice.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHRBluetoothStatus = false;
                    mHeartRate = 0;

                    if (mHRSensorAlert && mSupportTTS) {
                        mTextToSpeech.speak(getString(R.string.hr_disconnect_voice), TextToSpeech.QUEUE_ADD, null, null);
                        mHRSensorAlert = false;
                    }
                }
                break;
        }
    }
}
