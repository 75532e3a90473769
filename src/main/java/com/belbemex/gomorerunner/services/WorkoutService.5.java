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
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import java.util.List;

public class WorkoutService extends Service implements TextToSpeech.OnInitListener, SensorEventListener {

    private boolean mIsCycle;

    //Training
    private long mWorkoutSeconds = 0;
    private float mTotalDistance = 0;
    private TextToSpeech mTextToSpeech;
    private int mSDKHRZone = 0;
    private String mTrainingTarget = "aero_2.5";
    private int mTrainingIndex = 0;
    private long mTrainingTime = 0;
    private double mTEAerobic;
    private double mTEAnaerobic;
    private boolean mMatchTarget=false;
    private long mHRZoneCheck = 0;
    private long mMajorDurationStart = 0;
    private long mSessionStart = 0;
    private boolean mAnnouncedTraining = false;
    private List<GMUserTrainingSession> mTrainingSession;
    private Notification mStatusNotification;
    private RemoteViews mStatusRemoteViews;
    private NotificationManager mNotificationManager;
    private PendingIntent mPendingIntent;
    private NotificationCompat.Builder mStatusNotificationBuilder;
    private GMUserWorkout mUserWorkout;

    // Speaks coaching hints for the training target and the current session stage
    // and shows them in the status bar notification.
    private void voiceCoach() {

        if (GMSharedPreferences.getBoolean("KEY_VOICE_COACH")) {

            if(!mMatchTarget){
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

                    String mTrainingSessionPref;

                    if (!mIsCycle) {
                        mTrainingSessionPref = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                    } else {
                        mTrainingSessionPref = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                    }


                    switch (mTrainingSessionPref) {

                        case "LSD":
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
                            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                                timeArray = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mTrainingIndex)
                                        .getPace());
                            } else {
                                dis = (int) GoMoreUtils.ConvertImperialDistance(mTrainingSession.get(mTrainingIndex)
                                        .getPace());
                                timeArray = GoMoreUtils.ConvertTimeFormat(dis);
                            }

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

                if (mTrainingSessionType.equals("anaerobic_tempo")) {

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
                                case "anaerobic_tempo":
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

                            if (mUserWorkout.getFK_TypeId().equals("run") || mUserWorkout.getFK_TypeId().equals("cycle")) {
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
                } else {
                    switch (mTrainingSessionType) {
                        case "interval":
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

            mAnnouncedTraining = false;

        } else
            mAnnouncedTraining = false;

    }
}
