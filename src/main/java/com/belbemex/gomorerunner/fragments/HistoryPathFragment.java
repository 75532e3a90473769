/*
 * Shows the details of one stored workout: a route map image, stamina, distance, time,
 * training-effect values and a list of award rows. newInstance stores the workout id in the
 * fragment's arguments. onCreateView binds the views, sets up a non-scrolling award list inside a
 * NestedScrollView and a bobbing "scroll more" hint, then calls update with that id. update reads
 * the workout and its awards from GMDBManager, formats each value for the user's unit, and
 * replaces the adapter's rows. Reaching the bottom of the scroll view sets a shared-preference
 * flag, and update only shows the hint while that flag is false.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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
import com.belbemex.gmdbsdk.GMWorkoutAward;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.AwardItem;
import com.belbemex.gomorerunner.utils.AwardListAdapter;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryPathFragment extends Fragment {

    private ImageView mImgMap;
    private TextView mTVDistance;
    private TextView mTVStaminaLevel;
    private TextView mTVTime;
    /**
     * Created empty in onCreateView; update clears and refills its content list, so update must
     * not run before onCreateView has built it.
     */
    private AwardListAdapter mAwardListAdapter;
    /**
     * The animated hint. update shows it only while KEY_AWARD_DETAIL_SCROLL_MORE is false and an
     * award list exists; it is hidden again when its animation ends.
     */
    private RelativeLayout mRLScrollMore;
    private TextView mTVAerobic;
    private TextView mTVAnaerobic;
    private TextView mTVVO2Max;
    private TextView mTVLTHR2;
    private TextView mMaxStamina;

    public HistoryPathFragment() {
    }

    /**
     * The id is stored under "ID" and read back in onCreateView. A fragment made with the plain
     * constructor has no arguments, so getArguments() returns null there and the getLong call
     * fails.
     */
    public static HistoryPathFragment newInstance(long userWorkoutId) {
        HistoryPathFragment fragment = new HistoryPathFragment();
        Bundle args = new Bundle();
        args.putLong("ID", userWorkoutId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_path, container, false);
        mImgMap = view.findViewById(R.id.img_path);
        mTVStaminaLevel = view.findViewById(R.id.tv_stamina_level);
        mTVDistance = view.findViewById(R.id.tv_distance);
        mTVTime = view.findViewById(R.id.tv_time);

        RecyclerView mRecyclerView = view.findViewById(R.id.rv_award);
        // Both scroll directions are turned off so the award rows never scroll on their own; all
        // scrolling is done by the enclosing NestedScrollView, whose bottom detection below drives
        // the hint.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
            // 取消垂直滾動
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            // 取消水平滾動
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAwardListAdapter = new AwardListAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mAwardListAdapter);
        mRLScrollMore = view.findViewById(R.id.rl_scroll_more);

        // The orientation is only changed when the preference is true; otherwise the activity's
        // current setting is left as it is.
        if (GMSharedPreferences.getBoolean("KEY_ROTATE_SCREEN")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // Scroll anime
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, 30, 0);
        mTranslateAnimation.setDuration(1000);
        mTranslateAnimation.setRepeatCount(-1);
        mTranslateAnimation.setRepeatMode(Animation.REVERSE);
        mRLScrollMore.setAnimation(mTranslateAnimation);
        mTranslateAnimation.start();

        // Because the animation repeats forever, onAnimationEnd only runs after the scroll
        // listener cancels it; that is where the hint is cleared and hidden.
        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mRLScrollMore.clearAnimation();
                mRLScrollMore.setVisibility(View.GONE);
            }
        });


        NestedScrollView scrollView = view.findViewById(R.id.nest_scrollview);
        // diff is the content child's bottom minus the visible bottom edge (view height plus
        // scroll offset). Example: child bottom 2000, height 1200, scrollY 800 gives 2000 - 2000 =
        // 0, so the bottom is reached. This runs on every scroll event, so at the bottom cancel()
        // and putBoolean are repeated each time.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View view1 = (View) scrollView.getChildAt(0);
            int diff = (view1.getBottom() - (scrollView.getHeight() + scrollView
                    .getScrollY()));
            // if diff is zero or less, then the bottom has been reached
            if (diff <= 0) {
                mTranslateAnimation.cancel();
                GMSharedPreferences.putBoolean("KEY_AWARD_DETAIL_SCROLL_MORE", true);
            }

        });

        mTVAerobic = view.findViewById(R.id.tv_aerobic_training);
        mTVAnaerobic = view.findViewById(R.id.tv_anaerobic_training);
        mMaxStamina = view.findViewById(R.id.tv_max_stamina);
        mTVVO2Max = view.findViewById(R.id.tv_vo2max);
        mTVLTHR2 = view.findViewById(R.id.tv_lactate);


        // Read after every view field above is bound, because update writes into all of them.
        long mId = getArguments().getLong("ID");
        update(mId);

        return view;
    }

    /**
     * Does nothing when no workout has this id. Can be called again with another id: every text is
     * overwritten and the award rows are replaced, not appended.
     */
    public void update(long id) {

        GMUserWorkout mUserWorkout = GMDBManager.getUserWorkoutById(id);
        if (mUserWorkout != null) {

            // A map URL that is non-empty after trimming is loaded by Glide. Without one, only the
            // indoorcycle and indoorrun types get a placeholder; any other type leaves the image
            // view with whatever it already held.
            if (mUserWorkout.getURLMapBig().trim().length() > 0) {

                Glide.with(this)
                        .load(mUserWorkout.getURLMapBig())
                        .into(mImgMap);
            } else {
                if (mUserWorkout.getFK_TypeId().equals("indoorcycle")) {
                    mImgMap.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_no_cycle_map, null));
                } else if (mUserWorkout.getFK_TypeId().equals("indoorrun")) {
                    mImgMap.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_no_run_map, null));

                    //顯示靜心圖片
                    if (mUserWorkout.getMission() == GMDBEnums.Mission.mission_hr_resting) {
                        mImgMap.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_resting_hr, null));
                    }
                }
            }

            // Zero or negative stamina shows the default placeholder text. Otherwise it is
            // formatted to one decimal in the device locale, for example 85.25 becomes "85.3".
            if (mUserWorkout.getStaminaLevel() <= 0) {
                mTVStaminaLevel.setText(getString(R.string.default_text));
            } else {
                mTVStaminaLevel.setText(String.format(Locale.getDefault(), "%.1f",
                        mUserWorkout.getStaminaLevel()));
            }
            // Distance is stored in kilometres; users on miles see it passed through
            // ConvertImperialDistance first.
            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                mTVDistance.setText(getString(R.string.km_float_value, mUserWorkout.getDistanceKm()));
            } else {
                mTVDistance.setText(getString(R.string.mile_float_value, GoMoreUtils.ConvertImperialDistance(mUserWorkout.getDistanceKm())));
            }


            // Placed after the unit branch on purpose: for indoor cycling it overwrites whatever
            // distance text that branch just set.
            if (mUserWorkout.getFK_TypeId().equals("indoorcycle")) {
                mTVDistance.setText(getString(R.string.default_text));
            }

            // Training Data
            if (mUserWorkout.getVO2Max() <= 0) {
                mTVVO2Max.setText(getString(R.string.default_text));
            } else {
                mTVVO2Max.setText(String.format(Locale.getDefault(), "%.1f",
                        mUserWorkout.getVO2Max()));
            }

            // The cast drops any fraction, so 165.8 shows as "165"; zero or below shows the
            // placeholder.
            if (mUserWorkout.getLTHR2() <= 0) {
                mTVLTHR2.setText(getString(R.string.default_text));
            } else {
                mTVLTHR2.setText(String.valueOf((int) mUserWorkout.getLTHR2()));
            }
            //Stamina Data
            mMaxStamina.setText(String.valueOf((int) mUserWorkout.getStaminaMaxUse()));


            // The returned array is passed as [2], [1], [0] to fill the hours, minutes and seconds
            // of the time string.
            int[] resultTime = GoMoreUtils.ConvertTimeFormat(mUserWorkout.getTimeSeconds());
            mTVTime.setText(getString(R.string.time_value_hh_mm_ss, resultTime[2], resultTime[1], resultTime[0]));

            // Multiplying by 10, flooring and dividing truncates to one decimal instead of
            // rounding: 3.47 becomes floor(34.7) = 34, then 3.4, shown as "3.4"; a whole 3 shows
            // as "3.0".
            mTVAerobic.setText(String.valueOf(Math.floor(mUserWorkout.getTEAerobic() * 10) / 10));
            mTVAnaerobic.setText(String.valueOf(Math.floor(mUserWorkout.getTEAnaerobic() * 10) / 10));


            // Built fresh on each update and only handed to the adapter after the loop.
            List<AwardItem> contentList = new ArrayList<>();
            List<GMWorkoutAward> mGMWorkoutAwards = GMDBManager.getWorkoutAward(id);
            if (mGMWorkoutAwards != null) {
                String name, value;
                Drawable img;
                int[] resultUtils;
                for (GMWorkoutAward award : mGMWorkoutAwards) {
                    // Each case picks an icon, a label and a formatted value. Any case that leaves
                    // the name empty makes the award skipped below.
                    switch (award.getName()) {
                        case MAX_DISTANCE:
                            img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_award_max_distance, null);
                            name = getString(R.string.max_distance);
                            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.km)) {
                                value = getString(R.string.km_float_value, award.getValue());
                            } else {
                                value = getString(R.string.mile_float_value, GoMoreUtils.ConvertImperialDistance(award.getValue()));
                            }
                            break;
                        case MAX_DURATION:
                            img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_award_max_duration, null);
                            name = getString(R.string.max_duration);
                            resultUtils = GoMoreUtils.ConvertTimeFormat((long) award.getValue());
                            value = getString(R.string.time_value_hh_mm_ss, resultUtils[2], resultUtils[1], resultUtils[0]);
                            break;
                        // Kilometre-best awards are hidden from users on miles. For running types
                        // the value goes through ConvertTimeFormat and only minutes [1] and
                        // seconds [0] fill the pace string; for cycle and indoorcycle the raw
                        // value is shown as a speed.
                        case ONE_KM_BEST:
                        case ONE_KM_BEST_SPEED:
                            if (GMDBManager.getUser().getUnit() == GMDBEnums.Unit.mile) {
                                img = null;
                                name = "";
                                value = "";
                            } else {
                                img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_award_one_km, null);
                                name = getString(R.string.one_km_best_speed);
                                if (!mUserWorkout.getFK_TypeId().equals("cycle") &&
                                        !mUserWorkout.getFK_TypeId().equals("indoorcycle")) {
                                    resultUtils = GoMoreUtils.ConvertTimeFormat((long) award.getValue());
                                    value = getString(R.string.pace_value, resultUtils[1], resultUtils[0]);
                                } else {
                                    value = getString(R.string.speed_value, award.getValue());
                                }
                            }
                            break;
                        // The mile counterpart of the case above: shown only for users on miles,
                        // with the same pace-or-speed split by workout type.
                        case ONE_MILE_BEST:
                        case ONE_MILE_BEST_SPEED:
                            if (GMDBManager.getUser().getUnit() == GMDBEnums.Unit.mile) {
                                img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_award_one_mile, null);
                                name = getString(R.string.one_mile_best_speed);
                                if (!mUserWorkout.getFK_TypeId().equals("cycle") &&
                                        !mUserWorkout.getFK_TypeId().equals("indoorcycle")) {
                                    resultUtils = GoMoreUtils.ConvertTimeFormat((long) award.getValue());
                                    value = getString(R.string.pace_mile_value, resultUtils[1], resultUtils[0]);
                                } else {
                                    value = getString(R.string.speed_mile_value, award.getValue());
                                }
                            } else {
                                img = null;
                                name = "";
                                value = "";
                            }
                            break;
                        case PEAK_SLOPE:
                            img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_award_peak_slope, null);
                            name = getString(R.string.peak_slope);
                            // The cast drops the fraction, so a slope of 12.9 shows as 12 percent.
                            value = getString(R.string.percentage_value, (int) award.getValue());
                            break;
                        case HALF_MARATHON_BEST:
                            img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_award_half_marathon, null);
                            name = getString(R.string.half_marathon);
                            resultUtils = GoMoreUtils.ConvertTimeFormat((long) award.getValue());
                            value = getString(R.string.time_value_hh_mm_ss, resultUtils[2], resultUtils[1], resultUtils[0]);
                            break;
                        case MARATHON_BEST:
                            img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_award_marathon, null);
                            name = getString(R.string.marathon_best);
                            resultUtils = GoMoreUtils.ConvertTimeFormat((long) award.getValue());
                            value = getString(R.string.time_value_hh_mm_ss, resultUtils[2], resultUtils[1], resultUtils[0]);
                            break;
                        default:
                            img = null;
                            name = "";
                            value = "";
                            break;
                    }

                    // Filters out unit-mismatched best awards and any award name the switch does
                    // not handle.
                    if (!name.equals("")) {
                        AwardItem mAwardItem = new AwardItem();
                        mAwardItem.setAwardImg(img);
                        mAwardItem.setName(name);
                        mAwardItem.setValue(value);
                        contentList.add(mAwardItem);
                    }

                }

                // The hint is shown only while the flag is false. A non-null but empty award list
                // still reaches this check and can show the hint.
                if (!GMSharedPreferences.getBoolean("KEY_AWARD_DETAIL_SCROLL_MORE")) {
                    mRLScrollMore.setVisibility(View.VISIBLE);
                }
            } else {
                // With no award list returned the hint is hidden, whatever the flag says.
                mRLScrollMore.setVisibility(View.GONE);
            }

            // The adapter's own list is cleared and refilled in place rather than swapped.
            // notifyDataSetChanged then redraws every row, including when the new list is empty.
            mAwardListAdapter.getContentList().clear();
            mAwardListAdapter.getContentList().addAll(contentList);
            mAwardListAdapter.notifyDataSetChanged();


        }
    }

}
