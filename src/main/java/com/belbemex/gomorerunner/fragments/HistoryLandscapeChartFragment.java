/*
 * Shows a scrollable landscape chart of one stored workout and, as the user scrolls, fills the
 * value labels for each metric with the sample under the screen centre. newInstance puts the
 * workout id in the arguments. onCreateView reads it back, measures the real screen width, wires
 * the scroll listener and seven title toggles, then calls update, which loads the samples and
 * builds the sample-to-pixel map that the listener searches. Each title click flips a selection
 * flag, swaps its background, resets its label when switched off and tells the chart whether to
 * draw that series. update uses mPoint and the chart view, so it cannot run before onCreateView.
 */
package com.belbemex.gomorerunner.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.HistoryLandscapeChart;
import com.belbemex.gomorerunner.utils.HorizontalScrollViewCompat;

import java.util.List;

public class HistoryLandscapeChartFragment extends Fragment {

    /**
     * Chart view from the layout. It gets the workout id through update and per-series on/off
     * flags from the title toggles.
     */
    private HistoryLandscapeChart mHistoryLandscapeChart;

    /**
     * Maps each sample index (key) to the pixel x where that sample sits in the scrolled content.
     * update rebuilds it, and the scroll listener searches it by value.
     */
    private SparseIntArray mSparseIntArray;

    /**
     * Workout samples in order. When the database returns null, the map stays empty and no readout
     * ever updates.
     */
    private List<GMWorkoutData> mGMWorkoutDataList;

    /**
     * Real screen size in pixels, filled by getRealSize. Only x is read: it is the content width
     * over which the samples are spread, and half of it is the centre offset.
     */
    private Point mPoint;

    /**
     * True only for indoorcycle workouts. It suppresses the elevation and speed readouts in the
     * scroll listener.
     */
    private boolean mIsIndoor;

    /**
     * True for cycle and indoorcycle, which selects speed instead of pace in the readout.
     */
    private boolean mIsCycling;

    /**
     * True when the user's unit setting is mile; selects imperial strings and conversions.
     */
    private boolean mIsMile;

    private TextView mTVElevationTitle;
    private TextView mTVSpeedTitle;
    private TextView mTVHRTitle;
    private TextView mTVStaminaTitle;
    private TextView mTVAerobicTitle;
    private TextView mTVAnaerobicTitle;
    private TextView mTVPowerTitle;

    private TextView mTVElevationValue;
    private TextView mTVSpeedValue;
    private TextView mTVHRValue;
    private TextView mTVStaminaValue;
    private TextView mTVAerobicValue;
    private TextView mTVAnaerobicValue;
    private TextView mTVPowerValue;

    /**
     * Elevation, heart rate and stamina start on, matching the selected backgrounds given to those
     * titles in onCreateView. The other series start off and keep the layout's own background.
     */
    private boolean mElevationSelected = true;
    private boolean mSpeedSelected = false;
    private boolean mHRSelected = true;
    private boolean mStaminaSelected = true;
    private boolean mAerobicSelected = false;
    private boolean mAnaerobicSelected = false;
    private boolean mPowerSelected = false;

    /**
     * Stores the workout id under "ID". onCreateView and its listeners read the id back from these
     * arguments, so an instance built without them has no workout to load.
     */
    public static HistoryLandscapeChartFragment newInstance(long id) {
        HistoryLandscapeChartFragment fragment = new HistoryLandscapeChartFragment();
        Bundle args = new Bundle();
        args.putLong("ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_landscape_chart, container, false);

        // Read once per view creation, so a later unit change takes effect only when the view is
        // rebuilt.
        mIsMile = GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile);
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        mPoint = new Point();
        // For example, a screen 1080 pixels wide gives mPoint.x = 1080 and a centre offset of 540.
        display.getRealSize(mPoint);

        final HorizontalScrollViewCompat scrollView = view.findViewById(R.id.horizontal_scroll_view);

        // The chart is offset by half the screen width, so the centre of the screen marks the current sample
        scrollView.setScrollViewListener((x, y, oldX, oldY) -> {
            // getString needs an attached fragment, so scroll events that arrive after detach are
            // ignored.
            if (isAdded()) {
                // x plus half the width is the content position under the screen centre. With
                // width 1080 and 540 samples the spacing is 2.0, so sample i sits at 540 + 2i, and
                // a scroll x of 10 looks up 550 and finds index 5. Only exact pixel matches count,
                // so pixels that belong to no sample leave the labels unchanged. The keys were put
                // as 0..n-1, so the returned index equals the sample index.
                int index = mSparseIntArray.indexOfValue(x + mPoint.x / 2);
                if (index >= 0) {
                    // Elevation and speed readouts are skipped for indoor cycling. Heart rate and
                    // the stamina values below still update.
                    if (!mIsIndoor) {
                        double elevation = mGMWorkoutDataList.get(index).getAltitude();

                        // Indoor runs also get no elevation readout. That is checked by workout
                        // type here because mIsIndoor covers only indoorcycle.
                        if (mElevationSelected && !GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorrun"))
                            mTVElevationValue.setText(getString(R.string.elevation_value, elevation));
                        if (mSpeedSelected) {
                            // Speed times 3.6 converts metres per second to kilometres per hour,
                            // so 5 m/s gives 18 before any imperial conversion.
                            if (mIsCycling) {
                                if (mIsMile)
                                    mTVSpeedValue.setText(getString(R.string.speed_mile_value, GoMoreUtils.ConvertImperialDistance(mGMWorkoutDataList.get(index).getSpeed() * 3.6)));
                                else
                                    mTVSpeedValue.setText(getString(R.string.speed_value, mGMWorkoutDataList.get(index).getSpeed() * 3.6));
                            } else {
                                // Non-cycling workouts show pace instead: the seconds needed to
                                // cover one mile (1609.344 m) or one kilometre at the sample's
                                // speed.
                                if (mIsMile) {
                                    // A speed of zero or less gives no usable pace, so both fields
                                    // fall back to 0 instead of dividing.
                                    if (mGMWorkoutDataList.get(index).getSpeed() > 0.0) {
                                        // Example: 4 m/s gives 1609.344 / 4 = 402.336, truncated
                                        // to 402 seconds before ConvertTimeFormat splits it into
                                        // the two fields the string takes.
                                        int[] pace = GoMoreUtils.ConvertTimeFormat((long) (1609.344 / mGMWorkoutDataList.get(index).getSpeed()));
                                        mTVSpeedValue.setText(getString(R.string.pace_mile_value, pace[1], pace[0]));
                                    } else
                                        mTVSpeedValue.setText(getString(R.string.pace_mile_value, 0, 0));
                                } else {
                                    if (mGMWorkoutDataList.get(index).getSpeed() > 0.0) {
                                        // Example: 4 m/s gives 1000 / 4 = 250 seconds per
                                        // kilometre.
                                        int[] pace = GoMoreUtils.ConvertTimeFormat((long) (1000.0 / mGMWorkoutDataList.get(index).getSpeed()));
                                        mTVSpeedValue.setText(getString(R.string.pace_value, pace[1], pace[0]));
                                    } else
                                        mTVSpeedValue.setText(getString(R.string.pace_value, 0, 0));
                                }
                            }

                        }
                    }

                    // These four readouts run whatever the indoor state. Stamina values are
                    // truncated to int for the percentage string.
                    if (mHRSelected)
                        mTVHRValue.setText(getString(R.string.hr_value, mGMWorkoutDataList.get(index).getHR()));
                    if (mStaminaSelected)
                        mTVStaminaValue.setText(getString(R.string.percentage_value,
                                (int) mGMWorkoutDataList.get(index).getStamina()));
                    if (mAerobicSelected)
                        mTVAerobicValue.setText(getString(R.string.percentage_value,
                                (int) mGMWorkoutDataList.get(index).getStaminaAerobic()));
                    if (mAnaerobicSelected)
                        mTVAnaerobicValue.setText(getString(R.string.percentage_value,
                                (int) mGMWorkoutDataList.get(index).getStaminaAnaerobic()));
                    if (mPowerSelected)
                        mTVPowerValue.setText(getString(R.string.power_value,
                                mGMWorkoutDataList.get(index).getPower()));
                }

            }
        });
        // Over-scroll effects are turned off at the chart's edges.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // After 500 ms the view scrolls to half the width, which puts content position equal to
        // the full width under the centre: the middle sample. With 1080 pixels and 540 samples,
        // 540 + 2i = 1080 gives i = 270. The no-argument Handler posts to the current thread's
        // looper.
        new Handler().postDelayed(() -> scrollView.scrollTo(mPoint.x / 2, 0), 500);


        mHistoryLandscapeChart = view.findViewById(R.id.chart);

        mTVElevationTitle = view.findViewById(R.id.tv_elevation_title);
        // Elevation starts selected, so its title starts with the selected background.
        mTVElevationTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_elevation_selected_background, null));
        mTVElevationValue = view.findViewById(R.id.tv_elevation_value);
        // Every title toggle follows the same order: set the background for the new state, reset
        // the value label to the placeholder and unit when switching off, flip the flag, then pass
        // the new flag to the chart. The flag flips last, which is why the check reads the old
        // value.
        mTVElevationTitle.setOnClickListener(v -> {
            if (!mElevationSelected)
                mTVElevationTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_elevation_selected_background, null));
            else {
                mTVElevationTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_elevation_default_background, null));
                mTVElevationValue.setText(getString(R.string.default_text) + " " + getString(R.string.elevation_unit));
            }
            mElevationSelected = !mElevationSelected;
            mHistoryLandscapeChart.setDraw(HistoryLandscapeChart.TYPE.ELEVATION, mElevationSelected);
        });
        // Placeholder shown until the scroll listener finds a sample.
        mTVElevationValue.setText(getString(R.string.default_text) + " " + getString(R.string.elevation_unit));

        mTVSpeedTitle = view.findViewById(R.id.tv_speed_title);
        mTVSpeedValue = view.findViewById(R.id.tv_speed_value);
        // Switching speed off resets the label to a pace placeholder for run and indoorrun and to
        // a speed placeholder otherwise, in mile or metric units.
        mTVSpeedTitle.setOnClickListener(v -> {
            if (!mSpeedSelected)
                mTVSpeedTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_speed_selected_background, null));
            else {
                mTVSpeedTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_speed_default_background, null));
                if (mIsMile) {
                    if (GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("run") ||
                            GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorrun"))
                        mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.pace_mile_unit));
                    else
                        mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.speed_mile_unit));
                } else {
                    if (GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("run") ||
                            GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorrun"))
                        mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.pace_unit));
                    else
                        mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.speed_unit));
                }
            }
            mSpeedSelected = !mSpeedSelected;
            mHistoryLandscapeChart.setDraw(HistoryLandscapeChart.TYPE.SPEED, mSpeedSelected);
        });
        // The same placeholder choice as in the toggle, applied once at creation.
        if (mIsMile) {
            if (GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("run") ||
                    GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorrun"))
                mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.pace_mile_unit));
            else
                mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.speed_mile_unit));
        } else {
            if (GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("run") ||
                    GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorrun"))
                mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.pace_unit));
            else
                mTVSpeedValue.setText(getString(R.string.default_text) + " " + getString(R.string.speed_unit));
        }

        mTVHRTitle = view.findViewById(R.id.tv_hr_title);
        // Heart rate starts selected, like elevation and stamina.
        mTVHRTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_hr_selected_background, null));
        mTVHRValue = view.findViewById(R.id.tv_hr_value);
        mTVHRTitle.setOnClickListener(v -> {
            if (!mHRSelected)
                mTVHRTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_hr_selected_background, null));
            else {
                mTVHRTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_hr_default_background, null));
                mTVHRValue.setText(getString(R.string.default_text) + " " + getString(R.string.hr_unit));
            }
            mHRSelected = !mHRSelected;
            mHistoryLandscapeChart.setDraw(HistoryLandscapeChart.TYPE.HR, mHRSelected);
        });
        mTVHRValue.setText(getString(R.string.default_text) + " " + getString(R.string.hr_unit));

        // Stamina, aerobic and anaerobic labels all use the percentage unit in their placeholder.
        mTVStaminaTitle = view.findViewById(R.id.tv_stamina_title);
        mTVStaminaTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_stamina_selected_background, null));
        mTVStaminaValue = view.findViewById(R.id.tv_stamina_value);
        mTVStaminaTitle.setOnClickListener(v -> {
            if (!mStaminaSelected)
                mTVStaminaTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_stamina_selected_background, null));
            else {
                mTVStaminaTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_stamina_default_background, null));
                mTVStaminaValue.setText(getString(R.string.default_text) + " " + getString(R.string.percentage));
            }
            mStaminaSelected = !mStaminaSelected;
            mHistoryLandscapeChart.setDraw(HistoryLandscapeChart.TYPE.STAMINA, mStaminaSelected);
        });
        mTVStaminaValue.setText(getString(R.string.default_text) + " " + getString(R.string.percentage));

        // Aerobic, anaerobic and power start unselected, so no background is set here and the
        // layout's default applies.
        mTVAerobicTitle = view.findViewById(R.id.tv_aerobic_title);
        mTVAerobicValue = view.findViewById(R.id.tv_aerobic_value);
        mTVAerobicTitle.setOnClickListener(v -> {
            if (!mAerobicSelected)
                mTVAerobicTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_aerobic_selected_background, null));
            else {
                mTVAerobicTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_aerobic_default_background, null));
                mTVAerobicValue.setText(getString(R.string.default_text) + " " + getString(R.string.percentage));
            }
            mAerobicSelected = !mAerobicSelected;
            mHistoryLandscapeChart.setDraw(HistoryLandscapeChart.TYPE.AEROBIC, mAerobicSelected);
        });
        mTVAerobicValue.setText(getString(R.string.default_text) + " " + getString(R.string.percentage));

        mTVAnaerobicTitle = view.findViewById(R.id.tv_anaerobic_title);
        mTVAnaerobicValue = view.findViewById(R.id.tv_anaerobic_value);
        mTVAnaerobicTitle.setOnClickListener(v -> {
            if (!mAnaerobicSelected)
                mTVAnaerobicTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_anaerobic_selected_background, null));
            else {
                mTVAnaerobicTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_anaerobic_default_background, null));
                mTVAnaerobicValue.setText(getString(R.string.default_text) + " " + getString(R.string.percentage));
            }
            mAnaerobicSelected = !mAnaerobicSelected;
            mHistoryLandscapeChart.setDraw(HistoryLandscapeChart.TYPE.ANAEROBIC, mAnaerobicSelected);
        });
        mTVAnaerobicValue.setText(getString(R.string.default_text) + " " + getString(R.string.percentage));

        mTVPowerTitle = view.findViewById(R.id.tv_power_title);
        mTVPowerValue = view.findViewById(R.id.tv_power_value);
        mTVPowerTitle.setOnClickListener(v -> {
            if (!mPowerSelected)
                mTVPowerTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_power_selected_background, null));
            else {
                mTVPowerTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_power_default_background, null));
                mTVPowerValue.setText(getString(R.string.default_text) + " " + getString(R.string.power_unit));
            }
            mPowerSelected = !mPowerSelected;
            mHistoryLandscapeChart.setDraw(HistoryLandscapeChart.TYPE.POWER, mPowerSelected);
        });
        mTVPowerValue.setText(getString(R.string.default_text) + " " + getString(R.string.power_unit));

        // Taken from the arguments id rather than in update. If update is later called with
        // another id, this flag and the type checks in the listener still follow the original
        // workout.
        mIsCycling = GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("cycle") ||
                GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorcycle");

        // Indoor cycling and resting heart-rate missions disable the elevation and speed titles,
        // so their click toggles cannot fire. The elevation title is also shown with the
        // unselected background.
        if (GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorcycle") ||
                GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getMission().equals(GMDBEnums.Mission.mission_hr_resting)) {
            mTVElevationTitle.setEnabled(false);
            mTVElevationTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_elevation_default_background, null));
            mTVSpeedTitle.setEnabled(false);
        }

        // Indoor runs disable only elevation; the speed title stays usable and shows pace.
        if (GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorrun")) {
            mTVElevationTitle.setEnabled(false);
            mTVElevationTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tv_elevation_default_background, null));
        }

        LinearLayout llPower = view.findViewById(R.id.ll_power);
        // Runs and indoor runs relabel the speed title as pace and hide the power row entirely.
        if (GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("indoorrun") ||
                GMDBManager.getUserWorkoutById(getArguments().getLong("ID")).getFK_TypeId().equals("run")) {
            mTVSpeedTitle.setText(getString(R.string.pace));
            llPower.setVisibility(View.GONE);
        }

        // Called last, after mPoint and the chart view are set, since update uses both.
        update(getArguments().getLong("ID"));

        return view;
    }

    /**
     * Loads the chart data and samples for id and rebuilds the index-to-pixel map. It reads
     * mHistoryLandscapeChart and mPoint, so it needs onCreateView to have run first.
     */
    public void update(long id) {
        mHistoryLandscapeChart.setData(id);

        mGMWorkoutDataList = GMDBManager.getWorkoutDataById(id);
        // Only indoorcycle counts as indoor here; indoor runs are handled by separate type checks.
        mIsIndoor = GMDBManager.getUserWorkoutById(id).getFK_TypeId().equals("indoorcycle");
        // A new map on every call, so positions from an earlier id do not remain. With a null list
        // it stays empty, and every listener lookup returns a negative index.
        mSparseIntArray = new SparseIntArray();

        if (mGMWorkoutDataList != null) {
            // Samples are spread over one screen width, with spacing equal to width divided by
            // count. With 1080 pixels and 2160 samples the spacing is 0.5, so pairs of samples
            // share a pixel after truncation and the listener's search finds only one of each
            // pair. An empty list gives an infinite spacing here, but the loop never runs, so it
            // is never used.
            double positionRate = ((double) mPoint.x / mGMWorkoutDataList.size());

            for (int i = 0; i < mGMWorkoutDataList.size(); i++) {
                // Each sample sits at half the width plus its offset, truncated to int. For
                // example, i = 13 with spacing 1.08 on a 1080 screen gives 540 + 14.04 = 554.
                mSparseIntArray.put(i, (int) ((mPoint.x / 2) + (i * positionRate)));
            }
        }
    }

}
