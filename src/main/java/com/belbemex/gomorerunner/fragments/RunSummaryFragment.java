/*
 * Shows the runner's best 3 km time, best pace and stamina level from the GMDB store and lets the
 * user pick a race distance on a PaceView to see that distance's stored best. onCreateView
 * inflates the layout, wires this fragment as the PaceView's selection listener, registers a local
 * broadcast receiver and fills the fields once through update(). Each
 * "gomore.intent.action.SUMMARY_TASK_DONE" broadcast calls update() again to refresh the fields.
 * onSelected swaps the time and pace text for the tapped distance, or opens a mission dialog when
 * the required mission record is absent. onDestroyView unregisters the receiver.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserPace;
import com.belbemex.gmdbsdk.GMUserStaminaLevel;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.PaceView;

import java.util.List;
import java.util.Locale;

/**
 * Implements PaceView.OnSelectedListener so the PaceView can report taps back through onSelected
 * with the chosen distance in kilometres.
 */
public class RunSummaryFragment extends Fragment implements PaceView.OnSelectedListener {

    /**
     * The three text views and the PaceView are looked up in onCreateView, so they are null until
     * that has run, and update() and onSelected rely on them.
     */
    private TextView mTVTime;
    private TextView mTVPace;
    private TextView mTVStamina;
    private PaceView mPaceView;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Runs update() whenever a matching local broadcast arrives; the action string must match the
     * one added to the filter in onCreateView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("gomore.intent.action.SUMMARY_TASK_DONE")) {
                update();
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public RunSummaryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_run__pace_summary, container, false);
        mPaceView = (PaceView) view.findViewById(R.id.view_pace);
        // Registering here means onSelected can only fire once the view, and so every text field
        // it writes, exists.
        mPaceView.registerListener(this);
        mTVTime = (TextView) view.findViewById(R.id.tv_best_time);
        mTVPace = (TextView) view.findViewById(R.id.tv_best_pace);
        mTVStamina = (TextView) view.findViewById(R.id.tv_stamina_level);

        // The receiver is registered once per created view and unregistered in onDestroyView, so
        // each register is paired with exactly one unregister.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gomore.intent.action.SUMMARY_TASK_DONE");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        // Fills the fields immediately, rather than waiting for the first broadcast.
        update();

        return view;
    }

    /**
     * Picks the PaceView mission status, then fills the 3 km best time and pace, then the stamina
     * level.
     */
    public void update() {

        // Only one status is set: MISSION_3 while no 3 km mission record exists; MISSION_4 when
        // the 3 km record exists but the 15 km one does not; and no call at all when both exist.
        if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
            mPaceView.setMissionStatus(PaceView.MISSION_STATUS.MISSION_3);
        } else if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km) == null) {
            mPaceView.setMissionStatus(PaceView.MISSION_STATUS.MISSION_4);
        }

        // Best time and pace are shown for 3 km only; if there is no positive record, whatever
        // text the views already hold is left unchanged.
        if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) != null) {

            GMUserPace data = GMDBManager.getUserPaceByDistance("run", "3km");

            if (data != null && data.getSecond() > 0) {

                // The returned array is used with seconds at index 0 and minutes at index 1, which
                // the mm:ss format takes in the order minutes, then seconds.
                int[] time = GoMoreUtils.ConvertTimeFormat(data.getSecond());
                mTVTime.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));

                // getPace() is cast to long before conversion, so any fractional part of the pace
                // is dropped.
                int[] pace = GoMoreUtils.ConvertTimeFormat((long) data.getPace());
                mTVPace.setText(getString(R.string.time_value_mm_ss, pace[1], pace[0]));
            }
        }

        // Uses the first "run" entry; a positive level is shown with one decimal in the device
        // locale, so 7.56 displays as "7.6". A null list or a level of zero or less shows the
        // default text.
        List<GMUserStaminaLevel> list = GMDBManager.getUserStaminaLevel("run");
        if (list != null) {
            if (list.get(0).getStaminaLevel() > 0) {
                mTVStamina.setText(String.format(Locale.getDefault(), "%.1f", list.get(0).getStaminaLevel()));
            } else {
                mTVStamina.setText(getString(R.string.default_text));
            }
        } else{
            mTVStamina.setText(getString(R.string.default_text));
        }
    }

    /**
     * Distances 3, 5 and 10 need the 3 km mission record, and 21 and 42 need the 15 km one.
     * Without that record, a mission dialog opens instead of showing data. Any other distance is
     * ignored.
     */
    @Override
    public void onSelected(int distance) {
        switch (distance) {
            case 3:

                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.THREE_KM, 0);
                } else {
                    GMUserPace data = GMDBManager.getUserPaceByDistance("run", "3km");

                    // Unlike update(), a missing or non-positive record here resets both fields to
                    // the default text, so values from a previously selected distance are not left
                    // on screen.
                    if (data != null && data.getSecond() > 0) {
                        // The 3 km time is always shown as mm:ss, without checking the hours slot.
                        int[] time = GoMoreUtils.ConvertTimeFormat(data.getSecond());
                        mTVTime.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));

                    } else {
                        mTVTime.setText(getString(R.string.default_text));
                    }

                    if (data != null && data.getPace() > 0) {
                        int[] pace = GoMoreUtils.ConvertTimeFormat((long) data.getPace());
                        mTVPace.setText(getString(R.string.time_value_mm_ss, pace[1], pace[0]));
                    } else {
                        mTVPace.setText(getString(R.string.default_text));
                    }
                }
                break;
            case 5:

                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.THREE_KM, 0);
                } else {
                    GMUserPace data5 = GMDBManager.getUserPaceByDistance("run", "5km");

                    // Time and pace are checked separately, so a record with a positive time but
                    // zero pace shows the time with the default pace text.
                    if (data5 != null && data5.getSecond() > 0) {
                        int[] time = GoMoreUtils.ConvertTimeFormat(data5.getSecond());
                        // Index 2 holds hours: an hour value of 0 keeps the short mm:ss form, and
                        // any other value switches to hh:mm:ss with the hours first.
                        if (time[2] == 0) {
                            mTVTime.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                        } else {
                            mTVTime.setText(getString(R.string.time_value_hh_mm_ss, time[2], time[1], time[0]));
                        }
                    } else {
                        mTVTime.setText(getString(R.string.default_text));
                    }

                    if (data5 != null && data5.getPace() > 0) {
                        int[] pace = GoMoreUtils.ConvertTimeFormat((long) data5.getPace());
                        mTVPace.setText(getString(R.string.time_value_mm_ss, pace[1], pace[0]));
                    } else {
                        mTVPace.setText(getString(R.string.default_text));
                    }
                }
                break;
            case 10:

                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.THREE_KM, 0);
                } else {

                    GMUserPace data10 = GMDBManager.getUserPaceByDistance("run", "10km");

                    if (data10 != null && data10.getSecond() > 0) {
                        int[] time = GoMoreUtils.ConvertTimeFormat(data10.getSecond());
                        if (time[2] == 0) {
                            mTVTime.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                        } else {
                            mTVTime.setText(getString(R.string.time_value_hh_mm_ss, time[2], time[1], time[0]));
                        }
                    } else {
                        mTVTime.setText(getString(R.string.default_text));
                    }

                    if (data10 != null && data10.getPace() > 0) {
                        int[] pace = GoMoreUtils.ConvertTimeFormat((long) data10.getPace());
                        mTVPace.setText(getString(R.string.time_value_mm_ss, pace[1], pace[0]));
                    } else {
                        mTVPace.setText(getString(R.string.default_text));
                    }
                }
                break;
            case 21:

                // The half-marathon and marathon cases check the 15 km mission but open the dialog
                // with the TEN_KM mission and 0 as the last argument.
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.TEN_KM, 0);
                } else {

                    GMUserPace data21 = GMDBManager.getUserPaceByDistance("run", "21km");

                    if (data21 != null && data21.getSecond() > 0) {
                        int[] time = GoMoreUtils.ConvertTimeFormat(data21.getSecond());
                        if (time[2] == 0) {
                            mTVTime.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                        } else {
                            mTVTime.setText(getString(R.string.time_value_hh_mm_ss, time[2], time[1], time[0]));
                        }
                    } else {
                        mTVTime.setText(getString(R.string.default_text));
                    }

                    if (data21 != null && data21.getPace() > 0) {
                        int[] pace = GoMoreUtils.ConvertTimeFormat((long) data21.getPace());
                        mTVPace.setText(getString(R.string.time_value_mm_ss, pace[1], pace[0]));
                    } else {
                        mTVPace.setText(getString(R.string.default_text));
                    }
                }
                break;
            case 42:

                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.TEN_KM, 0);
                } else {
                    GMUserPace data42 = GMDBManager.getUserPaceByDistance("run", "42km");

                    if (data42 != null && data42.getSecond() > 0) {
                        int[] time = GoMoreUtils.ConvertTimeFormat(data42.getSecond());
                        if (time[2] == 0) {
                            mTVTime.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                        } else {
                            mTVTime.setText(getString(R.string.time_value_hh_mm_ss, time[2], time[1], time[0]));
                        }
                    } else {
                        mTVTime.setText(getString(R.string.default_text));
                    }

                    if (data42 != null && data42.getPace() > 0) {
                        int[] pace = GoMoreUtils.ConvertTimeFormat((long) data42.getPace());
                        mTVPace.setText(getString(R.string.time_value_mm_ss, pace[1], pace[0]));
                    } else {
                        mTVPace.setText(getString(R.string.default_text));
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering after super.onDestroyView() stops broadcasts from calling update() against
        // views that belong to a destroyed layout.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }
}
