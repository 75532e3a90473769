/*
 * Shows the secondary readouts of a live workout: elapsed time, heart rate and zone, distance,
 * pace or speed, power and cadence. onCreateView binds the views, sets unit-dependent titles and
 * hides the power and cadence rows based on the stored workout type and paired sensors. Between
 * onResume and onPause the fragment is registered on the default EventBus. Its subscriber methods
 * copy workout and Bluetooth device values into fields and post message codes to mHandler. The
 * handler's callback then writes those fields into the text views on the thread that created the
 * fragment.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gmbtsdk.GMBTCadenceDevice;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.TrainingHRZoneView;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkoutDetailOthersFragment extends Fragment {

    /**
     * Bound in onCreateView; the handler touches them only while the fragment is added.
     */
    private TextView mTVTimeValue, mTVHR, mTVDistanceValue, mTVPaceValue, mTVPowerValue, mTVCadenceValue;
    private TrainingHRZoneView mTrainingHRZoneView;

    /**
     * Latest values received from events, read later by the handler; a value of -1 in mHR,
     * mCadence or mPower makes the handler show the default text instead of a number.
     */
    private long mTime = 0;
    private int mHR = 0, mZone = 0;
    private long mPace = 0;
    private double mSpeed = 0, mDistance;
    private int mPower = 0, mCadence = 0;

    /**
     * mIsMile is fixed in onCreateView and also drives the unit conversions in onWorkoutEvent;
     * mHRDisconnected stops workout events from refreshing heart rate until the HR device reports
     * CONNECTED again.
     */
    private boolean mIsMile, mHRDisconnected = false;

    /**
     * Message codes; each subscriber checks hasMessages on its code so a burst of events leaves at
     * most one pending redraw per code, which shows whatever the fields hold when it runs.
     */
    private static final int HANDLER_UPDATE_HR = 0;
    private static final int HANDLER_UPDATE_CADENCE = 1;
    private static final int HANDLER_UPDATE_POWER = 2;
    private static final int HANDLER_UPDATE_WORKOUT_VALUE = 3;

    /**
     * Handler built without an explicit Looper, so it runs on the looper of the thread that
     * constructs the fragment, moving event-driven updates onto that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_UPDATE_HR:
                    // Messages can still be queued after the fragment is detached; getString would
                    // throw then, so every case checks isAdded first.
                    if (isAdded()) {
                        if (mHR >= 0)
                            mTVHR.setText(String.valueOf(mHR));
                        else
                            mTVHR.setText(getString(R.string.default_text));
                    }
                    break;

                case HANDLER_UPDATE_CADENCE:
                    if (isAdded()) {
                        if (mCadence >= 0)
                            mTVCadenceValue.setText(String.valueOf(mCadence));
                        else
                            mTVCadenceValue.setText(getString(R.string.default_text));
                    }
                    break;

                case HANDLER_UPDATE_POWER:
                    if (isAdded()) {
                        if (mPower >= 0)
                            mTVPowerValue.setText(String.valueOf(mPower));
                        else
                            mTVPowerValue.setText(getString(R.string.default_text));
                    }
                    break;

                case HANDLER_UPDATE_WORKOUT_VALUE:
                    if (isAdded()) {
                        // The hh_mm_ss string takes indices 2, 1, 0, so ConvertTimeFormat's array
                        // holds seconds at index 0, minutes at 1 and hours at 2.
                        int[] timeList = GoMoreUtils.ConvertTimeFormat(mTime);
                        mTVTimeValue.setText(getString(R.string.time_value_hh_mm_ss, timeList[2], timeList[1], timeList[0]));
                        mTrainingHRZoneView.update(mZone);

                        mTVDistanceValue.setText(String.format(Locale.getDefault(), "%.2f", mDistance));

                        // Cycling types show speed with one decimal in the pace slot; every other
                        // type shows pace.
                        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("cycle") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle"))
                            mTVPaceValue.setText(String.format(Locale.getDefault(), "%.1f", mSpeed));
                        else {
                            // Only minutes and seconds are printed, so a pace of 3600 or more,
                            // which would need the hour field, shows the default text instead.
                            if (mPace < 3600) {
                                int[] paceTimeList = GoMoreUtils.ConvertTimeFormat(mPace);
                                mTVPaceValue.setText(getString(R.string.time_value_mm_ss, paceTimeList[1], paceTimeList[0]));
                            } else {
                                mTVPaceValue.setText(getString(R.string.default_text));
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_detail_others, container, false);

        mTVTimeValue = view.findViewById(R.id.tv_time_value);
        mTVHR = view.findViewById(R.id.tv_hr);
        mTrainingHRZoneView = view.findViewById(R.id.view_hrzone);
        mTVDistanceValue = view.findViewById(R.id.tv_distance_value);
        mTVPaceValue = view.findViewById(R.id.tv_pace_value);
        mTVPowerValue = view.findViewById(R.id.tv_power_value);
        mTVCadenceValue = view.findViewById(R.id.tv_cadence_value);

        // Read once per view creation; a unit change takes effect only when the view is recreated.
        mIsMile = GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile);
        TextView distanceTitle = view.findViewById(R.id.tv_distance_title);
        if (mIsMile)
            distanceTitle.setText(getString(R.string.distance_mile));
        else
            distanceTitle.setText(getString(R.string.distance_km));

        TextView paceTitle = view.findViewById(R.id.tv_pace_title);
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("cycle") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
            if (mIsMile)
                paceTitle.setText(getString(R.string.speed_mile));
            else
                paceTitle.setText(getString(R.string.speed_km));
        } else {
            if (mIsMile)
                paceTitle.setText(getString(R.string.pace_mile));
            else
                paceTitle.setText(getString(R.string.pace_km));
        }

        // Running types never show power or cadence, so both rows and their companion views are
        // hidden.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            LinearLayout llcadence = view.findViewById(R.id.ll_cadence);
            llcadence.setVisibility(View.GONE);

            View viewcadence = view.findViewById(R.id.view_cadence);
            viewcadence.setVisibility(View.GONE);

            LinearLayout llpower = view.findViewById(R.id.ll_power);
            llpower.setVisibility(View.GONE);

            View viewpower = view.findViewById(R.id.view_power);
            viewpower.setVisibility(View.GONE);
        } else {
            // For other types, a sensor row stays visible only when that sensor is paired; both
            // paired leaves both rows visible.
            if (GMSharedPreferences.getBoolean("KEY_CADENCE_PAIRED") && !GMSharedPreferences.getBoolean("KEY_POWER_PAIRED")) {
                LinearLayout ll = view.findViewById(R.id.ll_power);
                ll.setVisibility(View.GONE);

                View v = view.findViewById(R.id.view_power);
                v.setVisibility(View.GONE);
            } else if (!GMSharedPreferences.getBoolean("KEY_CADENCE_PAIRED") && GMSharedPreferences.getBoolean("KEY_POWER_PAIRED")) {
                LinearLayout ll = view.findViewById(R.id.ll_cadence);
                ll.setVisibility(View.GONE);

                View v = view.findViewById(R.id.view_cadence);
                v.setVisibility(View.GONE);
            } else if (!GMSharedPreferences.getBoolean("KEY_CADENCE_PAIRED") && !GMSharedPreferences.getBoolean("KEY_POWER_PAIRED")) {
                LinearLayout llcadence = view.findViewById(R.id.ll_cadence);
                llcadence.setVisibility(View.GONE);

                View viewcadence = view.findViewById(R.id.view_cadence);
                viewcadence.setVisibility(View.GONE);

                LinearLayout llpower = view.findViewById(R.id.ll_power);
                llpower.setVisibility(View.GONE);

                View viewpower = view.findViewById(R.id.view_power);
                viewpower.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so subscribers only receive events while the fragment
        // is resumed.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent workoutEvent) {

        // Only events flagged as started are used, and only when the mode flags for the current
        // sport (run keys for run and indoorrun, cycle keys otherwise) show free or race mode.
        if (workoutEvent.isStartFlag()) {
            boolean free_mode, race_mode;

            if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                free_mode = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                race_mode = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
            } else {
                free_mode = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                race_mode = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
            }

            if (free_mode || race_mode) {
                mTime = workoutEvent.getTime();
                mZone = workoutEvent.getHRZone();

                // indoorrun reads the indoor distance, while every other type uses the regular
                // distance; both are passed through ConvertImperialDistance when the user's unit
                // is mile.
                if (mIsMile) {
                    if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun"))
                        mDistance = GoMoreUtils.ConvertImperialDistance(workoutEvent.getIndoorDistance());
                    else
                        mDistance = GoMoreUtils.ConvertImperialDistance(workoutEvent.getDistance());
                } else {
                    if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun"))
                        mDistance = workoutEvent.getIndoorDistance();
                    else
                        mDistance = workoutEvent.getDistance();
                }

                // Pace is time per distance, so for miles it is divided by the converted value of
                // one unit rather than multiplied; the cast to long drops the fraction.
                if (mIsMile)
                    mPace = (long) (workoutEvent.getPace() / GoMoreUtils.ConvertImperialDistance(1));
                else
                    mPace = (long) workoutEvent.getPace();

                if (mIsMile)
                    mSpeed = GoMoreUtils.ConvertImperialDistance(workoutEvent.getSpeed());
                else
                    mSpeed = workoutEvent.getSpeed();

                // If an update is already pending, the fields above have been overwritten and that
                // pending message will display them.
                if (!mHandler.hasMessages(HANDLER_UPDATE_WORKOUT_VALUE))
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_WORKOUT_VALUE);

                mHR = workoutEvent.getHRFilter();

                // While the HR device is disconnected no HR redraw is posted, so the default text
                // set on disconnect stays on screen.
                if (!mHandler.hasMessages(HANDLER_UPDATE_HR)) {
                    if (!mHRDisconnected)
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
                }
            }
        }
    }

    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice deviceEvent) {
        // Only IDLE control events carry state here; any other control value is ignored.
        switch (deviceEvent.getControl()) {
            case IDLE:
                if (deviceEvent.getState() == GMBTDevice.State.CONNECTED)
                    mHRDisconnected = false;
                else if (deviceEvent.getState() == GMBTDevice.State.DISCONNECTED) {
                    // Set before posting so the handler sees -1 and shows the default text; this
                    // post skips the hasMessages check so a disconnect is always drawn.
                    mHRDisconnected = true;
                    mHR = -1;
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
                }
                break;
        }
    }

    @Subscribe
    public void onCadenceDeviceEvent(GMBTCadenceDevice deviceEvent) {
        switch (deviceEvent.getControl()) {
            case IDLE:
                if (deviceEvent.getState() == GMBTDevice.State.CONNECTED) {
                    // A dedicated cadence sensor sets this shared flag so cadence reported by a
                    // power meter is ignored while the sensor is connected; the flag is cleared on
                    // disconnect.
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", true);
                    mCadence = deviceEvent.getCadence();
                    if (!mHandler.hasMessages(HANDLER_UPDATE_CADENCE))
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
                } else if (deviceEvent.getState() == GMBTDevice.State.DISCONNECTED) {
                    mCadence = -1;
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", false);
                }
                break;
        }
    }

    @Subscribe
    public void onPowerDeviceEvent(GMBTPowerDevice deviceEvent) {
        switch (deviceEvent.getControl()) {
            case IDLE:
                if (deviceEvent.getState() == GMBTDevice.State.CONNECTED) {
                    mPower = deviceEvent.getPower();
                    if (!mHandler.hasMessages(HANDLER_UPDATE_POWER))
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_POWER);

                    // Power-meter cadence is used only when it is positive and no dedicated
                    // cadence sensor has set the ignore flag.
                    if (deviceEvent.getCadence() > 0 && !GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER")) {
                        if (deviceEvent.getCadence() >= 0) {
                            mCadence = deviceEvent.getCadence();
                            if (!mHandler.hasMessages(HANDLER_UPDATE_CADENCE))
                                mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
                        }
                    }
                } else if (deviceEvent.getState() == GMBTDevice.State.DISCONNECTED) {
                    // On disconnect the displayed power is whatever the event reports, drawn
                    // without the hasMessages check.
                    mPower = deviceEvent.getPower();
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_POWER);

                    // Cadence is cleared on power-meter disconnect only when the power meter was
                    // the cadence source, i.e. the ignore flag is not set.
                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER")) {
                        if (deviceEvent.getCadence() >= 0) {
                            mCadence = -1;
                            mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE);
                        }
                    }
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Messages already queued may still run after unregistering; the isAdded checks in the
        // handler cover those.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
