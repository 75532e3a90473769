/*
 * Shows a coached training session while it runs: live heart rate, the heart-rate zone against the
 * target zone of the stage in progress, and each stage's number, name, target zone and time, with
 * previous and next arrows to browse the other stages in gray. onCreateView loads the stage list
 * from stored preferences and wires the buttons. Between onResume and onPause, EventBus delivers
 * workout and heart-rate device events. These only write shared fields and post message codes to
 * mHandler, which redraws the views. mViewTrainingStage is the stage on screen and
 * mNowTrainingStage the stage in progress; live values are drawn only when the two match.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.TrainingHRZoneView;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkoutDetailCoachFragment extends Fragment {

    /**
     * Message codes for mHandler: one redraws heart rate, one redraws the zone bar and the live
     * stage, and one jumps the display to a newly started stage.
     */
    private static final int HANDLER_UPDATE_HR = 0;
    private static final int HANDLER_UPDATE_WORKOUT_VALUE = 1;
    private static final int HANDLER_SWITCH_VIEW = 2;
    private TextView mTVHR, mTVStagePart, mTVStageName, mTVStageHRZone, mTVTimeUnit, mTVTimeValue;
    private TrainingHRZoneView mTrainingHRZoneView;
    private Button mBtnSkip;
    private ImageView mImgPre, mImgNext;
    /**
     * Loaded once in onCreateView and indexed by both stage fields, so both must stay within
     * 0..size-1.
     */
    private List<GMUserTrainingSession> mTrainingSession;
    /**
     * A negative value means the heart-rate device disconnected; the handler then shows the
     * default text instead of a number.
     */
    private int mHR = 0;
    private int mZone = 0;
    private int mNowTrainingStage = 0;
    private long mTime = 0;
    private int mViewTrainingStage = 0;
    /**
     * Set on a device DISCONNECTED event and cleared on CONNECTED. While set, workout events still
     * update mHR but do not post a redraw, so the default text stays on screen.
     */
    private boolean mHRDisconnected = false;

    /**
     * Runs on the looper of the thread that built the fragment. Because event handlers only post
     * codes and the handler reads the fields when it runs, several events that arrive before a
     * redraw collapse into one redraw showing the latest values.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_HR:
                    // A message can still be queued after the fragment detaches, and getString or
                    // getResources would then throw, so every case checks isAdded first.
                    if (isAdded()) {
                        if (mHR >= 0) {
                            mTVHR.setText(String.valueOf(mHR));
                        } else {
                            mTVHR.setText(getString(R.string.default_text));
                        }
                    }
                    break;
                case HANDLER_UPDATE_WORKOUT_VALUE:
                    if (isAdded()) {
                        // The zone bar and its target always follow the stage in progress, even
                        // while the user is browsing another stage.
                        mTrainingHRZoneView.update(mZone);
                        mTrainingHRZoneView.setTarget(mTrainingSession.get(mNowTrainingStage).getHRZone());
                        //update view info when view training stage is now training stage
                        if (mNowTrainingStage == mViewTrainingStage) {
                            // Resets to black the colors that viewOthersTraining set to gray when
                            // another stage was shown.
                            mTVTimeUnit.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                            mTVStagePart.setText(getString(R.string.training_stage, mNowTrainingStage + 1, mTrainingSession.size()));
                            mTVStagePart.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                            mTVStageHRZone.setText(getString(R.string.training_hr_zone, mTrainingSession.get(mNowTrainingStage).getHRZone()));
                            mTVStageHRZone.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                            mTVStageName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));

                            //switch TextView by stage type
                            switch (mTrainingSession.get(mNowTrainingStage).getType()) {
                                // Warm-up shows the live time and the skip button, with no
                                // fallback for a zero time.
                                case "Warmup":
                                    int[] number = GoMoreUtils.ConvertTimeFormat(mTime);
                                    mTVTimeValue.setText(getString(R.string.time_value_hh_mm, number[2], number[1]));
                                    mTVTimeValue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                    mTVStageName.setText(getString(R.string.training_warm_up));
                                    mBtnSkip.setVisibility(View.VISIBLE);
                                    break;
                                case "SteadyState":
                                    int[] number2;
                                    // When the event reports no positive time, the stage's planned
                                    // duration is shown instead. For example, a training time of 0
                                    // leaves mTime at 0, so getDuration() is formatted.
                                    if(mTime <= 0){
                                        number2 = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mNowTrainingStage).getDuration());

                                    } else {
                                        number2 = GoMoreUtils.ConvertTimeFormat(mTime);
                                    }
                                    mTVTimeValue.setText(getString(R.string.time_value_hh_mm, number2[2], number2[1]));
                                    mTVTimeValue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                    mBtnSkip.setVisibility(View.GONE);
                                    // Only "run" and "indoorrun" get the run label; any other
                                    // workout type is labelled as cycling.
                                    if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                                            GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                                        mTVStageName.setText(getString(R.string.run));
                                    } else {
                                        mTVStageName.setText(getString(R.string.cycle));
                                    }
                                    break;
                                case "Cooldown":
                                    int[] number3;
                                    // With no time left, the planned duration is shown and
                                    // viewOthersTraining redraws the stage in gray. Here the
                                    // viewed stage equals the stage in progress, and the time text
                                    // keeps that gray because only the other branch sets it to
                                    // black.
                                    if (mTime <=0) {
                                        number3 = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mNowTrainingStage).getDuration());
                                        viewOthersTraining();
                                    } else {
                                        number3 = GoMoreUtils.ConvertTimeFormat(mTime);
                                        mTVTimeValue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                    }
                                    mTVTimeValue.setText(getString(R.string.time_value_hh_mm, number3[2], number3[1]));
                                    mBtnSkip.setVisibility(View.GONE);
                                    mTVStageName.setText(getString(R.string.training_cool_down));
                                    break;
                            }
                            //make sure that're not hiding two image at the same time
                            if (mViewTrainingStage == 0) {
                                // The first and last branches touch only one arrow each, so the
                                // other arrow keeps whatever visibility the click handlers last
                                // gave it.
                                mImgPre.setVisibility(View.GONE);
                            } else if (mViewTrainingStage == mTrainingSession.size() - 1) {
                                mImgNext.setVisibility(View.GONE);
                            } else {
                                mImgPre.setVisibility(View.VISIBLE);
                                mImgNext.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case HANDLER_SWITCH_VIEW:
                    if (isAdded()) {
                        // This code is posted when a new stage starts, after mViewTrainingStage
                        // was moved to it. The stage is drawn in gray here, and the
                        // HANDLER_UPDATE_WORKOUT_VALUE message posted right after it is handled
                        // next and redraws it in black, because both stage fields are then equal.
                        if (mViewTrainingStage== 0) {
                            mImgPre.setVisibility(View.GONE);
                        } else if (mViewTrainingStage == mTrainingSession.size() - 1) {
                            mImgNext.setVisibility(View.GONE);
                        } else {
                            mImgPre.setVisibility(View.VISIBLE);
                            mImgNext.setVisibility(View.VISIBLE);
                        }
                        viewOthersTraining();
                    }
                    break;
            }
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_detail_coach_training, container, false);
        mTVHR = (TextView) view.findViewById(R.id.tv_hr);
        mTrainingHRZoneView = (TrainingHRZoneView) view.findViewById(R.id.view_hrzone);
        mTVStagePart = (TextView) view.findViewById(R.id.tv_stage_part);
        mTVStageName = (TextView) view.findViewById(R.id.tv_stage_name);
        mTVStageHRZone = (TextView) view.findViewById(R.id.tv_stage_hrzone);
        mTVTimeUnit = (TextView) view.findViewById(R.id.tv_time_unit);
        mTVTimeValue = (TextView) view.findViewById(R.id.tv_time_value);

        //get training session
        String sessionName;
        String sessionJson;
        float effect;
        // The workout type chooses which stored session text and target effect feed the database
        // lookup.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            sessionName = "run";
            sessionJson = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            effect = GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET");
        } else {
            sessionName = "cycle";
            sessionJson = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            effect = GMSharedPreferences.getFloat("KEY_CYCLE_TRAINING_TARGET");
        }
        // The list is read at index 0 straight away, so the lookup must return at least one stage.
        mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect(sessionName, sessionJson, effect);
        mTrainingHRZoneView.setTarget(mTrainingSession.get(mNowTrainingStage).getHRZone());
        // The labels are set for the first stage here; live values replace them once workout
        // events arrive.
        mTVStagePart.setText(getString(R.string.training_stage, 1, mTrainingSession.size()));
        mTVStageName.setText(getString(R.string.training_warm_up));
        mTVStageHRZone.setText(getString(R.string.training_hr_zone, mTrainingSession.get(mNowTrainingStage).getHRZone()));

        // set bnt skip warm up
        mBtnSkip = (Button) view.findViewById(R.id.btn_skip);
        // Hides the button and announces the skip by a local broadcast. The stage change itself
        // reaches this view later, through a workout event.
        mBtnSkip.setOnClickListener(v -> {
            mBtnSkip.setVisibility(View.GONE);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("gomore.intent.action.SKIP_WARM_UP"));
        });

        //set img pre and next
        mImgPre = (ImageView) view.findViewById(R.id.img_pre);
        mImgNext = (ImageView) view.findViewById(R.id.img_next);
        // Both stage fields start at 0, so on first creation the previous arrow is hidden, and
        // with a single stage the next arrow is hidden too.
        if (mNowTrainingStage == 0) {
            mImgPre.setVisibility(View.GONE);
        }
        if (mNowTrainingStage == mTrainingSession.size() - 1) {
            mImgNext.setVisibility(View.GONE);
        }

        //set on click listener
        mImgPre.setOnClickListener(v -> {
            if (mViewTrainingStage >= 0) {
                mViewTrainingStage--;
                viewOthersTraining();

                if (mViewTrainingStage == 0) {
                    mImgPre.setVisibility(View.GONE);
                }
                mImgNext.setVisibility(View.VISIBLE);
            }
        });

        mImgNext.setOnClickListener(v -> {
            // The mirror of the previous arrow: it steps forward and hides itself on reaching the
            // last index, size-1.
            if (mViewTrainingStage <= mTrainingSession.size() - 1) {
                mImgPre.setVisibility(View.VISIBLE);
                mViewTrainingStage++;
                viewOthersTraining();
                if (mViewTrainingStage == mTrainingSession.size() - 1) {
                    mImgNext.setVisibility(View.GONE);
                }
            }
        });

        //show some hint for some action
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_hint);
        // Tapping the hint area opens the induction coach dialog over this fragment.
        relativeLayout.setOnClickListener(v -> {
            GoMoreUtils.ShowCoachDialog(getFragmentManager(), this, CoachDialogFragment.COACH.INDUCTION_COACH, false, 0);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Draws the planned values of mViewTrainingStage in gray: its duration rather than live time,
     * its number, target zone and name. The skip button is hidden, except when the viewed warm-up
     * is the stage in progress, in which case its visibility is left unchanged.
     */
    private void viewOthersTraining() {
        int[] number;
        number = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mViewTrainingStage).getDuration());
        mTVTimeValue.setText(getString(R.string.time_value_hh_mm, number[2], number[1]));
        mTVTimeValue.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
        mTVTimeUnit.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));

        mTVStagePart.setText(getString(R.string.training_stage, mViewTrainingStage + 1, mTrainingSession.size()));
        mTVStagePart.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
        mTVStageHRZone.setText(getString(R.string.training_hr_zone, mTrainingSession.get(mViewTrainingStage).getHRZone()));
        mTVStageHRZone.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
        mTVStageName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));

        //switch TextView by stage type
        switch (mTrainingSession.get(mViewTrainingStage).getType()) {
            case "Warmup":
                if (mViewTrainingStage != mNowTrainingStage) {
                    mBtnSkip.setVisibility(View.GONE);
                }
                mTVStageName.setText(getString(R.string.training_warm_up));
                break;
            case "SteadyState":
                mBtnSkip.setVisibility(View.GONE);
                if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                        GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                    mTVStageName.setText(getString(R.string.run));
                } else {
                    mTVStageName.setText(getString(R.string.cycle));
                }
                break;
            case "Cooldown":
                mBtnSkip.setVisibility(View.GONE);
                mTVStageName.setText(getString(R.string.training_cool_down));
                break;
        }
    }

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent event) {
        if (event.isStartFlag()) {
            boolean freeMode;
            boolean raceMode;
            if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                    GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                freeMode = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                raceMode = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
            } else {
                freeMode = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                raceMode = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
            }

            if (!freeMode && !raceMode) {
                mZone = event.getHRZone();
                // A positive training time is shown 60 higher, so 300 becomes 360. Zero or
                // negative times pass through unchanged, so the handler's fallbacks to planned
                // duration still apply.
                if (event.getTrainingTime() > 0) {
                    mTime = event.getTrainingTime() + 60;
                } else {
                    mTime = event.getTrainingTime();
                }
                // A change of stage pulls the display back to the new stage even if the user was
                // browsing another one. The switch message is posted before the update message, so
                // it is handled first.
                if (mNowTrainingStage != event.getTrainingStage()) {
                    mViewTrainingStage = event.getTrainingStage();
                    mHandler.sendEmptyMessage(HANDLER_SWITCH_VIEW);
                }
                mNowTrainingStage = event.getTrainingStage();
                // Posts only when none is pending; the pending message reads the newest field
                // values when it runs.
                if (!mHandler.hasMessages(HANDLER_UPDATE_WORKOUT_VALUE)) {
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_WORKOUT_VALUE);
                }
                mHR = event.getHRFilter();
                if (!mHandler.hasMessages(HANDLER_UPDATE_HR)) {
                    if (!mHRDisconnected) {
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice event) {
        // Unlike onWorkoutEvent, this checks the run and cycle mode flags together, so any one of
        // the four being set makes this view ignore device events.
        if (!GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE") &&
                !GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") &&
                !GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") &&
                !GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE")) {
            // Only the IDLE control is handled here, and within it only the CONNECTED and
            // DISCONNECTED states change anything.
            switch (event.getControl()) {
                case IDLE:
                    if (event.getState() == GMBTDevice.State.CONNECTED) {
                        mHRDisconnected = false;
                    } else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
                        mHRDisconnected = true;
                        mHR = -1;
                        // Posted without a hasMessages check and without the disconnected guard,
                        // so the default text is always drawn after a disconnect.
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
