/*
 * Shows the live interval-training screen: the current stage number out of the session's stage
 * count, its name, the stage time, the current pace, and the target paces of this stage and the
 * next. Stage targets come from a session list loaded once in onCreateView. Live values arrive as
 * WorkoutEvent posts on EventBus, and only while the fragment is resumed. onWorkoutEvent stores
 * time, pace and stage in fields and posts messages to mHandler, which redraws the values and,
 * when the stage changes, calls viewOthersTraining to refresh the stage labels. When the user's
 * unit is miles, paces are divided by the imperial distance factor before display.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 应用名        运动追踪 界面
 * 描述        运动追踪中训练数据界面
 */
public class WorkoutDetailIntervalFragment extends Fragment {

    /**
     * Message code for a redraw of the live time, pace and stage name. At most one is kept queued
     * at a time, because onWorkoutEvent checks hasMessages first.
     */
    private static final int HANDLER_UPDATE_WORKOUT_VALUE = 0;
    /**
     * Message code sent only when an event carries a stage index different from mNowTrainingStage.
     */
    private static final int HANDLER_SWITCH_VIEW = 1;

    private TextView mTVStagePart;
    private TextView mTVStageName;
    private TextView mTVTimeValue;
    private TextView mTVStagePace;
    private TextView mTVNextStagePace;

    private TextView mTVPaceValue;

    private Button mBtnSkip;

    /**
     * Index into mTrainingSession for the stage being drawn. It starts at 0, which the initial
     * labels treat as warm-up, and is afterwards taken from each accepted event.
     */
    private int mNowTrainingStage = 0;
    private long mTime = 0;
    /**
     * Holds the pace already converted to the user's unit, so the handler can format it without
     * checking mIsMile again.
     */
    private long mPace = 0;
    private boolean mIsMile;
    private List<GMUserTrainingSession> mTrainingSession;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_workout_detail_interval_training, container, false);

        mTVStagePart = view.findViewById(R.id.tv_stage_part);
        mTVStageName = view.findViewById(R.id.tv_stage_name);
        mTVTimeValue = view.findViewById(R.id.tv_time_value);

        // The list must hold at least two entries, because indices 0 and 1 are read below to fill
        // the current and next stage targets.
        mTrainingSession = GMDBManager.getTrainingSessionBySessionAndEffect("run", "interval", 0.0);
        mTVStagePart.setText(getString(R.string.training_stage, 1, mTrainingSession.size()));
        mTVStageName.setText(getString(R.string.training_warm_up));

        mBtnSkip = view.findViewById(R.id.btn_skip);
        // The skip button hides itself and broadcasts the skip action locally. It is also hidden
        // whenever a SteadyState stage is drawn.
        mBtnSkip.setOnClickListener(v -> {
            mBtnSkip.setVisibility(View.GONE);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("gomore.intent.action.SKIP_WARM_UP"));
        });

        // Read once per view creation. Every later pace conversion in this fragment uses this
        // value.
        mIsMile = GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile);

        TextView tvPaceTitle = view.findViewById(R.id.tv_pace_title);
        if (mIsMile) {
            tvPaceTitle.setText(getString(R.string.pace_mile));
        } else {
            tvPaceTitle.setText(getString(R.string.pace_km));
        }

        mTVPaceValue = view.findViewById(R.id.tv_pace_value);

        mTVStagePace = view.findViewById(R.id.tv_stage_pace);
        // The metric result is computed first and, in mile mode, replaced by the pace divided by
        // ConvertImperialDistance(1.0) and truncated to long. Index 1 then index 0 of the result
        // fill the mm:ss format.
        int[] paceTime = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(0).getPace());
        if (mIsMile) {
            double pace = mTrainingSession.get(0).getPace() / GoMoreUtils.ConvertImperialDistance(1.0);
            paceTime = GoMoreUtils.ConvertTimeFormat((long) pace);
            mTVStagePace.setText(getString(R.string.pace) + " " + getString(R.string.time_value_mm_ss, paceTime[1], paceTime[0]));
        } else {
            mTVStagePace.setText(getString(R.string.pace) + " " + getString(R.string.time_value_mm_ss, paceTime[1], paceTime[0]));
        }

        mTVNextStagePace = view.findViewById(R.id.tv_next_pace);
        paceTime = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(1).getPace());
        if (mIsMile) {
            double pace = mTrainingSession.get(1).getPace() / GoMoreUtils.ConvertImperialDistance(1.0);
            paceTime = GoMoreUtils.ConvertTimeFormat((long) pace);

            // A duration that is not a whole number of minutes uses the decimal format. For
            // example, 90 gives 90 % 60 = 30, so 1.5 is shown; 120 gives 0, so the integer 2 is
            // shown.
            if (mTrainingSession.get(1).getDuration() % 60 > 0) {
                mTVNextStagePace.setText(getString(R.string.next_stage_pace_double, paceTime[1], paceTime[0], mTrainingSession.get(1).getDuration() / 60.0));
            } else {
                mTVNextStagePace.setText(getString(R.string.next_stage_pace, paceTime[1], paceTime[0], mTrainingSession.get(1).getDuration() / 60));
            }
        } else {
            if (mTrainingSession.get(1).getDuration() % 60 > 0) {
                mTVNextStagePace.setText(getString(R.string.next_stage_pace_double, paceTime[1], paceTime[0], mTrainingSession.get(1).getDuration() / 60.0));
            } else {
                mTVNextStagePace.setText(getString(R.string.next_stage_pace, paceTime[1], paceTime[0], mTrainingSession.get(1).getDuration() / 60));
            }
        }

        RelativeLayout rlHint = view.findViewById(R.id.rl_hint);
        // Tapping the hint area opens the coach dialog with this fragment as the target.
        rlHint.setOnClickListener(v -> GoMoreUtils.ShowCoachDialog(getFragmentManager(), this, CoachDialogFragment.COACH.INDUCTION_COACH, true, 0));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so workout events are delivered only while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
    }

    /**
     * Redraws the labels that depend on the stage at mNowTrainingStage: the stage counter, its
     * target pace, the next stage's target and duration, and the stage name. mNowTrainingStage
     * must be a valid index into mTrainingSession.
     */
    private void viewOthersTraining() {
        int[] paceTime;
        mTVStagePart.setText(getString(R.string.training_stage, mNowTrainingStage + 1, mTrainingSession.size()));
        paceTime = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mNowTrainingStage).getPace());
        if (mIsMile) {
            double pace = mTrainingSession.get(mNowTrainingStage).getPace() / GoMoreUtils.ConvertImperialDistance(1.0);
            paceTime = GoMoreUtils.ConvertTimeFormat((long) pace);
            mTVStagePace.setText(getString(R.string.pace) + " " + getString(R.string.time_value_mm_ss, paceTime[1], paceTime[0]));
        } else {
            mTVStagePace.setText(getString(R.string.pace) + " " + getString(R.string.time_value_mm_ss, paceTime[1], paceTime[0]));
        }

        // The next stage is read at mNowTrainingStage + 1, and only for indices below 12. For
        // example, stage 11 reads entry 12, while stage 12 or higher shows the default text.
        if (mNowTrainingStage < 12) {
            paceTime = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mNowTrainingStage + 1).getPace());
            if (mIsMile) {
                double pace = mTrainingSession.get(mNowTrainingStage + 1).getPace() / GoMoreUtils.ConvertImperialDistance(1.0);
                paceTime = GoMoreUtils.ConvertTimeFormat((long) pace);

                if (mTrainingSession.get(mNowTrainingStage + 1).getDuration() % 60 > 0) {
                    mTVNextStagePace.setText(getString(R.string.next_stage_pace_double, paceTime[1], paceTime[0], mTrainingSession.get(mNowTrainingStage + 1).getDuration() / 60.0));
                } else {
                    mTVNextStagePace.setText(getString(R.string.next_stage_pace, paceTime[1], paceTime[0], mTrainingSession.get(mNowTrainingStage + 1).getDuration() / 60));
                }
            } else {
                if (mTrainingSession.get(mNowTrainingStage + 1).getDuration() % 60 > 0) {
                    mTVNextStagePace.setText(getString(R.string.next_stage_pace_double, paceTime[1], paceTime[0], mTrainingSession.get(mNowTrainingStage + 1).getDuration() / 60.0));
                } else {
                    mTVNextStagePace.setText(getString(R.string.next_stage_pace, paceTime[1], paceTime[0], mTrainingSession.get(mNowTrainingStage + 1).getDuration() / 60));
                }
            }
        } else {
            mTVNextStagePace.setText(getString(R.string.default_text));
        }

        // A type other than these three leaves the stage name as it was.
        switch (mTrainingSession.get(mNowTrainingStage).getType()) {
            case "Warmup":
                mTVStageName.setText(getString(R.string.training_warm_up));
                break;
            case "SteadyState":
                mBtnSkip.setVisibility(View.GONE);
                // SteadyState stages at indices 6, 8 and 10 are labelled as recovery, and all
                // other SteadyState stages as run. The handler applies the same rule.
                if (mNowTrainingStage == 6 || mNowTrainingStage == 8 || mNowTrainingStage == 10) {
                    mTVStageName.setText(getString(R.string.interval_recovery));
                } else {
                    mTVStageName.setText(getString(R.string.run));
                }
                break;
            case "Cooldown":
                mTVStageName.setText(getString(R.string.training_cool_down));
                break;
        }
    }

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent event) {
        // Events are ignored until the start flag is set, and also while free or race mode is
        // stored as on. In those cases nothing on screen changes.
        if (!event.isStartFlag()) {
            return;
        } else if (GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE")
                || GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE")) {
            return;
        } else {
            mTime = event.getTrainingTime();
            if (mIsMile) {
                // Same mile conversion as the stage targets: divide by
                // ConvertImperialDistance(1.0) and truncate to long.
                double pace = event.getPace() / GoMoreUtils.ConvertImperialDistance(1.0);
                mPace = (long) pace;
            } else {
                mPace = (long) event.getPace();
            }

            // The comparison must happen before the assignment below. The message carries no
            // stage; the handler uses whatever mNowTrainingStage holds when it runs.
            if (mNowTrainingStage != event.getTrainingStage()) {
                mHandler.sendEmptyMessage(HANDLER_SWITCH_VIEW);
            }

            mNowTrainingStage = event.getTrainingStage();

            // Skipping the send while one is pending coalesces bursts of events into a single
            // redraw that reads the latest field values.
            if (!mHandler.hasMessages(HANDLER_UPDATE_WORKOUT_VALUE)) {
                mHandler.sendEmptyMessage(HANDLER_UPDATE_WORKOUT_VALUE);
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

    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Returning
     * false lets Handler.handleMessage also run, which does nothing here.
     */
    private Handler mHandler = new Handler(msg -> {
        switch (msg.what) {
            case HANDLER_UPDATE_WORKOUT_VALUE:
                // The isAdded guard keeps getString from being called on a fragment that is no
                // longer attached.
                if (isAdded()) {
                    int[] time;
                    mTVStagePart.setText(getString(R.string.training_stage, mNowTrainingStage + 1, mTrainingSession.size()));

                    // A pace of 3600 or more shows the default text instead of mm:ss. For example,
                    // 330 is formatted, while 4000 shows the placeholder.
                    if (mPace < 3600) {
                        time = GoMoreUtils.ConvertTimeFormat(mPace);
                        mTVPaceValue.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                    } else {
                        mTVPaceValue.setText(getString(R.string.default_text));
                    }

                    switch (mTrainingSession.get(mNowTrainingStage).getType()) {
                        case "Warmup":
                            time = GoMoreUtils.ConvertTimeFormat(mTime);
                            mTVTimeValue.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                            mTVStageName.setText(getString(R.string.training_warm_up));
                            break;
                        case "SteadyState":
                            // A zero or negative time in a SteadyState stage shows the stage's
                            // full planned duration.
                            if (mTime <= 0) {
                                time = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mNowTrainingStage).getDuration());
                            } else {
                                time = GoMoreUtils.ConvertTimeFormat(mTime);
                            }

                            mTVTimeValue.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                            mBtnSkip.setVisibility(View.GONE);
                            if (mNowTrainingStage == 6 || mNowTrainingStage == 8 || mNowTrainingStage == 10) {
                                mTVStageName.setText(getString(R.string.interval_recovery));
                            } else {
                                mTVStageName.setText(getString(R.string.run));
                            }
                            break;
                        case "Cooldown":
                            // Only a negative time shows the planned duration and also refreshes
                            // the stage labels. A time of zero takes the mTime branch.
                            if (mTime < 0) {
                                time = GoMoreUtils.ConvertTimeFormat(mTrainingSession.get(mNowTrainingStage).getDuration());
                                viewOthersTraining();
                            } else {
                                time = GoMoreUtils.ConvertTimeFormat(mTime);
                            }

                            mTVTimeValue.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                            mTVStageName.setText(getString(R.string.training_cool_down));
                            break;
                    }
                }
                break;

            case HANDLER_SWITCH_VIEW:
                // The guard keeps viewOthersTraining from reaching getString after the fragment is
                // detached.
                if (isAdded()) {
                    viewOthersTraining();
                }
                break;
        }
        return false;
    });
}
