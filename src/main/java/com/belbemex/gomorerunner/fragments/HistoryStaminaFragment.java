/*
 * Shows the heart-rate summary of one workout: maximum and average heart rate, calories, maximum
 * distance, a list of heart-rate zone rows and a heart-rate chart. onCreateView inflates the
 * layout and keeps the views in fields. setUserVisibleHint reads the workout id from the "ID"
 * argument and calls update each time the page becomes visible, so update relies on those fields
 * having been set. A bouncing "scroll more" indicator is shown until the user first scrolls to the
 * bottom, which is remembered in a shared-preference flag.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutHRZone;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.HRZoneItem;
import com.belbemex.gomorerunner.utils.HRZoneListAdapter;
import com.belbemex.gomorerunner.utils.HistoryPortraitChart;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class HistoryStaminaFragment extends Fragment {

    private TextView mTVMaxHR, mTVCalories, mTVAvgHR, mTVMaxDistance, mTVMaxDistanceUnit;
    private RelativeLayout mRLChart, mRLScrollMore;
    private HistoryPortraitChart mHistoryPortraitChart;
    private HRZoneListAdapter mHRZoneListAdapter;

    /**
     * Stores the workout id under "ID" in the arguments bundle, where setUserVisibleHint reads it
     * back.
     */
    public static HistoryStaminaFragment newInstance(long workoutId) {
        HistoryStaminaFragment historyStaminaFragment = new HistoryStaminaFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ID", workoutId);
        historyStaminaFragment.setArguments(bundle);
        return historyStaminaFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_stamina, container, false);
        mRLChart = view.findViewById(R.id.chart);
        mTVMaxHR = view.findViewById(R.id.tv_max_hr);
        mTVCalories = view.findViewById(R.id.tv_calories);
        mTVAvgHR = view.findViewById(R.id.tv_avg_hr);
        mTVMaxDistance = view.findViewById(R.id.tv_max_distance);
        RecyclerView recyclerView = view.findViewById(R.id.rv_hrzone);
        // Vertical and horizontal scrolling are both turned off, so the zone rows do not scroll
        // inside the list and the outer NestedScrollView handles all scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty; update later swaps the rows into its content list.
        mHRZoneListAdapter = new HRZoneListAdapter(new ArrayList<HRZoneItem>());
        recyclerView.setAdapter(mHRZoneListAdapter);

        mRLScrollMore = view.findViewById(R.id.rl_scroll_more);
        // Moves the view from 30 pixels below its place back to its place over 1000 ms. With a
        // repeat count of -1 (endless) and REVERSE mode, it bounces up and down without ever
        // ending on its own.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 30, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        mRLScrollMore.setAnimation(translateAnimation);
        translateAnimation.start();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRLScrollMore.clearAnimation();
                mRLScrollMore.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        NestedScrollView nestedScrollView = view.findViewById(R.id.nest_scrollview);
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            View contentView = nestedScrollView.getChildAt(0);
            // Bottom of the content is reached when the child's bottom fits within the visible
            // height plus the scroll offset. For example, a child bottom of 1800, a height of 1000
            // and a scrollY of 800 give 1800 <= 1800, so the animation is cancelled and the flag
            // is stored.
            if(contentView.getBottom() <= nestedScrollView.getHeight()+nestedScrollView.getScrollY()){
                translateAnimation.cancel();
                GMSharedPreferences.putBoolean("KEY_HRZONE_DETAIL_SCROLL_MORE", true);
            }
        });
        mTVMaxDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded guards against the hint arriving before the fragment is attached. The parent
        // fragment must be a HistoryContainerFragment for the cast to succeed.
        if(isVisibleToUser && isAdded()){
            HistoryContainerFragment historyContainerFragment = (HistoryContainerFragment) getParentFragment();
            historyContainerFragment.showHint();
            long id = getArguments().getLong("ID");
            update(id);
        }
    }

    /**
     * Loads the workout and fills every view from it, replaces the zone rows, rebuilds the chart
     * and reshows the scroll indicator if the flag is not set. Any value of zero or below is shown
     * as the default placeholder text.
     */
    private void update(long workoutId) {
        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(workoutId);
        if(gmUserWorkout.getHRMax()<=0){
            mTVMaxHR.setText(getString(R.string.default_text));
        }else {
            mTVMaxHR.setText(String.valueOf(gmUserWorkout.getHRMax()));
        }
        mTVCalories.setText(String.valueOf(gmUserWorkout.getKCalMax()));
        if(gmUserWorkout.getKCal()<=0){
            mTVCalories.setText(getString(R.string.default_text));
        }else {
            mTVCalories.setText(String.valueOf((int)gmUserWorkout.getKCal()));
        }
        mTVAvgHR.setText(String.valueOf(gmUserWorkout.getHRAvg()));
        if(gmUserWorkout.getHRAvg()<=0){
            mTVAvgHR.setText(getString(R.string.default_text));
        }else {
            mTVAvgHR.setText(String.valueOf(gmUserWorkout.getHRAvg()));
        }

        mTVMaxDistance.setText(String.valueOf(gmUserWorkout.getDistanceKmMax()));
        // Even with no distance, the unit label still follows the user's km or mile setting.
        if(gmUserWorkout.getDistanceKmMax()<=0){
            mTVMaxDistance.setText(getString(R.string.default_text));
            if(GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)){
                mTVMaxDistanceUnit.setText(getString(R.string.history_distance_unit));
            }else {
                mTVMaxDistanceUnit.setText(getString(R.string.history_distance_mile_unit));
            }
        }else {
            if(GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)){
                mTVMaxDistance.setText(String.valueOf(gmUserWorkout.getDistanceKmMax()));
                mTVMaxDistanceUnit.setText(getString(R.string.history_distance_unit));
            }else {
                // For mile users the distance is converted with ConvertImperialDistance before
                // display, and the mile unit label is used.
                mTVMaxDistance.setText(String.valueOf(GoMoreUtils.ConvertImperialDistance(gmUserWorkout.getDistanceKmMax())));
                mTVMaxDistanceUnit.setText(getString(R.string.history_distance_mile_unit));
            }
        }

        List<HRZoneItem> hrZoneItems = new ArrayList<>();
        List<GMWorkoutHRZone> gmWorkoutHRZones = GMDBManager.getWorkoutHRZone(workoutId);
        if(gmWorkoutHRZones != null){
            for (GMWorkoutHRZone gmWorkoutHRZone : gmWorkoutHRZones) {
                HRZoneItem hrZoneItem = new HRZoneItem();
                // Zones 1 to 4 show a "min to max" range through the zone_value format. Zone 5
                // shows only ">=" and its lower bound. Any other zone number adds a row with only
                // the value and percentage set.
                switch (gmWorkoutHRZone.getHRZone()){
                    case 1:
                        hrZoneItem.setZone(getString(R.string.zone1_title));
                        hrZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_hrzone_1, null));
                        hrZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutHRZone.getHRMin(), gmWorkoutHRZone.getHRMax()));
                        hrZoneItem.setDescription(getString(R.string.zone1));
                        break;
                    case 2:
                        hrZoneItem.setZone(getString(R.string.zone2_title));
                        hrZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_hrzone_2, null));
                        hrZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutHRZone.getHRMin(), gmWorkoutHRZone.getHRMax()));
                        hrZoneItem.setDescription(getString(R.string.zone2));
                        break;
                    case 3:
                        hrZoneItem.setZone(getString(R.string.zone3_title));
                        hrZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_hrzone_3, null));
                        hrZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutHRZone.getHRMin(), gmWorkoutHRZone.getHRMax()));
                        hrZoneItem.setDescription(getString(R.string.zone3));
                        break;
                    case 4:
                        hrZoneItem.setZone(getString(R.string.zone4_title));
                        hrZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_hrzone_4, null));
                        hrZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutHRZone.getHRMin(), gmWorkoutHRZone.getHRMax()));
                        hrZoneItem.setDescription(getString(R.string.zone4));
                        break;
                    case 5:
                        hrZoneItem.setZone(getString(R.string.zone5_title));
                        hrZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_hrzone_5, null));
                        hrZoneItem.setZoneValue(">=" + String.valueOf(gmWorkoutHRZone.getHRMin()));
                        hrZoneItem.setDescription(getString(R.string.zone5));
                        break;
                }
                // Progress is the percentage times 100, truncated to an int. For example, 0.237
                // gives 23.
                hrZoneItem.setValue((int)(gmWorkoutHRZone.getPercentage()*100));
                hrZoneItem.setPercentage(getString(R.string.percentage_float_value, gmWorkoutHRZone.getPercentage()));
                hrZoneItems.add(hrZoneItem);
            }
        }

        // Clearing and refilling the adapter's own list replaces the rows from any earlier update
        // rather than adding to them.
        mHRZoneListAdapter.getContentList().clear();
        mHRZoneListAdapter.getContentList().addAll(hrZoneItems);
        mHRZoneListAdapter.notifyDataSetChanged();

        double range;
        if(GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)){
            // Rounds the workout distance to two decimals with HALF_UP before the label step is
            // chosen. For example, 4.996 becomes 5.0, which falls in the 5 step and not the 1
            // step.
            range = new BigDecimal(gmUserWorkout.getDistanceKm()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }else {
            range = new BigDecimal(GoMoreUtils.ConvertImperialDistance(gmUserWorkout.getDistanceKm())).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        // Picks the chart label step from the distance: below 5 gives 1, 5 to under 25 gives 5,
        // and 25 to under 50 gives 10. After that the first of 20, 30, 40 or 50 that covers the
        // range in five steps is used, otherwise 100. For example, 120 gives 120/20 = 6, then
        // 120/30 = 4, so the step is 30.
        int labelValue = 5;
        if(range < 5){
            labelValue = 1;
        }else if(range>=5 && range<25){
            labelValue = 5;
        }else if(range>=25 && range<50){
            labelValue = 10;
        }else if((range/20)<=5){
            labelValue = 20;
        }else if((range/30)<=5){
            labelValue = 30;
        }else if((range/40)<=5){
            labelValue = 40;
        }else if((range/50)<=5){
            labelValue = 50;
        }else {
            labelValue = 100;
        }

        // A new chart is created on each update. removeAllViews ensures the container holds only
        // the latest one.
        mHistoryPortraitChart = new HistoryPortraitChart(getActivity());
        mHistoryPortraitChart.setLabelValue(labelValue);
        mHistoryPortraitChart.setData(workoutId, HistoryPortraitChart.TYPE.HR);
        mRLChart.removeAllViews();
        mRLChart.addView(mHistoryPortraitChart);

        if(!GMSharedPreferences.getBoolean("KEY_HRZONE_DETAIL_SCROLL_MORE")){
            mRLScrollMore.setVisibility(View.VISIBLE);
        }
    }
}
