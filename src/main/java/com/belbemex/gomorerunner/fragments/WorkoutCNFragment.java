/*
 * Runs the screen before a workout: a map marker for the latest location, heart-rate, power and
 * cadence readings, the workout type and training target, and the path from the start button
 * through SDK setup and a countdown to the workout detail screen. EventBus subscribers turn
 * sensor, location and countdown events into Handler messages, and the handler callback updates
 * those views. Most state sits in GMSharedPreferences keys: workout type, run and cycle mode
 * flags, in-progress, interrupt and resting-HR flags, and a temporary workout id. onResume checks
 * location and permissions before start() picks services and dialogs, whose answers return through
 * onActivityResult.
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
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
import com.belbemex.gomorerunner.fragments.MissionDialogFragment.MISSION;
import com.belbemex.gomorerunner.services.CNLocationProvideService;
import com.belbemex.gomorerunner.services.WorkoutService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.LocationEvent;
import com.belbemex.gomorerunner.utils.Rotate3DAnimation;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The hosting activity must hold a MainContentFragment tagged with its simple class name, because
 * tab switches and the sensor-pairing and target screens are reached by looking it up that way and
 * casting the result.
 */
public class WorkoutCNFragment extends Fragment {

    /**
     * Values of Message.what for mHandler. The EventBus subscribers post the sensor and location
     * codes, onWorkoutEvent posts COUNT_DOWN, the countdown's end and start() post WORKOUT_START,
     * and the connectivity banner logic posts HIDE_NETWORK_WRONG.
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
     * Request codes given to dialogs that use this fragment as their target. onActivityResult has
     * branches for TYPE, MEASURE_HR, CONTINUE, PERMISSION_ALERT, LOCATION_ALERT, POWER_SAVING,
     * STAMINA_LOW and INDOOR_OTHERS_MISSION, so answers to the remaining codes lead to no
     * follow-up here.
     */
    private static final int REQUEST_TYPE = 0;
    private static final int REQUEST_MISSION = 1;
    private static final int REQUEST_MEASURE_HR = 2;
    private static final int REQUEST_NO_GPS = 3;
    private static final int REQUEST_CONTINUE = 4;
    private static final int REQUEST_INDOOR_ALERT = 5;
    private static final int REQUEST_PERMISSION_ALERT = 6;
    private static final int REQUEST_LOCATION_ALERT = 7;
    private static final int REQUEST_POWER_SAVING = 8;
    private static final int REQUEST_STAMINA_LOW = 9;
    private static final int REQUEST_INDOOR_OTHERS_MISSION = 10;

    /**
     * mAlertPermission limits the permission-denied dialog to one showing per resume cycle.
     * mNeedCheckPermission is cleared once a permission result arrives, so onResume stops
     * checking. mIsReady keeps checkPermissionStatus from running start() twice. onPause resets
     * all three.
     */
    private boolean mAlertPermission = true;
    private boolean mNeedCheckPermission = true;
    private boolean mIsReady = false;
    /**
     * True for cycle and indoorcycle. It decides whether the RUN_ or the CYCLE_ preference keys
     * supply the session, the mode flags and the training target.
     */
    private boolean mIsCycle;

    private com.amap.api.maps2d.MapView mAMapView;
    private AMap mAMap;
    private LinearLayout mLLControl;
    private RelativeLayout mRLTarget, mRLPower, mRLCadence, mRLCount, mRLNetwork;
    private Button mBtnStart;
    private TextView mTVHR, mTVHRBattery, mTVPower, mTVPowerBattery, mTVCadence, mTVCadenceBattery, mTVCount;
    private TextView mTVTargetTitle, mTVTargetValue;
    private ImageView mImgGps;
    private ImageView mImgType, mImgTypeMore;
    private ImageView mImgCount;
    /**
     * Clip layers inside each battery icon. Their level is the battery percentage times 100, on
     * the 0 to 10000 scale that ClipDrawable uses, so a battery at 57% draws level 5700.
     */
    private ClipDrawable mCDHRBattery, mCDPowerBattery, mCDCadenceBattery;

    /**
     * Latest sensor readings, or -1 when no reading has arrived or the sensor dropped.
     * checkGoStatus needs mHRValue above zero before it starts, and it stores whether cadence and
     * power are at least zero as the paired flags.
     */
    private int mHRValue = -1;
    private int mCadenceValue = -1;
    private int mPowerValue = -1;
    /**
     * Limits the mission alert in start() to one showing per fragment instance. Nothing resets it.
     */
    private boolean mAlertShowed = false;

    /**
     * Last position from onLocationEvent. It stays null until an event arrives, and checkGoStatus
     * will not start an outdoor type while it is null.
     */
    private Location mLocation = null;

    /**
     * Built with the looper of the thread that creates the fragment. EventBus subscribers post
     * here, so these view changes run in this callback and not on whichever thread posted the
     * event. Returning false lets the Handler's own handleMessage run as well, and for a plain
     * Handler that does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what){
                case HANDLER_UPDATE_LOCATION:
                    LatLng latLng = new LatLng(message.getData().getDouble("LATITUDE"), message.getData().getDouble("LONGITUDE"));
                    if (mAMap != null) {
                        // Clearing the map first leaves only the newest position's marker on it.
                        mAMap.clear();
                        mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark)).position(latLng));
                        // A position of exactly 0,0 is drawn at zoom level 0, the widest view. Any
                        // other position is centred at zoom 18.
                        if (latLng.latitude == 0 && latLng.longitude == 0) {
                            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 0));
                        } else {
                            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                        }
                    }
                    // The signal strength carried by the event becomes the level of the GPS icon's
                    // background drawable.
                    mImgGps.getBackground().setLevel(message.getData().getInt("LEVEL"));
                    break;
                case HANDLER_UPDATE_HR_VALUE:
                    // isAdded guards getString, which needs an attached context. The value shown
                    // is the field the subscriber wrote before posting. A battery of zero or below
                    // falls back to the default percentage text with an empty clip.
                    if (isAdded()) {
                        mTVHR.setText(String.valueOf(mHRValue));
                        if (message.getData().getInt("BATTERY") > 0) {
                            mTVHRBattery.setText(getString(R.string.percentage_value, message.getData().getInt("BATTERY")));
                            mCDHRBattery.setLevel(message.getData().getInt("BATTERY") * 100);
                        } else {
                            mTVHRBattery.setText(getString(R.string.default_percentage));
                            mCDHRBattery.setLevel(0);
                        }
                    }
                    break;
                case HANDLER_UPDATE_HR_LOSS:
                    // The sensor was lost: the text and battery are reset, and the field goes back
                    // to -1, so checkGoStatus treats the heart-rate sensor as absent again.
                    if (isAdded()) {
                        mTVHRBattery.setText(getString(R.string.default_percentage));
                        mCDHRBattery.setLevel(0);
                        mTVHR.setText(getString(R.string.default_text));
                        mHRValue = -1;
                    }
                    break;
                case HANDLER_UPDATE_POWER_VALUE:
                    // Handled like heart rate. onPowerDeviceEvent sets mPowerValue before it
                    // posts.
                    if (isAdded()) {
                        mTVPower.setText(String.valueOf(mPowerValue));
                        if (message.getData().getInt("BATTERY") > 0) {
                            mTVPowerBattery.setText(getString(R.string.percentage_value, message.getData().getInt("BATTERY")));
                            mCDPowerBattery.setLevel(message.getData().getInt("BATTERY") * 100);
                        } else {
                            mTVPowerBattery.setText(getString(R.string.default_percentage));
                            mCDPowerBattery.setLevel(0);
                        }
                    }
                    break;
                case HANDLER_UPDATE_POWER_LOSS:
                    if (isAdded()) {
                        mTVPowerBattery.setText(getString(R.string.default_percentage));
                        mCDPowerBattery.setLevel(0);
                        mTVPower.setText(getString(R.string.default_text));
                        mPowerValue = -1;
                    }
                    break;
                case HANDLER_UPDATE_CADENCE_VALUE:
                    // Also fed by onPowerDeviceEvent when no dedicated cadence sensor is
                    // connected. In that case the battery shown is the power meter's.
                    if (isAdded()) {
                        mTVCadence.setText(String.valueOf(mCadenceValue));
                        if (message.getData().getInt("BATTERY") > 0) {
                            mTVCadenceBattery.setText(getString(R.string.percentage_value, message.getData().getInt("BATTERY")));
                            mCDCadenceBattery.setLevel(message.getData().getInt("BATTERY") * 100);
                        } else {
                            mTVCadenceBattery.setText(getString(R.string.default_percentage));
                            mCDCadenceBattery.setLevel(0);
                        }
                    }
                    break;
                case HANDLER_UPDATE_CADENCE_LOSS:
                    if (isAdded()) {
                        mTVCadenceBattery.setText(getString(R.string.default_percentage));
                        mCDCadenceBattery.setLevel(0);
                        mTVCadence.setText(getString(R.string.default_text));
                        mCadenceValue = -1;
                    }
                    break;
                case HANDLER_COUNT_DOWN:
                    // A positive COUNT shows the number. Zero or less ends the countdown: it hides
                    // the count image, shows the go text and schedules the switch to the detail
                    // screen. Example: ticks 3, 2 and 1 show digits, then 0 shows the go text, and
                    // WORKOUT_START fires about 1000 ms later.
                    int time = message.getData().getInt("COUNT");
                    if(time > 0){
                        mTVCount.setText(String.valueOf(time));
                    }else{
                        mImgCount.setVisibility(View.GONE);
                        mTVCount.setText(getString(R.string.go_workout));
                        // Handler Workout Start, 1 sec later
                        mHandler.sendEmptyMessageDelayed(HANDLER_WORKOUT_START, 1000);
                    }

                    // Centre of the flip. The measured size is halved in int arithmetic before it
                    // is widened to float, so a width of 101 gives 50.0.
                    float centerX = mTVCount.getMeasuredWidth() / 2;
                    float centerY = mTVCount.getMeasuredHeight() / 2;
                    // A two-stage flip on every tick. The first stage turns from angle 0 to 90
                    // over 100 ms while speeding up. When it ends, a second stage turns from 270
                    // to 360 while slowing down. fillAfter holds each stage's end state.
                    Rotate3DAnimation rotation1 = new Rotate3DAnimation(0, 90, centerX, centerY, 100, true);
                    rotation1.setDuration(100);
                    rotation1.setFillAfter(true);
                    rotation1.setInterpolator(new AccelerateInterpolator());
                    rotation1.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Rotate3DAnimation rotation2 = new Rotate3DAnimation(270, 360, mTVCount.getMeasuredWidth() / 2, mTVCount.getMeasuredHeight() / 2, 100, true);
                            rotation2.setDuration(100);
                            rotation2.setFillAfter(true);
                            rotation2.setInterpolator(new DecelerateInterpolator());

                            mTVCount.startAnimation(rotation2);
                        }
                    });
                    mTVCount.startAnimation(rotation1);

                    break;
                case HANDLER_WORKOUT_START:
                    // isResumed keeps the transaction from being committed while the fragment is
                    // not resumed, because a commit after state is saved throws. If the fragment
                    // is not resumed, the switch is skipped, not deferred.
                    if (isResumed()) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_main, new WorkoutDetailContainerFragment(), WorkoutDetailContainerFragment.class.getSimpleName()).commit();
                    }
                    break;
                case HANDLER_HIDE_NETWORK_WRONG:
                    // The exit animation is skipped while another animation, such as the entry
                    // one, is still attached to the banner. It is also skipped when the fragment
                    // is detached, since loading the animation needs the activity.
                    if (mRLNetwork.getAnimation() == null && isAdded()) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.network_wrong_anim_out);
                        mRLNetwork.startAnimation(animation);
                    }
                    break;
            }

            return false;
        }
    });

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to the system connectivity-change broadcast. Only a bad network shows the
            // banner, and the hide message sent 5000 ms later starts its exit animation. A good
            // network does nothing here.
            if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (!GoMoreUtils.IsNetworkFine(getActivity())) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.network_wrong_anim_in);
                    mRLNetwork.setVisibility(View.VISIBLE);
                    mRLNetwork.startAnimation(animation);

                    mHandler.sendEmptyMessageDelayed(HANDLER_HIDE_NETWORK_WRONG, 5000);
                }
            }
        }
    };

    /**
     * Mode flags and training session for the current type family. They are loaded from the RUN_
     * or CYCLE_ keys in onCreateView, onHiddenChanged and checkMission. A non-null session makes
     * updateTrainingStatus show a target, while free or race mode shows only the mode label.
     */
    private boolean mIsFree;
    private boolean mIsRace;
    private String mTrainingSession;

    /**
     * Builds the view and also settles the stored workout state. Resting-HR mode overrides the
     * type and clears targets, a missing type defaults to run, an interrupted workout shows its
     * stored type, and a missing mode is forced to free. It registers for EventBus and
     * connectivity broadcasts, which onDestroyView undoes, and it refreshes training sessions from
     * the server when the local LSD total is zero.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout, container, false);

        // Do not use google map, will use AMap instead
        com.google.android.gms.maps.MapView googleMapView = (com.google.android.gms.maps.MapView) view.findViewById(R.id.mapview);
        googleMapView.setVisibility(View.GONE);

        // Initial AMap
        mAMapView = (com.amap.api.maps2d.MapView) view.findViewById(R.id.amapview);
        mAMapView.setVisibility(View.VISIBLE);
        // The map view needs its lifecycle calls forwarded. This onCreate pairs with the onResume,
        // onPause and onDestroy calls in the lifecycle methods below. Passing null means the map
        // never restores saved state.
        mAMapView.onCreate(null);
        mAMap = mAMapView.getMap();
        // Disable user control
        mAMap.getUiSettings().setAllGesturesEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMapView.setPadding(0, 150, 0, 0);

        mRLCount = (RelativeLayout) view.findViewById(R.id.rl_count);
        mImgCount = (ImageView) view.findViewById(R.id.img_count);
        mTVCount = (TextView) view.findViewById(R.id.tv_count);

        mLLControl = (LinearLayout) view.findViewById(R.id.ll_control);

        mBtnStart = (Button) view.findViewById(R.id.btn_start);
        // A click runs checkGoStatus. The touch listener below returns false, so the click still
        // fires after the press animation.
        mBtnStart.setOnClickListener(view1 -> checkGoStatus());

        // Scale the start button while pressed
        mBtnStart.setOnTouchListener((view1, event) -> {
            // On press the button shrinks to 80% in both axes over 100 ms. On release, running
            // animations are cancelled and the button scales back to full size.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view1.animate().scaleX(0.8F).setDuration(100).start();
                    view1.animate().scaleY(0.8F).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                    view1.animate().cancel();
                    view1.animate().scaleX(1F).setDuration(100).start();
                    view1.animate().scaleY(1F).setDuration(100).start();
                    break;
            }
            return false;
        });

        RelativeLayout rlHR = (RelativeLayout) view.findViewById(R.id.rl_hr);
        // Each sensor tile passes this fragment and a new SensorPairFragment to
        // MainContentFragment.hideFragment. When this fragment is shown again, onHiddenChanged
        // reloads the mode flags and the target label.
        rlHR.setOnClickListener(view1 -> ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).hideFragment(WorkoutCNFragment.this, new SensorPairFragment()));

        mRLPower = (RelativeLayout) view.findViewById(R.id.rl_power);
        mRLPower.setOnClickListener(view1 -> ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).hideFragment(WorkoutCNFragment.this, new SensorPairFragment()));

        mRLCadence = (RelativeLayout) view.findViewById(R.id.rl_cadence);
        mRLCadence.setOnClickListener(view1 -> ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).hideFragment(WorkoutCNFragment.this, new SensorPairFragment()));

        mRLTarget = (RelativeLayout) view.findViewById(R.id.rl_target);
        // The target tile goes to TrainingTargetFragment the same way. Any target chosen there is
        // picked up by onHiddenChanged.
        mRLTarget.setOnClickListener(view1 -> ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).hideFragment(WorkoutCNFragment.this, new TrainingTargetFragment()));

        mTVHR = (TextView) view.findViewById(R.id.tv_hr);
        mTVHRBattery = (TextView) view.findViewById(R.id.tv_hr_battery);
        LayerDrawable hrBattery = (LayerDrawable) ((ImageView)view.findViewById(R.id.img_hr_battery)).getBackground();
        // The battery icon's background is a LayerDrawable whose battery_level layer is a
        // ClipDrawable. Level 0 draws none of that layer until a sensor reports.
        mCDHRBattery = (ClipDrawable)hrBattery.findDrawableByLayerId(R.id.battery_level);
        mCDHRBattery.setLevel(0);

        mTVPower = (TextView) view.findViewById(R.id.tv_power);
        mTVPowerBattery = (TextView) view.findViewById(R.id.tv_power_battery);
        LayerDrawable powerBattery = (LayerDrawable) ((ImageView)view.findViewById(R.id.img_power_battery)).getBackground();
        mCDPowerBattery = (ClipDrawable)powerBattery.findDrawableByLayerId(R.id.battery_level);
        mCDPowerBattery.setLevel(0);

        mTVCadence = (TextView) view.findViewById(R.id.tv_cadence);
        mTVCadenceBattery = (TextView) view.findViewById(R.id.tv_cadence_battery);
        LayerDrawable cadenceBattery = (LayerDrawable) ((ImageView)view.findViewById(R.id.img_cadence_battery)).getBackground();
        mCDCadenceBattery = (ClipDrawable)cadenceBattery.findDrawableByLayerId(R.id.battery_level);
        mCDCadenceBattery.setLevel(0);

        mImgGps = (ImageView) view.findViewById(R.id.img_gps);

        mImgType = (ImageView) view.findViewById(R.id.img_type);
        mImgType.setOnClickListener(view1 -> {
            TypeDialogFragment fragment = new TypeDialogFragment();
            // The type dialog targets this fragment with REQUEST_TYPE, so the choice comes back to
            // onActivityResult as result code 0 to 3. setCancelable(false) means it can only be
            // closed by a choice.
            fragment.setTargetFragment(WorkoutCNFragment.this, REQUEST_TYPE);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), TypeDialogFragment.class.getSimpleName());
        });

        mImgTypeMore = (ImageView) view.findViewById(R.id.img_type_more);

        // Resting HR measurement mode
        if(GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")){
            // In resting-HR mode the start button is restyled and pinned to the bottom centre,
            // with 30 px side margins and a 150 px bottom margin. The type becomes indoor run in
            // free mode, run and cycle sessions and targets are cleared, and the type and target
            // controls are hidden. The REQUEST_MEASURE_HR branch of onActivityResult repeats this.
            mBtnStart.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_hr_background, null));
            mBtnStart.setText(getString(R.string.start_resting_hr));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(30, 0, 30, 150);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBtnStart.setLayoutParams(lp);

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

        // Check workout type and corresponding training target
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE") != null) {
            // A type string outside the four cases changes nothing and leaves the layout as
            // inflated. The cadence and power tiles are shown only for the two cycle types.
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
                    break;
                case "indoorcycle":
                    mRLCadence.setVisibility(View.VISIBLE);
                    mRLPower.setVisibility(View.VISIBLE);
                    mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_cycle_small, null));
                    break;
            }
        } else {
            // Default workout type
            mRLCadence.setVisibility(View.GONE);
            mRLPower.setVisibility(View.GONE);
            mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));
            GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");
        }

        boolean isWorkoutExist;
        // From here on KEY_WORKOUT_TYPE is non-null, because the else branch above stores run. Run
        // and indoor run read the RUN_ keys, and the cycle types read the CYCLE_ keys.
        // isWorkoutExist is true when that family is in race or free mode.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            isWorkoutExist = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") ||
                    GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");

            mTrainingSession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            mIsFree = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
            mIsRace = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
            mIsCycle = false;
        } else {
            isWorkoutExist = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE") ||
                    GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");

            mTrainingSession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            mIsFree = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
            mIsRace = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
            mIsCycle = true;
        }

        // An interrupted workout is shown with the type of the row stored at KEY_WORKOUT_ID_TEMP,
        // and the type icon is disabled while a free or race mode is set. If no row exists, the
        // temporary id moves back by one and the interrupt flag is cleared, which is the same
        // bookkeeping giveUpWorkout does after deleting a row.
        if (GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
            if (isWorkoutExist) {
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
                GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP") - 1);
                GMSharedPreferences.putBoolean("KEY_WORKOUT_INTERRUPT", false);
            }
        }

        mRLNetwork = (RelativeLayout) view.findViewById(R.id.rl_network);

        mTVTargetTitle = (TextView) view.findViewById(R.id.tv_target_title);
        mTVTargetValue = (TextView) view.findViewById(R.id.tv_target_value);

        // With no session, the current family's race flag and then its free flag choose the label.
        // The third branch is reached only for a cycle type, because for run types mIsRace and
        // mIsFree are the run flags already tested. It stores cycle as the type, even when
        // indoorcycle was stored, and turns on cycle free mode. The last branch stores run as the
        // type and turns on run free mode.
        if (mTrainingSession != null) {
            updateTrainingStatus();
        } else {
            if (mIsRace) {
                mTVTargetTitle.setText(getString(R.string.racing_mode));
                mTVTargetValue.setVisibility(View.GONE);
            } else if (mIsFree) {
                mTVTargetTitle.setText(getString(R.string.free_mode));
                mTVTargetValue.setVisibility(View.GONE);
            } else if (GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") ||
                    GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE")) {
                if (!GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE") &&
                        !GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE")) {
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

        // Pairs with the unregister in onDestroyView. The subscribers below receive events for as
        // long as the view exists, including while the fragment is hidden.
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered on the activity, so onDestroyView removes it from the
        // activity.
        getActivity().registerReceiver(mBroadcastReceiver, filter);

        // Integer division by 60, so any stored total under 60 gives 0: for example, 59 gives 0
        // and 150 gives 2. A zero result triggers a refresh: the stored run and cycle sessions and
        // targets are removed, and the server's list replaces the local one.
        long longDistance = GMDBManager.getTotoalTrainingTimeBySessionAndEffect(
                "run", "LSD", 2.5) / 60;
        if (longDistance == 0) {
            GoMoreUtils.ShowLoadingDialog(getFragmentManager());
            GMSharedPreferences.remove("KEY_RUN_TRAINING_SESSION");
            GMSharedPreferences.remove("KEY_RUN_TRAINING_TARGET");
            GMSharedPreferences.remove("KEY_CYCLE_TRAINING_SESSION");
            GMSharedPreferences.remove("KEY_CYCLE_TRAINING_TARGET");

            // The loading dialog shown above is dismissed on every outcome: success with status 0,
            // any other status, and failure.
            GMSHInterfaces.requestTrainingSession(GMSharedPreferences.getString("KEY_TOKEN"), new GMSHCallbacks<GMSHTrainingSession>() {
                @Override
                public void onSuccess(GMSHTrainingSession gmshTrainingSession) {
                    // Status 0 first deletes all stored sessions. It then inserts one
                    // GMUserTrainingSession per description, flattening type, session name,
                    // training effect and description into a single row each.
                    if (gmshTrainingSession.getStatus().equals("0")) {
                        GMDBManager.batchDeleteTrainingSession();
                        for (GMSHTrainingSession.TrainingType type : gmshTrainingSession.getTrainingTypeList()) {
                            for (GMSHTrainingSessionDetail detail : type.getTrainingSessionDetailList()) {
                                for (GMSHTrainingSessionDetail.TrainingDetail trainingDetail : detail.getTrainingDetailList()) {
                                    for (GMSHTrainingSessionDetail.TrainingDetail.TrainingDescription description : trainingDetail.getTrainingDescriptionList()) {
                                        GMUserTrainingSession session = new GMUserTrainingSession();
                                        session.setFK_TypeId(type.getType());
                                        session.setSession(detail.getTrainingName());
                                        session.setTrainingEffect(trainingDetail.getTrainingEffect());
                                        session.setIndex(description.getIndex());
                                        session.setType(description.getType());
                                        session.setHRZone(description.getHRZone());
                                        session.setDuration(description.getDuration());
                                        // Pace is 3600 divided by speed, truncated toward zero: a
                                        // speed of 12 gives 300, and 10.5 gives 342. A speed of 0
                                        // gives infinity, which the int cast turns into
                                        // Integer.MAX_VALUE.
                                        session.setPace((int) (3600f / description.getSpeed()));
                                        session.setPower(description.getPower());
                                        GMDBManager.insert(session);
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
                public void onFailure(Exception e) {
                    GoMoreUtils.DismissLoadingDialog();
                }
            });
        }

        return view;
    }

    /**
     * Fine and coarse location must both be granted. When they are, start() runs once per resume
     * cycle through mIsReady. Otherwise both permissions are requested with code 10, the code
     * onRequestPermissionsResult tests. Below Android M, PermissionChecker is used, because
     * Activity.checkSelfPermission exists only from API 23.
     */
    private void checkPermissionStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                if (!mIsReady) {
                    mIsReady = true;
                    start();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
            }
        } else {
            if ((PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) &&
                    (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)) {
                if (!mIsReady) {
                    mIsReady = true;
                    start();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
            }
        }
    }

    /**
     * Decides what happens once location is ready, and does nothing while the fragment is hidden.
     * The first pass only asks about power saving; its answer sets the flag and calls start()
     * again 500 ms later. Later passes may offer the resting-HR mission and show or hide the
     * network banner. They then start CNLocationProvideService or resume an interrupted workout,
     * depending on KEY_WORKOUT_ING, KEY_RESTING_HR_MEASURING and KEY_WORKOUT_INTERRUPT.
     */
    private void start() {
        if (!isHidden()) {
            if (!GMSharedPreferences.getBoolean("KEY_POWER_SAVING")) {
                GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this, getString(R.string.power_saving), getString(android.R.string.ok), getString(android.R.string.no), false, REQUEST_POWER_SAVING);
            } else {
                // The resting-HR mission dialog appears while no measurement is running and that
                // mission has no stored record. Any answer to it switches this screen into
                // resting-HR mode.
                if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_resting) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.RESTING_HR, REQUEST_MEASURE_HR);
                }

                if (!GoMoreUtils.IsNetworkFine(getActivity())) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.network_wrong_anim_in);
                    mRLNetwork.setVisibility(View.VISIBLE);
                    mRLNetwork.startAnimation(animation);

                    mHandler.sendEmptyMessageDelayed(HANDLER_HIDE_NETWORK_WRONG, 5000);
                } else {
                    // With a good network, a banner that is still visible goes straight to its
                    // exit animation.
                    if(mRLNetwork.getVisibility() == View.VISIBLE){
                        mHandler.sendEmptyMessage(HANDLER_HIDE_NETWORK_WRONG);
                    }
                }

                // All branches share this intent. On Android O and later, startForegroundService
                // is used, which requires the service to call startForeground soon after it
                // starts. IsServiceRunning keeps a running service from being started a second
                // time.
                Intent i = new Intent().setClass(getActivity(), CNLocationProvideService.class);
                if (!GMSharedPreferences.getBoolean("KEY_WORKOUT_ING") &&
                        !GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")) {
                    // Normal start
                    if(!GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")){
                        // Check uploadable workouts
                        if(GMDBManager.getUploadableUserWorkout() != null){
                            // If the first uploadable workout is a finished resting-HR mission,
                            // the user is sent to tab 2 of MainContentFragment and no location
                            // service is started.
                            if(GMDBManager.getUploadableUserWorkout().get(0).getMission() == GMDBEnums.Mission.mission_hr_resting &&
                                    GMDBManager.getUploadableUserWorkout().get(0).getStatus() == GMDBEnums.WorkoutStatus.WORKOUT_FINISHED){
                                MainContentFragment mainFragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
                                mainFragment.showTab();
                                mainFragment.switchTab(2);
                            } else {
                                if (!GoMoreUtils.IsServiceRunning(getActivity(), CNLocationProvideService.class)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        getActivity().startForegroundService(i);
                                    } else {
                                        getActivity().startService(i);
                                    }
                                }
                            }
                        } else {
                            if (!GoMoreUtils.IsServiceRunning(getActivity(), CNLocationProvideService.class)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(i);
                                } else {
                                    getActivity().startService(i);
                                }
                            }

                            // Mission ALERT, except Resting HR Message, Cycle
                            if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") &&
                                    !GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR") &&
                                    GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_resting) != null) {
                                // The mission prompt here is limited to run and indoor run, shows
                                // only once per instance through mAlertShowed, and only appears
                                // after the resting-HR mission exists and outside resting-HR mode.
                                if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                                        GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
                                    if (!mAlertShowed) {
                                        checkMission();
                                        mAlertShowed = true;
                                    }
                                }
                            }
                        }
                    } else { // Interrupted
                        // For an interrupted workout, the location service starts unless a
                        // resting-HR measurement is running. In free or race mode the user is
                        // asked whether to continue, through a cancelable dialog with
                        // REQUEST_CONTINUE. During a resting-HR measurement, or with no mode set,
                        // the partial workout is deleted at once.
                        if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") &&
                                !GoMoreUtils.IsServiceRunning(getActivity(), CNLocationProvideService.class)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().startForegroundService(i);
                            } else {
                                getActivity().startService(i);
                            }
                        }

                        if(!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && (mIsFree || mIsRace)) {
                            GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this,
                                    getString(R.string.workout_interrupt),
                                    getString(android.R.string.ok),
                                    getString(android.R.string.no), true, REQUEST_CONTINUE);
                        } else {
                            giveUpWorkout();
                        }
                    }
                } else {
                    // Start or measuring HR
                    if (!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") &&
                            !GoMoreUtils.IsServiceRunning(getActivity(),CNLocationProvideService.class)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().startForegroundService(i);
                        } else {
                            getActivity().startService(i);
                        }
                    }

                    // When the interrupt flag is also set, the same continue-or-discard choice
                    // applies. Otherwise the workout or measurement already in progress jumps
                    // straight to the detail screen.
                    if(GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT")) {
                        if(!GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING") && (mIsFree || mIsRace)) {
                            GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this,
                                    getString(R.string.workout_interrupt),
                                    getString(android.R.string.ok),
                                    getString(android.R.string.no), true, REQUEST_CONTINUE);
                        } else {
                            giveUpWorkout();
                        }
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_WORKOUT_START);
                    }
                }
            }
        }
    }

    /**
     * Only IDLE control events update the screen; other control states are ignored. The value goes
     * into mHRValue before posting, because the handler displays the field. A disconnect posts the
     * loss message, which resets the field to -1. EventBus's default delivery runs this on the
     * posting thread, which is why the work goes through mHandler.
     */
    @Subscribe
    public void onHRDeviceEvent(GMBTHRDevice device) {
        switch (device.getControl()) {
            case IDLE:
                if (device.getState() == GMBTDevice.State.CONNECTED) {
                    mHRValue = device.getHr();
                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_HR_VALUE;
                    Bundle data = new Bundle();
                    data.putInt("HR", device.getHr());
                    data.putInt("BATTERY", device.getBattery());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_HR_LOSS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A connected dedicated cadence sensor sets KEY_IGNORE_CADENCE_IN_POWER, so onPowerDeviceEvent
     * stops writing the power meter's cadence. A disconnect clears the flag, letting the power
     * meter's cadence show again.
     */
    @Subscribe
    public void onCadenceDeviceEvent(GMBTCadenceDevice device) {
        switch (device.getControl()) {
            case IDLE:
                if (device.getState() == GMBTDevice.State.CONNECTED) {
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", true);

                    mCadenceValue = device.getCadence();
                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_CADENCE_VALUE;
                    Bundle data = new Bundle();
                    data.putInt("CADENCE", device.getCadence());
                    data.putInt("BATTERY", device.getBattery());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE_LOSS);
                    GMSharedPreferences.putBoolean("KEY_IGNORE_CADENCE_IN_POWER", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When connected, this posts power, and also the meter's cadence with the meter's battery if
     * no dedicated cadence sensor holds the flag and the cadence is 0 or more. On disconnect the
     * cadence tile is cleared only under the same condition, so a dedicated sensor's reading is
     * kept.
     */
    @Subscribe
    public void onPowerDeviceEvent(GMBTPowerDevice device) {
        switch (device.getControl()) {
            case IDLE:
                if (device.getState() == GMBTDevice.State.CONNECTED) {
                    mPowerValue = device.getPower();
                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_POWER_VALUE;
                    Bundle data = new Bundle();
                    data.putInt("POWER", device.getPower());
                    data.putInt("BATTERY", device.getBattery());
                    msg.setData(data);
                    mHandler.sendMessage(msg);

                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER") && device.getCadence() >= 0) {
                        mCadenceValue = device.getCadence();
                        Message msg2 = new Message();
                        msg2.what = HANDLER_UPDATE_CADENCE_VALUE;
                        Bundle data2 = new Bundle();
                        data2.putInt("CADENCE", device.getCadence());
                        data2.putInt("BATTERY", device.getBattery());
                        msg2.setData(data2);
                        mHandler.sendMessage(msg2);
                    }
                } else if (device.getState() == GMBTDevice.State.DISCONNECTED) {
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_POWER_LOSS);
                    if (!GMSharedPreferences.getBoolean("KEY_IGNORE_CADENCE_IN_POWER") && device.getCadence() >= 0) {
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_CADENCE_LOSS);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the position in mLocation for checkGoStatus. Latitude, longitude and strength go to
     * the handler, which moves the marker and sets the GPS icon level.
     */
    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        mLocation = new Location("");
        mLocation.setLatitude(event.getLatitude());
        mLocation.setLongitude(event.getLongitude());

        Message msg = new Message();
        msg.what = HANDLER_UPDATE_LOCATION;
        Bundle data = new Bundle();
        data.putDouble("LATITUDE", event.getLatitude());
        data.putDouble("LONGITUDE", event.getLongitude());
        data.putInt("LEVEL", event.getStrength());
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Only events without the start flag carry countdown ticks; events with the start flag are
     * ignored here.
     */
    @Subscribe
    public void onWorkoutEvent(WorkoutEvent event) {
        if(!event.isStartFlag()) {
            Message msg = new Message();
            msg.what = HANDLER_COUNT_DOWN;
            Bundle data = new Bundle();
            data.putInt("COUNT", event.getCountDown());
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Forwards resume to the map, then requires GPS or network location to be enabled. With a
     * provider on, permissions are checked only while no denial alert has been shown and no
     * permission result has arrived in this resume cycle. With both providers off, a dialog offers
     * the location settings; cancelling it switches to tab 0.
     */
    @Override
    public void onResume() {
        super.onResume();

        mAMapView.onResume();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (mNeedCheckPermission && mAlertPermission) {
                checkPermissionStatus();
            }
        } else {
            GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this, getString(R.string.enable_gps),
                    getString(R.string.settings), getString(android.R.string.cancel), true, REQUEST_LOCATION_ALERT);
        }
    }

    /**
     * Handles answers from dialogs started with this fragment as target, dispatched on the
     * REQUEST_ code. What the result code means depends on the request: an index for the type
     * dialog, and Activity.RESULT_OK or some other value for the message dialogs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 0 to 3 map to run, cycle, indoor cycle and indoor run. Any other code
        // changes nothing here but still runs checkMission. checkMission reloads the mode flags
        // for mIsCycle and may show a mission dialog.
        if (requestCode == REQUEST_TYPE) {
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
                case 2:
                    mRLCadence.setVisibility(View.VISIBLE);
                    mRLPower.setVisibility(View.VISIBLE);
                    mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_indoor_cycle_small, null));
                    GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "indoorcycle");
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
            }

            checkMission();
        } else if (requestCode == REQUEST_MEASURE_HR) {
            mBtnStart.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_hr_background, null));
            mBtnStart.setText(getString(R.string.start_resting_hr));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(30, 0, 30, 150);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBtnStart.setLayoutParams(lp);

            GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "indoorrun");
            GMSharedPreferences.putBoolean("KEY_MEASURE_RESTING_HR", true);
            GMSharedPreferences.putString("KEY_RUN_TRAINING_SESSION", null);
            GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", -1);
            GMSharedPreferences.putString("KEY_CYCLE_TRAINING_SESSION", null);
            GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", -1);

            mImgType.setVisibility(View.GONE);
            mImgTypeMore.setVisibility(View.GONE);
            mRLTarget.setVisibility(View.GONE);
        } else if (requestCode == REQUEST_CONTINUE) {
            // Continuing clears the interrupt, marks the workout as in progress, replaces the main
            // container with the detail screen, and starts WorkoutService if it is not running.
            // Declining re-enables the type icon, redraws the type from preferences with run as
            // the default, and deletes the partial workout through giveUpWorkout.
            if (resultCode == Activity.RESULT_OK) {
                GMSharedPreferences.putBoolean("KEY_WORKOUT_INTERRUPT", false);
                GMSharedPreferences.putBoolean("KEY_WORKOUT_ING", true);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_main, new WorkoutDetailContainerFragment(), WorkoutDetailContainerFragment.class.getSimpleName()).commit();

                if (!GoMoreUtils.IsServiceRunning(getActivity(), WorkoutService.class)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(new Intent(getActivity(), WorkoutService.class));
                    } else {
                        getActivity().startService(new Intent(getActivity(), WorkoutService.class));
                    }
                }
            } else {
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
                    // Default workout type
                    mRLCadence.setVisibility(View.GONE);
                    mRLPower.setVisibility(View.GONE);
                    mImgType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_type_run_small, null));
                    GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");
                }

                giveUpWorkout();
            }
        } else if (requestCode == REQUEST_PERMISSION_ALERT) {
            // OK opens this app's details page in system settings so the permissions can be
            // granted there. Any other answer returns to tab 0. The location alert below follows
            // the same pattern with the location source settings.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
            } else {
                ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).switchTab(0);
            }
        } else if (requestCode == REQUEST_LOCATION_ALERT) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            } else {
                ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).switchTab(0);
            }
        } else if (requestCode == REQUEST_POWER_SAVING) {
            // Any answer marks the power-saving prompt as seen, so the retry of start() 500 ms
            // later skips it and carries on.
            GMSharedPreferences.putBoolean("KEY_POWER_SAVING", true);

            // Start trial
            mHandler.postDelayed(() -> start(), 500);
        } else if (requestCode == REQUEST_STAMINA_LOW) {
            // Only OK proceeds, using the same sequence as checkGoStatus: hide the controls, show
            // loading, and fetch user types when none is stored for the current type; otherwise
            // initialise the SDK and call initialWorkout. A negative sdkInit result restores the
            // controls and ends any resting-HR measurement flag.
            if(resultCode == Activity.RESULT_OK) {
                mLLControl.setVisibility(View.GONE);
                mBtnStart.setVisibility(View.GONE);

                GoMoreUtils.ShowLoadingDialog(getFragmentManager());

                if (GMDBManager.getUserTypeById(GMSharedPreferences.getString("KEY_WORKOUT_TYPE")) == null) {
                    getUserType();
                } else {

                    int result = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"), GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"), "AAAAAAAA", (int) (new Date().getTime() / 1000));
                    GoMoreUtils.PrintLog(WorkoutCNFragment.class, "SDK Initial Result = " + result);
                    if (result >= 0) {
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
        } else if (requestCode == REQUEST_INDOOR_OTHERS_MISSION) {
            // OK offers the 3 km mission if it is missing, otherwise the mission_15km one if that
            // is missing. This happens at most once, tracked by KEY_INDOOR_RUN_MESSAGE, and the
            // flag is set even when both missions already exist.
            if (resultCode == Activity.RESULT_OK) {
                if (!GMSharedPreferences.getBoolean("KEY_INDOOR_RUN_MESSAGE")) {
                    if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.THREE_KM, REQUEST_MISSION);
                    } else if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km) == null) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.TEN_KM, REQUEST_MISSION);
                    }

                    GMSharedPreferences.putBoolean("KEY_INDOOR_RUN_MESSAGE", true);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 10 is the location request from checkPermissionStatus, and indexes 0 and 1 are fine
        // and coarse in that request's order. A denial shows the settings alert once per resume
        // cycle. Any other outcome, including a result for a different request code, stops
        // permission checks until onPause and retries start() after 500 ms.
        if (requestCode == 10 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
            if (mAlertPermission) {
                mAlertPermission = false;

                if (isAdded()) {
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this, getString(R.string.permission_message),
                            getString(R.string.settings), getString(android.R.string.cancel), true, REQUEST_PERMISSION_ALERT);
                }
            }
        } else {
            mNeedCheckPermission = false;

            // Start trial
            mHandler.postDelayed(() -> start(), 500);
        }
    }

    /**
     * Deletes the workout stored at KEY_WORKOUT_ID_TEMP together with its award, HR zone, power
     * and data rows. All lists are read before the workout row is deleted, and a batch delete is
     * skipped when its query returned null. The workout row must exist, because delete is called
     * on it directly. The temporary id then moves back by one, so 42 becomes 41, and the interrupt
     * flag is cleared.
     */
    private void giveUpWorkout() {
        GMUserWorkout userWorkout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        List<GMWorkoutAward> awardList = GMDBManager.getWorkoutAward(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        List<GMWorkoutHRZone> hrZoneList = GMDBManager.getWorkoutHRZone(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        List<GMWorkoutPower> powerList = GMDBManager.getWorkoutPower(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        List<GMWorkoutData> dataList = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));

        userWorkout.delete();
        if(awardList != null) {
            GMDBManager.batchDeleteWorkoutAward(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        if(hrZoneList != null) {
            GMDBManager.batchDeleteWorkoutHRZone(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        if(powerList != null) {
            GMDBManager.batchDeleteWorkoutPower(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        if(dataList != null) {
            GMDBManager.batchDeleteWorkoutData(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        }

        GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP") - 1);
        GMSharedPreferences.putBoolean("KEY_WORKOUT_INTERRUPT", false);

        // Ending a resting-HR measurement also sends the parent fragment to tab 0.
        if(GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING")){
            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
            ((MainContentFragment)getParentFragment()).switchTab(0);
        }
    }

    /**
     * Requests user types for all four workout types using the stored token and the SDK version.
     * Status 0 copies the aerobic, anaerobic and last-end values onto the user, then inserts or
     * updates one GMUserType per returned entry. Every outcome, including a non-zero status and a
     * failure, then tries sdkInit. Success continues to initialWorkout, which stops by itself if
     * the current type is still missing.
     */
    private void getUserType(){
        GMSHInterfaces.getUserType("run,indoorrun,cycle,indoorcycle",
                GMDBManager.getUser().getToken(),
                GoMoreKit.SDK.version(), new GMSHCallbacks<GMSHUserType>() {
            @Override
            public void onSuccess(GMSHUserType gmshUserType) {
                if (gmshUserType.getStatus().equals("0")) {
                    GMUser user = GMDBManager.getUser();
                    user.setPreAerobic(gmshUserType.getPreAerobic());
                    user.setPreAnaerobic(gmshUserType.getPreAnaerobic());
                    user.setLastTimeEnd(gmshUserType.getLastTimeEnd());
                    user.update();

                    for (GMSHUserTypeDetail detail : gmshUserType.getData()) {
                        GMUserType userType = GMDBManager.getUserTypeById(detail.getTypeId());
                        if (userType == null) {
                            userType = new GMUserType();
                            userType.setPK_TypeId(detail.getTypeId());
                            userType.setHRAvg(detail.getHRAvg());
                            userType.setHRMax(detail.getHRMax());
                            userType.setCheckSum(detail.getChecksum());
                            userType.setFK_UserId(GMDBManager.getUser().getPK_UserId());
                            userType.setPreAerobic(detail.getPreAerobic());
                            userType.setPreAnaerobic(detail.getPreAnaerobic());
                            userType.setStaminaLevel(detail.getStaminaLevel());
                            GMDBManager.insert(userType);
                        } else {
                            userType.setHRAvg(detail.getHRAvg());
                            userType.setHRMax(detail.getHRMax());
                            userType.setCheckSum(detail.getChecksum());
                            userType.setPreAerobic(detail.getPreAerobic());
                            userType.setPreAnaerobic(detail.getPreAnaerobic());
                            userType.setStaminaLevel(detail.getStaminaLevel());
                            userType.update();
                        }
                    }

                    // sdkInit receives the stored key and attribute plus the current time in whole
                    // seconds, so 12345678 ms becomes 12345. A negative result restores the start
                    // controls.
                    int result = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"), GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"), "AAAAAAAA", (int) (new Date().getTime() / 1000));
                    GoMoreUtils.PrintLog(WorkoutCNFragment.class, "SDK Initial Result = " + result);
                    if (result >= 0) {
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
                    int result = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"), GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"), "AAAAAAAA", (int) (new Date().getTime() / 1000));
                    GoMoreUtils.PrintLog(WorkoutCNFragment.class, "SDK Initial Result = " + result);
                    if (result >= 0) {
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
            public void onFailure(Exception e) {
                int result = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"), GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"), "AAAAAAAA", (int) (new Date().getTime() / 1000));
                GoMoreUtils.PrintLog(WorkoutCNFragment.class, "SDK Initial Result = " + result);
                if (result >= 0) {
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

    /**
     * When the fragment is shown again after the pairing or target screen, this reloads the
     * session and mode flags for the current family, so values stored while it was hidden appear
     * in the target label.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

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

    /**
     * Free is tested before race here, the opposite order from the fallback in onCreateView, so
     * with both flags set this shows free mode. Otherwise the title comes from the stored target
     * when it is exactly 2.5, 3.0 or 4.0. A float holds these values exactly, so the comparison
     * with the widened double matches. Any other value leaves the title unchanged.
     */
    private void updateTrainingStatus() {
        if (mIsFree) {
            mTVTargetTitle.setText(getString(R.string.free_mode));
            mTVTargetValue.setVisibility(View.GONE);
        } else if (mIsRace) {
            mTVTargetTitle.setText(getString(R.string.racing_mode));
            mTVTargetValue.setVisibility(View.GONE);
        } else {
            mTVTargetValue.setVisibility(View.VISIBLE);

            double trainingTarget;
            if (!mIsCycle) {
                trainingTarget = GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET");
            } else {
                trainingTarget = GMSharedPreferences.getFloat("KEY_CYCLE_TRAINING_TARGET");
            }

            if (trainingTarget == 2.5) {
                mTVTargetTitle.setText(getString(R.string.training_title_2_5));
            } else if (trainingTarget == 3.0) {
                mTVTargetTitle.setText(getString(R.string.training_title_3_0));
            } else if (trainingTarget == 4.0) {
                mTVTargetTitle.setText(getString(R.string.training_title_4_0));
            }

            // A null session becomes an empty string, so the switch takes the default branch
            // instead of throwing. interval replaces the title and hides the value, while the
            // other three sessions pick the run or cycle text.
            switch (mTrainingSession != null ? mTrainingSession : "") {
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
                default:
                    break;
            }
        }
    }

    /**
     * Handles the start button. Without a heart-rate reading above zero it opens sensor pairing
     * instead. In resting-HR mode it marks the measurement as running and not done, then goes
     * straight to SDK setup. Otherwise an outdoor type needs a location, the paired flags are
     * stored, a low-stamina warning may step in, and then the same SDK setup runs.
     */
    private void checkGoStatus() {
        if (mHRValue > 0) {
            // First measure HR
            if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", true);
                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING_DONE", false);
                mLLControl.setVisibility(View.GONE);
                mBtnStart.setVisibility(View.GONE);
                GoMoreUtils.ShowLoadingDialog(getFragmentManager());

                // A resting-HR measurement still needs the user type for indoor run, the type that
                // resting-HR mode forces, so user types may be fetched first.
                if (GMDBManager.getUserTypeById(GMSharedPreferences.getString("KEY_WORKOUT_TYPE")) == null) {
                    getUserType();
                } else {
                    int result = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"), GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"), "AAAAAAAA", (int) (new Date().getTime() / 1000));
                    GoMoreUtils.PrintLog(WorkoutCNFragment.class, "SDK Initial Result = " + result);
                    if (result >= 0) {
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

                return;
            }

            // Indoor types skip the location check. For run and cycle, a null location shows the
            // no-signal dialog and nothing starts.
            if (mLocation == null &&
                    !GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun") &&
                    !GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
                GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this, getString(R.string.gps_no_signal),
                        getString(android.R.string.ok), null, false, REQUEST_NO_GPS);
            } else {
                // A reading of 0 counts as paired and -1 does not, so a cadence of 0 stores true.
                GMSharedPreferences.putBoolean("KEY_CADENCE_PAIRED", mCadenceValue >= 0);
                GMSharedPreferences.putBoolean("KEY_POWER_PAIRED", mPowerValue >= 0);

                // Warn when stamina is low
                if (GMSharedPreferences.getBoolean("KEY_STAMINA_LOW")) {
                    // The stamina warning is cancelable. Only its OK continues, through the
                    // REQUEST_STAMINA_LOW branch of onActivityResult.
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this, getString(R.string.stamina_low),
                            getString(R.string.got_it), getString(android.R.string.cancel), true, REQUEST_STAMINA_LOW);
                } else {
                    mLLControl.setVisibility(View.GONE);
                    mBtnStart.setVisibility(View.GONE);

                    GoMoreUtils.ShowLoadingDialog(getFragmentManager());

                    if (GMDBManager.getUserTypeById(GMSharedPreferences.getString("KEY_WORKOUT_TYPE")) == null) {
                        getUserType();
                    } else {
                        int result = GoMoreKit.SDK.sdkInit(GMSharedPreferences.getString("KEY_SDK_KEY"), GMSharedPreferences.getString("KEY_SDK_ATTRIBUTE"), "AAAAAAAA", (int) (new Date().getTime() / 1000));
                        GoMoreUtils.PrintLog(WorkoutCNFragment.class, "SDK Initial Result = " + result);
                        if (result >= 0) {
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
            }
        } else {
            ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).hideFragment(WorkoutCNFragment.this, new SensorPairFragment());
        }
    }

    /**
     * Reloads the mode flags for the current family, shows the mission prompt for the current
     * type, and redraws the target label. One-time prompts are tracked by preference flags. For
     * the cycle types, no session and no mode forces free mode both in preferences and in mIsFree.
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

        // KEY_WORKOUT_TYPE must be non-null, because a switch on a null string throws.
        // onCreateView stores a default before any call can reach here.
        switch (GMSharedPreferences.getString("KEY_WORKOUT_TYPE")) {
            case "run":
                // Run shows the zone 2-3 mission first. Once that mission exists, a one-time
                // message offers the 3 km mission, or else the mission_15km one, and marks the
                // message as seen even if neither is missing.
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_zone23) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.TWENTY_MIN, REQUEST_MISSION);
                } else if (!GMSharedPreferences.getBoolean("KEY_OUTDOOR_RUN_MESSAGE")) {
                    if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km) == null) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.THREE_KM, REQUEST_MISSION);
                    } else if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km) == null) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.TEN_KM, REQUEST_MISSION);
                    }

                    GMSharedPreferences.putBoolean("KEY_OUTDOOR_RUN_MESSAGE", true);
                }
                break;
            case "indoorrun":
                // If the zone mission is missing, indoor run shows the with-mission dialog unless
                // the indoor message flag is set. If the mission exists, a hint is shown while
                // KEY_INDOOR_HINT is unset, and its OK continues in REQUEST_INDOOR_OTHERS_MISSION.
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_hr_zone23) == null) {
                    if (!GMSharedPreferences.getBoolean("KEY_INDOOR_RUN_MESSAGE")) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.INDOOR_WITH_MISSION, REQUEST_MISSION);
                    }
                } else {
                    if (!GMSharedPreferences.getBoolean("KEY_INDOOR_HINT")) {
                        GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.INDOOR_WITHOUT_MISSION, REQUEST_INDOOR_OTHERS_MISSION);
                    }
                }
                break;
            case "cycle":
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_30min_timetrial) == null) {
                    GoMoreUtils.ShowMissionDialog(getFragmentManager(), WorkoutCNFragment.this, MISSION.THIRTY_MIN, REQUEST_MISSION);
                }

                // Force enter no target mode
                if (GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION") == null && !mIsFree && !mIsRace) {
                    GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", true);
                    mIsFree = true;
                }
                break;
            case "indoorcycle":
                if (GMDBManager.getMissionByName(GMDBEnums.Mission.mission_30min_timetrial) == null) {
                    // Indoor cycle shows a plain message dialog in place of the mission dialog,
                    // with an empty negative button label.
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutCNFragment.this, getString(R.string.mission_30_min_message_indoor),
                            getString(R.string.got_it), "", false, REQUEST_INDOOR_ALERT);
                }

                // Force enter no target mode
                if (GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION") == null && !mIsFree && !mIsRace) {
                    GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", true);
                    mIsFree = true;
                }
                break;
        }

        updateTrainingStatus();
    }

    /**
     * Collects profile values for the SDK: age from the birthday, gender 1 for male and 0
     * otherwise, and weight and height truncated, so 72.9 kg gives 72. Without a stored user type
     * for the current workout it restores the controls and stops. On a non-negative initUser
     * result it marks the workout as in progress and starts WorkoutService. The countdown overlay
     * is shown and the tabs hidden only while the fragment is still resumed.
     */
    private void initialWorkout() {
        String workoutType = GMSharedPreferences.getString("KEY_WORKOUT_TYPE");
        GMUser user = GMDBManager.getUser();
        int age = GoMoreUtils.CalculateAge(user.getBirthday());
        int gender = user.getGender() == GMDBEnums.Gender.male ? 1 : 0;
        int weight = (int) user.getWeightKg();
        int height = (int) user.getHeightCm();
        GMUserType userType = GMDBManager.getUserTypeById(workoutType);
        if (userType == null) {
            GoMoreUtils.DismissLoadingDialog();

            mLLControl.setVisibility(View.VISIBLE);
            mBtnStart.setVisibility(View.VISIBLE);

            if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
                GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", false);
            }
            return;
        }
        int maxHR = userType.getHRMax();

        int restingHR = user.getRestingHeartRate();
        // A resting rate of 0, or of 100 or more, is passed as -1: 62 stays 62, and 105 becomes
        // -1.
        if (restingHR == 0 || restingHR >= 100) {
            restingHR = -1;
        }

        int lastTimeEnd = 0;
        if (user.getLastTimeEnd() != null) {
            // Seconds since the last workout ended, with each time truncated to seconds
            // separately: a current time of 10000 ms and a last end of 4500 ms give 10 - 4 = 6.
            // With no stored end the value stays 0.
            lastTimeEnd = (int) (new Date().getTime() / 1000 - (user.getLastTimeEnd().getTime()) / 1000);
        }

        // Stamina is truncated to an int. Stamina and checksum both come from the stored user type
        // for the current workout type.
        int stamina = (int) GMDBManager.getUserTypeById(workoutType).getStaminaLevel();
        String checkSum = GMDBManager.getUserTypeById(workoutType).getCheckSum();
        double preAerobic = user.getPreAerobic();
        double preAnaerobic = user.getPreAnaerobic();

        int sportType;
        // Run, cycle and indoor cycle map to SDK codes 31, 21 and 22. Indoor run and any unmatched
        // string map to 32.
        switch (workoutType) {
            case "run":
                sportType = 31;
                break;
            case "cycle":
                sportType = 21;
                break;
            case "indoorcycle":
                sportType = 22;
                break;
            case "indoorrun":
            default:
                sportType = 32;
                break;
        }

        // initUser takes the profile values, the stamina level and checksum from the user type,
        // five zero floats and the sport code. A negative result restores the controls and ends
        // any resting-HR measurement flag.
        int result = GoMoreKit.SDK.initUser(age, gender, height, weight, maxHR, restingHR, (float)preAerobic, (float)preAnaerobic, stamina, 0.0f, 0.0f, 0.0f, 0.0f,0.0f, lastTimeEnd, checkSum, sportType);
        GoMoreUtils.PrintLog(WorkoutCNFragment.class, "SDK User Initial Result = " + result);
        if (result >= 0) {
            if (isResumed()) {
                GoMoreUtils.DismissLoadingDialog();

                mRLCount.setVisibility(View.VISIBLE);
                ((MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName())).hideTab();
            }
            // Count down for start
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
     * Stops the location service unless a workout is in progress. Resetting the permission flags
     * and mIsReady lets the next onResume check permissions again and run start() once more.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!GMSharedPreferences.getBoolean("KEY_WORKOUT_ING")) {
            Intent i = new Intent().setClass(getActivity(), CNLocationProvideService.class);
            getActivity().stopService(i);
        }

        mAMapView.onPause();
        mAlertPermission = true;
        mNeedCheckPermission = true;
        mIsReady = false;
    }

    /**
     * Releases what onCreateView set up: the map, the connectivity receiver and the EventBus
     * registration. Clearing KEY_MEASURE_RESTING_HR stops resting-HR mode from carrying over into
     * the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mAMapView.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);

        GMSharedPreferences.putBoolean("KEY_MEASURE_RESTING_HR", false);

        EventBus.getDefault().unregister(this);
    }
}
