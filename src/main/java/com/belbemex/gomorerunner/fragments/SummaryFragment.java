/*
 * Shows a one-week summary made of child fragments for the run summary and indicators, a
 * training-load chart, a week label and the start time of the last valid workout. mStart and mEnd
 * hold the selected Sunday-to-Saturday week and are shared by the label, the chart and the server
 * request. They start as the current week and are replaced when the calendar dialog returns an end
 * date. Choosing a week fetches training load from the server and starts DataTaskService. That
 * service's local broadcast then closes the loading dialog and refreshes the labels through
 * update. Hint icons and the last-workout row open dialogs that report back through
 * setTargetFragment request codes.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserTLLegacy;
import com.belbemex.gmdbsdk.GMUserTLWork;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingLoad;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingLoadDetail;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.DataTaskService;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.TrainingLoadChart;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description： Summary tab, which shows the running time predictions, the fitness indicators and the training load of a week.
 */
public class SummaryFragment extends Fragment {

    /**
     * Request codes that tell apart the dialogs targeting this fragment. onActivityResult acts
     * only on REQUEST_CALENDAR.
     */
    private static final int REQUEST_CALENDAR = 0;
    private static final int REQUEST_INDICATION = 1;
    private static final int REQUEST_COACH_FREE = 2;
    private static final int REQUEST_COACH_RESULT = 3;

    private TextView mTVWeek;
    private TrainingLoadChart mTrainingLoadChart;
    private LinearLayout mLLLastWorkout;
    private TextView mTVLastWorkout;
    /**
     * Bounds of the displayed week: the first day at 00:00:00 and the seventh day at 23:59:59.
     * They are read by update, requestTrainingLoad and the calendar dialog.
     */
    private Date mStart;
    private Date mEnd;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Closes the loading dialog opened in onActivityResult and redraws the week from local data
     * once the data task reports it is done.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("gomore.intent.action.SUMMARY_TASK_DONE")) {
                GoMoreUtils.DismissLoadingDialog();
                update();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        // replace leaves each container holding only the fragment given here.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_run_summary, new RunSummaryFragment(), RunSummaryFragment.class.getSimpleName())
                .replace(R.id.fl_indicator, IndicatorContainerFragment.newInstance(0), IndicatorContainerFragment.class.getSimpleName())
                .commit();

        ImageView imgIndicatorHint = view.findViewById(R.id.img_indicator_hint);
        imgIndicatorHint.setOnClickListener(v -> {
            // The summary hint and the training-load hint open the same dialog with different
            // INDICATOR values.
            IndicationDialogFragment fragment = IndicationDialogFragment.newInstance(IndicationDialogFragment.INDICATOR.SUMMARY);
            fragment.setTargetFragment(SummaryFragment.this, REQUEST_INDICATION);
            fragment.show(getFragmentManager(), IndicationDialogFragment.class.getSimpleName());
        });

        ImageView imgTrainingLoadHint = view.findViewById(R.id.img_training_load_hint);
        imgTrainingLoadHint.setOnClickListener(v -> {
            IndicationDialogFragment fragment = IndicationDialogFragment.newInstance(IndicationDialogFragment.INDICATOR.HISTORY);
            fragment.setTargetFragment(SummaryFragment.this, REQUEST_INDICATION);
            fragment.show(getFragmentManager(), IndicationDialogFragment.class.getSimpleName());
        });

        // Builds the current week. For example, on a Wednesday the start is the previous Sunday at
        // 00:00:00.000 and the end is the following Saturday at 23:59:59.
        Calendar calendar = Calendar.getInstance();
        // The first day of the week must be set before DAY_OF_WEEK, so that Sunday resolves to the
        // start of the current week rather than a later one.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mStart = calendar.getTime();
        // Six days after Sunday is Saturday. Milliseconds stay 0 from the steps above, so the end
        // is 23:59:59.000.
        calendar.add(Calendar.DATE, 6);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        mEnd = calendar.getTime();

        mTVWeek = view.findViewById(R.id.tv_week);
        mTVWeek.setOnClickListener(v -> {
            // The dialog receives the current start date as yyyy-MM-dd.
            CalendarDialogFragment fragment = CalendarDialogFragment.newInstance(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(mStart));
            fragment.setTargetFragment(SummaryFragment.this, REQUEST_CALENDAR);
            fragment.show(getFragmentManager(), CalendarDialogFragment.class.getSimpleName());
        });
        mTrainingLoadChart = view.findViewById(R.id.training_load_chart);

        mLLLastWorkout = view.findViewById(R.id.ll_last_workout);
        mTVLastWorkout = view.findViewById(R.id.tv_last_workout);
        mLLLastWorkout.setOnClickListener(v -> {
            // The last valid workout is looked up again at click time; the row is only visible
            // when update found one. A target matching aero_, LSD_ or anae_ followed by anything
            // opens the result coach dialog, while any other target, null included, opens the free
            // coach dialog.
            String target = GMDBManager.getLastValidUserWorkout().getTETarget();
            if (target != null && target.matches("(aero|LSD|anae)_.*")) {
                GoMoreUtils.ShowCoachDialog(getFragmentManager(), SummaryFragment.this, CoachDialogFragment.COACH.RESULT, false, REQUEST_COACH_RESULT);
                return;
            }
            CoachFreeDialogFragment fragment = new CoachFreeDialogFragment();
            fragment.setTargetFragment(SummaryFragment.this, REQUEST_COACH_FREE);
            fragment.show(getFragmentManager(), CoachFreeDialogFragment.class.getSimpleName());
        });

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("gomore.intent.action.SUMMARY_TASK_DONE");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

        // update draws from local data straight away, and the chart is redrawn again when the
        // server replies.
        update();
        requestTrainingLoad();

        return view;
    }

    private void requestTrainingLoad() {
        // The server takes yyyy-MM-dd dates, whereas the week label uses yyyy/MM/dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        GMSHInterfaces.requestTrainingLoad(GMDBManager.getUser().getToken(), sdf.format(mStart), sdf.format(mEnd),
                new GMSHCallbacks<GMSHTrainingLoad>() {
                    @Override
                    public void onSuccess(GMSHTrainingLoad data) {
                        // Stored training load is replaced only when the status is "0" and data is
                        // present. All rows are cleared first, then each detail adds one work row
                        // and one legacy row with the same time under the current user id.
                        if (data.getStatus().equals("0") && data.getData() != null) {
                            GMDBManager.batchDeleteTrainingLoad();
                            for (GMSHTrainingLoadDetail detail : data.getData()) {
                                GMDBManager.insert(new GMUserTLWork(detail.getTime(), detail.getWorkLoadStamina(), GMDBManager.getUser().getPK_UserId()));
                                GMDBManager.insert(new GMUserTLLegacy(detail.getTime(), detail.getLegacyLoadStamina(), GMDBManager.getUser().getPK_UserId()));
                            }
                            // Redraws from the rows just stored, using mStart and mEnd as they are
                            // when the reply arrives.
                            mTrainingLoadChart.setData(mStart, mEnd);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure the error is only logged, and the chart keeps whatever it
                        // showed before.
                        GoMoreUtils.PrintLog(SummaryFragment.class, e.toString());
                    }
                });
    }

    private void update() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        mTVWeek.setText(getString(R.string.week_range, sdf.format(mStart), sdf.format(mEnd)));
        mTrainingLoadChart.setData(mStart, mEnd);

        // The last-workout row is hidden when there is no valid workout.
        if (GMDBManager.getLastValidUserWorkout() != null) {
            mLLLastWorkout.setVisibility(View.VISIBLE);
            mTVLastWorkout.setText(new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(GMDBManager.getLastValidUserWorkout().getTimeStart()));
        } else {
            mLLLastWorkout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the calendar dialog is handled; every other result stops after
        // super.
        if (requestCode == REQUEST_CALENDAR && resultCode == Activity.RESULT_OK) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Calendar calendar = Calendar.getInstance();
                // The week is derived backward from END: for day D, the range runs from D−6 at
                // 00:00:00 to D at 23:59:59.
                calendar.setTime(sdf.parse(data.getExtras().getString("END")));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                mEnd = calendar.getTime();
                calendar.add(Calendar.DATE, -6);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                mStart = calendar.getTime();
            } catch (Exception e) {
                GoMoreUtils.PrintLog(SummaryFragment.class, e.toString());
            }
            requestTrainingLoad();

            // The dialog stays open until the SUMMARY_TASK_DONE broadcast reaches the receiver.
            GoMoreUtils.ShowLoadingDialog(getFragmentManager());
            Intent intent = new Intent(getActivity(), DataTaskService.class);
            Bundle bundle = new Bundle();
            // START, END and RANGE from the dialog result are forwarded to the service unchanged.
            bundle.putString("START", data.getExtras().getString("START"));
            bundle.putString("END", data.getExtras().getString("END"));
            bundle.putBoolean("RANGE", data.getExtras().getBoolean("RANGE"));
            intent.putExtras(bundle);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }
}
