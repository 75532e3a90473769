/*
 * Shows a live training-effect screen for a coached run or ride. onCreateView reads the workout
 * type, session, target and unit from GMSharedPreferences and GMDBManager to set titles, the arc
 * target and which power and cadence rows stay visible. Between onResume and onPause the fragment
 * is registered on the default EventBus, so workout, cadence-device and power-device events arrive
 * only then. The subscribers store their values in fields and post a what-code to mHandler. The
 * handler's callback later reads those fields and writes them into the views, on the looper of the
 * thread that constructed the fragment.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gmbtsdk.GMBTCadenceDevice;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.TrainingArcView;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.math.BigDecimal;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 使用TE跑步。
 */
public class WorkoutDetailCoachTEFragment extends Fragment {
    /**
     * The what-codes posted to mHandler, each selecting which group of views its callback redraws;
     * subscribers skip posting a code that is already queued.
     */
    private final static int HANDLER_UPDATE_WORKOUT_VALUE = 1;
    private final static int HANDLER_UPDATE_CADENCE = 2;
    private final static int HANDLER_UPDATE_POWER = 3;

    private TextView mTVTrainingStatus, mTVTimeValue, mTVDistanceValue, mTVPaceValue, mTVTrainingEffectValue;
    private TextView mTVPowerValue, mTVCadenceValue;
    private TrainingArcView mTrainingArcView;

    /**
     * Last value taken from the aerobic or anaerobic TE getter, chosen by the stored training
     * session; the handler reads it for the arc, the number and the status band.
     */
    private double mTE;
    private long mTime;
    /**
     * Stored already divided into the display unit; the handler shows it as mm:ss only while it
     * stays below 60*60.
     */
    private long mPace = 0;
    private double mDistance;
    /**
     * A value of -1 marks a disconnected sensor, and the handler shows default_text for any
     * negative value instead of a number.
     */
    private int mPower = 0, mCadence = 0;
    private double mSpeed = 0;
    /**
     * 英里与公里是否切换标记。
     */
    private boolean mIsMile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        GMDBEnums.Unit unit;

        // Only workout types run and indoorrun read the run session key; every other value, cycle
        // included, reads the cycle session key.
        View view = inflater.inflate(R.layout.fragment_workout_detail_coach_training_effect, container, false);

        /* 根据训练模式设置标题 */
        TextView tvTitle = view.findViewById(R.id.tv_training_effect_title);
        String TESession;
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            TESession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
        } else {
            TESession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
        }
        // A session outside the three cases leaves the title text that the layout already holds.
        switch (TESession) {
            case "LSD":
            case "aerobic_tempo":
                tvTitle.setText(getString(R.string.aerobic_training_effect));
                break;
            case "anaerobic_tempo":
                tvTitle.setText(getString(R.string.anaerobic_training_effect));
                break;
        }
        /* 训练效果弧形控件 */
        mTrainingArcView = view.findViewById(R.id.view_training);
        /* 训练效果数值 */
        mTVTrainingEffectValue = view.findViewById(R.id.tv_training_effect_value);
        /* 训练效果状态 */
        mTVTrainingStatus = view.findViewById(R.id.tv_training_status);
        /* 距离 */
        mTVDistanceValue = view.findViewById(R.id.tv_distance_value);
        /* 时间 */
        mTVTimeValue = view.findViewById(R.id.tv_time_value);
        /* 配速 */
        mTVPaceValue = view.findViewById(R.id.tv_pace_value);

        // The arc target is set once per view creation, so a target changed later in preferences
        // shows only after the view is rebuilt.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            mTrainingArcView.setTE(GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET"));
        } else {
            mTrainingArcView.setTE(GMSharedPreferences.getFloat("KEY_CYCLE_TRAINING_TARGET"));
        }

        /* 判断单位是否是英里 */
        unit = GMDBManager.getUser().getUnit();
        // Set here before onResume registers the subscribers, so every event converted in
        // onWorkoutEvent sees the user's unit rather than the default false.
        mIsMile = unit.equals(GMDBEnums.Unit.mile);
        TextView title = view.findViewById(R.id.tv_distance_title);
        if (mIsMile)
            title.setText(getString(R.string.distance_mile));
        else
            title.setText(getString(R.string.distance_km));

        /* Coach按钮 */
        RelativeLayout mRLHint = view.findViewById(R.id.rl_hint);
        // Tapping the hint area opens the training-effect coach dialog through GoMoreUtils, with
        // this fragment passed along.
        mRLHint.setOnClickListener(v ->
                /* 诱导训练效果Coach弹窗 */
                GoMoreUtils.ShowCoachDialog(
                        getFragmentManager(),
                        this,
                        CoachDialogFragment.COACH.INDUCTION_TRAINING_EFFECT,
                        false,
                        0
                ));

        /* 功率 */
        mTVPowerValue = view.findViewById(R.id.tv_power_value);
        /* 踏频 */
        mTVCadenceValue = view.findViewById(R.id.tv_cadence_value);


        /* 配速 */
        TextView tvPaceTitle = view.findViewById(R.id.tv_pace_title);
        // This check tests for the cycle types, while the row-hiding check below tests for the run
        // types. A workout type that is neither therefore gets a pace title but the cycle rules
        // for the power and cadence rows.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("cycle") ||
                GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
            if (mIsMile)
                tvPaceTitle.setText(getString(R.string.speed_mile));
            else
                tvPaceTitle.setText(getString(R.string.speed_km));
        } else {
            if (mIsMile)
                tvPaceTitle.setText(getString(R.string.pace_mile));
            else
                tvPaceTitle.setText(getString(R.string.pace_km));
        }

        /* 跑步类型时，隐藏功率与踏频控件 */
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            // Run workouts hide both the rows and their separator views, whatever sensors are
            // paired.
            LinearLayout llCadence = view.findViewById(R.id.ll_cadence);
            llCadence.setVisibility(View.GONE);
            View viewCadence = view.findViewById(R.id.view_cadence);
            viewCadence.setVisibility(View.GONE);
            LinearLayout llPower = view.findViewById(R.id.ll_power);
            llPower.setVisibility(View.GONE);
            View viewPower = view.findViewById(R.id.view_power);
            viewPower.setVisibility(View.GONE);
        } else {
            /* 只有踏频 */
            if (GMSharedPreferences.getBoolean("KEY_CADENCE_PAIRED") && !GMSharedPreferences.getBoolean("KEY_POWER_PAIRED")) {
                /* 功率 */
                LinearLayout llPower = view.findViewById(R.id.ll_power);
                llPower.setVisibility(View.GONE);
                View viewPower = view.findViewById(R.id.view_power);
                viewPower.setVisibility(View.GONE);
            }
            /* 只有功率 */
            else if (!GMSharedPreferences.getBoolean("KEY_CADENCE_PAIRED") && GMSharedPreferences.getBoolean("KEY_POWER_PAIRED")) {
                /* 踏频 */
                LinearLayout llCadence = view.findViewById(R.id.ll_cadence);
                llCadence.setVisibility(View.GONE);
                View viewCadence = view.findViewById(R.id.view_cadence);
                viewCadence.setVisibility(View.GONE);
            }
            /* 其他情况，全部隐藏 */
            else {
                /* 踏频 */
                LinearLayout llCadence = view.findViewById(R.id.ll_cadence);
                llCadence.setVisibility(View.GONE);
                View viewCadence = view.findViewById(R.id.view_cadence);
                viewCadence.setVisibility(View.GONE);
                /* 功率 */
                LinearLayout llPower = view.findViewById(R.id.ll_power);
                llPower.setVisibility(View.GONE);
                View viewPower = view.findViewById(R.id.view_power);
                viewPower.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so events posted while paused are
        // dropped rather than queued. The plain @Subscribe runs each handler on the poster's
        // thread, which is why views are changed only through mHandler.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent event) {
        // Events without the start flag change nothing. In free or race mode the fields are left
        // as they are, but the update message below is still sent, so the last stored values, or
        // zeros at first, are redrawn.
        if (event.isStartFlag()) {
            /* 自由训练模式 */
            if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                if (GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE")) {

                } else {
                    // Inside this run branch the repeated workout-type test always picks the run
                    // session key.
                    mTime = event.getTime();
                    String TESession;
                    if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                            GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                        TESession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                    } else {
                        TESession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                    }
                    switch (TESession) {
                        case "LSD":
                        case "aerobic_tempo":
                            mTE = event.getTEAerobic();
                            break;
                        case "anaerobic_tempo":
                            mTE = event.getTEAnaerobic();
                            break;
                    }
                    // Only indoorrun reads the indoor distance, so in the cycle branch further
                    // down the outdoor distance is always used.
                    if (mIsMile) {
                        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                            mDistance = GoMoreUtils.ConvertImperialDistance(event.getIndoorDistance());
                        } else {
                            mDistance = GoMoreUtils.ConvertImperialDistance(event.getDistance());
                        }
                    } else {
                        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                            mDistance = event.getIndoorDistance();
                        } else {
                            mDistance = event.getDistance();
                        }
                    }
                    // Pace is time per distance, so it is divided by the factor that scales one
                    // distance unit, rather than multiplied by it. The cast to long drops any
                    // fraction.
                    if (mIsMile)
                        mPace = (long) (event.getPace() / GoMoreUtils.ConvertImperialDistance(1.0));
                    else
                        mPace = (long) event.getPace();
                    if (mIsMile)
                        mSpeed = GoMoreUtils.ConvertImperialDistance(event.getSpeed());
                    else
                        mSpeed = event.getSpeed();
                }
            } else {
                if (GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE")) {

                } else {
                    // Inside this cycle branch the repeated test always picks the cycle session
                    // key.
                    mTime = event.getTime();
                    String TESession;
                    if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                            GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                        TESession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                    } else {
                        TESession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                    }
                    switch (TESession) {
                        case "LSD":
                        case "aerobic_tempo":
                            mTE = event.getTEAerobic();
                            break;
                        case "anaerobic_tempo":
                            mTE = event.getTEAnaerobic();
                            break;
                    }
                    if (mIsMile) {
                        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                            mDistance = GoMoreUtils.ConvertImperialDistance(event.getIndoorDistance());
                        } else {
                            mDistance = GoMoreUtils.ConvertImperialDistance(event.getDistance());
                        }
                    } else {
                        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                            mDistance = event.getIndoorDistance();
                        } else {
                            mDistance = event.getDistance();
                        }
                    }
                    if (mIsMile)
                        mPace = (long) (event.getPace() / GoMoreUtils.ConvertImperialDistance(1.0));
                    else
                        mPace = (long) event.getPace();
                    if (mIsMile)
                        mSpeed = GoMoreUtils.ConvertImperialDistance(event.getSpeed());
                    else
                        mSpeed = event.getSpeed();
                }
            }
            // Coalesces updates: if a redraw is already queued it will read the newest fields when
            // it runs, so a second message would only repeat the work.
            if (!mHandler.hasMessages(HANDLER_UPDATE_WORKOUT_VALUE))
                mHandler.sendEmptyMessage(HANDLER_UPDATE_WORKOUT_VALUE);
        }
    }

    @Subscribe
    public void onCadenceDeviceEvent(GMBTCadenceDevice device) {
        // Only IDLE control events change the display; other control states fall through to
        // default and are ignored.
        switch (device.getControl()) {
            case IDLE:
                /* 踏频连接成功 */
                if (device.getState() == GMBTDevice.State.CONNECTED) {
                    // While a dedicated cadence sensor is connected this flag stops
                    // onPowerDeviceEvent from overwriting mCadence with the power meter's cadence.
                    // The disconnect branch clears the flag again.
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", true);
                    mCadence = device.getCadence();
                    if (!mHandler.hasMessages(HANDLER_UPDATE_CADENCE)) {
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
                    }
                }
                /* 踏频断开连接 */
                else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    // The disconnect branch posts without the hasMessages check, so the -1 is
                    // always followed by a redraw, even when an earlier cadence update is still
                    // queued.
                    mCadence = -1;
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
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
                /* 功率连接成功 */
                if (device.getState() == GMBTDevice.State.CONNECTED) {
                    // The power value is copied as the device reports it; the handler prints it
                    // whenever it is zero or more.
                    mPower = device.getPower();
                    if (!mHandler.hasMessages(HANDLER_UPDATE_POWER)) {
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_POWER);
                    }
                    /* 如果功率fw支持踏频且不忽略 */
                    if (device.getCadence() > 0 && !GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER")) {
                        if (device.getCadence() >= 0) {
                            mCadence = device.getCadence();
                            if (!mHandler.hasMessages(HANDLER_UPDATE_CADENCE))
                                mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
                        }
                    }
                }
                /* 功率断开连接 */
                else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    // On disconnect the device's own power value is kept, so the row shows
                    // default_text only if that value is negative.
                    mPower = device.getPower();
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_POWER);
                    /* 如果功率fw支持踏频且不忽略且踏频没有连接 */
                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER")) {
                        if (device.getCadence() >= 0) {
                            mCadence = -1;
                            mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances onResume; an unbalanced register would make EventBus throw
        // on the next onResume, because the subscriber would already be registered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 界面更新。
     */
    private Handler mHandler = new Handler(message -> {
        // Runs on the Handler's looper and reads only the fields, so several events between
        // redraws collapse into one display of the latest values.
        switch (message.what) {
            /* 训练状态 */
            case HANDLER_UPDATE_WORKOUT_VALUE:
                // Messages can still be delivered after the fragment is detached. getString would
                // then throw because there is no context, so each branch checks isAdded first.
                if (isAdded()) {
                    /* 弧形 */
                    mTrainingArcView.update(mTE);
                    /* 训练效果 */
                    BigDecimal decimal = new BigDecimal(mTE).setScale(1, BigDecimal.ROUND_DOWN);
                    mTVTrainingEffectValue.setText(String.valueOf(decimal.floatValue()));
                    /* 训练效果状态文字 */
                    if (mTE < 2.0) {
                        mTVTrainingStatus.setText(getString(R.string.no_effect));
                    } else if (mTE > 1.9 && mTE < 3.0) {
                        mTVTrainingStatus.setText(getString(R.string.maintaining));
                    } else if (mTE > 2.9 && mTE < 4.0) {
                        mTVTrainingStatus.setText(getString(R.string.improving));
                    } else if (mTE > 3.9 && mTE < 5.0) {
                        mTVTrainingStatus.setText(getString(R.string.highly_improving));
                    } else if (mTE > 4.9 && mTE < 6.0) {
                        mTVTrainingStatus.setText(getString(R.string.overreaching));
                    }
                    /* 时间 */
                    int[] timeParts = GoMoreUtils.ConvertTimeFormat(mTime);
                    mTVTimeValue.setText(getString(R.string.time_value_hh_mm_ss, timeParts[2], timeParts[1], timeParts[0]));
                    /* 距离 */
                    mTVDistanceValue.setText(String.format(Locale.getDefault(), "%.2f", mDistance));
                    /* 配速 */
                    if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("cycle") ||
                            GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
                        // Cycle workouts show the already converted speed with one decimal instead
                        // of a pace.
                        mTVPaceValue.setText(String.format(Locale.getDefault(), "%.1f", mSpeed));
                    } else {
                        // The mm:ss form uses only parts [1] and [0], so any hours would be lost.
                        // Values of 60*60 or more, such as a very slow or standing pace, show
                        // default_text instead.
                        if (mPace < 60 * 60) {
                            int[] paceParts = GoMoreUtils.ConvertTimeFormat(mPace);
                            mTVPaceValue.setText(getString(R.string.time_value_mm_ss, paceParts[1], paceParts[0]));
                        } else
                            mTVPaceValue.setText(getString(R.string.default_text));
                    }
                }
                break;
            /* 踏频 */
            case HANDLER_UPDATE_CADENCE:
                if (isAdded()) {
                    // Negative values, set as -1 on disconnect, show default_text; zero is printed
                    // as a number.
                    if (mCadence >= 0) {
                        mTVCadenceValue.setText(String.valueOf(mCadence));
                    } else {
                        mTVCadenceValue.setText(getString(R.string.default_text));
                    }
                }
                break;
            /* 功率 */
            case HANDLER_UPDATE_POWER:
                if (isAdded()) {
                    if (mPower >= 0) {
                        mTVPowerValue.setText(String.valueOf(mPower));
                    } else {
                        mTVPowerValue.setText(getString(R.string.default_text));
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also call its own handleMessage, which this anonymous
        // Handler does not override, so nothing more happens.
        return false;
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
