/*
 * Shows one stored workout as a tabbed pager with four tab kinds: path, speed or pace with
 * elevation, stamina with heart rate, and power, which appears only for cycle types. The workout
 * id is passed in the "ID" argument by newInstance, and every later step reads it back to load the
 * workout record, build each child page, open the questionnaire and request a background download
 * when detail data is missing. Tapping a tab header and swiping the pager both go through the same
 * highlight scheme, and onPageSelected repaints the headers after any page change. A local
 * broadcast, listened for between onResume and onPause, refreshes the path page and dismisses the
 * loading dialog when the download completes. Rotating to landscape adds a full-screen chart
 * fragment, and rotating back to portrait pops the top back-stack entry.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.DownloadTaskService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryContainerFragment extends Fragment {

    /**
     * Tab header labels. A label is painted golden, blue, yellow or red while its tab is selected
     * and gray otherwise, so every selection handler must set all of them.
     */
    private TextView mTVPath;
    private TextView mTVStamina;
    private TextView mTVHR;
    private TextView mTVSpeed;
    private TextView mTVElevation;
    private TextView mTVPower;
    /**
     * Pager whose page index equals the position in mFragmentList: 0 path, 1 speed, 2 stamina, 3
     * power.
     */
    private ViewPager mViewPager;
    /**
     * Rotation hint overlay. showHint shows it until a landscape rotation has been recorded in
     * preferences, and returning to portrait hides it again.
     */
    private RelativeLayout mRLRotate;

    private Bitmap mSpeedChart;

    /**
     * Pages in pager order. The order in which pages are added must match the indices passed to
     * setCurrentItem and the cases in onPageSelected, and the broadcast receiver scans this list
     * to find the path page.
     */
    private List<Fragment> mFragmentList;

    /**
     * Assigned in onResume and used again in onPause, so unregistering relies on onResume having
     * already run.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Tab underlines. The selected tab gets a golden background, and every other tab has its
     * background set to null.
     */
    private View mViewPathUnderline;
    private View mViewSpeedElevationUnderline;
    private View mViewStaminaHRUnderline;
    private View mViewPowerUnderline;

    /**
     * Stores the workout id under "ID". onCreateView, the click handlers, the lifecycle methods
     * and the receiver all read that key through getArguments(), so the fragment has to be created
     * through this factory.
     */
    public static HistoryContainerFragment newInstance(long id) {
        HistoryContainerFragment fragment = new HistoryContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds the whole screen from the single workout record. It binds the views, registers one
     * click handler per tab, fills mFragmentList in tab order, optionally starts the detail
     * download, and attaches the adapter and page listener. Tab 0 starts highlighted because the
     * pager opens on page 0.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_container, container, false);

        mTVPath = view.findViewById(R.id.tv_path);
        // The path label starts golden, and its underline is colored at the end of this method.
        // Together these show page 0 as selected before any page change happens.
        mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
        mTVStamina = view.findViewById(R.id.tv_stamina);
        mTVHR = view.findViewById(R.id.tv_hr);
        mTVSpeed = view.findViewById(R.id.tv_speed);
        mTVElevation = view.findViewById(R.id.tv_elevation);
        mTVPower = view.findViewById(R.id.tv_power_zone);
        mViewPager = view.findViewById(R.id.view_pager);
        mRLRotate = view.findViewById(R.id.rl_rotate);

        TextView tvDate = view.findViewById(R.id.tv_date);

        LinearLayout llPath = view.findViewById(R.id.ll_path);
        LinearLayout llSpeedElevation = view.findViewById(R.id.ll_speed_elevation);
        LinearLayout llStaminaHr = view.findViewById(R.id.ll_stamina_hr);
        LinearLayout llPower = view.findViewById(R.id.ll_power);
        View viewDivider = view.findViewById(R.id.view_divider);

        ImageView imgQuestionnaire = view.findViewById(R.id.img_questionnaire);
        // Hides the fragment tagged MainContentFragment and adds the questionnaire for the same id
        // into rl_main. The transaction goes on the back stack, so Back removes the questionnaire
        // and shows the main content again.
        imgQuestionnaire.setOnClickListener(v -> {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(HistoryQuestionnaireFragment.class.getSimpleName())
                    .hide(getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName()))
                    .add(R.id.rl_main, HistoryQuestionnaireFragment.newInstance(getArguments().getLong("ID")), HistoryQuestionnaireFragment.class.getSimpleName())
                    .commit();
        });

        mViewPathUnderline = view.findViewById(R.id.view_path);
        mViewSpeedElevationUnderline = view.findViewById(R.id.view_speed_elevation);
        mViewStaminaHRUnderline = view.findViewById(R.id.view_stamina_hr);
        mViewPowerUnderline = view.findViewById(R.id.view_power);

        mFragmentList = new ArrayList<>();

        // Loaded once and declared final so the click lambdas and the page listener can capture
        // it. Its type id decides the speed or pace wording and whether the power tab exists.
        final GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(getArguments().getLong("ID"));

        // Sets the initial label text. cycle and indoorcycle get the speed string, run and
        // indoorrun get the pace string, and any other type keeps the layout's text until a tab
        // change sets it, because the handlers below send every non-cycle type to pace.
        if (gmUserWorkout.getFK_TypeId().equals("cycle") || gmUserWorkout.getFK_TypeId().equals("indoorcycle")) {
            mTVSpeed.setText(getString(R.string.speed));
        } else if (gmUserWorkout.getFK_TypeId().equals("run") || gmUserWorkout.getFK_TypeId().equals("indoorrun")) {
            mTVSpeed.setText(getString(R.string.pace));
        }

        // The pattern uses a 12-hour clock with a marker. For example, a start at 14:05 is shown
        // as "02:05" followed by the default locale's PM text.
        tvDate.setText(new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(gmUserWorkout.getTimeStart()));
        // Highlights the path tab, grays or clears every other header and underline, and scrolls
        // to page 0 with animation. onPageSelected then paints the same state again.
        llPath.setOnClickListener(v -> {
            mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            mViewPathUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                mTVSpeed.setText(getString(R.string.speed));
                mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            } else {
                mTVSpeed.setText(getString(R.string.pace));
                mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            }
            mViewSpeedElevationUnderline.setBackground(null);
            mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mViewStaminaHRUnderline.setBackground(null);
            mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mViewPowerUnderline.setBackground(null);

            mViewPager.setCurrentItem(0, true);
        });
        // The page is added right after its tab's handler, so its list index matches the index
        // that handler passes to setCurrentItem. This page is index 0.
        mFragmentList.add(HistoryPathFragment.newInstance(getArguments().getLong("ID")));

        // Selects page 1. The speed label turns blue and the elevation label golden, while the
        // other headers go gray.
        llSpeedElevation.setOnClickListener(v -> {
            mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mViewPathUnderline.setBackground(null);
            if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                mTVSpeed.setText(getString(R.string.speed));
                mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));
                mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            } else {
                mTVSpeed.setText(getString(R.string.pace));
                mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));
                mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            }
            mViewSpeedElevationUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mViewStaminaHRUnderline.setBackground(null);
            mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mViewPowerUnderline.setBackground(null);

            mViewPager.setCurrentItem(1, true);
        });
        // Index 1 in the pager.
        mFragmentList.add(HistorySpeedFragment.newInstance(getArguments().getLong("ID")));

        // Selects page 2. Stamina is painted yellow and heart rate red, both under a golden
        // underline.
        llStaminaHr.setOnClickListener(v -> {
            mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mViewPathUnderline.setBackground(null);
            if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                mTVSpeed.setText(getString(R.string.speed));
                mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            } else {
                mTVSpeed.setText(getString(R.string.pace));
                mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            }
            mViewSpeedElevationUnderline.setBackground(null);
            mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow_FFDC53, null));
            mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red_F04444, null));
            mViewStaminaHRUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
            mViewPowerUnderline.setBackground(null);

            mViewPager.setCurrentItem(2, true);
        });
        // Index 2 in the pager. Non-cycle workouts stop here with three pages, so index 3 is never
        // requested for them.
        mFragmentList.add(HistoryStaminaFragment.newInstance(getArguments().getLong("ID")));

        // Cycling workouts get an extra power tab
        if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
            // The power tab and its divider are made visible only for cycle types.
            llPower.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);

            // Selects page 3. The inner type check always takes the cycle branch here, because the
            // enclosing condition already requires a cycle type.
            llPower.setOnClickListener(v -> {
                mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                mViewPathUnderline.setBackground(null);
                if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                    mTVSpeed.setText(getString(R.string.speed));
                    mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                    mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                } else {
                    mTVSpeed.setText(getString(R.string.pace));
                    mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                    mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                }
                mViewSpeedElevationUnderline.setBackground(null);
                mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                mViewStaminaHRUnderline.setBackground(null);
                mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                mViewPowerUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));

                mViewPager.setCurrentItem(3, true);
            });
            // Index 3, which is the last page.
            mFragmentList.add(HistoryPowerFragment.newInstance(getArguments().getLong("ID")));

            // Gives the four tab containers WRAP_CONTENT layout params with a weight, so the
            // header row shares its width across four tabs instead of three.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            llPath.setLayoutParams(params);
            params.weight = 2;
            llSpeedElevation.setLayoutParams(params);
            llStaminaHr.setLayoutParams(params);
            llPower.setLayoutParams(params);
        }

        // Workout detail not stored locally yet: download it in the background
        if (GMDBManager.getWorkoutDataById(getArguments().getLong("ID")) == null) {
            GoMoreUtils.ShowLoadingDialog(getFragmentManager());

            Bundle bundle1 = new Bundle();
            bundle1.putInt("TYPE", 0);
            bundle1.putLong("ID", getArguments().getLong("ID"));
            getActivity().startService(new Intent(getActivity(), DownloadTaskService.class).putExtras(bundle1));
        }

        // Serves pages straight from mFragmentList, which is complete before this call, so
        // getCount returns 3 or 4. The child fragment manager nests the pages under this fragment.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
        // Keeps the headers in step with swiping. It repeats the per-tab coloring of the click
        // handlers, because a swipe changes the page without any header click.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case repaints every header and underline, not only the newly selected one.
                // That way the previous highlight is cleared whatever tab it was on.
                switch (position) {
                    case 0:
                        mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        mViewPathUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                            mTVSpeed.setText(getString(R.string.speed));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        } else {
                            mTVSpeed.setText(getString(R.string.pace));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        }
                        mViewSpeedElevationUnderline.setBackground(null);
                        mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewStaminaHRUnderline.setBackground(null);
                        mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewPowerUnderline.setBackground(null);
                        break;

                    case 1:
                        mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewPathUnderline.setBackground(null);
                        if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                            mTVSpeed.setText(getString(R.string.speed));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        } else {
                            mTVSpeed.setText(getString(R.string.pace));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        }
                        mViewSpeedElevationUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewStaminaHRUnderline.setBackground(null);
                        mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewPowerUnderline.setBackground(null);
                        break;

                    case 2:
                        mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewPathUnderline.setBackground(null);
                        if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                            mTVSpeed.setText(getString(R.string.speed));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        } else {
                            mTVSpeed.setText(getString(R.string.pace));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        }
                        mViewSpeedElevationUnderline.setBackground(null);
                        mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow_FFDC53, null));
                        mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red_F04444, null));
                        mViewStaminaHRUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewPowerUnderline.setBackground(null);
                        break;

                    case 3:
                        mTVPath.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewPathUnderline.setBackground(null);
                        if (gmUserWorkout.getFK_TypeId().equals("indoorcycle") || gmUserWorkout.getFK_TypeId().equals("cycle")) {
                            mTVSpeed.setText(getString(R.string.speed));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        } else {
                            mTVSpeed.setText(getString(R.string.pace));
                            mTVSpeed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                            mTVElevation.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        }
                        mViewSpeedElevationUnderline.setBackground(null);
                        mTVStamina.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mTVHR.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
                        mViewStaminaHRUnderline.setBackground(null);
                        mTVPower.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        mViewPowerUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // With at most four pages, a limit of 3 keeps every page attached on both sides of the
        // current one. Pages are therefore not torn down and recreated while swiping.
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOffscreenPageLimit(3);

        // Colors the path underline for the initial page, because onPageSelected is not called for
        // the page shown first.
        mViewPathUnderline.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));

        return view;
    }

    /**
     * Shows the rotation hint overlay only while "KEY_ROTATE_SCREEN" is still false, and removes
     * any click listener from it. The orientation is then unlocked to follow the sensor;
     * onDestroyView locks it back to portrait.
     */
    public void showHint() {
        if (!GMSharedPreferences.getBoolean("KEY_ROTATE_SCREEN")) {
            mRLRotate.setVisibility(View.VISIBLE);
            mRLRotate.setOnClickListener(null);
        }

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Landscape records "KEY_ROTATE_SCREEN" so the hint is not shown again. It then enters
     * immersive full screen and adds the landscape chart over rl_main, hiding the main content.
     * The tag lookup skips this when a chart is already present, so repeated landscape changes do
     * not stack charts. Portrait hides the hint, restores the system bars and pops the back stack.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GMSharedPreferences.putBoolean("KEY_ROTATE_SCREEN", true);

            if (getActivity().getSupportFragmentManager().findFragmentByTag(HistoryLandscapeChartFragment.class.getSimpleName()) == null) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(HistoryLandscapeChartFragment.class.getSimpleName())
                        .hide(getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName()))
                        .add(R.id.rl_main, HistoryLandscapeChartFragment.newInstance(getArguments().getLong("ID")), HistoryLandscapeChartFragment.class.getSimpleName())
                        .commit();
            }

        } else {
            mRLRotate.setVisibility(View.GONE);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // Pops the top back-stack entry, which the landscape branch above adds. If some other
            // entry is on top, that entry is the one removed.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Registers for the download-complete action each time the fragment resumes. This pairs with
     * the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Requires the receiver registered in onResume. Broadcasts sent while the fragment is
        // paused are not delivered to it.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Undoes showHint and landscape mode when the view goes away: it locks the activity to
     * portrait and shows the system bars again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * When the download completes, asks each HistoryPathFragment in mFragmentList to reload by the
     * workout id, then dismisses the loading dialog shown in onCreateView. The speed, stamina and
     * power pages are not notified here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED")) {
                for (Fragment fragment : mFragmentList) {
                    if (fragment instanceof HistoryPathFragment) {
                        ((HistoryPathFragment) fragment).update(getArguments().getLong("ID"));
                    }
                }

                GoMoreUtils.DismissLoadingDialog();
            }
        }
    };
}
