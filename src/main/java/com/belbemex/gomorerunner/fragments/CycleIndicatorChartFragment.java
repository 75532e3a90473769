/*
 * Shows a user's cycling indicators (stamina level, VO2max, lactate threshold heart rate and FTP
 * power) as three portrait charts plus text values and hint panels. onCreateView binds the views
 * and builds the chart objects once. onResume and setUserVisibleHint both call
 * UpdateIndicatorPage, but only when the page is actually showing. That method refills the charts
 * with "cycle" data, formats the newest stamina record from GMDBManager, opens hint panels for
 * missing indicators and may show a dialog once, guarded by a shared-preference flag.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserStaminaLevel;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.SummaryPortraitChart;

import java.util.List;
import java.util.Locale;

/**
 * This class is used for indicator chart of cycle
 */
public class CycleIndicatorChartFragment extends Fragment {

    private RelativeLayout mRLStaminaChart;
    private RelativeLayout mRLVO2MaxChart;
    private RelativeLayout mRLLTHR2Chart;
    private TextView mTVStamina;
    private TextView mTVLTHR2;
    private TextView mTVVO2Max;

    /**
     * These chart views are created once per view and are detached and re-added to their
     * containers on each update.
     */
    private SummaryPortraitChart mStaminaChart;
    private SummaryPortraitChart mVO2MaxChart;
    private SummaryPortraitChart mLTHR2Chart;

    /**
     * Each hint has a RelativeLayout and LinearLayout pair; UpdateIndicatorPage only ever sets
     * them VISIBLE and nothing here hides them again.
     */
    private RelativeLayout mRLStaminaLevelHint;
    private LinearLayout mLLStaminaLevelHint;
    private RelativeLayout mRLLTHR2Hint;
    private LinearLayout mLLLTHR2Hint;
    private RelativeLayout mRLVO2MaxHint;
    private LinearLayout mLLVO2MaxHint;

    private TextView mTVThresholdTitle;
    private TextView mTVThreshold;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_indicator_chart, container, false);

        mRLStaminaChart = (RelativeLayout) rootView.findViewById(R.id.rl_stamina);
        mRLVO2MaxChart = (RelativeLayout) rootView.findViewById(R.id.rl_vo2max);
        mRLLTHR2Chart = (RelativeLayout) rootView.findViewById(R.id.rl_lthr2);
        // The charts are built with the activity context but stay unattached until
        // UpdateIndicatorPage adds them to their containers.
        mStaminaChart = new SummaryPortraitChart(getActivity());
        mVO2MaxChart = new SummaryPortraitChart(getActivity());
        mLTHR2Chart = new SummaryPortraitChart(getActivity());
        mTVStamina =  (TextView) rootView.findViewById(R.id.tv_stamina_level);
        mTVLTHR2 = (TextView) rootView.findViewById(R.id.tv_lactate);
        mTVVO2Max = (TextView) rootView.findViewById(R.id.tv_vo2max);

        mRLStaminaLevelHint = (RelativeLayout) rootView.findViewById(R.id.rl_stamina_level_hint);
        mLLStaminaLevelHint = (LinearLayout) rootView.findViewById(R.id.ll_stamina_level_hint);
        mRLLTHR2Hint = (RelativeLayout) rootView.findViewById(R.id.rl_lactate_hint);
        mLLLTHR2Hint = (LinearLayout) rootView.findViewById(R.id.ll_lactate_hint);
        mRLVO2MaxHint = (RelativeLayout) rootView.findViewById(R.id.rl_vo2max_hint);
        mLLVO2MaxHint = (LinearLayout) rootView.findViewById(R.id.ll_vo2max_hint);

        mTVThresholdTitle = (TextView) rootView.findViewById(R.id.tv_threshold_title);
        // The title is set here and again on every update, so it reads FTP even before any data
        // loads.
        mTVThresholdTitle.setText(getString(R.string.ftp));
        mTVThreshold = (TextView) rootView.findViewById(R.id.tv_threshold);

        TextView staminaHindTV = (TextView)rootView.findViewById(R.id.tv_stamina_hint);
        staminaHindTV.setText(getString(R.string.cycle_stamina_level_hint));

        TextView lthrHindTitleTV = (TextView) rootView.findViewById(R.id.tv_lactate_hint_title);
        // The lactate hint title joins the two labels with " | " because this panel covers both
        // heart-rate threshold and FTP.
        lthrHindTitleTV.setText(getString(R.string.lactate_threshold) + " | " + getString(R.string.ftp));

        TextView lthrHindTV = (TextView) rootView.findViewById(R.id.tv_lactate_hint);
        lthrHindTV.setText(getString(R.string.lactate_hint_cycle));

        TextView vo2maxHindTV = (TextView) rootView.findViewById(R.id.tv_vo2max_hint);
        vo2maxHindTV.setText(getString(R.string.cycle_vo2max_hint));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both checks are needed so a resumed page in a pager that is not on screen does not
        // rebuild its charts.
        if(getUserVisibleHint() && isVisible()) {
            UpdateIndicatorPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps the update from running before the fragment is attached, since getString
        // and getFragmentManager need the host activity.
        if (isVisibleToUser && isAdded()) {
            UpdateIndicatorPage();
        }
    }

    private void UpdateIndicatorPage(){
        // A view can have only one parent, so each container is emptied before the same chart is
        // added back; adding it while still attached would throw.
        mRLStaminaChart.removeAllViews();
        mStaminaChart.setStaminaLevelData("cycle");
        mRLStaminaChart.addView(mStaminaChart);

        mRLVO2MaxChart.removeAllViews();
        mVO2MaxChart.setVO2MaxData("cycle");
        mRLVO2MaxChart.addView(mVO2MaxChart);

        mRLLTHR2Chart.removeAllViews();
        mLTHR2Chart.setLTHR2Data("cycle");
        mRLLTHR2Chart.addView(mLTHR2Chart);

        // Update the latest indicator information
        List<GMUserStaminaLevel> userStaminaLevels = GMDBManager.getUserStaminaLevel("cycle");
        // Only the first record is read; any value of zero or below counts as not yet measured and
        // shows the default text with its unit.
        if(userStaminaLevels != null) {
            if(userStaminaLevels.get(0).getStaminaLevel() > 0.0) {
                // A stamina level of 42.37 shows as "42.4", with the decimal separator of the
                // default locale.
                mTVStamina.setText(String.format(Locale.getDefault(), "%.1f", userStaminaLevels.get(0).getStaminaLevel()));
            } else {
                mTVStamina.setText(getString(R.string.default_text));
            }

            if(userStaminaLevels.get(0).getLTHR2() > 0.0) {
                // The cast truncates, so an LTHR2 of 165.8 is shown as 165.
                mTVLTHR2.setText(getString(R.string.hr_value, (int)userStaminaLevels.get(0).getLTHR2()));
            } else {
                mTVLTHR2.setText(getString(R.string.default_text) + " " + getString(R.string.hr_unit));
            }

            if(userStaminaLevels.get(0).getVO2Max() > 0.0) {
                // VO2max is passed unrounded and the vo2max_value string resource decides its
                // format.
                mTVVO2Max.setText(getString(R.string.vo2max_value, userStaminaLevels.get(0).getVO2Max()));
            } else {
                mTVVO2Max.setText(getString(R.string.default_text) + " " + getString(R.string.vo2max_unit));
            }

            mTVThresholdTitle.setText(getString(R.string.ftp));
            if(userStaminaLevels.get(0).getFTPPower() > 0.0) {
                mTVThreshold.setText(getString(R.string.power_value, (int)userStaminaLevels.get(0).getFTPPower()));
            } else {
                mTVThreshold.setText(getString(R.string.default_text) + " " + getString(R.string.power_unit));
            }

            // Show hint for indicator information
            if (!GMDBManager.containsStaminaLevel("cycle")) {
                mRLStaminaLevelHint.setVisibility(View.VISIBLE);
                mLLStaminaLevelHint.setVisibility(View.VISIBLE);
            } else if (!GMSharedPreferences.getBoolean("KEY_CYCLE_MISSION_ALERT") && GMDBManager.getShownUserWorkout() == null) {
                GMSharedPreferences.putBoolean("KEY_CYCLE_MISSION_ALERT", true);
                GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                        this,
                        getString(R.string.need_3_cycle),
                        getString(R.string.got_it),
                        null,
                        false,
                        0);
            } else if (!GMSharedPreferences.getBoolean("KEY_CYCLE_MISSION_ALERT") &&
                    GMDBManager.getShownUserWorkout().size() < 3) {
                GMSharedPreferences.putBoolean("KEY_CYCLE_MISSION_ALERT", true);
                GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                        this,
                        getString(R.string.need_3_cycle),
                        getString(R.string.got_it),
                        null,
                        false,
                        0);
            }

            // The lactate hint appears only when both LTHR2 and FTP are missing, because either
            // value fills that panel.
            if (!GMDBManager.containsLTHR2("cycle") && !GMDBManager.containsFTPPower("cycle")) {
                mRLLTHR2Hint.setVisibility(View.VISIBLE);
                mLLLTHR2Hint.setVisibility(View.VISIBLE);
            }
            if (!GMDBManager.containsVO2Max("cycle")) {
                mRLVO2MaxHint.setVisibility(View.VISIBLE);
                mLLVO2MaxHint.setVisibility(View.VISIBLE);
            }
        }
    }
}
