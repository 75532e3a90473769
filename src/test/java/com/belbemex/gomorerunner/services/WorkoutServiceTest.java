/*
 * Runs a live outdoor free run end to end: heart rate arrives as simulator broadcasts, locations
 * come through the shadow location manager and accelerometer samples through the shadow sensor
 * manager, while WorkoutService reports each second as a WorkoutEvent on EventBus. The test starts
 * WorkoutService, finds the LocationProvideService intent it started and builds that service
 * itself, because under Robolectric a started service is only recorded, not created. Each
 * simulated second feeds all three inputs, advances the main looper one second and waits for the
 * next event. The run is then paused, resumed and finished through the workout screen's buttons,
 * and the stored workout and rows are checked.
 */
package com.belbemex.gomorerunner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.AppRun;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.fragments.QuestionnaireFragment;
import com.belbemex.gomorerunner.fragments.WorkoutDetailContainerFragment;
import com.belbemex.gomorerunner.utils.GMBroadcastReceiver;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A live outdoor free run, started as the Start button starts it once the SDK licence check has passed. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutServiceTest {
    /**
     * A blocking queue so second() can wait for an event with a timeout; a null from poll means no
     * event came, which is how paused and finished states are asserted.
     */
    private final LinkedBlockingQueue<WorkoutEvent> mEvents = new LinkedBlockingQueue<>();
    private Application mApp;
    private LocationManager mLocationManager;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ServiceController<LocationProvideService> mLocationService;
    private ServiceController<WorkoutService> mWorkoutService;
    private GMActivity mActivity;
    /**
     * Starting latitude; second() raises it by 0.00003 degrees each call, about 3.34 m at 111.2 km
     * per degree.
     */
    private double mLatitude = 25.0330;

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent event) {
        mEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        AppRun.startServer();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mLocationManager = mApp.getSystemService(LocationManager.class);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mSensorManager = mApp.getSystemService(SensorManager.class);
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered with the shadow sensor manager so the service finds an accelerometer to
        // listen to.
        shadowOf(mSensorManager).addSensor(mAccelerometer);
        // the sensor simulator's heart rate reaches the app through GMBroadcastReceiver
        mApp.registerReceiver(new GMBroadcastReceiver(), new IntentFilter("com.belbemex.gmbtsimulator.ACTION_HR_UPDATE"));
        // Registered before the service starts, so the countdown events are not missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (mWorkoutService != null) mWorkoutService.destroy();
        if (mLocationService != null) mLocationService.destroy();
        AppRun.stopServer();
    }

    /** One second of the run: heart rate, a GPS fix 3.3 m further north and 13 accelerometer samples. */
    private WorkoutEvent second(int hr) throws InterruptedException {
        return second(hr, 5000);
    }

    /**
     * Short waits such as 300 ms are used where no event is expected, so those checks don't block
     * for 5 s.
     */
    private WorkoutEvent second(int hr, long waitMillis) throws InterruptedException {
        mApp.sendBroadcast(new Intent("com.belbemex.gmbtsimulator.ACTION_HR_UPDATE").putExtra("HR", hr));
        mLatitude += 0.00003;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(mLatitude);
        location.setLongitude(121.5654);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(mLocationManager).simulateLocation(location);
        tick();
        // Returns null if no event arrives within waitMillis.
        return mEvents.poll(waitMillis, TimeUnit.MILLISECONDS);
    }

    /** A second passes; the phone's accelerometer gives its samples meanwhile. */
    private void tick() {
        // Thirteen identical samples go to the accelerometer listeners for each simulated second.
        for (int i = 0; i < 13; i++) {
            shadowOf(mSensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(mAccelerometer, new float[]{0.5f, 9.5f, 3f}).build());
        }
        // Advances the main looper's clock by one second, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void liveRunFollowsHeartRateAndLocationsAndPausesResumesAndStops() throws Exception {
        AppRun.storeUser("ann@example.com", "token");
        // what WorkoutFragment leaves behind Start: the type and target, the licence check and the SDK's user
        GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "run");
        GMSharedPreferences.putBoolean("KEY_RUN_FREE_MODE", true);
        // The current time is passed in whole seconds since the epoch, cast to int.
        GoMoreKit.SDK.sdkInit("", "", "AAAAAAAA", (int) (new Date().getTime() / 1000));
        // The test requires initUser to return 0 before it goes on.
        assertEquals(0, GoMoreKit.SDK.initUser(36, 0, 168, 57, 183, 52, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f, 0, "abc", 31));
        GMSharedPreferences.putBoolean("KEY_WORKOUT_ING", true);

        mActivity = AppRun.launch();
        mWorkoutService = Robolectric.buildService(WorkoutService.class, new Intent(mActivity, WorkoutService.class));
        mWorkoutService.create().startCommand(0, 1);
        // WorkoutService starts the location service
        Intent started;
        // Steps through the services started so far until it reaches the location service's
        // intent, skipping any others.
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LocationProvideService.class.getName()));
        mLocationService = Robolectric.buildService(LocationProvideService.class, started);
        mLocationService.create().startCommand(0, 1);

        // count down 3, 2, 1, 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int count = 3; count >= 0; count--) {
            if (count < 3) tick();
            WorkoutEvent event = mEvents.poll();
            assertFalse(event.isStartFlag());
            assertEquals(count, event.getCountDown());
        }
        long id = GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP");
        // The first workout in a fresh store gets temporary id 0.
        assertEquals(0, id);

        // easy jogging, then hard running
        WorkoutEvent easy = null, hard = null;
        for (int second = 1; second <= 20; second++) {
            // Heart rate 100 for seconds 1 to 10, then 185 for seconds 11 to 20; the events at
            // seconds 10 and 20 are kept for comparison.
            WorkoutEvent event = second(second <= 10 ? 100 : 185);
            assertNotNull("no workout event at second " + second, event);
            assertTrue(event.isStartFlag());
            assertEquals(second, event.getTime());
            if (second == 10) easy = event;
            if (second == 20) hard = event;
        }
        assertEquals(0, easy.getHRZone());
        assertEquals(5, hard.getHRZone());
        assertTrue(hard.getStamina() < easy.getStamina());
        assertTrue(easy.getStamina() < 100);
        // 3.34 m a second, counted from the first fix
        assertEquals(0.0033 * 19, hard.getDistance(), 0.002);
        assertTrue(hard.getDistance() > easy.getDistance());

        List<GMWorkoutData> rows = GMDBManager.getWorkoutDataById(id);
        // One row per second; row 19 is second 20 and holds the latest latitude sent.
        assertEquals(20, rows.size());
        assertEquals(185, rows.get(19).getHR());
        assertEquals(mLatitude, rows.get(19).getLatitude(), 1e-9);
        assertEquals(20, GMDBManager.getUserWorkoutById(id).getTimeSeconds());

        // the workout screen (as WorkoutFragment opens it when the count down ends) pauses, resumes and finishes it
        WorkoutDetailContainerFragment screen = new WorkoutDetailContainerFragment();
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_main, screen, WorkoutDetailContainerFragment.class.getSimpleName()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getView().findViewById(R.id.btn_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, two simulated seconds must produce no event.
        assertNull(second(185, 300));
        assertNull(second(185, 300));
        screen.getView().findViewById(R.id.btn_resume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming, time goes on at 21: the paused seconds are not counted.
        assertEquals(21, second(185).getTime());

        // holding the finish button fills its progress bar (2 s), then the workout stops and is finished
        screen.getView().findViewById(R.id.btn_finish).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idles the main looper every 10 ms of real time until the questionnaire replaces the
        // screen or 10 s pass; the assertion below fails if the deadline was reached.
        for (long end = System.currentTimeMillis() + 10000; !(mActivity.getSupportFragmentManager().findFragmentById(R.id.rl_main) instanceof QuestionnaireFragment)
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.rl_main) instanceof QuestionnaireFragment);
        // No event may follow the finish.
        assertNull(second(185, 300));
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(id);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED, workout.getStatus());
        // Twenty-one seconds and 21 rows: the paused seconds added neither time nor rows.
        assertEquals(21, workout.getTimeSeconds());
        assertEquals(21, GMDBManager.getWorkoutDataById(id).size());
    }
}
