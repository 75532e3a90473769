/*
 * Drives the pre-workout screen: it shows the current position on a map that takes no gestures,
 * live heart rate, power and cadence readings with battery gauges, and the chosen sport and
 * training target, then starts a workout when the user presses start. Sensor, location and
 * countdown events arrive through EventBus and are forwarded as messages to mHandler, which
 * updates the matching views. onResume checks location services and permissions, then start() runs
 * the dialog chain, launches the location service and resumes or discards an interrupted workout;
 * dialog answers come back through onActivityResult keyed by the REQUEST_ codes. Pressing start
 * runs checkGoStatus, then getUserType or SDK init, then initialWorkout, and the countdown ends by
 * swapping in the workout detail screen. Most state is shared with other screens and services
 * through GMSharedPreferences keys.
 */
package com.belbemex.gomorerunner.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.belbemex.gmbtsdk.GMBTCadenceDevice;
import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutAward;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmdbsdk.GMWorkoutHRZone;
import com.belbemex.gmdbsdk.GMWorkoutPower;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSession;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSessionDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserType;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserTypeDetail;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.LocationProvideService;
import com.belbemex.gomorerunner.services.WorkoutService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.LocationEvent;
import com.belbemex.gomorerunner.utils.Rotate3DAnimation;
import com.belbemex.gomorerunner.utils.WorkoutEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The GoogleMap arrives later through onMapReady, so mGoogleMap stays null until then, and
 * location messages handled before that only update the GPS icon.
 */
public class WorkoutFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Request codes passed to the dialogs that target this fragment; each answer returns to
     * onActivityResult with the same code. REQUEST_MISSION, REQUEST_NO_GPS and
     * REQUEST_INDOOR_ALERT have no case there, so answers to those dialogs lead to no further
     * action.
     */
    private static final int REQUEST_LOCATION_ALERT = 7;
    private static final int REQUEST_PERMISSION_ALERT = 6;
    private static final int REQUEST_POWER_SAVING = 8;
    private static final int REQUEST_INDOOR_ALERT = 5;
    private static final int REQUEST_CONTINUE = 4;
    private static final int REQUEST_NO_GPS = 3;
    private static final int REQUEST_MEASURE_HR = 2;
    private static final int REQUEST_MISSION = 1;
    private static final int REQUEST_TYPE = 0;

    private static final int REQUEST_STAMINA_LOW = 9;

    /**
     * Used by the INDOOR_WITHOUT_MISSION dialog from checkMission; an OK answer can chain into a
     * distance mission dialog.
     */
    private static final int REQUEST_INDOOR_OTHERS_MISSION = 10;

    /**
     * Message codes for mHandler. The EventBus subscribers below use the default posting mode and
     * so may run on whatever thread posts the event; they only store values and send one of these
     * codes, leaving view work to the handler.
     */
    private static final int HANDLER_UPDATE_LOCATION = 0;
    private static final int HANDLER_UPDATE_HR_VALUE = 1;
    private static final int HANDLER_UPDATE_HR_LOSS = 2;
    private static final int HANDLER_UPDATE_POWER_VALUE = 3;
    private static final int HANDLER_UPDATE_POWER_LOSS = 4;
    private static final int HANDLER_UPDATE_CADENCE_VALUE = 5;
    private static final int HANDLER_UPDATE_CADENCE_LOSS = 6;
    private static final int HANDLER_COUNT_DOWN = 7;
    private static final int HANDLER_WORKOUT_START = 8;
    private static final int HANDLER_HIDE_NETWORK_WRONG = 9;

    /**
     * Countdown overlay: the container is made visible by initialWorkout, and the text and image
     * are driven by HANDLER_COUNT_DOWN.
     */
    private TextView mTVCount;
    private RelativeLayout mRLCount;
    private ImageView mImgCount;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private RelativeLayout mRLPower;
    private RelativeLayout mRLCadence;
    /**
     * Hidden together with the start button while initialisation runs, and shown again on every
     * failure path.
     */
    private LinearLayout mLLControl;

    private TextView mTVHR;
    private TextView mTVHRBattery;
    /**
     * Clip layer of the heart rate battery icon; its level runs from 0 to 10000, so a battery
     * percentage is multiplied by 100 before it is applied. The power and cadence gauges work the
     * same way.
     */
    private ClipDrawable mCDHRBattery;

    private TextView mTVPower;
    private TextView mTVPowerBattery;
    private ClipDrawable mCDPowerBattery;

    private TextView mTVCadence;
    private TextView mTVCadenceBattery;
    private ClipDrawable mCDCadenceBattery;

    private Button mBtnStart;
    private ImageView mImgGps;

    private ImageView mImgType;
    private ImageView mImgTypeMore;
    private RelativeLayout mRLTarget;
    private TextView mTVTargetTitle;
    private TextView mTVTargetValue;
    /**
     * Network warning banner; it slides in on a bad connection and is hidden by
     * HANDLER_HIDE_NETWORK_WRONG.
     */
    private RelativeLayout mRLNetwork;

    /**
     * Set to false once the permission-denied dialog has been shown, so a single resume cycle
     * shows it at most once; onPause sets it back to true.
     */
    private boolean mAlertPermission = true;
    /**
     * Cleared when a permission result other than a denial arrives, which stops onResume from
     * asking again; onPause sets it back to true.
     */
    private boolean mNeedCheckPermission = true;
    /**
     * Keeps checkPermissionStatus from calling start() twice within one resume cycle; onPause
     * clears it.
     */
    private boolean mIsReady = false;

    /**
     * Mode fields for the current sport family. mIsCycle picks whether the RUN or CYCLE preference
     * keys are read into mTrainingSession, mIsFree and mIsRace, and checkMission and
     * onHiddenChanged reload them from those keys.
     */
    private boolean mIsCycle;
    private boolean mIsFree;
    private boolean mIsRace;
    private String mTrainingSession;
    /**
     * Latest sensor readings, with -1 meaning none. checkGoStatus requires mHRValue above 0 and
     * saves whether cadence and power are at least 0 as pairing flags; the loss messages put -1
     * back.
     */
    private int mHRValue = -1;
    private int mCadenceValue = -1;
    private int mPowerValue = -1;

    /**
     * Makes start() call checkMission at most once per fragment instance; unlike the permission
     * flags it is not reset in onPause.
     */
    private boolean mAlertShowed = false;

    /**
     * Replaced on every LocationEvent and holding only latitude and longitude; an outdoor workout
     * cannot start while it is null.
     */
    private Location mLocation = null;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workout, container, false);

        mMapView = v.findViewById(R.id.mapview);
        // The MapView lifecycle is forwarded by hand: it is created here without saved state, then
        // resumed, paused and destroyed in onResume, onPause and onDestroyView.
        mMapView.onCreate(null);
        mMapView.getMapAsync(this);

        mRLCount = v.findViewById(R.id.rl_count);
        mImgCount = v.findViewById(R.id.img_count);
        mTVCount = v.findViewById(R.id.tv_count);

        mLLControl = v.findViewById(R.id.ll_control);

        mBtnStart = v.findViewById(R.id.btn_start);
        // The touch listener below returns false, so each touch still reaches this click listener;
        // the touch listener only adds press feedback.
        mBtnStart.setOnClickListener(buttonView -> checkGoStatus());
        mBtnStart.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On press both axes shrink to 0.8 over 100 ms.
                    view.animate().scaleX(0.8f).setDuration(100).start();
                    view.animate().scaleY(0.8f).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // The running animation is cancelled before growing back to 1.0, so an
                    // unfinished shrink cannot continue after release.
                    view.animate().cancel();
                    view.animate().scaleX(1.0f).setDuration(100).start();
                    view.animate().scaleY(1.0f).setDuration(100).start();
                    break;
            }
            return false;
        });

        RelativeLayout rl = v.findViewById(R.id.rl_hr);
        // Each sensor tile asks MainContentFragment, found by the tag equal to its simple class
        // name, to hide this fragment in favour of a new SensorPairFragment.
        rl.setOnClickListener(buttonView -> {
            MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());

            mainContentFragment.hideFragment(this, new SensorPairFragment());
        });

        mRLPower = v.findViewById(R.id.rl_power);
        mRLPower.setOnClickListener(buttonView -> {
            MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());

            mainContentFragment.hideFragment(this, new SensorPairFragment());
        });

        mRLCadence = v.findViewById(R.id.rl_cadence);
        mRLCadence.setOnClickListener(buttonView -> {
            MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());

            mainContentFragment.hideFragment(this, new SensorPairFragment());
        });

        mRLTarget = v.findViewById(R.id.rl_target);
        // Opens the target picker the same way; when this fragment is shown again, onHiddenChanged
        // reloads the mode keys and refreshes the target label.
        mRLTarget.setOnClickListener(buttonView -> {
            MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());

            mainContentFragment.hideFragment(this, new TrainingTargetFragment());
        });

        mTVHR = v.findViewById(R.id.tv_hr);
        mTVHRBattery = v.findViewById(R.id.tv_hr_battery);
        ImageView imgHrBattery = v.findViewById(R.id.img_hr_battery);
        // The icon background is a LayerDrawable whose battery_level layer is a ClipDrawable;
        // starting at level 0 shows an empty gauge until a reading arrives.
        LayerDrawable layerDrawable = (LayerDrawable) imgHrBattery.getBackground();
        mCDHRBattery = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.battery_level);
        mCDHRBattery.setLevel(0);

        mTVPower = v.findViewById(R.id.tv_power);
        mTVPowerBattery = v.findViewById(R.id.tv_power_battery);
        ImageView imgPowerBattery = v.findViewById(R.id.img_power_battery);
        LayerDrawable layerDrawablePower = (LayerDrawable) imgPowerBattery.getBackground();
        mCDPowerBattery = (ClipDrawable) layerDrawablePower.findDrawableByLayerId(R.id.battery_level);
        mCDPowerBattery.setLevel(0);

        mTVCadence = v.findViewById(R.id.tv_cadence);
        mTVCadenceBattery = v.findViewById(R.id.tv_cadence_battery);
        ImageView imgCadenceBattery = v.findViewById(R.id.img_cadence_battery);
        LayerDrawable layerDrawableCadence = (LayerDrawable) imgCadenceBattery.getBackground();
        mCDCadenceBattery = (ClipDrawable) layerDrawableCadence.findDrawableByLayerId(R.id.battery_level);
        mCDCadenceBattery.setLevel(0);

        mImgGps = v.findViewById(R.id.img_gps);

        mImgType = v.findViewById(R.id.img_type);
        mImgType.setOnClickListener(buttonView -> {
            TypeDialogFragment typeDialogFragment = new TypeDialogFragment();
            // setTargetFragment with REQUEST_TYPE routes the chosen sport code into
            // onActivityResult; the dialog is not cancelable, so it closes only through a choice.
            typeDialogFragment.setTargetFragment(this, REQUEST_TYPE);
            typeDialogFragment.setCancelable(false);
            typeDialogFragment.show(getFragmentManager(), TypeDialogFragment.class.getSimpleName());
        });

        mImgTypeMore = v.findViewById(R.id.img_type_more);

        // Resting heart rate mode, set on an earlier visit: the start button is restyled, the
        // sport is forced to indoor run in free mode, run and cycle sessions and targets are
        // cleared to null and -1, and the sport and target controls are hidden so they cannot be
        // changed.
        boolean isMeasureHr = GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR");

        if (isMeasureHr) {
            mBtnStart.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_hr_background, null));
            mBtnStart.setText(getString(R.string.start_resting_hr));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the side margins of 30 and the bottom margin of 150 are
            // not scaled by screen density.
            layoutParams.setMargins(30, 0, 30, 150);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBtnStart.setLayoutParams(layoutParams);

            GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "indoorrun");
            GMSharedPreferences.putBoolean("KEY_RUN_FREE_MODE", true);
            GMSharedPreferences.putString("KEY_RUN_TRAINING_SESSION", null);
            GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", -1);
            GMSharedPreferences.putString("KEY_CYCLE_TRAINING_SESSION", null);
            GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", -1);

            mImgType.setVisibility(View.GONE);
            mImgTypeMore.setVisibility(View.GONE);
            mRLTarget.setVisibility(View.GONE);
        }

        // Shows the stored sport: the run types hide the cadence and power tiles and the cycle
        // types show them. An unknown string leaves the layout as inflated, and a missing value
        // falls back to run and is saved, which the equals calls just below rely on.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE") != null) {
            String type = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
            switch (type) {
                case "run":
                    mRLCadence.setVisibility(View.GONE);
                    mRLPower.setVisibility(View.GONE);

                    mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));

                    break;
                case "indoorrun":
                    mRLCadence.setVisibility(View.GONE);
                    mRLPower.setVisibility(View.GONE);

                    mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_run_small, null));

                    break;
                case "cycle":
                    mRLCadence.setVisibility(View.VISIBLE);
                    mRLPower.setVisibility(View.VISIBLE);

                    mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_cycle_small, null));

                    break;
                case "indoorcycle":
                    mRLCadence.setVisibility(View.VISIBLE);
                    mRLPower.setVisibility(View.VISIBLE);

                    mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_cycle_small, null));

                    break;
            }
        } else {
            mRLCadence.setVisibility(View.GONE);
            mRLPower.setVisibility(View.GONE);

            mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));

            GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");
        }

        boolean isTrainingEnd;
        // Any stored sport other than run or indoorrun counts as cycling here. isTrainingEnd is
        // true when that family is in race or free mode, and the family's session and mode flags
        // are copied into the fields.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            isTrainingEnd = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") || GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");

            mTrainingSession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
            mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
            mIsCycle = false;
        } else {
            isTrainingEnd = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE") || GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");

            mTrainingSession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
            mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
            mIsCycle = true;
        }

        // Interrupted workout: in race or free mode the sport picker is disabled so the sport
        // cannot change, and if the saved workout still exists the icon and tiles follow its own
        // type instead of the preference.
        if (GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
            if (isTrainingEnd) {
                mImgType.setEnabled(false);
            }

            GMUserWorkout userWorkout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
            if (userWorkout != null) {
                switch (userWorkout.getFK_TypeId()) {
                    case "run":
                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));

                        mRLCadence.setVisibility(View.GONE);
                        mRLPower.setVisibility(View.GONE);
                        break;
                    case "indoorrun":
                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_run_small, null));

                        mRLCadence.setVisibility(View.GONE);
                        mRLPower.setVisibility(View.GONE);
                        break;
                    case "cycle":
                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_cycle_small, null));

                        mRLCadence.setVisibility(View.VISIBLE);
                        mRLPower.setVisibility(View.VISIBLE);
                        break;
                    case "indoorcycle":
                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_cycle_small, null));

                        mRLCadence.setVisibility(View.VISIBLE);
                        mRLPower.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // The saved workout no longer exists, so the temporary id is stepped back by one
                // and the interrupt flag cleared, the same bookkeeping giveUpWorkout does after
                // deleting a workout.
                GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP") - 1);
                GMSharedPreferences.putBoolean("KEY_WORKOUT_INTERRUPT", false);
            }
        }

        mRLNetwork = v.findViewById(R.id.rl_network);

        mTVTargetTitle = v.findViewById(R.id.tv_target_title);
        mTVTargetValue = v.findViewById(R.id.tv_target_value);

        // Label order: a stored session wins, then race, then free. updateTrainingStatus itself
        // tests free before race, so with both flags set it shows race only when no session is
        // stored.
        if (mTrainingSession != null) {
            updateTrainingStatus();
        } else if (mIsRace) {
            mTVTargetTitle.setText(getString(R.string.racing_mode));
            mTVTargetValue.setVisibility(View.GONE);
        } else if (mIsFree) {
            mTVTargetTitle.setText(getString(R.string.free_mode));
            mTVTargetValue.setVisibility(View.GONE);
        } else {
            // Neither a mode nor a session for the current family. If run has a mode and cycle has
            // none, the label reads free mode and the preferences switch to cycle in free mode; if
            // run has no mode, run is set to free mode; if both have one, nothing changes. Only
            // the preferences change here, not mIsCycle, mIsFree or mIsRace.
            if (GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") || GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE")) {
                if (!GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE") && !GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE")) {
                    mTVTargetTitle.setText(getString(R.string.free_mode));
                    mTVTargetValue.setVisibility(View.GONE);

                    GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "cycle");
                    GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", true);
                }
            } else {
                mTVTargetTitle.setText(getString(R.string.free_mode));
                mTVTargetValue.setVisibility(View.GONE);

                GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");
                GMSharedPreferences.putBoolean("KEY_RUN_FREE_MODE", true);
            }
        }

        // Registration lasts until onDestroyView, so sensor, location and countdown events keep
        // arriving while the fragment is hidden behind another screen.
        EventBus.getDefault().register(this);

        // Listens for connectivity changes to show the network banner; paired with
        // unregisterReceiver in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        // Without recorded long-distance run time, reset and reload the training sessions from the server
        if (GMDBManager.getTotoalTrainingTimeBySessionAndEffect("run", "LSD", 2.5) / 60 == 0) {
            // Every callback path below dismisses this dialog: success, a non-zero status and
            // failure.
            GoMoreUtils.ShowLoadingDialog(getFragmentManager());

            // The stored session and target choices are removed before the request is sent, so
            // they are gone even when the request fails and the local sessions are kept.
            GMSharedPreferences.remove("KEY_RUN_TRAINING_SESSION");
            GMSharedPreferences.remove("KEY_RUN_TRAINING_TARGET");
            GMSharedPreferences.remove("KEY_CYCLE_TRAINING_SESSION");
            GMSharedPreferences.remove("KEY_CYCLE_TRAINING_TARGET");

            GMSHInterfaces.requestTrainingSession(GMSharedPreferences.getString("KEY_TOKEN"), new GMSHCallbacks<GMSHTrainingSession>() {
                @Override
                public void onSuccess(GMSHTrainingSession result) {
                    // On status "0" the local sessions are deleted and rebuilt with one row per
                    // training description, each row flattening the sport type, session name,
                    // training effect and description fields.
                    if (result.getStatus().equals("0")) {
                        GMDBManager.batchDeleteTrainingSession();

                        for (GMSHTrainingSession.TrainingType trainingType : result.getTrainingTypeList()) {
                            for (GMSHTrainingSessionDetail trainingSessionDetail : trainingType.getTrainingSessionDetailList()) {
                                for (GMSHTrainingSessionDetail.TrainingDetail trainingDetail : trainingSessionDetail.getTrainingDetailList()) {
                                    for (GMSHTrainingSessionDetail.TrainingDetail.TrainingDescription trainingDescription : trainingDetail.getTrainingDescriptionList()) {
                                        GMUserTrainingSession trainingSession = new GMUserTrainingSession();
                                        trainingSession.setFK_TypeId(trainingType.getType());
                                        trainingSession.setSession(trainingSessionDetail.getTrainingName());
                                        trainingSession.setTrainingEffect(trainingDetail.getTrainingEffect());

                                        trainingSession.setIndex(trainingDescription.getIndex());
                                        trainingSession.setType(trainingDescription.getType());
                                        trainingSession.setHRZone(trainingDescription.getHRZone());
                                        trainingSession.setDuration(trainingDescription.getDuration());
                                        // Pace is 3600 divided by the reported speed, truncated: a
                                        // speed of 12 gives 300 and 10.5 gives 342. A speed of 0
                                        // yields float infinity, which the int cast turns into
                                        // Integer.MAX_VALUE.
                                        trainingSession.setPace((int) (3600.0f / trainingDescription.getSpeed()));
                                        trainingSession.setPower(trainingDescription.getPower());

                                        GMDBManager.insert(trainingSession);
                                    }
                                }
                            }
                        }

                        GoMoreUtils.DismissLoadingDialog();
                    } else {
                        GoMoreUtils.DismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    GoMoreUtils.DismissLoadingDialog();
                }
            });
        }

        return v;
    }

    /**
     * Needs both fine and coarse location. When both are granted, start() runs once until onPause
     * clears mIsReady; otherwise both are requested with code 10, whose answer
     * onRequestPermissionsResult checks. Below API 23 PermissionChecker is used, which also
     * reflects app-op denials.
     */
    private void checkPermissionStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!mIsReady) {
                    mIsReady = true;
                    start();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        10);
            }
        } else {
            if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!mIsReady) {
                    mIsReady = true;
                    start();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        10);
            }
        }
    }

    /**
     * Does nothing while hidden. Until KEY_POWER_SAVING is set, only the power-saving dialog is
     * shown; any answer sets the key and calls start() again, so every later step runs on that
     * second pass.
     */
    private void start() {
        if (!isHidden()) {
            if (!GMSharedPreferences.getBoolean("KEY_POWER_SAVING")) {
                GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.power_saving),
                        getString(android.R.string.ok), getString(android.R.string.no), false, REQUEST_POWER_SAVING);
            } else {
                // Shown when no measurement is running and no resting heart rate mission is
                // stored; the rest of start() still runs after it appears.
                if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")
                        && GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_resting) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.RESTING_HR, REQUEST_MEASURE_HR);
                }

                // A bad network slides the banner in and schedules its hide 5 seconds later; a
                // good network hides a banner that is still visible right away.
                if (!GoMoreUtils.IsNetworkFine(getActivity())) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.network_wrong_anim_in);
                    mRLNetwork.setVisibility(View.VISIBLE);
                    mRLNetwork.startAnimation(animation);

                    mHandler.sendEmptyMessageDelayed(HANDLER_HIDE_NETWORK_WRONG, 5000);
                } else {
                    if (mRLNetwork.getVisibility() == View.VISIBLE) {
                        mHandler.sendEmptyMessage(HANDLER_HIDE_NETWORK_WRONG);
                    }
                }

                // One intent serves every branch below. The location service is started only when
                // it is not already running, in the foreground form on API 26 and up.
                Intent startIntent = new Intent().setClass(getActivity(), LocationProvideService.class);

                // A workout or a resting heart rate measurement is marked as running. The location
                // service is started for a workout but not for a measurement.
                if (GMSharedPreferences.getBoolean("KEY_WORKOUT_ING")
                        || GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                    if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                        if (!GoMoreUtils.IsServiceRunning(getActivity(), LocationProvideService.class)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().startForegroundService(startIntent);
                            } else {
                                getActivity().startService(startIntent);
                            }
                        }
                    }

                    // Interrupted: a free or race workout offers to continue through
                    // REQUEST_CONTINUE, and anything else, a measurement included, is discarded by
                    // giveUpWorkout. Not interrupted: the running workout's screen is shown at
                    // once through HANDLER_WORKOUT_START.
                    if (GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
                        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && (mIsFree || mIsRace)) {
                            GoMoreUtils.ShowMessageDialog(getFragmentManager(), this,
                                    getString(R.string.workout_interrupt),
                                    getString(android.R.string.ok), getString(android.R.string.no), true, REQUEST_CONTINUE);
                        } else {
                            giveUpWorkout();
                        }
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_WORKOUT_START);
                    }
                } else {
                    // Nothing is marked running but an interrupted workout remains: the same
                    // continue-or-discard choice, with the location service started first unless a
                    // measurement is flagged.
                    if (GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
                        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                            if (!GoMoreUtils.IsServiceRunning(getActivity(), LocationProvideService.class)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(startIntent);
                                } else {
                                    getActivity().startService(startIntent);
                                }
                            }
                        }

                        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && (mIsFree || mIsRace)) {
                            GoMoreUtils.ShowMessageDialog(getFragmentManager(), this,
                                    getString(R.string.workout_interrupt),
                                    getString(android.R.string.ok), getString(android.R.string.no), true, REQUEST_CONTINUE);
                        } else {
                            giveUpWorkout();
                        }
                    } else {
                        // Nothing running or interrupted. If the first uploadable workout is a
                        // finished resting heart rate mission, the tab bar is shown and tab 2
                        // selected without starting the location service; otherwise the service is
                        // started.
                        if (GMDBManager.getUploadableUserWorkout() != null) {
                            if (((GMUserWorkout) GMDBManager.getUploadableUserWorkout().get(0)).getMission() == GMDBEnums.Mission.mission_hr_resting
                                    && ((GMUserWorkout) GMDBManager.getUploadableUserWorkout().get(0)).getStatus() == GMDBEnums.WorkoutStatus.WORKOUT_FINISHED) {
                                MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
                                mainContentFragment.showTab();
                                mainContentFragment.switchTab(2);
                            } else {
                                if (!GoMoreUtils.IsServiceRunning(getActivity(), LocationProvideService.class)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        getActivity().startForegroundService(startIntent);
                                    } else {
                                        getActivity().startService(startIntent);
                                    }
                                }
                            }
                        } else {
                            if (!GoMoreUtils.IsServiceRunning(getActivity(), LocationProvideService.class)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(startIntent);
                                } else {
                                    getActivity().startService(startIntent);
                                }
                            }

                            // Mission prompt: only outside resting heart rate mode and
                            // measurement, once a resting heart rate mission exists, for run or
                            // indoor run, and once per fragment instance through mAlertShowed.
                            if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                                if (!GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                                    if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_resting) != null) {
                                        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                                            if (!mAlertShowed) {
                                                checkMission();

                                                mAlertShowed = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept for the handler, which redraws the marker and camera on each location
        // once it is set; all gestures are disabled, so the user cannot move it.
        this.mGoogleMap = googleMap;

        this.mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Only IDLE control events are handled. A connected reading is stored in mHRValue at once on
     * the posting thread, and the handler then shows the field value with the battery; a
     * disconnect posts the loss message, which resets the field. Other states are ignored.
     */
    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice event) {
        switch (event.getControl()) {
            case IDLE:
                if (event.getState() == GMBTDevice.State.CONNECTED) {
                    mHRValue = event.getHr();

                    Message message = new Message();
                    message.what = HANDLER_UPDATE_HR_VALUE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("HR", event.getHr());
                    bundle.putInt("BATTERY", event.getBattery());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_HR_LOSS);
                }
                break;
        }
    }

    /**
     * While a dedicated cadence sensor is connected, KEY_IGNORE_CADENCE_IN_POWER is set so cadence
     * carried by power events is ignored; the disconnect clears it, letting the power meter's
     * cadence show again.
     */
    @Subscribe
    public void onCadenceDeviceEvent(GMBTCadenceDevice event) {
        switch (event.getControl()) {
            case IDLE:
                if (event.getState() == GMBTDevice.State.CONNECTED) {
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", true);

                    mCadenceValue = event.getCadence();

                    Message message = new Message();
                    message.what = HANDLER_UPDATE_CADENCE_VALUE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("CADENCE", event.getCadence());
                    bundle.putInt("BATTERY", event.getBattery());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE_LOSS);

                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", false);
                }
                break;
        }
    }

    /**
     * The power reading is stored and shown with the meter's battery. Without a dedicated cadence
     * sensor, a cadence of 0 or more from the power event also fills the cadence tile, using the
     * power meter's battery; a negative cadence leaves the tile alone.
     */
    @Subscribe
    public void onPowerDeviceEvent(GMBTPowerDevice event) {
        switch (event.getControl()) {
            case IDLE:
                if (event.getState() == GMBTDevice.State.CONNECTED) {
                    mPowerValue = event.getPower();

                    Message message = new Message();
                    message.what = HANDLER_UPDATE_POWER_VALUE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("POWER", event.getPower());
                    bundle.putInt("BATTERY", event.getBattery());
                    message.setData(bundle);
                    mHandler.sendMessage(message);

                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER")) {
                        if (event.getCadence() >= 0) {
                            mCadenceValue = event.getCadence();

                            Message message2 = new Message();
                            message2.what = HANDLER_UPDATE_CADENCE_VALUE;
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("CADENCE", event.getCadence());
                            bundle2.putInt("BATTERY", event.getBattery());
                            message2.setData(bundle2);
                            mHandler.sendMessage(message2);
                        }
                    }
                } else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
                    // The cadence tile is cleared too, but only when no cadence sensor is flagged
                    // and the disconnect event still carries a cadence of 0 or more.
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_POWER_LOSS);

                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER")) {
                        if (event.getCadence() >= 0) {
                            mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE_LOSS);
                        }
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        // The Location is built with an empty provider name and only latitude and longitude; its
        // being non-null is what checkGoStatus needs for an outdoor start.
        mLocation = new Location("");
        mLocation.setLatitude(event.getLatitude());
        mLocation.setLongitude(event.getLongitude());

        Message message = new Message();
        message.what = HANDLER_UPDATE_LOCATION;
        Bundle bundle = new Bundle();
        bundle.putDouble("LATITUDE", event.getLatitude());
        bundle.putDouble("LONGITUDE", event.getLongitude());
        // The signal strength travels as LEVEL and becomes the level of the GPS icon background.
        bundle.putInt("LEVEL", event.getStrength());
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent event) {

        // Events with the start flag set are ignored here; every other one carries a countdown
        // value for HANDLER_COUNT_DOWN.
        if (!event.isStartFlag()) {
            Message message = new Message();
            message.what = HANDLER_COUNT_DOWN;
            Bundle bundle = new Bundle();
            bundle.putInt("COUNT", event.getCountDown());
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Created in a field initializer, so it uses the looper of the thread that constructs the
     * fragment. Returning false lets Handler.handleMessage also run after each case.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LOCATION:
                    LatLng latLng = new LatLng(msg.getData().getDouble("LATITUDE"), msg.getData().getDouble("LONGITUDE"));
                    if (mGoogleMap != null) {
                        // The map is cleared first so only one marker shows. The 700-pixel top
                        // padding moves the camera's centre point down; the point (0,0) gets zoom
                        // 0 and a whole-world view, any other point zoom 16.
                        mGoogleMap.clear();
                        mGoogleMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark))
                                .position(latLng));
                        mGoogleMap.setPadding(0,700,0,0);
                        if (latLng.latitude == 0 && latLng.longitude == 0) {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 0));
                        } else {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                        }
                    }

                    // Set whether or not the map is ready yet.
                    mImgGps.getBackground().setLevel(msg.getData().getInt("LEVEL"));

                    break;

                case HANDLER_UPDATE_HR_VALUE:
                    // isAdded guards getString, which needs an attached context; messages arriving
                    // after detach are dropped. The text comes from mHRValue, not from the bundle.
                    if (isAdded()) {
                        mTVHR.setText(String.valueOf(mHRValue));

                        // A battery above 0 shows as a percentage and fills the clip to battery
                        // times 100, so 60 becomes 6000 of 10000; 0 or a negative value shows the
                        // default text and an empty gauge.
                        if (msg.getData().getInt("BATTERY") > 0) {
                            mTVHRBattery.setText(getString(R.string.percentage_value, msg.getData().getInt("BATTERY")));

                            mCDHRBattery.setLevel(msg.getData().getInt("BATTERY") * 100);
                        } else {
                            mTVHRBattery.setText(getString(R.string.default_percentage));

                            mCDHRBattery.setLevel(0);
                        }
                    }

                    break;

                // Resets the display and mHRValue to -1, so the start button sends the user to
                // sensor pairing until a new reading arrives.
                case HANDLER_UPDATE_HR_LOSS:
                    if (isAdded()) {
                        mTVHRBattery.setText(getString(R.string.default_percentage));

                        mCDHRBattery.setLevel(0);

                        mTVHR.setText(getString(R.string.default_text));

                        mHRValue = -1;
                    }

                    break;

                case HANDLER_UPDATE_POWER_VALUE:
                    if (isAdded()) {
                        mTVPower.setText(String.valueOf(mPowerValue));

                        if (msg.getData().getInt("BATTERY") > 0) {
                            mTVPowerBattery.setText(getString(R.string.percentage_value, msg.getData().getInt("BATTERY")));

                            mCDPowerBattery.setLevel(msg.getData().getInt("BATTERY") * 100);
                        } else {
                            mTVPowerBattery.setText(getString(R.string.default_percentage));

                            mCDPowerBattery.setLevel(0);
                        }
                    }

                    break;

                // Putting mPowerValue back to -1 makes checkGoStatus save KEY_POWER_PAIRED as
                // false.
                case HANDLER_UPDATE_POWER_LOSS:
                    if (isAdded()) {
                        mTVPowerBattery.setText(getString(R.string.default_percentage));

                        mCDPowerBattery.setLevel(0);

                        mTVPower.setText(getString(R.string.default_text));

                        mPowerValue = -1;
                    }

                    break;

                // Fed by both the cadence sensor and a power meter carrying cadence; the battery
                // shown is that of whichever device sent it.
                case HANDLER_UPDATE_CADENCE_VALUE:
                    if (isAdded()) {
                        mTVCadence.setText(String.valueOf(mCadenceValue));

                        if (msg.getData().getInt("BATTERY") > 0) {
                            mTVCadenceBattery.setText(getString(R.string.percentage_value, msg.getData().getInt("BATTERY")));

                            mCDCadenceBattery.setLevel(msg.getData().getInt("BATTERY") * 100);
                        } else {
                            mTVCadenceBattery.setText(getString(R.string.default_percentage));

                            mCDCadenceBattery.setLevel(0);
                        }
                    }

                    break;

                // Also reached from a power meter disconnect while it supplied cadence;
                // mCadenceValue -1 makes KEY_CADENCE_PAIRED false at the next start.
                case HANDLER_UPDATE_CADENCE_LOSS:
                    if (isAdded()) {
                        mTVCadenceBattery.setText(getString(R.string.default_percentage));

                        mCDCadenceBattery.setLevel(0);

                        mTVCadence.setText(getString(R.string.default_text));

                        mCadenceValue = -1;
                    }

                    break;

                case HANDLER_COUNT_DOWN:
                    final int count = msg.getData().getInt("COUNT");

                    // A count above 0 shows the number; 0 or below hides the count image, shows
                    // the go text and schedules HANDLER_WORKOUT_START one second later.
                    if (count > 0) {
                        mTVCount.setText(String.valueOf(count));
                    } else {
                        mImgCount.setVisibility(View.GONE);
                        mTVCount.setText(getString(R.string.go_workout));

                        mHandler.sendEmptyMessageDelayed(HANDLER_WORKOUT_START, 1000);
                    }

                    // Each change plays a two-part Rotate3DAnimation: the first part, with 0 and
                    // 90 and accelerating, ends by starting a second part with 270 and 360 and
                    // decelerating, 100 ms each, about 200 ms in total. Both pivot on half the
                    // text view's measured width and height, which are 0 before its first layout.
                    final Rotate3DAnimation animation = new Rotate3DAnimation(
                            0,
                            90,
                            mTVCount.getMeasuredWidth() / 2,
                            mTVCount.getMeasuredHeight() / 2,
                            100,
                            true);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Rotate3DAnimation rotate3DAnimation = new Rotate3DAnimation(
                                    270,
                                    360,
                                    mTVCount.getMeasuredWidth() / 2,
                                    mTVCount.getMeasuredHeight() / 2,
                                    100,
                                    true);
                            rotate3DAnimation.setDuration(100);
                            rotate3DAnimation.setFillAfter(true);
                            rotate3DAnimation.setInterpolator(new DecelerateInterpolator());

                            mTVCount.startAnimation(rotate3DAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mTVCount.startAnimation(animation);

                    break;

                case HANDLER_WORKOUT_START:
                    // Replaces the rl_main content with the workout detail container only while
                    // resumed, since committing a transaction after state is saved throws; a
                    // message arriving while not resumed is dropped.
                    if (isResumed()) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rl_main, new WorkoutDetailContainerFragment(), WorkoutDetailContainerFragment.class.getSimpleName())
                                .commit();
                    }

                    break;

                case HANDLER_HIDE_NETWORK_WRONG:
                    // The slide-out starts only when the banner has no animation attached and the
                    // fragment is attached; visibility is not changed here.
                    if (mRLNetwork.getAnimation() == null) {
                        if (isAdded()) {
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.network_wrong_anim_out);
                            mRLNetwork.startAnimation(anim);
                        }
                    }

                    break;
            }

            return false;
        }
    });

    /**
     * Each resume re-checks location services. With both the GPS and network providers off, a
     * dialog offers the settings screen through REQUEST_LOCATION_ALERT, and returning from there
     * resumes the fragment and repeats this check. Otherwise the permission check runs unless a
     * grant was already handled or the denial dialog already shown in this cycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        mMapView.onResume();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            //Location Services is Disabled.  Enable Location Services in Settings
            GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.enable_gps),
                    getString(R.string.settings), getString(android.R.string.cancel), true, REQUEST_LOCATION_ALERT);
        } else {
            if (mNeedCheckPermission) {
                if (mAlertPermission) {
                    checkPermissionStatus();
                }
            }
        }
    }

    /**
     * Code 10 with either permission denied shows the settings dialog once per resume cycle. Any
     * other result, a grant or another code, clears mNeedCheckPermission and calls start() after
     * 500 ms directly, without going through checkPermissionStatus or setting mIsReady.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
            if (mAlertPermission) {
                mAlertPermission = false;

                if (isAdded()) {
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.permission_message),
                            getString(R.string.settings), getString(android.R.string.cancel), true, REQUEST_PERMISSION_ALERT);
                }
            }
        } else {
            mNeedCheckPermission = false;

            mHandler.postDelayed(()-> start(), 500);
        }
    }

    /**
     * Answers from the dialogs opened with this fragment as target, keyed by the REQUEST_ code
     * each was opened with.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // On OK, and only the first time through KEY_INDOOR_RUN_MESSAGE, the next distance
            // mission is offered: THREE_KM while mission_3km is missing, else TEN_KM while
            // mission_15km is missing. The flag is set even when neither dialog is shown.
            case REQUEST_INDOOR_OTHERS_MISSION:
                if (resultCode == Activity.RESULT_OK) {
                    if (!GMSharedPreferences.getBoolean("KEY_INDOOR_RUN_MESSAGE")) {

                        if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
                            GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.THREE_KM, REQUEST_MISSION);
                        } else if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km) == null) {
                            GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.TEN_KM, REQUEST_MISSION);
                        }

                        GMSharedPreferences.putBoolean("KEY_INDOOR_RUN_MESSAGE", true);
                    }
                }

                break;

            // Sport codes from the type dialog: 0 run, 1 cycle, 2 indoor cycle, 3 indoor run. The
            // cycle sports also hide the target value. Any other code changes nothing here, and
            // checkMission then reloads the family's modes, offers missions and refreshes the
            // label.
            case REQUEST_TYPE:
                switch (resultCode) {
                    case 0:
                        mRLCadence.setVisibility(View.GONE);
                        mRLPower.setVisibility(View.GONE);

                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));

                        GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");

                        mIsCycle = false;

                        break;

                    case 1:
                        mRLCadence.setVisibility(View.VISIBLE);
                        mRLPower.setVisibility(View.VISIBLE);

                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_cycle_small, null));

                        GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "cycle");

                        mTVTargetValue.setVisibility(View.GONE);

                        mIsCycle = true;

                        break;

                    case 3:
                        mRLCadence.setVisibility(View.GONE);
                        mRLPower.setVisibility(View.GONE);

                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_run_small, null));

                        GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "indoorrun");

                        mIsCycle = false;

                        break;

                    case 2:
                        mRLCadence.setVisibility(View.VISIBLE);
                        mRLPower.setVisibility(View.VISIBLE);

                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_cycle_small, null));

                        GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "indoorcycle");

                        mTVTargetValue.setVisibility(View.GONE);

                        mIsCycle = true;

                        break;
                }

                checkMission();

                break;

            // Answered in any way, the resting heart rate mission dialog switches the screen into
            // resting heart rate mode, like onCreateView but without setting KEY_RUN_FREE_MODE,
            // and sets KEY_MEASURE_RESTING_HR, which onDestroyView clears again.
            case REQUEST_MEASURE_HR:
                mBtnStart.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_hr_background, null));
                mBtnStart.setText(getString(R.string.start_resting_hr));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(30, 0, 30, 150);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mBtnStart.setLayoutParams(layoutParams);

                GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "indoorrun");
                GMSharedPreferences.putBoolean("KEY_MEASURE_RESTING_HR", true);
                GMSharedPreferences.putString("KEY_RUN_TRAINING_SESSION", null);
                GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", -1);
                GMSharedPreferences.putString("KEY_CYCLE_TRAINING_SESSION", null);
                GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", -1);

                mImgType.setVisibility(View.GONE);
                mImgTypeMore.setVisibility(View.GONE);
                mRLTarget.setVisibility(View.GONE);

                break;

            case REQUEST_CONTINUE:
                // OK resumes: the interrupt flag is cleared, the workout is marked running, the
                // detail screen is shown and WorkoutService is started if it is not running.
                if (resultCode == Activity.RESULT_OK) {
                    GMSharedPreferences.putBoolean("KEY_WORKOUT_INTERRUPT", false);
                    GMSharedPreferences.putBoolean("KEY_WORKOUT_ING", true);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rl_main, new WorkoutDetailContainerFragment(), WorkoutDetailContainerFragment.class.getSimpleName())
                            .commit();

                    if (!GoMoreUtils.IsServiceRunning(getActivity(), WorkoutService.class)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().startForegroundService(new Intent(getActivity(), WorkoutService.class));
                        } else {
                            getActivity().startService(new Intent(getActivity(), WorkoutService.class));
                        }
                    }
                } else {
                    // Any other answer re-enables the sport picker, redraws the tiles from the
                    // stored sport with run as the default, and discards the interrupted workout.
                    mImgType.setEnabled(true);

                    if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE") != null) {
                        switch (GMSharedPreferences.getString("KEY_WORKOUT_TYPE")) {
                            case "run":
                                mRLCadence.setVisibility(View.GONE);
                                mRLPower.setVisibility(View.GONE);

                                mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));

                                break;

                            case "indoorrun":
                                mRLCadence.setVisibility(View.GONE);
                                mRLPower.setVisibility(View.GONE);

                                mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_run_small, null));

                                break;

                            case "cycle":
                                mRLCadence.setVisibility(View.VISIBLE);
                                mRLPower.setVisibility(View.VISIBLE);

                                mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_cycle_small, null));

                                mTVTargetValue.setVisibility(View.GONE);

                                break;

                            case "indoorcycle":
                                mRLCadence.setVisibility(View.VISIBLE);
                                mRLPower.setVisibility(View.VISIBLE);

                                mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_cycle_small, null));

                                mTVTargetValue.setVisibility(View.GONE);

                                break;
                        }
                    } else {
                        mRLCadence.setVisibility(View.GONE);
                        mRLPower.setVisibility(View.GONE);

                        mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));

                        GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");
                    }

                    giveUpWorkout();
                }

                break;

            case REQUEST_PERMISSION_ALERT:
                // OK opens this app's details page in system settings, where the permission can be
                // granted; any other answer makes MainContentFragment switch to tab 0.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
                    mainContentFragment.switchTab(0);
                }

                break;

            case REQUEST_LOCATION_ALERT:
                // OK opens the location source settings; returning resumes the fragment, so
                // onResume repeats the check. Any other answer switches to tab 0.
                if (resultCode == Activity.RESULT_OK) {
                    Intent callGPSSettingIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(callGPSSettingIntent);
                } else {
                    MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
                    mainContentFragment.switchTab(0);
                }

                break;

            case REQUEST_POWER_SAVING:
                // Any answer counts: the key is set so start() skips this dialog from now on, and
                // start() runs again 500 ms later.
                GMSharedPreferences.putBoolean("KEY_POWER_SAVING", true);
                mHandler.postDelayed(() -> start(), 500);

                break;

            case REQUEST_STAMINA_LOW:
                // OK on the low-stamina warning continues the normal start path: controls hidden,
                // loading shown, then getUserType when no profile row is stored for the sport,
                // else SDK init here. Cancel leaves the screen unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    mLLControl.setVisibility(View.GONE);
                    mBtnStart.setVisibility(View.GONE);
                    GoMoreUtils.ShowLoadingDialog(getFragmentManager());

                    String currentType = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
                    GMUserType userType = GMDBManager.getUserTypeById(currentType);

                    if (userType == null) {
                        getUserType();
                    } else {
                        // The SDK is initialised with the stored key and attribute, a fixed string
                        // and the current Unix time in seconds. A result of 0 or more moves on to
                        // initialWorkout; a negative one dismisses the loading dialog, restores
                        // the controls and clears the measuring flag when in resting heart rate
                        // mode.
                        int sdkInitResult = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"),
                                GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"),
                                "AAAAAAAA",
                                (int) (new Date().getTime() / 1000));

                        GoMoreUtils.PrintLog(WorkoutFragment.class, "SDK Initial Result = " + sdkInitResult);

                        if (sdkInitResult >= 0) {
                            initialWorkout();
                        } else {
                            GoMoreUtils.DismissLoadingDialog();

                            mLLControl.setVisibility(View.VISIBLE);
                            mBtnStart.setVisibility(View.VISIBLE);

                            if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Reloads mTrainingSession, mIsFree and mIsRace from the family chosen by mIsCycle, offers the
     * mission for the stored sport, and ends with updateTrainingStatus so the label matches.
     */
    private void checkMission() {
        if (!mIsCycle) {
            mTrainingSession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
            mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
        } else {
            mTrainingSession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
            mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
        }

        switch (GMSharedPreferences.getString("KEY_WORKOUT_TYPE")) {
            case "indoorrun": {
                // Indoor run: without a zone23 mission, INDOOR_WITH_MISSION shows until
                // KEY_INDOOR_RUN_MESSAGE is set; with it, INDOOR_WITHOUT_MISSION shows until
                // KEY_INDOOR_HINT is set, and its OK leads to REQUEST_INDOOR_OTHERS_MISSION.
                // Neither flag is written here.
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_zone23) == null) {
                    if (!GMSharedPreferences.getBoolean("KEY_INDOOR_RUN_MESSAGE")) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.INDOOR_WITH_MISSION, REQUEST_MISSION);
                    }
                } else {
                    if (!GMSharedPreferences.getBoolean("KEY_INDOOR_HINT")) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.INDOOR_WITHOUT_MISSION, REQUEST_INDOOR_OTHERS_MISSION);
                    }
                }

                break;
            }

            case "indoorcycle": {
                // Indoor cycle: the missing time-trial mission gets a plain message with an empty
                // second button, whose answer has no handler.
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_30min_timetrial) == null) {
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.mission_30_min_message_indoor),
                            getString(R.string.got_it), "", false, REQUEST_INDOOR_ALERT);
                }

                // A cycle family with no session and neither mode is put into free mode in both
                // the preference and mIsFree.
                if (GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION") == null) {
                    if (!mIsFree && !mIsRace) {
                        GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", true);

                        mIsFree = true;
                    }
                }

                break;
            }

            case "run": {
                // Outdoor run: the TWENTY_MIN mission comes first while zone23 is missing; after
                // that, one time only through KEY_OUTDOOR_RUN_MESSAGE, THREE_KM or TEN_KM is
                // offered as in the indoor case.
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_zone23) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.TWENTY_MIN, REQUEST_MISSION);
                } else {
                    if (!GMSharedPreferences.getBoolean("KEY_OUTDOOR_RUN_MESSAGE")) {
                        if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
                            GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.THREE_KM, REQUEST_MISSION);
                        } else if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km) == null) {
                            GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.TEN_KM, REQUEST_MISSION);
                        }

                        GMSharedPreferences.putBoolean("KEY_OUTDOOR_RUN_MESSAGE", true);
                    }
                }

                break;
            }

            case "cycle": {
                // Outdoor cycle: the THIRTY_MIN mission dialog, then the same free-mode default as
                // indoor cycle.
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_30min_timetrial) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), this, MissionDialogFragment.MISSION.THIRTY_MIN, REQUEST_MISSION);
                }

                if (GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION") == null) {
                    if (!mIsFree && !mIsRace) {
                        GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", true);

                        mIsFree = true;
                    }
                }

                break;
            }

            // Any other stored sport only refreshes the label.
            default:
                break;
        }

        updateTrainingStatus();
    }

    private void getUserType() {
        // Fetches the profile for all four sports with the user's token and the SDK version. Every
        // outcome, other statuses and failure included, then runs the same SDK init, and
        // initialWorkout stops with the controls restored if the needed sport row is still
        // missing.
        GMSHInterfaces.getUserType("run,indoorrun,cycle,indoorcycle", GMDBManager.getUser().getToken(), GoMoreKit.SDK.version(), new GMSHCallbacks<GMSHUserType>() {
            @Override
            public void onSuccess(GMSHUserType result) {
                if (result.getStatus().equals("0")) {
                    // On status "0" the user's aerobic and anaerobic values and last end time are
                    // saved first.
                    GMUser user = GMDBManager.getUser();
                    user.setPreAerobic(result.getPreAerobic());
                    user.setPreAnaerobic(result.getPreAnaerobic());
                    user.setLastTimeEnd(result.getLastTimeEnd());
                    user.update();

                    for (GMSHUserTypeDetail userTypeDetail : result.getData()) {
                        // Rows are matched by type id: existing rows are updated in place, and new
                        // rows also get the user's primary key.
                        GMUserType userType = GMDBManager.getUserTypeById(userTypeDetail.getTypeId());

                        if (userType != null) {
                            userType.setHRAvg(userTypeDetail.getHRAvg());
                            userType.setHRMax(userTypeDetail.getHRMax());
                            userType.setCheckSum(userTypeDetail.getChecksum());
                            userType.setPreAerobic(userTypeDetail.getPreAerobic());
                            userType.setPreAnaerobic(userTypeDetail.getPreAnaerobic());
                            userType.setStaminaLevel(userTypeDetail.getStaminaLevel());

                            userType.update();
                        } else {
                            GMUserType type = new GMUserType();
                            type.setPK_TypeId(userTypeDetail.getTypeId());
                            type.setHRAvg(userTypeDetail.getHRAvg());
                            type.setHRMax(userTypeDetail.getHRMax());
                            type.setCheckSum(userTypeDetail.getChecksum());
                            type.setFK_UserId(GMDBManager.getUser().getPK_UserId());
                            type.setPreAerobic(userTypeDetail.getPreAerobic());
                            type.setPreAnaerobic(userTypeDetail.getPreAnaerobic());
                            type.setStaminaLevel(userTypeDetail.getStaminaLevel());

                            GMDBManager.insert(type);
                        }
                    }

                    int sdkInitResult = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"),
                            GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"),
                            "AAAAAAAA",
                            (int) (new Date().getTime() / 1000));

                    GoMoreUtils.PrintLog(WorkoutFragment.class, "SDK Initial Result = " + sdkInitResult);

                    if (sdkInitResult >= 0) {
                        initialWorkout();
                    } else {
                        GoMoreUtils.DismissLoadingDialog();

                        mLLControl.setVisibility(View.VISIBLE);
                        mBtnStart.setVisibility(View.VISIBLE);

                        if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                        }
                    }
                } else {
                    // A non-zero status stores nothing but still initialises from whatever is
                    // already saved.
                    int sdkInitResult = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"),
                            GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"),
                            "AAAAAAAA",
                            (int) (new Date().getTime() / 1000));

                    GoMoreUtils.PrintLog(WorkoutFragment.class, "SDK Initial Result = " + sdkInitResult);

                    if (sdkInitResult >= 0) {
                        initialWorkout();
                    } else {
                        GoMoreUtils.DismissLoadingDialog();

                        mLLControl.setVisibility(View.VISIBLE);
                        mBtnStart.setVisibility(View.VISIBLE);

                        if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // A failed request takes the same path as a non-zero status.
                int sdkInitResult = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"),
                        GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"),
                        "AAAAAAAA",
                        (int) (new Date().getTime() / 1000));

                GoMoreUtils.PrintLog(WorkoutFragment.class, "SDK Initial Result = " + sdkInitResult);

                if (sdkInitResult >= 0) {
                    initialWorkout();
                } else {
                    GoMoreUtils.DismissLoadingDialog();

                    mLLControl.setVisibility(View.VISIBLE);
                    mBtnStart.setVisibility(View.VISIBLE);

                    if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                        GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown again, for example after TrainingTargetFragment, the mode fields are reloaded
        // from the family's keys and the label is refreshed, so a target picked on another screen
        // appears here.
        if (!hidden) {
            if (!mIsCycle) {
                mTrainingSession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
                mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
                mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
            } else {
                mTrainingSession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
                mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
                mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
            }

            updateTrainingStatus();
        }
    }

    private void updateTrainingStatus() {
        // Free mode wins over race; otherwise the value line is shown and the title follows the
        // stored target.
        if (mIsFree) {
            mTVTargetTitle.setText(getString(R.string.free_mode));
            mTVTargetValue.setVisibility(View.GONE);
        } else if (mIsRace) {
            mTVTargetTitle.setText(getString(R.string.racing_mode));
            mTVTargetValue.setVisibility(View.GONE);
        } else {
            mTVTargetValue.setVisibility(View.VISIBLE);

            float trainingTarget;
            if (!mIsCycle) {
                trainingTarget = GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET");
            } else {
                trainingTarget = GMSharedPreferences.getFloat("KEY_CYCLE_TRAINING_TARGET");
            }

            // Exact matches only: 2.5, 3.0 and 4.0 are exact in float, so they compare equal; any
            // other target, such as the -1 written when targets are cleared, leaves the title as
            // it was.
            if (trainingTarget == 2.5) {
                mTVTargetTitle.setText(getString(R.string.training_title_2_5));
            } else if (trainingTarget == 3.0) {
                mTVTargetTitle.setText(getString(R.string.training_title_3_0));
            } else if (trainingTarget == 4.0) {
                mTVTargetTitle.setText(getString(R.string.training_title_4_0));
            }

            // A null session becomes "", which matches no case and leaves the value text unchanged
            // but visible; interval replaces the title and hides the value line.
            switch (mTrainingSession == null ? "" : mTrainingSession) {
                case "LSD":
                    if (!mIsCycle) {
                        mTVTargetValue.setText(getString(R.string.long_distance_run));
                    } else {
                        mTVTargetValue.setText(getString(R.string.long_distance_cycle));
                    }

                    mTVTargetValue.setVisibility(View.VISIBLE);

                    break;

                case "aerobic_tempo":
                    if (!mIsCycle) {
                        mTVTargetValue.setText(getString(R.string.aerobic_tempo_run));
                    } else {
                        mTVTargetValue.setText(getString(R.string.aerobic_tempo_cycle));
                    }

                    mTVTargetValue.setVisibility(View.VISIBLE);

                    break;

                case "anaerobic_tempo":
                    if (!mIsCycle) {
                        mTVTargetValue.setText(getString(R.string.anaerobic_tempo_run));
                    } else {
                        mTVTargetValue.setText(getString(R.string.anaerobic_tempo_cycle));
                    }

                    mTVTargetValue.setVisibility(View.VISIBLE);

                    break;

                case "interval":
                    mTVTargetTitle.setText(getString(R.string.interval_run));

                    mTVTargetValue.setVisibility(View.GONE);

                    break;

            }
        }
    }

    private void checkGoStatus() {
        // Without a heart rate reading above 0 the user is sent to sensor pairing. In resting
        // heart rate mode the measurement flags are set and init runs without the location or
        // stamina checks.
        if (mHRValue > 0) {
            if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                // The measurement is marked running and not done before the controls are hidden.
                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", true);
                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING_DONE", false);

                mLLControl.setVisibility(View.GONE);
                mBtnStart.setVisibility(View.GONE);
                GoMoreUtils.ShowLoadingDialog(getFragmentManager());

                String currentType = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
                GMUserType userType = GMDBManager.getUserTypeById(currentType);

                if (userType == null) {
                    getUserType();
                } else {
                    // Same initialisation and failure handling as after the low-stamina warning.
                    int sdkInitResult = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"),
                            GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"),
                            "AAAAAAAA",
                            (int) (new Date().getTime() / 1000));

                    GoMoreUtils.PrintLog(WorkoutFragment.class, "SDK Initial Result = " + sdkInitResult);

                    if (sdkInitResult >= 0) {
                        initialWorkout();
                    } else {
                        GoMoreUtils.DismissLoadingDialog();

                        mLLControl.setVisibility(View.VISIBLE);
                        mBtnStart.setVisibility(View.VISIBLE);

                        if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                        }
                    }
                }
            } else {
                // Outdoor sports need a location; indoor run and indoor cycle start without one.
                if (mLocation != null || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
                    // A reading of 0 or more counts as paired, so a meter showing 0 watts counts;
                    // the -1 left by a loss does not.
                    GMSharedPreferences.putBoolean("KEY_CADENCE_PAIRED", mCadenceValue >= 0);
                    GMSharedPreferences.putBoolean("KEY_POWER_PAIRED", mPowerValue >= 0);

                    // With KEY_STAMINA_LOW set, the warning dialog comes first and
                    // REQUEST_STAMINA_LOW continues the start on OK.
                    if (GMSharedPreferences.getBoolean("KEY_STAMINA_LOW")) {
                        GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.stamina_low),
                                getString(R.string.got_it), getString(android.R.string.cancel), true, REQUEST_STAMINA_LOW);
                    } else {
                        mLLControl.setVisibility(View.GONE);
                        mBtnStart.setVisibility(View.GONE);
                        GoMoreUtils.ShowLoadingDialog(getFragmentManager());

                        String currentType = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
                        GMUserType userType = GMDBManager.getUserTypeById(currentType);

                        if (userType == null) {
                            getUserType();
                        } else {
                            int sdkInitResult = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"),
                                    GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"),
                                    "AAAAAAAA",
                                    (int) (new Date().getTime() / 1000));

                            GoMoreUtils.PrintLog(WorkoutFragment.class, "SDK Initial Result = " + sdkInitResult);

                            if (sdkInitResult >= 0) {
                                initialWorkout();
                            } else {
                                GoMoreUtils.DismissLoadingDialog();

                                mLLControl.setVisibility(View.VISIBLE);
                                mBtnStart.setVisibility(View.VISIBLE);

                                if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                                    GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
                                }
                            }
                        }
                    }
                } else {
                    // No location yet outdoors: a notice with no second button; its REQUEST_NO_GPS
                    // answer has no case in onActivityResult.
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.gps_no_signal),
                            getString(android.R.string.ok), null, false, REQUEST_NO_GPS);
                }
            }
        } else {
            MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());

            mainContentFragment.hideFragment(this, new SensorPairFragment());
        }
    }

    private void initialWorkout() {
        int gender;
        String workoutType = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
        // The sport row is checked again because every getUserType outcome reaches this method;
        // without it the controls come back and the measuring flag is cleared.
        if (GMDBManager.getUserTypeById(workoutType) == null) {
            GoMoreUtils.DismissLoadingDialog();

            mLLControl.setVisibility(View.VISIBLE);
            mBtnStart.setVisibility(View.VISIBLE);

            if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
            }
            return;
        }
        GMUser user = GMDBManager.getUser();
        // Profile inputs: age from the birthday, gender 1 for male and 0 otherwise, weight and
        // height truncated to whole numbers, and the maximum heart rate from the sport row.
        int age = GoMoreUtils.CalculateAge(user.getBirthday());
        gender = user.getGender() == GMDBEnums.Gender.male ? 1 : 0;
        int weightKg = (int) user.getWeightKg();
        int HeightCm = (int) user.getHeightCm();
        int HRMax = GMDBManager.getUserTypeById(workoutType).getHRMax();
        int RestingHR = user.getRestingHeartRate();
        // A stored resting heart rate of 0, or of 100 and above, is passed as -1.
        if (RestingHR == 0 || RestingHR >= 100) {
            RestingHR = -1;
        }
        int LastTrainingTimeEnd = 0;
        if (user.getLastTimeEnd() != null) {
            // Seconds since the last training ended: one that ended two hours ago gives 7200; the
            // value stays 0 when no end time is stored.
            LastTrainingTimeEnd = (int) ((new Date().getTime() / 1000) - (user.getLastTimeEnd().getTime() / 1000));
        }
        int StaminaLevel = (int) GMDBManager.getUserTypeById(workoutType).getStaminaLevel();
        String CheckSum = GMDBManager.getUserTypeById(workoutType).getCheckSum();
        int TrainningType = -1;
        double PreAerobic = user.getPreAerobic();
        double PreAnaerobic = user.getPreAnaerobic();

        // Two-step type code: run becomes 3 then 31, cycle 1 then 21, and indoor cycle 0 then 22,
        // while indoor run (2) and any unknown sport (-1) fall to the default 32.
        switch (workoutType) {
            case "run":
                TrainningType = 3;
                break;
            case "cycle":
                TrainningType = 1;
                break;
            case "indoorrun":
                TrainningType = 2;
                break;
            case "indoorcycle":
                TrainningType = 0;
                break;
        }

        switch (TrainningType) {
            case 0:
                TrainningType = 22;
                break;
            case 1:
                TrainningType = 21;
                break;
            case 3:
                TrainningType = 31;
                break;
            default:
                TrainningType = 32;
                break;
        }

        // The five 0.0f arguments sit between the stamina level and the last-training time; a
        // negative result restores the start controls.
        int init = GoMoreKit.SDK.initUser(age, gender, HeightCm, weightKg, HRMax, RestingHR, (float) PreAerobic,
                (float) PreAnaerobic, StaminaLevel, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, LastTrainingTimeEnd, CheckSum, TrainningType);

        GoMoreUtils.PrintLog(WorkoutFragment.class, "SDK User Initial Result = " + init);

        // On success the loading dialog gives way to the countdown overlay and the tabs are
        // hidden, but only while resumed; the running flag and the WorkoutService start happen
        // either way, and HANDLER_COUNT_DOWN fills the overlay as WorkoutEvent messages arrive.
        if (init >= 0) {
            if (isResumed()) {
                GoMoreUtils.DismissLoadingDialog();

                mRLCount.setVisibility(View.VISIBLE);

                MainContentFragment mainContentFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
                mainContentFragment.hideTab();
            }

            GMSharedPreferences.putBoolean("KEY_WORKOUT_ING", true);

            if (!GoMoreUtils.IsServiceRunning(getActivity(), WorkoutService.class)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(new Intent(getActivity(), WorkoutService.class));
                } else {
                    getActivity().startService(new Intent(getActivity(), WorkoutService.class));
                }
            }
        } else {
            GoMoreUtils.DismissLoadingDialog();

            mLLControl.setVisibility(View.VISIBLE);
            mBtnStart.setVisibility(View.VISIBLE);

            if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
            }
        }
    }

    /**
     * Deletes the interrupted workout named by KEY_WORKOUT_ID_TEMP together with its awards, heart
     * rate zones, power and data rows; each related batch delete runs only when its lookup
     * returned non-null.
     */
    private void giveUpWorkout() {
        GMUserWorkout userWorkout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));

        List<GMWorkoutAward> workoutAwardList = GMDBManager.getWorkoutAward(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        List<GMWorkoutHRZone> hrZoneList = GMDBManager.getWorkoutHRZone(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        List<GMWorkoutPower> powerList = GMDBManager.getWorkoutPower(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        List<GMWorkoutData> dataList = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));

        userWorkout.delete();

        if (workoutAwardList != null) {
            GMDBManager.batchDeleteWorkoutAward(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        if (hrZoneList != null) {
            GMDBManager.batchDeleteWorkoutHRZone(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        if (powerList != null) {
            GMDBManager.batchDeleteWorkoutPower(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        if (dataList != null) {
            GMDBManager.batchDeleteWorkoutData(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        // The id is stepped back by one only after every delete, because each delete reads the
        // current value.
        GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP") - 1);
        GMSharedPreferences.putBoolean("KEY_WORKOUT_INTERRUPT", false);

        // A running resting heart rate measurement is also cancelled and tab 0 selected; here the
        // parent comes from getParentFragment, not the tag lookup used elsewhere.
        if (GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);

            MainContentFragment mainContentFragment = (MainContentFragment) getParentFragment();
            mainContentFragment.switchTab(0);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only a bad network is acted on: the banner slides in and a hide is scheduled 5
            // seconds later; recovery does not hide it early.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!GoMoreUtils.IsNetworkFine(getActivity())) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.network_wrong_anim_in);
                    mRLNetwork.setVisibility(View.VISIBLE);
                    mRLNetwork.startAnimation(animation);

                    mHandler.sendEmptyMessageDelayed(HANDLER_HIDE_NETWORK_WRONG, 5000);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // The location service is stopped when no workout is marked running.
        if (!GMSharedPreferences.getBoolean("KEY_WORKOUT_ING")) {
            getActivity().stopService(new Intent(getActivity(), LocationProvideService.class));
        }

        mMapView.onPause();

        // The permission flags are reset, so the next onResume checks again and start() may run
        // once more.
        mAlertPermission = true;
        mNeedCheckPermission = true;
        mIsReady = false;
    }

    @Override
    public void onDestroyView() {
        // Undoes onCreateView: the map is destroyed, and the receiver and EventBus are
        // unregistered. KEY_MEASURE_RESTING_HR is cleared, so a later view opens in normal mode
        // unless the resting heart rate dialog sets it again.
        super.onDestroyView();

        mMapView.onDestroy();

        getActivity().unregisterReceiver(mBroadcastReceiver);

        GMSharedPreferences.putBoolean("KEY_MEASURE_RESTING_HR", false);

        EventBus.getDefault().unregister(this);
    }

}
