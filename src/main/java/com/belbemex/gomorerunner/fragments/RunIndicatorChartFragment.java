/*
 * Shows the user's running stamina level, VO2max, lactate threshold heart rate and threshold pace,
 * each with a chart and a text value. onCreateView inflates the layout, keeps its views in fields
 * and builds three SummaryPortraitChart objects that are not yet attached. onResume and
 * setUserVisibleHint run the same refresh: each chart is loaded with "run" data and put into its
 * holder layout, and the texts are filled from the first GMUserStaminaLevel record. Hint panels
 * appear for metrics the database lacks, and a one-time dialog asks for three runs, tracked by a
 * shared preference flag.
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

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserStaminaLevel;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.SummaryPortraitChart;

import java.util.List;
import java.util.Locale;

public class RunIndicatorChartFragment extends Fragment {

    /**
     * Holder layouts that host the charts below; each refresh empties them and re-adds the
     * matching chart.
     */
    private RelativeLayout mRLStaminaChart;
    private RelativeLayout mRLVO2MaxChart;
    private RelativeLayout mRLLTHR2Chart;
    /**
     * Built once per view creation and reused on every refresh, so a refresh only reloads their
     * data.
     */
    private SummaryPortraitChart mStaminaChart;
    private SummaryPortraitChart mVO2MaxChart;
    private SummaryPortraitChart mLTHR2Chart;
    private TextView mTVStamina;
    private TextView mTVLTHR2;
    private TextView mTVVO2Max;
    private TextView mTVThresholdTitle;
    private TextView mTVThreshold;
    /**
     * Each hint is a RelativeLayout and LinearLayout pair; both are made visible together when a
     * metric is missing.
     */
    private RelativeLayout mRLStaminaLevelHint;
    private LinearLayout mLLStaminaLevelHint;
    private RelativeLayout mRLLTHR2Hint;
    private LinearLayout mLLLTHR2Hint;
    private RelativeLayout mRLVO2MaxHint;
    private LinearLayout mLLVO2MaxHint;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public RunIndicatorChartFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_indicator_chart, container, false);

        mRLStaminaChart = (RelativeLayout) view.findViewById(R.id.rl_stamina);
        mRLVO2MaxChart = (RelativeLayout) view.findViewById(R.id.rl_vo2max);
        mRLLTHR2Chart = (RelativeLayout) view.findViewById(R.id.rl_lthr2);
        // The charts use the activity as their context and stay detached until a refresh adds them
        // to the holders.
        mStaminaChart = new SummaryPortraitChart(getActivity());
        mVO2MaxChart = new SummaryPortraitChart(getActivity());
        mLTHR2Chart = new SummaryPortraitChart(getActivity());

        mTVStamina = (TextView) view.findViewById(R.id.tv_stamina_level);
        mTVLTHR2 = (TextView) view.findViewById(R.id.tv_lactate);
        mTVVO2Max = (TextView) view.findViewById(R.id.tv_vo2max);
        mRLStaminaLevelHint = (RelativeLayout) view.findViewById(R.id.rl_stamina_level_hint);
        mLLStaminaLevelHint = (LinearLayout) view.findViewById(R.id.ll_stamina_level_hint);
        mRLLTHR2Hint = (RelativeLayout) view.findViewById(R.id.rl_lactate_hint);
        mLLLTHR2Hint = (LinearLayout) view.findViewById(R.id.ll_lactate_hint);
        mRLVO2MaxHint = (RelativeLayout) view.findViewById(R.id.rl_vo2max_hint);
        mLLVO2MaxHint = (LinearLayout) view.findViewById(R.id.ll_vo2max_hint);
        mTVThresholdTitle = (TextView) view.findViewById(R.id.tv_threshold_title);
        // Set here so the title shows before any refresh; each refresh sets it again.
        mTVThresholdTitle.setText(getString(R.string.threshold_pace));
        mTVThreshold = (TextView) view.findViewById(R.id.tv_threshold);

        TextView tvStaminaHint = (TextView) view.findViewById(R.id.tv_stamina_hint);
        tvStaminaHint.setText(getString(R.string.run_stamina_level_hint));

        TextView tvLactateHintTitle = (TextView) view.findViewById(R.id.tv_lactate_hint_title);
        // Combines two string resources with " | " as a single heading for the lactate hint.
        tvLactateHintTitle.setText(getString(R.string.lactate_threshold) + " | " + getString(R.string.threshold_pace));

        TextView tvLactateHint = (TextView) view.findViewById(R.id.tv_lactate_hint);
        tvLactateHint.setText(getString(R.string.lactate_hint_run));

        TextView tvVO2MaxHint = (TextView) view.findViewById(R.id.tv_vo2max_hint);
        tvVO2MaxHint.setText(getString(R.string.run_vo2max_hint));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs for pager pages the user cannot see, so the refresh is skipped unless
        // the page is flagged visible and its view is shown.
        if (getUserVisibleHint() && isVisible()) {

            // A view can have only one parent, so the chart is detached before being added again;
            // adding it while still attached would throw.
            mRLStaminaChart.removeAllViews();
            mStaminaChart.setStaminaLevelData("run");
            mRLStaminaChart.addView(mStaminaChart);

            mRLVO2MaxChart.removeAllViews();
            mVO2MaxChart.setVO2MaxData("run");
            mRLVO2MaxChart.addView(mVO2MaxChart);

            mRLLTHR2Chart.removeAllViews();
            mLTHR2Chart.setLTHR2Data("run");
            mRLLTHR2Chart.addView(mLTHR2Chart);

            // Only the first record is read; a null list leaves every text and hint as it was.
            List<GMUserStaminaLevel> list = GMDBManager.getUserStaminaLevel("run");
            if (list != null) {

                // Zero or negative means no value yet and shows the default text. Otherwise one
                // decimal place in the device locale, e.g. 42.37 becomes "42.4".
                if (list.get(0).getStaminaLevel() > 0) {
                    mTVStamina.setText(String.format(Locale.getDefault(), "%.1f", list.get(0).getStaminaLevel()));
                } else {
                    mTVStamina.setText(getString(R.string.default_text));
                }

                if (list.get(0).getLTHR2() > 0) {
                    // The heart rate is cast to int, so 165.8 is shown as 165.
                    mTVLTHR2.setText(getString(R.string.hr_value, (int) list.get(0).getLTHR2()));
                } else {
                    mTVLTHR2.setText(getString(R.string.default_text) + " " + getString(R.string.hr_unit));
                }

                // The VO2max value goes to the format string unrounded; the resource decides its
                // display.
                if (list.get(0).getVO2Max() > 0) {
                    mTVVO2Max.setText(getString(R.string.vo2max_value, list.get(0).getVO2Max()));
                } else {
                    mTVVO2Max.setText(getString(R.string.default_text) + " " + getString(R.string.vo2max_unit));
                }

                mTVThresholdTitle.setText(getString(R.string.threshold_pace));

                if (list.get(0).getLTSP2() > 0) {

                    // The pace display follows the unit saved in the user profile; any unit other
                    // than mile takes the per-km branch.
                    if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile)) {
                        // pace per km scaled to pace per mile
                        int[] time = GoMoreUtils.ConvertTimeFormat((long) (list.get(0).getLTSP2() * 1.6));
                        // E.g. a stored 300 becomes 480 after scaling and the long cast. Index 1
                        // of the converted array is passed before index 0, matching the order the
                        // format string expects.
                        mTVThreshold.setText(getString(R.string.pace_mile_value, time[1], time[0]));
                    } else {
                        int[] time = GoMoreUtils.ConvertTimeFormat((long) list.get(0).getLTSP2());
                        mTVThreshold.setText(getString(R.string.pace_value, time[1], time[0]));
                    }

                } else {
                    mTVThreshold.setText(getString(R.string.default_text) + " " + getString(R.string.pace_unit));
                }

                // Only one branch runs: without a stamina level the hint panel shows; with one,
                // the dialog appears if the flag is still unset and fewer than three shown
                // workouts exist.
                if (!GMDBManager.containsStaminaLevel("run")) {
                    mRLStaminaLevelHint.setVisibility(View.VISIBLE);
                    mLLStaminaLevelHint.setVisibility(View.VISIBLE);
                } else if (!GMSharedPreferences.getBoolean("KEY_RUN_MISSION_ALERT") && GMDBManager.getShownUserWorkout() == null) {
                        // The flag is written before the dialog opens, so the dialog appears at
                        // most once across both refresh paths and later sessions.
                        GMSharedPreferences.putBoolean("KEY_RUN_MISSION_ALERT", true);
                        GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.need_3_run), getString(R.string.got_it), null, false, 0);
                } else if (!GMSharedPreferences.getBoolean("KEY_RUN_MISSION_ALERT") && GMDBManager.getShownUserWorkout().size() < 3) {
                        GMSharedPreferences.putBoolean("KEY_RUN_MISSION_ALERT", true);
                        GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.need_3_run), getString(R.string.got_it), null, false, 0);
                }

                // The lactate hint shows only when both the heart rate and the pace threshold are
                // missing; either one present keeps it hidden.
                if (!GMDBManager.containsLTHR2("run") && !GMDBManager.containsLTSP2("run")) {
                    mRLLTHR2Hint.setVisibility(View.VISIBLE);
                    mLLLTHR2Hint.setVisibility(View.VISIBLE);
                }

                // Hints are only ever made visible here, never hidden again, so a shown hint stays
                // until the view is rebuilt.
                if (!GMDBManager.containsVO2Max("run")) {
                    mRLVO2MaxHint.setVisibility(View.VISIBLE);
                    mLLVO2MaxHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Pager adapters call this when a page becomes the current one without a resume; it repeats
     * the onResume refresh for that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isAdded keeps getString and the database reads from running before the fragment is
        // attached, when getString would throw.
        if (isVisibleToUser && isAdded()) {

            mRLStaminaChart.removeAllViews();
            mStaminaChart.setStaminaLevelData("run");
            mRLStaminaChart.addView(mStaminaChart);

            mRLVO2MaxChart.removeAllViews();
            mVO2MaxChart.setVO2MaxData("run");
            mRLVO2MaxChart.addView(mVO2MaxChart);

            mRLLTHR2Chart.removeAllViews();
            mLTHR2Chart.setLTHR2Data("run");
            mRLLTHR2Chart.addView(mLTHR2Chart);

            // As in onResume, a null list skips every text and hint update.
            List<GMUserStaminaLevel> list = GMDBManager.getUserStaminaLevel("run");
            if (list != null) {

                if (list.get(0).getStaminaLevel() > 0) {
                    mTVStamina.setText(String.format(Locale.getDefault(), "%.1f", list.get(0).getStaminaLevel()));
                } else {
                    mTVStamina.setText(getString(R.string.default_text));
                }

                if (list.get(0).getLTHR2() > 0) {
                    mTVLTHR2.setText(getString(R.string.hr_value, (int) list.get(0).getLTHR2()));
                } else {
                    mTVLTHR2.setText(getString(R.string.default_text) + " " + getString(R.string.hr_unit));
                }

                if (list.get(0).getVO2Max() > 0) {
                    mTVVO2Max.setText(getString(R.string.vo2max_value, list.get(0).getVO2Max()));
                } else {
                    mTVVO2Max.setText(getString(R.string.default_text) + " " + getString(R.string.vo2max_unit));
                }

                mTVThresholdTitle.setText(getString(R.string.threshold_pace));

                if (list.get(0).getLTSP2() > 0) {

                    // Same unit choice as in onResume; both copies must be changed together to
                    // keep the two paths consistent.
                    if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile)) {
                        // pace per km scaled to pace per mile
                        int[] time = GoMoreUtils.ConvertTimeFormat((long) (list.get(0).getLTSP2() * 1.6));
                        mTVThreshold.setText(getString(R.string.pace_mile_value, time[1], time[0]));
                    } else {
                        int[] time = GoMoreUtils.ConvertTimeFormat((long) list.get(0).getLTSP2());
                        mTVThreshold.setText(getString(R.string.pace_value, time[1], time[0]));
                    }

                } else {
                    mTVThreshold.setText(getString(R.string.default_text) + " " + getString(R.string.pace_unit));
                }

                if (!GMDBManager.containsStaminaLevel("run")) {
                    mRLStaminaLevelHint.setVisibility(View.VISIBLE);
                    mLLStaminaLevelHint.setVisibility(View.VISIBLE);
                } else if (!GMSharedPreferences.getBoolean("KEY_RUN_MISSION_ALERT") && GMDBManager.getShownUserWorkout() == null) {
                    GMSharedPreferences.putBoolean("KEY_RUN_MISSION_ALERT", true);
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.need_3_run), getString(R.string.got_it), null, false, 0);
                } else if (!GMSharedPreferences.getBoolean("KEY_RUN_MISSION_ALERT") && GMDBManager.getShownUserWorkout().size() < 3) {
                    GMSharedPreferences.putBoolean("KEY_RUN_MISSION_ALERT", true);
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.need_3_run), getString(R.string.got_it), null, false, 0);
                }

                // Both threshold values must be absent before the lactate hint is shown.
                if (!GMDBManager.containsLTHR2("run") && !GMDBManager.containsLTSP2("run")) {
                    mRLLTHR2Hint.setVisibility(View.VISIBLE);
                    mLLLTHR2Hint.setVisibility(View.VISIBLE);
                }

                // Last check of the refresh; the VO2max hint pair shows only when no VO2max is
                // stored for running.
                if (!GMDBManager.containsVO2Max("run")) {
                    mRLVO2MaxHint.setVisibility(View.VISIBLE);
                    mLLVO2MaxHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
