/*
 * Hosts the app's main tabs in a FragmentTabHost whose tab fragments live in this fragment's child
 * fragment manager, each tagged with its class's simple name so later lookups by that name find
 * them. On creation it builds the tabs and may post a delayed Handler message that jumps to the
 * workout or history tab, depending on a stored interrupt flag and pending uploads. Permission and
 * activity results are forwarded to the child or sibling fragment that asked for them. Screens
 * opened over a tab go through hideFragment, and backPressed, onTabChanged and onHiddenChanged pop
 * them again.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.WorkoutService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.util.List;

/**
 * Description： Main content Fragment, which could display the FragmentTabHost.
 */
public class MainContentFragment extends Fragment implements FragmentTabHost.OnTabChangeListener {

    // Handler callback action.
    private static final int HANDLER_SWITCH_WORKOUT = 0x00;
    /**
     * Values of Message.what handled by mHandler; the tab indexes they select follow the order
     * tabs are added in createTabView.
     */
    private static final int HANDLER_SWITCH_HISTORY = 0x01;

    // FragmentTabHost inside the main fragment.
    private FragmentTabHost mFragmentTabHost;

    // LinearLayout used as the root when inflating the tab views.
    private LinearLayout mLLMain;

    // Flag shows whether the history child back stack should be popped when shown again.
    private boolean mBackToList = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_main_content, container, false);
        mFragmentTabHost = (FragmentTabHost) mView.findViewById(android.R.id.tabhost);
        // Tab fragments are placed in fl_content through the child manager, so they and their back
        // stack belong to this fragment rather than the activity.
        mFragmentTabHost.setup(getActivity(), getChildFragmentManager(), R.id.fl_content);
        mFragmentTabHost.setOnTabChangedListener(this);

        createTabView();

        // An interrupted workout wins: any running WorkoutService is stopped and, after 500 ms,
        // tab 1 (the workout tab) is selected.
        if (GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
            if (GoMoreUtils.IsServiceRunning(getActivity(), WorkoutService.class)) {
                getActivity().stopService(new Intent(getActivity(), WorkoutService.class));
            }
            mHandler.sendEmptyMessageDelayed(HANDLER_SWITCH_WORKOUT, 500);
        } else {
            // Otherwise the history tab is selected only if at least one uploadable workout has an
            // upload count of 0; the break ensures at most one message is posted, and a null list
            // posts none.
            List<GMUserWorkout> needUploadGMUserWorkouts = GMDBManager.getUploadableUserWorkout();
            if (needUploadGMUserWorkouts != null) {
                for (GMUserWorkout gmUserWorkout : needUploadGMUserWorkouts) {
                    if (gmUserWorkout.getUploadCount() != 0) {
                        continue;
                    }
                    mHandler.sendEmptyMessageDelayed(HANDLER_SWITCH_HISTORY, 500);
                    break;
                }
            }
        }

        mLLMain = (LinearLayout) mView.findViewById(R.id.ll_main);

        return mView;
    }

    /**
     * @Title: createTabView
     * @Description: create Tab view.
     */
    private void createTabView() {
        // FragmentTabHost uses each spec's tag as the child fragment's tag, which is why the class
        // simple names here match the findFragmentByTag calls elsewhere.
        TabHost.TabSpec mSummarySpec = mFragmentTabHost.newTabSpec(SummaryFragment.class.getSimpleName()).setIndicator(getIconView(R.drawable.tab_summary_icon_style, R.string.summary));
        mFragmentTabHost.addTab(mSummarySpec, SummaryFragment.class, null);
        mFragmentTabHost.setTag(SummaryFragment.class.getSimpleName());

        // Chooses between WorkoutFragment and WorkoutCNFragment for the second tab from the
        // literal build type string and the stored KEY_CN_MODEL flag; either way the workout tab
        // sits at index 1, which mHandler relies on.
        if (!"PRODUCTION".endsWith(GoMoreUtils.APP_TYPE.SANDBOXCN.name()) && !"PRODUCTION".equals(GoMoreUtils.APP_TYPE.DEVELOPCN.name()) && !GMSharedPreferences.getBoolean("KEY_CN_MODEL")) {
            TabHost.TabSpec workoutMapSpec = mFragmentTabHost.newTabSpec(WorkoutFragment.class.getSimpleName()).setIndicator(getIconView(R.drawable.tab_workout_icon_style, R.string.start));
            mFragmentTabHost.addTab(workoutMapSpec, WorkoutFragment.class, null);
            mFragmentTabHost.setTag(WorkoutFragment.class.getSimpleName());
        } else {
            TabHost.TabSpec workoutCNSpec = mFragmentTabHost.newTabSpec(WorkoutCNFragment.class.getSimpleName()).setIndicator(getIconView(R.drawable.tab_workout_icon_style, R.string.start));
            mFragmentTabHost.addTab(workoutCNSpec, WorkoutCNFragment.class, null);
            mFragmentTabHost.setTag(WorkoutCNFragment.class.getSimpleName());
        }

        TabHost.TabSpec mHistorySpec = mFragmentTabHost.newTabSpec(HistoryFragment.class.getSimpleName()).setIndicator(getIconView(R.drawable.tab_history_icon_style, R.string.history));
        mFragmentTabHost.addTab(mHistorySpec, HistoryFragment.class, null);
        mFragmentTabHost.setTag(HistoryFragment.class.getSimpleName());

        TabHost.TabSpec mSettingSpec = mFragmentTabHost.newTabSpec(SettingFragment.class.getSimpleName()).setIndicator(getIconView(R.drawable.tab_setting_icon_style, R.string.settings));
        mFragmentTabHost.addTab(mSettingSpec, SettingFragment.class, null);
        mFragmentTabHost.setTag(SettingFragment.class.getSimpleName());
    }

    /**
     * @param imgRes   : tab image source.
     * @param titleRes : tab title.
     * @return view: tab view.
     * @Title: getIconView
     * @Description: get the tab view item.
     */
    private View getIconView(int imgRes, int titleRes) {
        // attachToRoot is false, so the view is only returned here and the tab host attaches it as
        // the indicator.
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragmenttabhost_layout, mLLMain, false);
        final ImageView mImageView = (ImageView) mView.findViewById(R.id.img_icon);
        mImageView.setBackground(ResourcesCompat.getDrawable(getResources(), imgRes, null));
        final TextView mTextView = (TextView) mView.findViewById(R.id.tv_title);
        mTextView.setText(getString(titleRes));
        return mView;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Every tab switch pops at most one entry from the child back stack, undoing the last
        // hideFragment transaction.
        backPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permissions were introduced in API 23, so older devices ignore the callback.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // Code 10 goes to whichever workout fragment exists, CN variant first; code 70, or code 10
        // with no workout fragment, goes to EditUserProfileFragment (activity manager first, then
        // child manager) and finally SensorPairFragment.
        if (requestCode == 10 || requestCode == 70) {
            if (requestCode == 10 && getChildFragmentManager().findFragmentByTag(WorkoutCNFragment.class.getSimpleName()) != null) {
                getChildFragmentManager().findFragmentByTag(WorkoutCNFragment.class.getSimpleName()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (requestCode == 10 && getChildFragmentManager().findFragmentByTag(WorkoutFragment.class.getSimpleName()) != null) {
                getChildFragmentManager().findFragmentByTag(WorkoutFragment.class.getSimpleName()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (getActivity().getSupportFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()) != null) {
                getActivity().getSupportFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (getChildFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()) != null) {
                getChildFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                getChildFragmentManager().findFragmentByTag(SensorPairFragment.class.getSimpleName()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 20 is routed through this fragment's own (parent) manager, while codes 30 and 40
        // both go to SensorPairFragment in the child manager.
        if (requestCode == 20) {
            getFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 30) {
            getChildFragmentManager().findFragmentByTag(SensorPairFragment.class.getSimpleName()).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 40) {
            getChildFragmentManager().findFragmentByTag(SensorPairFragment.class.getSimpleName()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when becoming visible; fragments not yet created by the tab host are
        // skipped by the null checks.
        if (!hidden) {
            // Refresh SettingFragment.
            SettingFragment mSettingFragment = (SettingFragment) getChildFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
            if (mSettingFragment != null) {
                mSettingFragment.updateData();
            }

            // Refresh HistoryFragment.
            HistoryFragment mHistoryFragment = (HistoryFragment) getChildFragmentManager().findFragmentByTag(HistoryFragment.class.getSimpleName());
            if (mHistoryFragment != null) {
                if (mBackToList) {
                    // Popping before updateData removes one screen pushed over the history list,
                    // and clearing the flag ensures later shows do not pop again.
                    getChildFragmentManager().popBackStack();
                    mBackToList = false;
                }
                mHistoryFragment.updateData();
            }
        }
    }

    /**
     * @Title: hideTab
     * @Description: hide tab.
     */
    public void hideTab() {
        mFragmentTabHost.setVisibility(View.GONE);
    }

    /**
     * @Title: showTab
     * @Description: show tab.
     */
    public void showTab() {
        // Counterpart of hideTab; only visibility changes, the tabs and their fragments stay in
        // place.
        mFragmentTabHost.setVisibility(View.VISIBLE);
    }

    /**
     * @param position : switch position.
     * @Title: switchTab
     * @Description: switch tab view.
     */
    public void switchTab(int position) {
        // Position follows createTabView's order: 0 summary, 1 workout, 2 history, 3 settings.
        mFragmentTabHost.setCurrentTab(position);
    }

    public int getMainContentBackStack() {
        // Counts entries in the manager this fragment belongs to, unlike getChildContentBackStack,
        // which counts screens pushed inside the tabs.
        return getFragmentManager().getBackStackEntryCount();
    }

    public int getChildContentBackStack() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    public void backPressed() {
        // The check makes this a no-op on an empty child back stack, so it can be called from
        // onTabChanged unconditionally.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    /**
     * @param currentFragment : current Fragment.
     * @param showFragment    : to be displayed Fragment.
     * @Title: hideFragment
     * @Description: switch one Fragment to another Fragment.
     */
    public void hideFragment(Fragment currentFragment, Fragment showFragment) {
        // Hiding rather than replacing keeps currentFragment's state, and recording the
        // transaction under showFragment's class name lets a single pop remove showFragment and
        // reveal currentFragment again.
        getChildFragmentManager().beginTransaction().addToBackStack(showFragment.getClass().getSimpleName()).hide(currentFragment).add(R.id.fl_content, showFragment, showFragment.getClass().getSimpleName()).commit();
    }

    /**
     * @Title: setBackToList
     * @Description: mark the history child back stack to be popped when shown again.
     */
    public void setBackToList() {
        mBackToList = true;
    }

    // Handle switch tab callback.
    private Handler mHandler = new Handler(message -> {
        // The field initializer runs at construction, so the handler already exists when
        // onCreateView posts to it; for example, HANDLER_SWITCH_HISTORY selects index 2, the
        // history tab.
        switch (message.what) {
            case HANDLER_SWITCH_WORKOUT:
                mFragmentTabHost.setCurrentTab(1);
                break;
            case HANDLER_SWITCH_HISTORY:
                mFragmentTabHost.setCurrentTab(2);
                break;
            default:
                break;
        }
        // Returning false leaves the message to the Handler's own handleMessage too, which this
        // plain Handler does not override.
        return false;
    });
}
