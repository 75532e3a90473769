/*
 * Runs the live workout screen. It picks a set of detail pages from saved preferences and pages
 * through them with dot indicators, and it offers voice, map, pause, resume and hold-to-finish
 * controls. Preference flags decide both the page set and whether a single resting heart-rate view
 * replaces the pager. Pausing broadcasts a local intent and swaps the control bar for a pause bar.
 * There, holding the finish button starts a timer that posts ticks to a Handler, which fills a
 * progress bar. Once the bar is full, the Handler stops the workout services, marks the saved
 * workout finished, and moves on to the questionnaire or a failure dialog; releasing early drains
 * the bar back to zero.
 */
package com.belbemex.gomorerunner.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.CNLocationProvideService;
import com.belbemex.gomorerunner.services.LocationProvideService;
import com.belbemex.gomorerunner.services.WorkoutService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WorkoutDetailContainerFragment extends Fragment {

    /**
     * Pages for the pager, appended in onCreateView. The adapter hands out these same instances,
     * and the list size sets how many indicator dots are made.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Message codes posted by the two timer tasks. A STOP tick fills the finish bar by one step
     * and a RESUME tick drains it by one step.
     */
    private final static int HANDLER_STOP = 0;
    private final static int HANDLER_RESUME = 1;
    /**
     * One dot per page, at the same index as its page in mFragmentList. It is only built when
     * resting heart-rate measuring is off.
     */
    private ImageView[] mImgSpots;

    /**
     * True while a map fragment is added on top of rl_container. Only the map button flips it.
     */
    private boolean mShowMap = false;
    /**
     * Time in ms of the last map click that was acted on. It starts at 0, so the first click
     * always passes the one-second check.
     */
    private long mShowMapClickTime;

    /**
     * Fill level of the finish bar. Each 20 ms tick moves it by one, and reaching 100 ends the
     * workout, so a hold from empty takes about 100 × 20 ms = 2 s.
     */
    private int mProgress = 0;
    private ProgressBar mProgressBarStop;
    /**
     * Each touch change and each resume cancels and nulls any running timer before starting a
     * fresh one, so ticks from an old press do not keep arriving.
     */
    private Timer mTimer;
    private LocalBroadcastManager mLocalBroadcastManager;
    private RelativeLayout mRLControl;
    private RelativeLayout mRLPauseControl;
    private StopTimerTask mStopTimerTask;
    private ResumeTimerTask mResumeTimerTask;
    /**
     * Whether voice feedback is on for the current mode. It sets the voice button background and
     * decides which way the next click toggles.
     */
    private boolean mVoiceEnable;

    /**
     * Request code handed to the resting heart-rate failure dialog; onActivityResult checks for
     * this value.
     */
    private final static int REQUEST_MEASURE_HR_FAIL = 0;

    /**
     * Created without a Looper argument, so messages are handled on the thread that builds this
     * fragment. That lets the timer threads pass each tick here, where the views can be changed.
     */
    private Handler mHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what){
                // Drain tick lowers the bar by one. When it is back at 0, the timer and both tasks
                // are cancelled and nulled and the bar is hidden, so the next press starts from a
                // clean state.
                case HANDLER_RESUME:
                    mProgress--;
                    mProgressBarStop.setProgress(mProgress);
                    if(mProgress == 0) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                        if(mStopTimerTask != null) {
                            mStopTimerTask.cancel();
                            mStopTimerTask = null;
                        }
                        if(mResumeTimerTask != null) {
                            mResumeTimerTask.cancel();
                            mResumeTimerTask = null;
                        }
                        mProgressBarStop.setVisibility(View.GONE);
                    }
                    break;
                // Fill tick raises the bar by one. Only when it reaches exactly 100 does the
                // end-of-workout sequence below run.
                case HANDLER_STOP:
                    mProgress++;
                    mProgressBarStop.setProgress(mProgress);
                    if(mProgress == 100) {
                        // Cancelling the timer and tasks first stops further fill ticks from
                        // arriving while the workout is being closed.
                        mTimer.cancel();
                        mTimer.purge();
                        if(mStopTimerTask != null) {
                            mStopTimerTask.cancel();
                        }
                        if(mResumeTimerTask != null) {
                            mResumeTimerTask.cancel();
                        }

                        // Tells local receivers the workout has stopped, then stops the workout
                        // service and whichever location service matches the CN test.
                        mLocalBroadcastManager.sendBroadcast(new Intent("gomore.intent.action.WORKOUT_STOP"));
                        getActivity().stopService(new Intent().setClass(getActivity(), WorkoutService.class));
                        // The map button uses the same three-part test to choose the CN map
                        // fragment, so the location service and map variant agree.
                        if ("PRODUCTION".endsWith(GoMoreUtils.APP_TYPE.SANDBOXCN.name()) || "PRODUCTION".equals(GoMoreUtils.APP_TYPE.DEVELOPCN.name()) || GMSharedPreferences.getBoolean("KEY_CN_MODEL")) {
                            getActivity().stopService(new Intent().setClass(getActivity(), CNLocationProvideService.class));
                        } else {
                            getActivity().stopService(new Intent().setClass(getActivity(), LocationProvideService.class));
                        }

                        // The workout being recorded is looked up by the id saved under
                        // KEY_WORKOUT_ID_TEMP and is marked finished before it is saved.
                        GMUserWorkout userWorkout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        userWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
                        // A workout recorded while resting heart-rate measuring was on gets the
                        // resting mission, and both measuring flags are cleared before the first
                        // save.
                        if (GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                            userWorkout.setMission(GMDBEnums.Mission.mission_hr_resting);
                            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING_DONE", false);
                        }
                        userWorkout.update();
                        // Resting-mission workouts skip the questionnaire. They get fixed easy
                        // answers and statusMission -1 and are saved a second time. The
                        // fail_resting_hr dialog is then shown with this fragment and
                        // REQUEST_MEASURE_HR_FAIL.
                        if (userWorkout.getMission() == GMDBEnums.Mission.mission_hr_resting) {
                            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING_DONE", false);
                            userWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                            userWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                            userWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                            userWorkout.setStatusMission(-1);
                            userWorkout.update();
                            GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutDetailContainerFragment.this, getString(R.string.fail_resting_hr), getString(android.R.string.ok), "", false, REQUEST_MEASURE_HR_FAIL);
                        } else {
                            // Any other finished workout goes on to the questionnaire, which
                            // replaces the whole rl_main content in the activity.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.rl_main, new QuestionnaireFragment(), QuestionnaireFragment.class.getSimpleName())
                                    .commit();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_detail_container, container, false);

        ViewPager viewpager = view.findViewById(R.id.view_pager);
        final LinearLayout ll_spot = view.findViewById(R.id.ll_spot);
        Button btn_voice = view.findViewById(R.id.btn_voice);
        Button btn_map = view.findViewById(R.id.btn_map);
        Button btn_resume = view.findViewById(R.id.btn_resume);
        Button btn_stop = view.findViewById(R.id.btn_stop);

        // During resting heart-rate measuring, the pager and dots are hidden and one resting-HR
        // child fragment fills rl_container. None of the voice, map, stop, finish or resume
        // listeners below are set in that case.
        if (GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
            viewpager.setVisibility(View.GONE);
            ll_spot.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.rl_container, new WorkoutDetailRestingHRFragment(), WorkoutDetailRestingHRFragment.class.getSimpleName())
                    .commit();
        } else {
            boolean freeMode;
            boolean raceMode;
            // 0 = run, 1 = cycle
            int workoutSportKind;

            // Free and race flags are read for the sport. The run and indoorrun types use the run
            // keys, and every other type uses the cycle keys.
            if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                freeMode = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                raceMode = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
                workoutSportKind = 0;
            } else {
                freeMode = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                raceMode = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
                workoutSportKind = 1;
            }

            // Page sets are chosen as follows. Free mode gives TE then Others, race mode with free
            // off gives Others then Normal, and free wins if both flags are on. With neither flag,
            // a run whose KEY_RUN_TRAINING_SESSION is "interval" gives Interval then
            // OthersInterval, and everything else gives Coach then CoachTE.
            if (freeMode || raceMode) {
                if (freeMode) {
                    mFragmentList.add(new WorkoutDetailOthersTEFragment());
                    mFragmentList.add(new WorkoutDetailOthersFragment());

                } else {
                    mFragmentList.add(new WorkoutDetailOthersFragment());
                    mFragmentList.add(new WorkoutDetailNormalFragment());
                }
            } else {
                // workoutSportKind 1 never reaches the interval pages, so a cycle workout without
                // free or race mode always gets the coach pages.
                if (workoutSportKind == 0 && GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION").equals("interval")) {
                    mFragmentList.add(new WorkoutDetailIntervalFragment());
                    mFragmentList.add(new WorkoutDetailOthersIntervalFragment());
                } else {
                    mFragmentList.add(new WorkoutDetailCoachFragment());
                    mFragmentList.add(new WorkoutDetailCoachTEFragment());
                }
            }

            // The debug flag appends one more page, so the list holds two or three pages.
            if (GMSharedPreferences.getBoolean("KEY_DEBUG")) {
                mFragmentList.add(new WorkoutDetailDebugFragment());
            }

            // Dots are created in page order with a 15 px left margin. Dot 0 starts selected to
            // match the pager's first page.
            mImgSpots = new ImageView[mFragmentList.size()];
            LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsImg.setMargins(15, 0, 0, 0);
            for (int i = 0; i < mFragmentList.size(); i++) {
                mImgSpots[i] = new ImageView(getActivity());
                if (i == 0) {
                    mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                    ll_spot.addView(mImgSpots[i], paramsImg);
                } else {
                    mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                    ll_spot.addView(mImgSpots[i], paramsImg);
                }
            }

            // There are at most three pages, so keeping three pages alive on each side keeps every
            // page attached while swiping.
            viewpager.setOffscreenPageLimit(3);
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Repaints every dot so that only the one at the selected index uses the
                    // selected drawable. This relies on mImgSpots and mFragmentList sharing
                    // indices.
                    for (int i = 0; i < mFragmentList.size(); i++) {
                        if (i == position) {
                            mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_spot, null));
                        } else {
                            mImgSpots[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_default_spot, null));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // getItem returns the prebuilt fragments from mFragmentList by position rather than
            // constructing new ones.
            viewpager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    return mFragmentList.get(position);
                }

                @Override
                public int getCount() {
                    return mFragmentList.size();
                }
            });

            // In any free or race mode (any of the four run or cycle keys), voice counts as on if
            // at least one of the seven metric voice keys is on. Otherwise only KEY_VOICE_COACH
            // counts.
            if (GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") ||
                    GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE")) {
                mVoiceEnable = GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE") ||
                        GMSharedPreferences.getBoolean("KEY_VOICE_TIME") ||
                        GMSharedPreferences.getBoolean("KEY_VOICE_PACE") ||
                        GMSharedPreferences.getBoolean("KEY_VOICE_STAMINA") ||
                        GMSharedPreferences.getBoolean("KEY_VOICE_HR") ||
                        GMSharedPreferences.getBoolean("KEY_VOICE_HRZONE") ||
                        GMSharedPreferences.getBoolean("KEY_VOICE_TE");
            } else {
                mVoiceEnable = GMSharedPreferences.getBoolean("KEY_VOICE_COACH");
            }

            if (mVoiceEnable)
                btn_voice.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_voice_enable, null));
            else
                btn_voice.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_voice_disable, null));

            // A click writes back every key the state was read from, using the same mode test. For
            // example, turning voice on in free mode sets all seven metric keys true, so reading
            // the state again gives the new value.
            btn_voice.setOnClickListener((view1) -> {
                if (!mVoiceEnable) {
                    view1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_voice_enable, null));
                    if (GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") ||
                            GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE")) {
                        GMSharedPreferences.putBoolean("KEY_VOICE_DISTANCE", true);
                        GMSharedPreferences.putBoolean("KEY_VOICE_TIME", true);
                        GMSharedPreferences.putBoolean("KEY_VOICE_PACE", true);
                        GMSharedPreferences.putBoolean("KEY_VOICE_STAMINA", true);
                        GMSharedPreferences.putBoolean("KEY_VOICE_HR", true);
                        GMSharedPreferences.putBoolean("KEY_VOICE_HRZONE", true);
                        GMSharedPreferences.putBoolean("KEY_VOICE_TE", true);
                    } else {
                        GMSharedPreferences.putBoolean("KEY_VOICE_COACH", true);
                    }
                    mVoiceEnable = true;
                } else {
                    view1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_voice_disable, null));
                    if (GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") ||
                            GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE")) {
                        GMSharedPreferences.putBoolean("KEY_VOICE_DISTANCE", false);
                        GMSharedPreferences.putBoolean("KEY_VOICE_TIME", false);
                        GMSharedPreferences.putBoolean("KEY_VOICE_PACE", false);
                        GMSharedPreferences.putBoolean("KEY_VOICE_STAMINA", false);
                        GMSharedPreferences.putBoolean("KEY_VOICE_HR", false);
                        GMSharedPreferences.putBoolean("KEY_VOICE_HRZONE", false);
                        GMSharedPreferences.putBoolean("KEY_VOICE_TE", false);
                    } else {
                        GMSharedPreferences.putBoolean("KEY_VOICE_COACH", false);
                    }

                    mVoiceEnable = false;
                }
            });

            // Press feedback shrinks the button to 80% over 100 ms on down and restores full size
            // on up. Returning false leaves the event to normal click handling, so the click
            // listener still fires.
            btn_voice.setOnTouchListener((view12, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view12.animate().scaleX(0.8f).setDuration(100).start();
                        view12.animate().scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        view12.animate().cancel();

                        view12.animate().scaleX(1.0f).setDuration(100).start();
                        view12.animate().scaleY(1.0f).setDuration(100).start();
                        break;
                }
                return false;
            });

            // Clicks within 1000 ms of the last acted-on click are dropped. For example, a click
            // acted on at t=5000 causes one at 5800 to be ignored, while one at 6100 is acted on.
            // This keeps quick repeat taps from adding or removing the map twice.
            btn_map.setOnClickListener((view13) -> {
                if (System.currentTimeMillis() - mShowMapClickTime <= 1000) {
                    return;
                }
                mShowMapClickTime = System.currentTimeMillis();

                // Showing the map adds the fragment under its class-name tag and hides the dots.
                // Hiding looks the fragment up by that same tag, chosen by the same CN test, so
                // the add and the remove target the same class.
                if (!mShowMap) {
                    view13.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_map_enable, null));
                    if ("PRODUCTION".endsWith(GoMoreUtils.APP_TYPE.SANDBOXCN.name()) || "PRODUCTION".equals(GoMoreUtils.APP_TYPE.DEVELOPCN.name()) || GMSharedPreferences.getBoolean("KEY_CN_MODEL")) {
                        getChildFragmentManager().beginTransaction()
                                .add(R.id.rl_container, new WorkoutDetailMapCNFragment(), WorkoutDetailMapCNFragment.class.getSimpleName())
                                .commit();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .add(R.id.rl_container, new WorkoutDetailMapFragment(), WorkoutDetailMapFragment.class.getSimpleName())
                                .commit();
                    }
                    ll_spot.setVisibility(View.GONE);
                    mShowMap = true;
                } else {
                    view13.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_map_disable, null));
                    if ("PRODUCTION".endsWith(GoMoreUtils.APP_TYPE.SANDBOXCN.name()) || "PRODUCTION".equals(GoMoreUtils.APP_TYPE.DEVELOPCN.name()) || GMSharedPreferences.getBoolean("KEY_CN_MODEL")) {
                        getChildFragmentManager().beginTransaction()
                                .remove(getChildFragmentManager().findFragmentByTag(WorkoutDetailMapCNFragment.class.getSimpleName()))
                                .commit();
                    } else {
                        getChildFragmentManager().beginTransaction()
                                .remove(getChildFragmentManager().findFragmentByTag(WorkoutDetailMapFragment.class.getSimpleName()))
                                .commit();
                    }

                    ll_spot.setVisibility(View.VISIBLE);
                    mShowMap = false;
                }
            });

            // Same shrink-and-restore press feedback as the voice button; returning false keeps
            // the map click listener working.
            btn_map.setOnTouchListener((view14, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view14.animate().scaleX(0.8f).setDuration(100).start();
                        view14.animate().scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        view14.animate().cancel();

                        view14.animate().scaleX(1.0f).setDuration(100).start();
                        view14.animate().scaleY(1.0f).setDuration(100).start();
                        break;
                }
                return false;
            });

            // The vibrator is fetched once here so the stop click can buzz for 300 ms.
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Stop pauses rather than ends the workout. It broadcasts WORKOUT_PAUSE, hides the
            // control bar and dots, and shows the pause bar that holds resume and finish.
            btn_stop.setOnClickListener((View view15) -> {
                mLocalBroadcastManager.sendBroadcast(new Intent("gomore.intent.action.WORKOUT_PAUSE"));
                vibrator.vibrate(300);
                mRLPauseControl.setVisibility(View.VISIBLE);
                mRLControl.setVisibility(View.GONE);
                ll_spot.setVisibility(View.GONE);
            });

            // Same press feedback as the other buttons, so the stop click still fires after the
            // animation starts.
            btn_stop.setOnTouchListener((view16, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view16.animate().scaleX(0.8f).setDuration(100).start();
                        view16.animate().scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        view16.animate().cancel();

                        view16.animate().scaleX(1.0f).setDuration(100).start();
                        view16.animate().scaleY(1.0f).setDuration(100).start();
                        break;
                }
                return false;
            });

            // These views are looked up after the listeners above are created. That works because
            // the lambdas read the fields only when a click happens.
            mRLControl = view.findViewById(R.id.rl_control);
            mRLPauseControl = view.findViewById(R.id.rl_pause_control);
            mProgressBarStop = view.findViewById(R.id.progress);

            // Holding the finish button fills the progress bar until the workout stops; releasing drains it back
            Button btn_finish = view.findViewById(R.id.btn_finish);
            // Press removes queued fill ticks and release removes queued drain ticks. Both cancel
            // any running timer and task, then start a new one that fires immediately and every 20
            // ms. For example, holding for 1 s gives about 50 fill ticks; releasing then takes
            // about 1 s to drain to 0. Holding for about 2 s reaches 100 and finishes the workout.
            btn_finish.setOnTouchListener((view17, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHandler.removeMessages(HANDLER_STOP);
                        mProgressBarStop.setVisibility(View.VISIBLE);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer.purge();
                            mTimer = null;
                        }

                        if (mStopTimerTask != null) {
                            mStopTimerTask.cancel();
                            mStopTimerTask = null;
                        }

                        if (mResumeTimerTask != null) {
                            mResumeTimerTask.cancel();
                            mResumeTimerTask = null;
                        }

                        // Timer(true) runs its task on a daemon thread. The task only posts a
                        // message, so mHandler makes the bar change.
                        mTimer = new Timer(true);
                        mStopTimerTask = new StopTimerTask();
                        mTimer.scheduleAtFixedRate(mStopTimerTask, new Date(), 20);

                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.removeMessages(HANDLER_RESUME);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer.purge();
                            mTimer = null;
                        }

                        if (mStopTimerTask != null) {
                            mStopTimerTask.cancel();
                            mStopTimerTask = null;
                        }

                        if (mResumeTimerTask != null) {
                            mResumeTimerTask.cancel();
                            mResumeTimerTask = null;
                        }

                        mTimer = new Timer(true);
                        // Release starts draining from wherever the fill stopped, one step per
                        // tick, until the handler sees 0.
                        mResumeTimerTask = new ResumeTimerTask();
                        mTimer.scheduleAtFixedRate(mResumeTimerTask, new Date(), 20);
                        break;
                }
                return false;
            });

            // Resume removes all queued ticks, broadcasts the resume action, resets the bar to 0
            // and hides it, and stops any timer and task. It then shows the control bar and dots
            // again.
            btn_resume.setOnClickListener(view18 -> {
                mHandler.removeMessages(HANDLER_STOP);
                mHandler.removeMessages(HANDLER_RESUME);

                mLocalBroadcastManager.sendBroadcast(new Intent("gomore.intent.action.WORKOUT_RESUME "));
                mProgress = 0;
                mProgressBarStop.setProgress(mProgress);
                mProgressBarStop.setVisibility(View.GONE);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }

                if (mStopTimerTask != null) {
                    mStopTimerTask.cancel();
                    mStopTimerTask = null;
                }

                if (mResumeTimerTask != null) {
                    mResumeTimerTask.cancel();
                    mResumeTimerTask = null;
                }

                mRLPauseControl.setVisibility(View.GONE);
                mRLControl.setVisibility(View.VISIBLE);
                ll_spot.setVisibility(View.VISIBLE);
            });
        }

        // In resting heart-rate mode the map, voice and stop buttons are hidden, leaving only the
        // resting-HR view.
        if (GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
            btn_map.setVisibility(View.GONE);
            btn_voice.setVisibility(View.GONE);
            btn_stop.setVisibility(View.GONE);
        }

        // The map button depends on the workout type: indoorrun and indoorcycle hide it, and every
        // other type shows it.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun") ||
            GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
            btn_map.setVisibility(View.GONE);
        } else {
            btn_map.setVisibility(View.VISIBLE);
        }

        // Cycle and indoorcycle workouts in free or race mode hide the voice button.
        if ((GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("cycle")
                || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) &&
                (GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE"))) {
            btn_voice.setVisibility(View.GONE);
        }

        // Fetched at the end, but every use is in tick and click callbacks, which run only after
        // onCreateView has returned.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with REQUEST_MEASURE_HR_FAIL, whatever its resultCode, replaces rl_main with
        // MainContentFragment.
        if (requestCode == REQUEST_MEASURE_HR_FAIL) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rl_main, new MainContentFragment(), MainContentFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs on the Timer's thread and only posts a drain tick, so mHandler updates the bar on its
     * own thread.
     */
    private class ResumeTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(HANDLER_RESUME);
        }
    }

    /**
     * Runs on the Timer's thread and only posts a fill tick; mHandler counts it toward 100.
     */
    private class StopTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(HANDLER_STOP);
        }
    }
}
