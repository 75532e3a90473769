/*
 * Shows one saved workout's speed or pace summary, incline figures, per-distance pace rows and a
 * distance chart, loaded by the id passed to newInstance. The id travels in the arguments Bundle
 * and is read back whenever the fragment becomes visible to the user, which triggers update to
 * pull the record from GMDBManager and fill the views bound in onCreateView. Cycle workouts show
 * speeds and other types show paces, with values in km or miles by the user's unit setting. Run
 * workouts also fill the pace list and may show an animated "scroll more" hint until the user once
 * scrolls to the bottom.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutPaceKm;
import com.belbemex.gmdbsdk.GMWorkoutPaceMile;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.HistoryPortraitChart;
import com.belbemex.gomorerunner.utils.PaceZoneItem;
import com.belbemex.gomorerunner.utils.PaceZoneListAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class HistorySpeedFragment extends Fragment {

    public HistorySpeedFragment() {
    }

    private TextView mTVMaxSpeedTitle;
    private TextView mTVMaxSpeedValue;
    private TextView mTVMaxSpeedUnit;
    private TextView mTVAvgSpeedTitle;
    private TextView mTVAvgSpeedValue;
    private TextView mTVAvgSpeedUnit;
    private TextView mTVAvgIncline;
    private TextView mTVTotalIncline;
    private TextView mTVPaceZone;
    private RecyclerView mRVPaceZone;
    private RelativeLayout mRLChart;
    /**
     * Created once with an empty list; update later clears and refills this same list in place
     * instead of replacing the adapter.
     */
    private PaceZoneListAdapter mPaceZoneListAdapter;
    private RelativeLayout mRLScrollMore;

    /**
     * Rebuilt on every update and put into mRLChart as its only child.
     */
    private HistoryPortraitChart mHistoryPortraitChart;

    /**
     * The id is stored under "ID", the same key setUserVisibleHint reads back to call update, so
     * fragments made any other way have no id to load.
     */
    public static HistorySpeedFragment newInstance(long id) {
        HistorySpeedFragment historySpeedFragment = new HistorySpeedFragment();
        Bundle args = new Bundle();
        args.putLong("ID", id);
        historySpeedFragment.setArguments(args);
        return historySpeedFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views and sets up the list and hint here; no workout data is read until the
        // fragment becomes visible.
        View view = inflater.inflate(R.layout.fragment_history_speed, container, false);

        mRLChart = (RelativeLayout) view.findViewById(R.id.chart);

        mTVMaxSpeedTitle = (TextView) view.findViewById(R.id.tv_max_speed_title);
        mTVMaxSpeedValue = (TextView) view.findViewById(R.id.tv_max_speed_value);
        mTVAvgSpeedTitle = (TextView) view.findViewById(R.id.tv_avg_speed_title);
        mTVAvgSpeedValue = (TextView) view.findViewById(R.id.tv_avg_speed_value);
        mTVAvgIncline = (TextView) view.findViewById(R.id.tv_avg_incline);
        mTVTotalIncline = (TextView) view.findViewById(R.id.tv_total_incline);
        mTVPaceZone = (TextView) view.findViewById(R.id.tv_pace_zone);
        mRVPaceZone = (RecyclerView) view.findViewById(R.id.rv_pace_zone);
        // Both scroll directions are turned off, so the rows never scroll inside the list itself
        // and scroll gestures are left to the enclosing layout.
        mRVPaceZone.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        mRVPaceZone.setHasFixedSize(true);
        mPaceZoneListAdapter = new PaceZoneListAdapter(new ArrayList<PaceZoneItem>());
        mRVPaceZone.setAdapter(mPaceZoneListAdapter);
        mRLScrollMore = (RelativeLayout) view.findViewById(R.id.rl_scroll_more);
        // Moves the hint from 30 pixels below its place back to it; with infinite repeats in
        // reverse mode it bobs up and down every second without stopping on its own.
        final TranslateAnimation anim = new TranslateAnimation(0, 0, 30, 0);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mRLScrollMore.setAnimation(anim);
        anim.start();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Infinite repeats never end by themselves, so this runs only once the animation is
            // cancelled from the scroll listener, and it removes the hint from the layout.
            @Override
            public void onAnimationEnd(Animation animation) {
                mRLScrollMore.clearAnimation();
                mRLScrollMore.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Once the bottom of the content is reached, stop the "scroll more" hint and remember it
        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.nest_scrollview);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            View view1 = (View) scrollView.getChildAt(0);

            // Bottom of the content minus the bottom of the visible area; for example a child
            // bottom of 2000 with height 800 and scrollY 1200 gives 0, meaning the end is reached.
            int diff = (view1.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
            if (diff <= 0) {
                anim.cancel();
                // Saving the flag keeps the hint hidden in later calls to update, which check this
                // key before showing it.
                GMSharedPreferences.putBoolean("KEY_PACE_DETAIL_SCROLL_MORE", true);
            }
        });

        mTVMaxSpeedUnit = (TextView) view.findViewById(R.id.tv_max_speed_unit);
        mTVAvgSpeedUnit = (TextView) view.findViewById(R.id.tv_avg_speed_unit);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Data is reloaded on each switch to visible; isAdded keeps it from running before the
        // fragment is attached. The parent must be a HistoryContainerFragment or the cast throws.
        if (isVisibleToUser && isAdded()) {
            ((HistoryContainerFragment) getParentFragment()).showHint();
            update(getArguments().getLong("ID"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills every view from the workout record, so it relies on the views bound in onCreateView.
     * The order is the speed or pace pair, the incline values, the pace rows, then the chart.
     */
    private void update(long id) {

        final GMUserWorkout record = GMDBManager.getUserWorkoutById(id);

        // Only the two cycle types show speeds; every other type falls to the pace branch.
        if (record.getFK_TypeId().equals("indoorcycle") || record.getFK_TypeId().equals("cycle")) {

            mTVMaxSpeedTitle.setText(getString(R.string.max_speed));
            mTVAvgSpeedTitle.setText(getString(R.string.avg_speed));

            // A speed of zero or below shows the default text and leaves the unit label as it
            // already was.
            if (record.getSpeedMax() > 0) {
                if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                    mTVMaxSpeedValue.setText(String.valueOf(record.getSpeedMax()));
                    mTVMaxSpeedUnit.setText(getString(R.string.history_speed_unit));
                } else {
                    // Imperial users see the km value passed through ConvertImperialDistance, with
                    // the mile unit label.
                    mTVMaxSpeedValue.setText(String.valueOf(GoMoreUtils.ConvertImperialDistance((record.getSpeedMax()))));
                    mTVMaxSpeedUnit.setText(getString(R.string.history_speed_mile_unit));
                }
            } else {
                mTVMaxSpeedValue.setText(getString(R.string.default_text));
            }

            if (record.getSpeedAvg() > 0) {
                if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                    mTVAvgSpeedValue.setText(String.valueOf(record.getSpeedAvg()));
                    mTVAvgSpeedUnit.setText(getString(R.string.history_speed_unit));
                } else {
                    mTVAvgSpeedValue.setText(String.valueOf((GoMoreUtils.ConvertImperialDistance(record.getSpeedAvg()))));
                    mTVAvgSpeedUnit.setText(getString(R.string.history_speed_mile_unit));
                }
            } else {
                mTVAvgSpeedValue.setText(getString(R.string.default_text));
            }
        } else {
            mTVMaxSpeedTitle.setText(getString(R.string.max_pace));
            mTVAvgSpeedTitle.setText(getString(R.string.avg_pace));

            // Pace fields differ per unit: the km branch reads getPaceMax and getPaceAvg, the mile
            // branch getPaceMileMax and getPaceMileAvg, and each shows the default text when zero
            // or below.
            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                if (record.getPaceMax() <= 0) {
                    mTVMaxSpeedValue.setText(getString(R.string.default_text));
                } else {
                    // The pace is cast to long and split by ConvertTimeFormat; element 1 is passed
                    // to the format string before element 0.
                    int[] time = GoMoreUtils.ConvertTimeFormat((long) record.getPaceMax());
                    mTVMaxSpeedValue.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                }
                mTVMaxSpeedUnit.setText(getString(R.string.history_pace_unit));

                if (record.getPaceAvg() <= 0) {
                    mTVAvgSpeedValue.setText(getString(R.string.default_text));
                } else {
                    int[] time2 = GoMoreUtils.ConvertTimeFormat((long) record.getPaceAvg());
                    mTVAvgSpeedValue.setText(getString(R.string.time_value_mm_ss, time2[1], time2[0]));
                }
                mTVAvgSpeedUnit.setText(getString(R.string.history_pace_unit));
            } else {
                if (record.getPaceMileMax() <= 0) {
                    mTVMaxSpeedValue.setText(getString(R.string.default_text));
                } else {
                    int[] time = GoMoreUtils.ConvertTimeFormat((long) record.getPaceMileMax());
                    mTVMaxSpeedValue.setText(getString(R.string.time_value_mm_ss, time[1], time[0]));
                }
                mTVMaxSpeedUnit.setText(getString(R.string.history_pace_mile_unit));

                if (record.getPaceMileAvg() <= 0) {
                    mTVAvgSpeedValue.setText(getString(R.string.default_text));
                } else {
                    int[] time2 = GoMoreUtils.ConvertTimeFormat((long) record.getPaceMileAvg());
                    mTVAvgSpeedValue.setText(getString(R.string.time_value_mm_ss, time2[1], time2[0]));
                }
                mTVAvgSpeedUnit.setText(getString(R.string.history_pace_mile_unit));
            }
        }

        // Incline and elevation gain follow the same rule as the paces: zero or below shows the
        // default text, otherwise the raw number.
        if (record.getGeoInclineAvg() <= 0) {
            mTVAvgIncline.setText(getString(R.string.default_text));
        } else {
            mTVAvgIncline.setText(String.valueOf(record.getGeoInclineAvg()));
        }

        if (record.getGeoElevationGain() <= 0) {
            mTVTotalIncline.setText(getString(R.string.default_text));
        } else {
            mTVTotalIncline.setText(String.valueOf(record.getGeoElevationGain()));
        }

        // The pace list appears only for run types; for any other type both the title and the list
        // are hidden.
        if (record.getFK_TypeId().equals("indoorrun") || record.getFK_TypeId().equals("run")) {
            mTVPaceZone.setVisibility(View.VISIBLE);
            mRVPaceZone.setVisibility(View.VISIBLE);
            List<PaceZoneItem> itemList = new ArrayList<>();
            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                List<GMWorkoutPaceKm> pacekmList = GMDBManager.getPaceKm(id);
                // Each row's bar is its seconds as a share of the value returned here, truncated
                // to an int; for example 330 seconds against 360 gives 91.67 and so 91.
                long maxValue = GMDBManager.getPaceKmSecondMax(id);
                if (pacekmList != null) {
                    for (GMWorkoutPaceKm pacekm : pacekmList) {
                        PaceZoneItem item = new PaceZoneItem();
                        item.setDistance(getString(R.string.km_value, pacekm.getDistance()));
                        item.setPercentage((int) ((double) (pacekm.getSeconds()) / (double) maxValue * 100));

                        int[] seconds = GoMoreUtils.ConvertTimeFormat(pacekm.getSeconds());
                        // The row text takes element 1 then element 0 of the split seconds, as the
                        // summary paces do.
                        item.setValue(getString(R.string.pace_value, seconds[1], seconds[0]));
                        itemList.add(item);
                    }

                    // The hint is shown only when a list was returned and the user has not yet
                    // reached the bottom once.
                    if (!GMSharedPreferences.getBoolean("KEY_PACE_DETAIL_SCROLL_MORE")) {
                        mRLScrollMore.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                List<GMWorkoutPaceMile> paceMileList = GMDBManager.getPaceMile(id);
                long maxValue = GMDBManager.getPaceMileSecondMax(id);

                if (paceMileList != null) {
                    for (GMWorkoutPaceMile paceMile : paceMileList) {
                        PaceZoneItem item = new PaceZoneItem();
                        item.setDistance(getString(R.string.mile_value, paceMile.getDistance()));
                        item.setPercentage((int) ((double) (paceMile.getSeconds()) / (double) maxValue * 100));

                        int[] seconds = GoMoreUtils.ConvertTimeFormat(paceMile.getSeconds());
                        item.setValue(getString(R.string.pace_mile_value, seconds[1], seconds[0]));
                        itemList.add(item);
                    }

                    if (!GMSharedPreferences.getBoolean("KEY_PACE_DETAIL_SCROLL_MORE")) {
                        mRLScrollMore.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Clearing and refilling the adapter's own list, then notifying, drops any rows from
            // an earlier call before the new ones are drawn.
            mPaceZoneListAdapter.getContentList().clear();
            mPaceZoneListAdapter.getContentList().addAll(itemList);
            mPaceZoneListAdapter.notifyDataSetChanged();
        } else {
            mTVPaceZone.setVisibility(View.GONE);
            mRVPaceZone.setVisibility(View.GONE);
        }

        double tmpTotalDistance = 0.0d;
        if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
            // The distance is rounded to two places half up before picking the label step, so
            // 4.996 becomes 5.00 and falls in the step of 5.
            tmpTotalDistance = (new BigDecimal(record.getDistanceKm())).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } else {
            tmpTotalDistance = (new BigDecimal(GoMoreUtils.ConvertImperialDistance(record.getDistanceKm()))).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }

        // Picks the chart label step from the rounded distance: below 5 gives 1, below 25 gives 5,
        // below 50 gives 10. From 50 up, the first step that keeps the distance at no more than
        // five steps wins; for example 120 over 20 is 6, too many, while 120 over 30 is 4, so 30.
        // Past 250 the step is 100.
        int labelValue = 1;
        if (tmpTotalDistance < 5) {
            labelValue = 1;
        } else if (tmpTotalDistance >= 5 && tmpTotalDistance < 25) {
            labelValue = 5;
        } else if ((tmpTotalDistance >= 25 && tmpTotalDistance < 50)) {
            labelValue = 10;
        } else {
            if ((tmpTotalDistance / 20.0d) <= 5.0d) { // <= 100
                labelValue = 20;
            } else if ((tmpTotalDistance / 30.0d) <= 5.0d) { // <= 150
                labelValue = 30;
            } else if ((tmpTotalDistance / 40.0d) <= 5.0d) { // <= 200
                labelValue = 40;
            } else if ((tmpTotalDistance / 50.0d) <= 5.0d) { // <= 250
                labelValue = 50;
            } else {
                labelValue = 100;
            }
        }
        mHistoryPortraitChart = new HistoryPortraitChart(getActivity());
        mHistoryPortraitChart.setLabelValue(labelValue);
        // Only "cycle" picks the cycle chart; every other type, "indoorcycle" included, uses the
        // run chart and run speed data.
        if (record.getFK_TypeId().equals("cycle")) {
            mHistoryPortraitChart.setWorkoutType(HistoryPortraitChart.WORKOUT.CYCLE);
            mHistoryPortraitChart.setData(id, HistoryPortraitChart.TYPE.SPEED_CYCLE);
        } else {
            mHistoryPortraitChart.setWorkoutType(HistoryPortraitChart.WORKOUT.RUN);
            mHistoryPortraitChart.setData(id, HistoryPortraitChart.TYPE.SPEED_RUN);
        }
        // Removing the old chart first keeps just one chart in the container after repeated
        // updates.
        mRLChart.removeAllViews();
        mRLChart.addView(mHistoryPortraitChart);
    }
}
