/*
 * Shows a live panel of elapsed time, heart rate, heart-rate zone and distance while a workout
 * runs in neither free nor race mode. Event bus subscribers, registered between onResume and
 * onPause, copy values from workout and heart-rate device events into fields. They then post
 * messages to a Handler that writes those fields into the views. The distance unit is read from
 * the user record once, when the view is created, and drives both the label and the distance
 * conversion.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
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

public class WorkoutDetailOthersIntervalFragment extends Fragment {

    private TextView mTVTimeValue, mTVHR, mTVDistanceValue;
    private TrainingHRZoneView mTrainingHRZoneView;

    private long mTime = 0;
    private int mHR = 0, mZone = 0;
    private double mDistance;

    private boolean mIsMile, mHRDisconnected = false;

    private static final int HANDLER_UPDATE_HR = 0;
    private static final int HANDLER_UPDATE_WORKOUT_VALUE = 1;

    /**
     * Built with no Looper argument, so messages run on the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_UPDATE_HR:
                    // Messages can arrive after the fragment is detached, when getString would
                    // throw, so view updates are skipped then.
                    if (isAdded()) {
                        // A negative value, set to -1 on a device disconnect, shows the
                        // placeholder text instead of a number.
                        if (mHR >= 0)
                            mTVHR.setText(String.valueOf(mHR));
                        else
                            mTVHR.setText(getString(R.string.default_text));
                    }
                    break;

                case HANDLER_UPDATE_WORKOUT_VALUE:
                    if (isAdded()) {
                        int[] timeList = GoMoreUtils.ConvertTimeFormat(mTime);
                        // The time array is passed from index 2 down to index 0 to fill the
                        // hh_mm_ss format.
                        mTVTimeValue.setText(getString(R.string.time_value_hh_mm_ss, timeList[2], timeList[1], timeList[0]));
                        mTrainingHRZoneView.update(mZone);
                        // Two decimals in the default locale, so 3.14159 shows as "3.14", or
                        // "3,14" where a comma is the decimal mark.
                        mTVDistanceValue.setText(String.format(Locale.getDefault(), "%.2f", mDistance));
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_detail_others_interval, container, false);

        mTVTimeValue = view.findViewById(R.id.tv_time_value);
        mTVHR = view.findViewById(R.id.tv_hr);
        mTrainingHRZoneView = view.findViewById(R.id.view_hrzone);
        mTVDistanceValue = view.findViewById(R.id.tv_distance_value);

        // Read once here, so a unit change made while this view exists is not reflected.
        mIsMile = GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile);
        TextView distanceTitle = view.findViewById(R.id.tv_distance_title);
        if (mIsMile)
            distanceTitle.setText(getString(R.string.distance_mile));
        else
            distanceTitle.setText(getString(R.string.distance_km));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events that arrive while
        // paused are dropped.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent workoutEvent) {

        if (workoutEvent.isStartFlag()) {
            boolean free_mode, race_mode;
            free_mode = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
            race_mode = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");

            // Values are taken only when neither mode flag is set.
            if (!free_mode && !race_mode) {
                mTime = workoutEvent.getTime();
                mZone = workoutEvent.getHRZone();

                if (mIsMile) {
                    // Indoor runs take the indoor distance field; every other workout type takes
                    // the regular distance.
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

                // If an update is already queued, it reads the newest fields when it runs, so a
                // second message is not needed.
                if (!mHandler.hasMessages(HANDLER_UPDATE_WORKOUT_VALUE))
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_WORKOUT_VALUE);

                mHR = workoutEvent.getHRFilter();

                if (!mHandler.hasMessages(HANDLER_UPDATE_HR)) {
                    // While the device is disconnected, the placeholder stays on screen even
                    // though mHR keeps being overwritten.
                    if (!mHRDisconnected)
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
                }
            }
        }
    }

    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice deviceEvent) {
        // Only IDLE control events are handled; any other control value is ignored.
        switch (deviceEvent.getControl()) {
            case IDLE:
                // A reconnect clears the flag so that the next workout event shows heart rate
                // again.
                if (deviceEvent.getState() == GMBTDevice.State.CONNECTED)
                    mHRDisconnected = false;
                else if (deviceEvent.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHRDisconnected = true;
                    mHR = -1;
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
                }
                break;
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
