/*
 * Shows the power side of one recorded workout: its max and average power, the time share spent in
 * each power zone, and a power chart. newInstance stores the workout ID in the arguments, and
 * every later lookup reads it back from there. onCreateView builds the views and the scroll hint
 * but shows no data. Data is loaded only when setUserVisibleHint reports the page visible while
 * attached; that call may show a pairing dialog and then runs update, which fills the labels, the
 * zone list and the chart.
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
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutPower;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.HistoryPortraitChart;
import com.belbemex.gomorerunner.utils.PowerZoneItem;
import com.belbemex.gomorerunner.utils.PowerZoneListAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view fields are set in onCreateView and used by update, so update must not run before the
 * view exists; the isAdded check in setUserVisibleHint is the only guard on that order.
 */
public class HistoryPowerFragment extends Fragment {
    private RelativeLayout mRLChart, mRLScrollMore;
    private TextView mTVMaxPower, mTVAvgPower;
    private PowerZoneListAdapter mPowerZoneListAdapter;
    private HistoryPortraitChart mHistoryPortraitChart;
    private GMUserWorkout mGMUserWorkout;

    /**
     * The ID goes into the arguments rather than a field so that setUserVisibleHint can read it
     * back with getLong under the same "ID" key.
     */
    public static HistoryPowerFragment newInstance(long ID) {
        HistoryPowerFragment fragment = new HistoryPowerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ID", ID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_power, container, false);
        mRLChart = (RelativeLayout) view.findViewById(R.id.chart);
        mTVMaxPower = (TextView) view.findViewById(R.id.tv_max_power);
        mTVAvgPower = (TextView) view.findViewById(R.id.tv_avg_power);
        RecyclerView rv_powerzone = (RecyclerView) view.findViewById(R.id.rv_powerzone);
        // Both scroll directions are turned off so the list lays out all its rows and the
        // enclosing NestedScrollView does all the scrolling; the scroll-to-bottom check below
        // relies on that.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_powerzone.setLayoutManager(layoutManager);
        rv_powerzone.setHasFixedSize(true);
        // The adapter starts with an empty list; update later clears and refills the same list
        // object that getContentList returns.
        mPowerZoneListAdapter = new PowerZoneListAdapter(new ArrayList<>());
        rv_powerzone.setAdapter(mPowerZoneListAdapter);
        mRLScrollMore = (RelativeLayout) view.findViewById(R.id.rl_scroll_more);

        // The scroll-more hint bobs 30 pixels down and back over one second in each direction,
        // with no repeat limit.
        Animation animation_up = new TranslateAnimation(0, 0, 30, 0);
        animation_up.setDuration(1000);
        animation_up.setRepeatCount(Animation.INFINITE);
        animation_up.setRepeatMode(Animation.REVERSE);
        mRLScrollMore.setAnimation(animation_up);
        animation_up.start();
        animation_up.setAnimationListener(new Animation.AnimationListener() {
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

        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.nest_scrollview);

        nestedScrollView.getViewTreeObserver()
                .addOnScrollChangedListener(()->{
                        View view1 = nestedScrollView.getChildAt(0);
                        // diff is how far the content's bottom edge lies below the visible window;
                        // for example, a child bottom of 2000, a height of 800 and scrollY 1200
                        // give 0, meaning the user has reached the end.
                        int diff = (view1.getBottom()-(nestedScrollView.getHeight()+ nestedScrollView.getScrollY()));
                        if (diff <= 0) {
                            animation_up.cancel();
                            // Storing this flag stops update from making the hint visible again
                            // for later workouts.
                            GMSharedPreferences.putBoolean("KEY_POWERZONE_DETAIL_SCROLL_MORE",true);
                        }
                });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps the lookups and view updates from running while the fragment is detached,
        // since this hint can arrive before the fragment is attached.
        if (isVisibleToUser && isAdded()) {
            ((HistoryContainerFragment)getParentFragment()).showHint();
            mGMUserWorkout = GMDBManager.getUserWorkoutById(getArguments().getLong("ID"));
            // Only a workout with cadence paired but no power meter gets one of the two cadence
            // messages, picked by its type being "cycle" or not; with neither paired a third
            // message is shown, and with power paired there is no dialog.
            if(mGMUserWorkout.getPairCadence() && !mGMUserWorkout.getPairPower()){
                if(mGMUserWorkout.getFK_TypeId().equals("cycle")){
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.only_cadence), getString(R.string.got_it), "", false, 0);
                }else {
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.indoor_cadence), getString(R.string.got_it), "", false, 0);
                }
            }else if(!mGMUserWorkout.getPairCadence() && !mGMUserWorkout.getPairPower()){
                GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.no_cadence_power), getString(R.string.got_it), "", false, 0);
            }
            update(getArguments().getLong("ID"));
        }
    }

    /**
     * The workout is read again here and not taken from the field, so update shows current
     * database values for the given ID.
     */
    private void update(long ID) {
        mGMUserWorkout = GMDBManager.getUserWorkoutById(ID);

        // Zero or a negative max counts as no data and shows the default text instead of a number.
        if(mGMUserWorkout.getPowerMax() <= 0){
            mTVMaxPower.setText(getString(R.string.default_text));
        }else {
            mTVMaxPower.setText(String.valueOf(mGMUserWorkout.getPowerMax()));
        }

        mTVAvgPower.setText(String.valueOf(mGMUserWorkout.getKCalMax()));

        if(mGMUserWorkout.getPowerAvg() <= 0){
            mTVAvgPower.setText(getString(R.string.default_text));
        }else {
            // The cast drops the fraction, so an average of 187.9 is shown as 187.
            mTVAvgPower.setText(String.valueOf((int) mGMUserWorkout.getPowerAvg()));
        }

        List<PowerZoneItem> powerZoneItems = new ArrayList<>();
        double timeCount = 0;
        List<GMWorkoutPower> workoutPowerDetails = GMDBManager.getWorkoutPower(ID);
        if(workoutPowerDetails != null){

            // The first pass sums the seconds of all zones, because each zone's share needs the
            // total before any item is built.
            for (GMWorkoutPower gmWorkoutPower: workoutPowerDetails) {
                timeCount += gmWorkoutPower.getPowerSec();
            }

            for (GMWorkoutPower gmWorkoutPower: workoutPowerDetails) {
                PowerZoneItem powerZoneItem = new PowerZoneItem();
                switch (gmWorkoutPower.getPowerZone()) {
                    case 1:
                        powerZoneItem.setZone(getString(R.string.zone1_title));
                        powerZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_powerzone, null));
                        // Zones 1 to 6 show a closed range built from the zone's min and max power
                        // through the zone_value format string.
                        powerZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutPower.getPowerMin(), gmWorkoutPower.getPowerMax()));
                        powerZoneItem.setDescription(getString(R.string.power_zone_1));
                        break;
                    case 2:
                        powerZoneItem.setZone(getString(R.string.zone2_title));
                        powerZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_powerzone, null));
                        powerZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutPower.getPowerMin(), gmWorkoutPower.getPowerMax()));
                        powerZoneItem.setDescription(getString(R.string.power_zone_2));
                        break;
                    case 3:
                        powerZoneItem.setZone(getString(R.string.zone3_title));
                        powerZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_powerzone, null));
                        powerZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutPower.getPowerMin(), gmWorkoutPower.getPowerMax()));
                        powerZoneItem.setDescription(getString(R.string.power_zone_3));
                        break;
                    case 4:
                        powerZoneItem.setZone(getString(R.string.zone4_title));
                        powerZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_powerzone, null));
                        powerZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutPower.getPowerMin(), gmWorkoutPower.getPowerMax()));
                        powerZoneItem.setDescription(getString(R.string.power_zone_4));
                        break;
                    case 5:
                        powerZoneItem.setZone(getString(R.string.zone5_title));
                        powerZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_powerzone, null));
                        powerZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutPower.getPowerMin(), gmWorkoutPower.getPowerMax()));
                        powerZoneItem.setDescription(getString(R.string.power_zone_5));
                        break;
                    case 6:
                        powerZoneItem.setZone(getString(R.string.zone6_title));
                        powerZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_powerzone, null));
                        powerZoneItem.setZoneValue(getString(R.string.zone_value, gmWorkoutPower.getPowerMin(), gmWorkoutPower.getPowerMax()));
                        powerZoneItem.setDescription(getString(R.string.power_zone_6));
                        break;
                    case 7:
                        powerZoneItem.setZone(getString(R.string.zone7_title));
                        powerZoneItem.setZoneDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_powerzone, null));
                        // Zone 7 has no upper limit, so it shows only its lower bound as ">="
                        // followed by the min.
                        powerZoneItem.setZoneValue(">=" + String.valueOf(gmWorkoutPower.getPowerMin()));
                        powerZoneItem.setDescription(getString(R.string.power_zone_7));
                        break;
                }
                // A zone of 90 seconds out of 600 gives 0.15, stored as 1500 in the item's value
                // and passed as 15.0 to the percentage format. If the total is zero, the share is
                // NaN, and the int cast then makes the value 0.
                double percentage = gmWorkoutPower.getPowerSec() / timeCount;
                powerZoneItem.setValue((int) (percentage * 10000));
                powerZoneItem.setPercentage(getString(R.string.percentage_float_value, percentage * 100));
                powerZoneItems.add(powerZoneItem);
            }

            // The hint appears only when there is power data to scroll through and the user has
            // not yet reached the bottom on an earlier screen.
            if(!GMSharedPreferences.getBoolean("KEY_POWERZONE_DETAIL_SCROLL_MORE")){
                mRLScrollMore.setVisibility(View.VISIBLE);
            }
        }

        // The list is shown in the reverse of the order getWorkoutPower returned. The adapter's
        // own list is refilled in place, so the adapter keeps the same list reference.
        Collections.reverse(powerZoneItems);
        mPowerZoneListAdapter.getContentList().clear();
        mPowerZoneListAdapter.getContentList().addAll(powerZoneItems);
        mPowerZoneListAdapter.notifyDataSetChanged();

        double distance;
        if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
            // The distance is turned into a BigDecimal, rounded half up to two decimals and turned
            // back into a double; in the else branch it is first converted to imperial units.
            BigDecimal BigDecimal = new BigDecimal(GMDBManager.getUserWorkoutById(ID).getDistanceKm());
            distance = BigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
        } else {
            BigDecimal BigDecimal = new BigDecimal(GoMoreUtils.ConvertImperialDistance(GMDBManager.getUserWorkoutById(ID).getDistanceKm()));
            distance = BigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        int valueY = 1;

        // Each bucket picks the chart label value for the distance. For example, 120 is past the
        // first three ranges and gives 6 when divided by 20, which is over 5; divided by 30 it
        // gives 4, so 30 is used. Each step of 20, 30, 40 or 50 covers up to five times that
        // amount, so anything above 250 uses 100.
        if (distance < 5) {
            valueY = 1;
        } else if ((distance >= 5) && (distance < 25)) {
            valueY = 5;
        } else if ((distance >= 25) && (distance < 50)) {
            valueY = 10;
        } else if ((distance / 20) <= 5) {
            valueY = 20;
        } else if ((distance / 30) <= 5) {
            valueY = 30;
        } else if ((distance / 40) <= 5) {
            valueY = 40;
        } else if ((distance / 50) <= 5) {
            valueY = 50;
        } else {
            valueY = 100;
        }

        //Power Zone chart
        mHistoryPortraitChart = new HistoryPortraitChart(getActivity());
        mHistoryPortraitChart.setLabelValue(valueY);
        mHistoryPortraitChart.setData(ID, HistoryPortraitChart.TYPE.POWER);
        mRLChart.removeAllViews();
        mRLChart.addView(mHistoryPortraitChart);
    }
}
