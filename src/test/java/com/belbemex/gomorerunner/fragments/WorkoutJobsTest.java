/*
 * Drives the app's workout flow end to end under Robolectric: the Start tab, the countdown, the
 * live pages, pause and hold-to-finish, the questionnaire, the resting heart rate mission,
 * interrupted workouts and the China variant. The test plays the system's part: services() starts
 * and stops service controllers from the intents the application sent and reports the survivors as
 * running. hr(), fix() and second() feed the simulated heart rate broadcast, GPS locations and
 * accelerometer samples, then advance the main looper until the workout timer's next update
 * reaches onWorkoutEvent. The handler and the test thread share mEvents, the mUpdates semaphore
 * and mTickClock. setUp must register the test on the default EventBus before startTab builds the
 * activity, and run() needs a started workout, since second() fails when no update comes within
 * ten seconds.
 */
package com.belbemex.gomorerunner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMUserWorkoutMission;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorerunner.AppRun;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.CNLocationProvideService;
import com.belbemex.gomorerunner.services.LocationProvideService;
import com.belbemex.gomorerunner.services.WorkoutService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.WorkoutEvent;
import com.amap.api.maps2d.MapsInitializer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {
    /**
     * Same string as the intent component names services() keys by, so it finds the workout
     * service's entry in mServices.
     */
    private static final String WORKOUT_SERVICE = WorkoutService.class.getName();
    /**
     * Running services by class name, in start order; entries leave when the app stops the service
     * or it stops itself, and the keys become the running list ActivityManager reports.
     */
    private final Map<String, ServiceController<?>> mServices = new LinkedHashMap<>();
    /**
     * Every timer update seen, read and written only under its own lock so last() gets a whole
     * list whichever thread posted the event.
     */
    private final List<WorkoutEvent> mEvents = new ArrayList<>();
    /**
     * One permit per timer update: second() takes one and fails after ten seconds without it, and
     * the pause test checks that none comes.
     */
    private final Semaphore mUpdates = new Semaphore(0);
    /**
     * Countdown texts that startWorkout samples, checked by the first test.
     */
    private final List<String> mCounts = new ArrayList<>();
    private Application mApp;
    private GMUser mUser;
    private ActivityController<GMActivity> mController;
    private GMActivity mActivity;
    /**
     * Current latitude of the simulated runner; run() moves it north each second and the China
     * test sets its own starting value.
     */
    private double mLatitude = 25.0330;
    /**
     * Written by the event handler and read by second() on the test thread, hence volatile.
     */
    private volatile long mTickClock;
    /**
     * Elapsed-realtime milliseconds of the last simulated location, starting at zero, so the first
     * location takes the current clock.
     */
    private long mFixTime;

    /** Last of the event's subscribers: the screens have had it when a step sees it. */
    @Subscribe(priority = -1)
    public void onWorkoutEvent(WorkoutEvent event) {
        // Only updates with the start flag count as timer seconds; other events move neither the
        // list nor the semaphore.
        if (event.isStartFlag()) {
            // The clock is set and the event listed before the permit is released, so a step woken
            // by the permit already sees both.
            mTickClock = SystemClock.elapsedRealtime();
            synchronized (mEvents) {
                mEvents.add(event);
            }
            mUpdates.release();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is up before the sign-up below and is stopped again in tearDown.
        AppRun.startServer();
        mUser = AppRun.storeUser("ann@example.com", AppRun.signUp("ann@example.com", "secret12"));
        mApp = RuntimeEnvironment.getApplication();
        // Location permissions granted so the app's location services can ask for updates without
        // a prompt.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS provider enabled so the locations fix() simulates are delivered.
        shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Without an accelerometer added, getDefaultSensor in second() would find none to send
        // samples from.
        shadowOf(mApp.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // answered on an earlier start
        GMSharedPreferences.putBoolean("KEY_POWER_SAVING", true);
        // a fresh process: no screens of earlier runs in this JVM left subscribed to the workout's events
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        // The subscriber map is private, so it is read through reflection.
        subscribers.setAccessible(true);
        // The keys are copied first: unregistering while iterating the live map would change it
        // during the loop.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        // Registered after the clean-up, so only this test and screens created later receive
        // workout events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered first, so events posted while services and screens are destroyed no longer
        // reach the test.
        EventBus.getDefault().unregister(this);
        for (ServiceController<?> controller : mServices.values()) controller.destroy();
        // Skipped when a test has already destroyed its activity and cleared mController.
        if (mController != null) mController.pause().stop().destroy();
        AppRun.stopServer();
    }

    /** Runs the services the app starts and stops as the system does, and answers IsServiceRunning as it would. */
    private void services() throws Exception {
        // Stops are handled before starts: a service stopped and started again since the last call
        // is created anew rather than kept.
        for (Intent intent; (intent = shadowOf(mApp).getNextStoppedService()) != null; ) {
            ServiceController<?> controller = mServices.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // Only the workout service and the location providers, the plain and the CN one alike
            // by this suffix, are run; other started intents are drained and ignored.
            if (name.endsWith("WorkoutService") || name.endsWith("LocationProvideService")) {
                @SuppressWarnings("unchecked") Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                ServiceController<?> controller = mServices.get(name);
                if (controller == null) {
                    // A first start creates the service and delivers its command with start id 1,
                    // as the system would.
                    mServices.put(name, Robolectric.buildService(type, intent).create().startCommand(0, 1));
                } else {
                    // A start of a service already running delivers the new intent without another
                    // create.
                    controller.withIntent(intent).startCommand(0, 2);
                }
            }
        }
        // Services that called stopSelf are destroyed and dropped, as the system ends them.
        mServices.values().removeIf(controller -> {
            if (!shadowOf((Service) controller.get()).isStoppedBySelf()) return false;
            controller.destroy();
            return true;
        });
        // The running list is rebuilt from the services still held, so a running check in the app
        // sees exactly those.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : mServices.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(mApp, name);
            running.add(info);
        }
        shadowOf(mApp.getSystemService(ActivityManager.class)).setServices(running);
        // Runs whatever the service starts and stops posted before the caller goes on.
        AppRun.idle();
    }

    /** The heart rate sensor simulator's reading (GMBroadcastReceiver). */
    private void hr(int bpm) {
        // The simulator's action and extra the app listens for; idling lets the receiver handle it
        // before the next step.
        mApp.sendBroadcast(new Intent("com.belbemex.gmbtsimulator.ACTION_HR_UPDATE").putExtra("HR", bpm));
        AppRun.idle();
    }

    /** A GPS fix mLatitude north of a fixed longitude. */
    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(mLatitude);
        // Fixed longitude, so run() moves the runner only north.
        location.setLongitude(121.5654);
        location.setAccuracy(5);
        // Wall-clock time on the location, kept apart from the elapsed time below.
        location.setTime(System.currentTimeMillis());
        // a fix a second: the location manager drops fixes closer than the one second asked for
        mFixTime = Math.max(mFixTime + 1000, SystemClock.elapsedRealtime());
        // Milliseconds turned into the nanoseconds the Location field holds.
        location.setElapsedRealtimeNanos(mFixTime * 1000000);
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(location);
        AppRun.idle();
    }

    /** One second: the phone's accelerometer at 25 Hz, the clock on by a second, the workout timer's update shown. */
    private WorkoutEvent second() throws Exception {
        SensorManager sensorManager = mApp.getSystemService(SensorManager.class);
        // Twenty-five samples for one second at 25 Hz, the z value swinging between +2.5 and -2.5
        // so the readings vary within the second.
        for (int i = 0; i < 25; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{0.5f, 9.6f, i % 2 == 0 ? 2.5f : -2.5f}).build());
        }
        // the timer counts a second when its clock is one second on from its last count (drawing frames also move
        // the clock): the step ends there, and waits for the count
        long step = mTickClock + 1000 - SystemClock.elapsedRealtime();
        // When the clock has already passed the next count, a whole second is used instead.
        if (step <= 0) step = 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        // Waits in real time, since the update may be posted off the test thread.
        assertTrue("no workout update", mUpdates.tryAcquire(10, TimeUnit.SECONDS));
        // After the update, what it posted is run and any service starts or stops are applied.
        AppRun.idle();
        services();
        return last();
    }

    /** Seconds of running at a heart rate, moving north at a speed. */
    private WorkoutEvent run(int seconds, int bpm, double metresPerSecond) throws Exception {
        // Each second sends the heart rate, moves and reports the location, then advances one
        // timer second, in that order, so the count sees both readings.
        for (int s = 0; s < seconds; s++) {
            hr(bpm);
            // About 111195 metres to a degree of latitude: 2.5 m/s adds 2.5 / 111195, about
            // 0.0000225 degrees.
            mLatitude += metresPerSecond / 111195.0;
            fix();
            second();
        }
        // With zero seconds this returns the latest earlier update unchanged.
        return last();
    }

    private WorkoutEvent last() {
        synchronized (mEvents) {
            // Null only before the first timer update.
            return mEvents.isEmpty() ? null : mEvents.get(mEvents.size() - 1);
        }
    }

    private MainContentFragment main() {
        return AppRun.screen(mActivity, MainContentFragment.class);
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        // Dialogs are found in the main content screen's child fragment manager, tagged with their
        // class's simple name.
        return type.cast(main().getChildFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /** GMActivity with the stored user, on the Start tab once the training sessions have come from the server. */
    private Fragment startTab(Class<? extends Fragment> type) throws Exception {
        // setup() takes the activity through create, start and resume.
        mController = Robolectric.buildActivity(GMActivity.class).setup();
        mActivity = mController.get();
        AppRun.idle();
        ((FragmentTabHost) main().getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(type.getSimpleName());
        AppRun.idle();
        services();
        // The tab's data is loaded once its loading dialog has gone.
        AppRun.idleUntil(() -> dialog(LoadingProgressDialogFragment.class) == null);
        return AppRun.screen(mActivity, type);
    }

    private Fragment startTab() throws Exception {
        // The resting heart rate mission is stored for the user before the activity is built, so
        // the Start tab is opened with it present.
        GMDBManager.insert(new GMUserWorkoutMission(null, GMDBEnums.Mission.mission_hr_resting, mUser.getPK_UserId()));
        return startTab(WorkoutFragment.class);
    }

    /** The target as the training target screens leave it: "free", "race" or a coach session. */
    private static void target(String session, float effect) {
        // Free and race are separate flags; a coach session sets neither and stores its name
        // instead, while free and race store no session.
        GMSharedPreferences.putBoolean("KEY_RUN_FREE_MODE", session.equals("free"));
        GMSharedPreferences.putBoolean("KEY_RUN_RACE_MODE", session.equals("race"));
        GMSharedPreferences.putString("KEY_RUN_TRAINING_SESSION", session.equals("free") || session.equals("race") ? null : session);
        // The tests pass -1 for the targets that carry no training effect.
        GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", effect);
    }

    /**
     * Start with a heart rate and a fix: GoMoreKit.sdkInit refuses (no key exists) and the app takes its refusal path.
     * Behind that check, what Start does once it has passed (WorkoutFragment.initialWorkout: the SDK's user, the
     * countdown shown, KEY_WORKOUT_ING, WorkoutService started), then the countdown and the switch to the live screen.
     */
    private WorkoutDetailContainerFragment startWorkout(Fragment startTab) throws Exception {
        View view = startTab.getView();
        // A heart rate and a location come in before Start is pressed.
        hr(90);
        fix();
        view.findViewById(R.id.btn_start).performClick();
        // the SDK user's values come from the server first when the sport has none stored
        AppRun.idleUntil(() -> dialog(LoadingProgressDialogFragment.class) == null);
        // The refusal leaves the Start tab as it was: button and controls visible, no SDK key
        // stored and no workout service started.
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_control).getVisibility());
        assertNull(GMSharedPreferences.getString("KEY_SDK_KEY"));
        services();
        assertTrue(!mServices.containsKey(WORKOUT_SERVICE));

        // Sets the measuring flags the resting heart rate flow expects when the measure flag is
        // on, before initialWorkout runs.
        if (GMSharedPreferences.getBoolean("KEY_MEASURE_RESTING_HR")) {
            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING", true);
            GMSharedPreferences.putBoolean("KEY_RESTING_HR_MEASURING_DONE", false);
        }
        // initialWorkout is private, so it is called through reflection to go past the refused
        // check.
        Method initialWorkout = startTab.getClass().getDeclaredMethod("initialWorkout");
        initialWorkout.setAccessible(true);
        initialWorkout.invoke(startTab);
        AppRun.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_count).getVisibility());
        // During the countdown the tab bar is hidden.
        assertEquals(View.GONE, main().getView().findViewById(android.R.id.tabhost).getVisibility());
        services();
        assertTrue(mServices.containsKey(WORKOUT_SERVICE));
        TextView count = view.findViewById(R.id.tv_count);
        mCounts.clear();
        // Samples at 0.5, 1.5, 2.5 and 3.5 seconds after the start, one per countdown step.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 500 : 1000));
            mCounts.add(count.getText().toString());
        }
        // One more timer second, after which the live container screen is looked up.
        second();
        return AppRun.screen(mActivity, WorkoutDetailContainerFragment.class);
    }

    private static List<Class<?>> pages(WorkoutDetailContainerFragment detail) {
        ViewPager pager = detail.getView().findViewById(R.id.view_pager);
        List<Class<?>> pages = new ArrayList<>();
        // The pages are the container's child fragments in manager order, so this is read before
        // the map page is added.
        for (Fragment page : detail.getChildFragmentManager().getFragments()) pages.add(page.getClass());
        // The adapter's count must match, so no child fragment beyond the pages is listed.
        assertEquals(pages.size(), pager.getAdapter().getCount());
        return pages;
    }

    private static <T extends Fragment> T page(WorkoutDetailContainerFragment detail, Class<T> type) {
        // First child of the type, or null when the container has none.
        for (Fragment page : detail.getChildFragmentManager().getFragments()) if (type.isInstance(page)) return type.cast(page);
        return null;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static int zoneShown(Fragment fragment) throws Exception {
        // The zone the heart rate zone view holds is read from its private field through
        // reflection.
        Field zone = Class.forName("com.belbemex.gomorerunner.utils.TrainingHRZoneView").getDeclaredField("mZone");
        zone.setAccessible(true);
        return zone.getInt(fragment.getView().findViewById(R.id.view_hrzone));
    }

    /** Answers the message dialog shown in a fragment manager, after checking its message. */
    private static void answer(FragmentManager manager, String message, boolean ok) {
        // Fails with a NullPointerException when no message dialog is shown in that manager.
        MessageDialogFragment dialog = (MessageDialogFragment) manager.findFragmentByTag(MessageDialogFragment.class.getSimpleName());
        assertEquals(message, ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());
        // rl_position is the confirming button, rl_negative the refusing one.
        dialog.getDialog().findViewById(ok ? R.id.rl_position : R.id.rl_negative).performClick();
        AppRun.idle();
    }

    /** Stop, then hold the finish button until its progress is full (the button's timer runs in real time). */
    private QuestionnaireFragment holdToFinish(WorkoutDetailContainerFragment detail) throws Exception {
        // Stop pauses the workout first; the finish button appears on the paused screen.
        detail.getView().findViewById(R.id.btn_stop).performClick();
        AppRun.idle();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the button stays held while its progress
        // fills.
        detail.getView().findViewById(R.id.btn_finish).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Waits until the questionnaire has replaced the live screen, then applies the service
        // stop.
        AppRun.idleUntil(() -> AppRun.screen(mActivity, QuestionnaireFragment.class) != null);
        services();
        return AppRun.screen(mActivity, QuestionnaireFragment.class);
    }

    private List<String> spoken() {
        // The spoken lines of the most recently created TextToSpeech.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** What the service speaks after its update, from the timer's thread. */
    private void awaitSpoken(int count) throws Exception {
        // Waits until at least count lines have been spoken.
        AppRun.idleUntil(() -> spoken().size() >= count);
    }

    @Test
    public void startIsRefusedByTheSdkAndBehindItTheLiveScreenFollowsHeartRateAndLocations() throws Exception {
        // the Start tab's own target: free
        WorkoutDetailContainerFragment detail = startWorkout(startTab());
        // The countdown's four steps, one per sample taken in startWorkout.
        assertEquals(Arrays.asList("3", "2", "1", "GO"), mCounts);

        // Ten seconds at 2.5 m/s is 25 m, 0.025 km.
        WorkoutEvent easy = run(10, 110, 2.5);
        assertEquals(Arrays.asList(WorkoutDetailOthersTEFragment.class, WorkoutDetailOthersFragment.class), pages(detail));
        WorkoutDetailOthersFragment others = page(detail, WorkoutDetailOthersFragment.class);
        // The start's first second plus ten running seconds shows as 11.
        assertEquals("00:00:11", text(others, R.id.tv_time_value));
        assertEquals("110", text(others, R.id.tv_hr));
        assertEquals(0, easy.getHRZone());
        assertEquals(0, zoneShown(others));
        // The 0.003 km tolerance allows for the start second and for rounding in the distance.
        assertEquals(0.025, easy.getDistance(), 0.003);
        assertEquals(String.format("%.2f", easy.getDistance()), text(others, R.id.tv_distance_value));
        long pace = (long) easy.getPace();
        // Pace in seconds per kilometre split into minutes and seconds: 400 shows as "06:40".
        assertEquals(String.format("%02d:%02d", pace / 60, pace % 60), text(others, R.id.tv_pace_value));

        // A hundred seconds at 4.5 m/s adds 450 m, 0.475 km in all.
        WorkoutEvent hard = run(100, 190, 4.5);
        // 1 + 10 + 100 = 111 seconds, shown as 00:01:51.
        assertEquals("00:01:51", text(others, R.id.tv_time_value));
        assertEquals(String.valueOf(hard.getHRFilter()), text(others, R.id.tv_hr));
        assertEquals(5, hard.getHRZone());
        assertEquals(5, zoneShown(others));
        assertEquals(0.025 + 0.45, hard.getDistance(), 0.01);
        assertEquals(String.format("%.2f", hard.getDistance()), text(others, R.id.tv_distance_value));
        pace = (long) hard.getPace();
        // A faster speed gives fewer seconds per kilometre.
        assertTrue(pace < (long) easy.getPace());
        assertEquals(String.format("%02d:%02d", pace / 60, pace % 60), text(others, R.id.tv_pace_value));
        // the training effect page, shown to a tenth rounded down
        WorkoutDetailOthersTEFragment effect = page(detail, WorkoutDetailOthersTEFragment.class);
        assertTrue(hard.getTEAerobic() > 0.1 && hard.getTEAnaerobic() > easy.getTEAnaerobic());
        assertEquals("0.1", text(effect, R.id.tv_te_aerobic));
        // One decimal rounded down: 0.37 shows as "0.3".
        assertEquals(String.valueOf(new java.math.BigDecimal(hard.getTEAnaerobic()).setScale(1, java.math.RoundingMode.DOWN).floatValue()),
                text(effect, R.id.tv_te_anaerobic));
        assertEquals(mActivity.getString(R.string.no_effect), text(effect, R.id.tv_aerobic_training_status));
        // a stored second holds the phone's latest accelerometer samples, not a backlog of older ones
        long sent = new Date().getTime();
        run(1, 190, 4.5);
        List<GMWorkoutData> stored = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        String[] samples = stored.get(stored.size() - 1).getAccMobile().split(";");
        // The last stored second holds thirteen samples separated by semicolons, each beginning
        // with a comma-separated timestamp.
        assertEquals(13, samples.length);
        // The first sample's timestamp is not older than the send time, so the stored second is
        // from the samples just sent.
        assertTrue(Long.parseLong(samples[0].split(",")[0]) >= sent);
    }

    @Test
    public void aRunInMilesShowsItsPacePerMileAndItsTimerCountsAfterALateSecond() throws Exception {
        mUser.setUnit(GMDBEnums.Unit.mile);
        mUser.update();
        WorkoutDetailContainerFragment detail = startWorkout(startTab());
        WorkoutEvent event = run(10, 110, 2.5);
        // Seconds per kilometre times 1.609344 km per mile: 360 s/km becomes 579 s/mile, shown as
        // "09:39".
        long pace = (long) (event.getPace() * 1.609344);
        assertEquals(String.format("%02d:%02d", pace / 60, pace % 60), text(page(detail, WorkoutDetailOthersFragment.class), R.id.tv_pace_value));
        // the timer's thread late by over two seconds still counts
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        assertTrue("no workout update", mUpdates.tryAcquire(10, TimeUnit.SECONDS));
    }

    @Test
    public void theLiveScreensPagesFollowTheTarget() throws Exception {
        // Only the activity on the Start tab is needed here; no workout is started.
        startTab();
        Object[][] targets = {
                {"free", WorkoutDetailOthersTEFragment.class, WorkoutDetailOthersFragment.class},
                {"race", WorkoutDetailOthersFragment.class, WorkoutDetailNormalFragment.class},
                {"LSD", WorkoutDetailCoachFragment.class, WorkoutDetailCoachTEFragment.class},
                {"interval", WorkoutDetailIntervalFragment.class, WorkoutDetailOthersIntervalFragment.class}};
        for (Object[] t : targets) {
            // The coach session gets a training effect of 3.0; the others take -1.
            target((String) t[0], t[0].equals("LSD") ? 3.0f : -1);
            // the screen switch the Start tab makes when the countdown ends
            mActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rl_main, new WorkoutDetailContainerFragment(), WorkoutDetailContainerFragment.class.getSimpleName()).commit();
            AppRun.idle();
            WorkoutDetailContainerFragment detail = AppRun.screen(mActivity, WorkoutDetailContainerFragment.class);
            assertEquals(Arrays.asList(t[1], t[2]), pages(detail));
        }
        // the coach session's stages come from the server: warm-up first, in its heart rate zone
        WorkoutDetailContainerFragment detail = AppRun.screen(mActivity, WorkoutDetailContainerFragment.class);
        target("LSD", 3.0f);
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_main, new WorkoutDetailContainerFragment(), WorkoutDetailContainerFragment.class.getSimpleName()).commit();
        AppRun.idle();
        WorkoutDetailCoachFragment coach = page(AppRun.screen(mActivity, WorkoutDetailContainerFragment.class), WorkoutDetailCoachFragment.class);
        // The session's first of three stages is the warm-up.
        assertEquals("Stage 1/3", text(coach, R.id.tv_stage_part));
        assertEquals("Warm up", text(coach, R.id.tv_stage_name));
        assertEquals("HR zone 1", text(coach, R.id.tv_stage_hrzone));
    }

    @Test
    public void theRouteMapDrawsTheLocationsFedIn() throws Exception {
        WorkoutDetailContainerFragment detail = startWorkout(startTab());
        // Three seconds after the start second: four stored seconds.
        run(3, 130, 3.0);
        detail.getView().findViewById(R.id.btn_map).performClick();
        AppRun.idle();
        WorkoutDetailMapFragment mapPage = (WorkoutDetailMapFragment) detail.getChildFragmentManager()
                .findFragmentByTag(WorkoutDetailMapFragment.class.getSimpleName());
        // the route so far is the workout's stored seconds
        List<double[]> route = new ArrayList<>();
        for (GMWorkoutData data : GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"))) {
            route.add(new double[]{data.getLatitude(), data.getLongitude()});
        }
        assertEquals(4, route.size());
        for (int i = 0; i < 4; i++) {
            // Each extra second at 11 m/s adds the current position to the expected route.
            run(1, 130, 11.0);
            route.add(new double[]{mLatitude, 121.5654});
        }
        // One-element array so the map callback's lambda can hand the map back.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapPage.getView().findViewById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        AppRun.idle();
        // One polyline through every stored and new position, in order.
        assertEquals(1, map[0].getPolylines().size());
        List<LatLng> drawn = map[0].getPolylines().get(0).getPoints();
        assertEquals(route.size(), drawn.size());
        for (int i = 0; i < route.size(); i++) {
            assertEquals(route.get(i)[0], drawn.get(i).latitude, 1e-9);
            assertEquals(route.get(i)[1], drawn.get(i).longitude, 1e-9);
        }
        // a marker at the start and one at the runner, who the camera follows
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(route.get(0)[0], map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(mLatitude, map[0].getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(mLatitude, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.GONE, detail.getView().findViewById(R.id.ll_spot).getVisibility());
    }

    @Test
    public void voiceCoachingSpeaksAtTheMomentsTheServiceAnnounces() throws Exception {
        Fragment startTab = startTab();
        // The coach session and its 2.5 effect are set before the start, so the workout starts
        // with them.
        target("LSD", 2.5f);
        GMSharedPreferences.putBoolean("KEY_VOICE_COACH", true);
        WorkoutDetailContainerFragment detail = startWorkout(startTab);
        // the countdown, then the session's warm-up
        assertEquals(Arrays.asList("3", "2", "1", "Warm up for 10 minutes in heart rate zone 1."), spoken());
        run(3, 130, 3.0);
        // Three running seconds add one line to the four.
        assertEquals(4, spoken().size());
        // skipping the warm-up starts the main stage, announced with its time to go
        page(detail, WorkoutDetailCoachFragment.class).getView().findViewById(R.id.btn_skip).performClick();
        AppRun.idle();
        run(1, 130, 3.0);
        awaitSpoken(6);
        assertEquals(Arrays.asList("Well done, keep heart rate zone 2.", "About 25 minutes to go, aerobic training effect 0.0."),
                spoken().subList(4, 6));
        // more than ten seconds below the stage's zone 2
        run(11, 130, 3.0);
        awaitSpoken(7);
        assertEquals(1, last().getHRZone());
        assertEquals("Speed up", spoken().get(6));
        // the heart rate sensor lost
        mApp.sendBroadcast(new Intent("com.belbemex.gmbtsimulator.ACTION_HR_DISCONNECTED"));
        AppRun.idle();
        assertEquals("Heart rate sensor disconnected.", spoken().get(7));
    }

    @Test
    public void voiceAlertsSpeakEachKilometreUntilTheVoiceButtonTurnsThemOff() throws Exception {
        Fragment startTab = startTab();
        // as the voice alert switches leave them
        for (String key : new String[]{"KEY_VOICE_DISTANCE", "KEY_VOICE_TIME", "KEY_VOICE_PACE", "KEY_VOICE_STAMINA", "KEY_VOICE_HR", "KEY_VOICE_HRZONE"}) {
            GMSharedPreferences.putBoolean(key, true);
        }
        WorkoutDetailContainerFragment detail = startWorkout(startTab);
        assertEquals(Arrays.asList("3", "2", "1"), spoken());
        WorkoutEvent km = null;
        // At 100 m/s a kilometre is reached in about ten seconds; the loop stops at the first
        // update at or past it.
        for (int s = 0; s < 12 && km == null; s++) {
            WorkoutEvent event = run(1, 150, 100);
            if (event.getDistance() >= 1) km = event;
        }
        awaitSpoken(11);
        // Example: 11 seconds over 1.05 km gives a pace of 10 s/km, spoken as "Pace 0 minutes 10
        // seconds."
        int seconds = (int) km.getTime();
        long pace = (long) (seconds / km.getDistance());
        // Eight alert lines follow the three countdown numbers, in the order of the switches.
        assertEquals(Arrays.asList("1 kilometers.", "Time 0 minutes " + seconds + " seconds.", "Pace " + pace / 60 + " minutes " + pace % 60 + " seconds.",
                "Stamina " + (int) km.getStamina() + " percent.", "Aerobic " + (int) km.getAerobic() + " percent.",
                "Anaerobic " + (int) km.getAnaerobic() + " percent.", "Heart rate 150.", "Heart rate zone " + km.getHRZone() + "."),
                spoken().subList(3, 11));
        // the voice button on the live screen turns the alerts off: the next kilometre is silent
        detail.getView().findViewById(R.id.btn_voice).performClick();
        // The voice button clears the stored alert switches.
        assertTrue(!GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE"));
        // Eleven more seconds pass the second kilometre, yet the spoken count stays at eleven.
        assertTrue(run(11, 150, 100).getDistance() >= 2);
        assertEquals(11, spoken().size());
    }

    @Test
    public void pauseResumeAndHoldToFinishThenTheQuestionnaireIsKept() throws Exception {
        Fragment startTab = startTab();
        target("race", -1);
        WorkoutDetailContainerFragment detail = startWorkout(startTab);
        // Four running seconds plus the start second: five before the pause.
        WorkoutEvent paused = run(4, 170, 3.0);
        View view = detail.getView();
        view.findViewById(R.id.btn_stop).performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_pause_control).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_control).getVisibility());
        // paused: the clock goes on, the workout time does not
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!mUpdates.tryAcquire(300, TimeUnit.MILLISECONDS));
        // the race's stamina page (it updates every two seconds) shows where the workout stopped
        assertEquals(Arrays.asList(WorkoutDetailOthersFragment.class, WorkoutDetailNormalFragment.class), pages(detail));
        WorkoutDetailNormalFragment normal = page(detail, WorkoutDetailNormalFragment.class);
        // After five seconds at 170 bpm stamina has dropped and over half a kilocalorie is
        // counted.
        assertTrue(paused.getStamina() < 100 && paused.getKcal() > 0.5);
        assertEquals(String.valueOf((int) paused.getStamina()), text(normal, R.id.tv_stamina_value));
        assertEquals(String.valueOf((int) paused.getKcal()), text(normal, R.id.tv_calories_value));
        view.findViewById(R.id.btn_resume).performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_control).getVisibility());
        // Five seconds before the pause, then the first resumed second makes six and the next
        // seven.
        assertEquals(6, run(1, 140, 3.0).getTime());
        assertEquals(7, run(1, 140, 3.0).getTime());
        assertEquals("00:00:07", text(page(detail, WorkoutDetailOthersFragment.class), R.id.tv_time_value));

        QuestionnaireFragment questionnaire = holdToFinish(detail);
        assertTrue(!mServices.containsKey(WORKOUT_SERVICE));
        long id = GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP");
        // The workout is closed as finished before the questionnaire is filled in.
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED, GMDBManager.getUserWorkoutById(id).getStatus());
        View form = questionnaire.getView();
        // Options in the order breathing, muscles, tiredness; the values they store are checked
        // below.
        form.findViewById(R.id.tv_breathing_moderate).performClick();
        form.findViewById(R.id.tv_muscle_sore).performClick();
        form.findViewById(R.id.tv_tiredness_hard).performClick();
        ((TextView) form.findViewById(R.id.ed_title)).setText("Riverside");
        ((TextView) form.findViewById(R.id.ed_description)).setText(" easy morning run ");
        form.findViewById(R.id.btn_submit).performClick();
        // Long enough for the submit's delayed work to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(id);
        assertEquals(7, workout.getTimeSeconds());
        assertEquals(GMDBEnums.Breath.BREATH_HARD, workout.getQuestionBreath());
        assertEquals(GMDBEnums.Muscle.MUSCLE_SORENESS, workout.getQuestionMuscle());
        assertEquals(GMDBEnums.Rpe.RPE_L_VERYHARD, workout.getQuestionRpe());
        assertEquals("Riverside", workout.getCommentTitle());
        assertEquals("easy morning run", workout.getCommentDescription());
        FragmentTabHost tabs = main().getView().findViewById(android.R.id.tabhost);
        // After saving, the History tab is shown.
        assertEquals(HistoryFragment.class.getSimpleName(), tabs.getCurrentTabTag());
    }

    @Test
    public void deletingTheQuestionnaireRemovesTheWorkout() throws Exception {
        WorkoutDetailContainerFragment detail = startWorkout(startTab());
        run(2, 140, 3.0);
        QuestionnaireFragment questionnaire = holdToFinish(detail);
        long id = GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP");
        questionnaire.getView().findViewById(R.id.tv_delete).performClick();
        AppRun.idle();
        // The deletion asks for confirmation in the activity's own fragment manager.
        answer(mActivity.getSupportFragmentManager(), "Delete this workout record?", true);
        assertNull(GMDBManager.getUserWorkoutById(id));
        assertNull(GMDBManager.getWorkoutDataById(id));
        // The temporary workout id steps back by one once the workout is gone.
        assertEquals(id - 1, GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        assertNotNull(main());
    }

    /** The resting heart rate mission offered on the Start tab, measured for three minutes at a heart rate. */
    private WorkoutDetailContainerFragment measureRestingHeartRate(int bpm) throws Exception {
        Fragment startTab = startTab(WorkoutFragment.class);
        // Accepting the mission dialog turns the Start button into the resting heart rate start.
        dialog(MissionDialogFragment.class).getDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.idle();
        assertEquals(mActivity.getString(R.string.start_resting_hr), text(startTab, R.id.btn_start));
        WorkoutDetailContainerFragment detail = startWorkout(startTab);
        WorkoutDetailRestingHRFragment measuring = (WorkoutDetailRestingHRFragment) detail.getChildFragmentManager()
                .findFragmentByTag(WorkoutDetailRestingHRFragment.class.getSimpleName());
        // 178 seconds plus the start second: one second remains of three minutes.
        run(178, bpm, 0);
        assertEquals("00:01", text(measuring, R.id.tv_time_value));
        assertEquals(String.valueOf(last().getHRFilter()), text(measuring, R.id.tv_hr_value));
        // The 180th second brings the remaining time to zero.
        run(1, bpm, 0);
        assertEquals("00:00", text(measuring, R.id.tv_time_value));
        // the service ends the measurement and stops itself a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        services();
        // Empty: both the workout service and the location provider have stopped.
        assertTrue(mServices.isEmpty());
        assertTrue(GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING_DONE"));
        assertTrue(spoken().contains(mActivity.getString(R.string.finished_resting_hr)));
        // The finished dialog is shown in the container's child fragment manager; a failing
        // measurement shows another after it.
        answer(detail.getChildFragmentManager(), mActivity.getString(R.string.finished_resting_hr), true);
        return detail;
    }

    @Test
    public void restingHeartRateOfThreeMinutesPassesByTheScreensRule() throws Exception {
        measureRestingHeartRate(60);
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        // 180 seconds, three minutes, stored, and the mission status set to 1.
        assertEquals(180, workout.getTimeSeconds());
        assertEquals(GMDBEnums.Mission.mission_hr_resting, workout.getMission());
        assertEquals(1, workout.getStatusMission());
        assertNotNull(main());
    }

    @Test
    public void restingHeartRateAveragingOverAHundredFails() throws Exception {
        WorkoutDetailContainerFragment detail = measureRestingHeartRate(110);
        // At 110 bpm the average is over a hundred, so the fail dialog follows the finished one.
        answer(detail.getChildFragmentManager(), mActivity.getString(R.string.fail_resting_hr), true);
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        // A failed mission is stored with status -1.
        assertEquals(-1, workout.getStatusMission());
        assertNotNull(main());
    }

    @Test
    public void closingTheAppAsTheRestingHeartRateScreenOpensLeavesNoClockUpdateBehind() throws Exception {
        mController = Robolectric.buildActivity(GMActivity.class).setup();
        mActivity = mController.get();
        // The resting heart rate screen is added and the activity destroyed right away.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.rl_main, new WorkoutDetailRestingHRFragment()).commitNow();
        mController.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        mController = null;
        // Passes only if nothing the screen scheduled fails once the looper runs on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Five seconds of a free run, then the app's task swiped away: the system removes the task and ends the process. */
    private long interruptedRun() throws Exception {
        startWorkout(startTab());
        // Four running seconds after the start second, five in all.
        run(4, 140, 3.0);
        ((Service) mServices.get(WORKOUT_SERVICE).get()).onTaskRemoved(new Intent(mApp, GMActivity.class));
        mController.pause().stop().destroy();
        // Every service ends with the process, so none is kept for the next start.
        for (ServiceController<?> controller : mServices.values()) controller.destroy();
        mServices.clear();
        // Drains intents left from before the process end, so a service stopped there is not
        // started again.
        services();
        assertTrue(GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT"));
        // the next start goes to the Start tab, which offers the workout back
        mController = Robolectric.buildActivity(GMActivity.class).setup();
        mActivity = mController.get();
        // Gives the new activity's delayed work half a second to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        services();
        AppRun.idleUntil(() -> dialog(LoadingProgressDialogFragment.class) == null);
        assertTrue(AppRun.screen(mActivity, WorkoutFragment.class).isVisible());
        return GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP");
    }

    @Test
    public void anInterruptedWorkoutIsOfferedBackAndContinuedUpToTheSdkCheck() throws Exception {
        long id = interruptedRun();
        WorkoutFragment startTab = AppRun.screen(mActivity, WorkoutFragment.class);
        // While the workout is offered back, the workout type button is disabled.
        assertTrue(!startTab.getView().findViewById(R.id.img_type).isEnabled());
        // Accepting continues the workout.
        answer(main().getChildFragmentManager(), mActivity.getString(R.string.workout_interrupt), true);
        services();
        // the service continues the workout from its stored seconds behind GoMoreKit.sdkInit, which refuses:
        // the service closes the workout as finished with what it had and stops
        WorkoutDetailContainerFragment detail = AppRun.screen(mActivity, WorkoutDetailContainerFragment.class);
        assertNotNull(detail);
        assertTrue(!mServices.containsKey(WORKOUT_SERVICE));
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(id);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED, workout.getStatus());
        // The five seconds stored before the interruption are kept.
        assertEquals(5, workout.getTimeSeconds());
        assertTrue(!GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT"));
        // The finish still works from the screen the continued workout left.
        assertNotNull(holdToFinish(detail));
    }

    @Test
    public void anInterruptedWorkoutGivenUpIsRemoved() throws Exception {
        long id = interruptedRun();
        // Refusing removes the workout and its seconds.
        answer(main().getChildFragmentManager(), mActivity.getString(R.string.workout_interrupt), false);
        assertNull(GMDBManager.getUserWorkoutById(id));
        assertNull(GMDBManager.getWorkoutDataById(id));
        assertEquals(id - 1, GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        assertTrue(!GMSharedPreferences.getBoolean("KEY_WORKOUT_INTERRUPT"));
        // Once the offer is answered, the workout type button is enabled again.
        assertTrue(AppRun.screen(mActivity, WorkoutFragment.class).getView().findViewById(R.id.img_type).isEnabled());
    }

    @Test
    public void theChinaVariantStartsFromWorkoutCNFragmentWithTheAMapMap() throws Exception {
        // The AMap library's network access is turned off.
        MapsInitializer.setNetworkEnable(false);
        // The CN model flag makes the main screen use the CN Start tab.
        GMSharedPreferences.putBoolean("KEY_CN_MODEL", true);
        // The mission is stored as startTab() does for the plain variant.
        GMDBManager.insert(new GMUserWorkoutMission(null, GMDBEnums.Mission.mission_hr_resting, mUser.getPK_UserId()));
        Fragment startTab = startTab(WorkoutCNFragment.class);
        assertNull(main().getChildFragmentManager().findFragmentByTag(WorkoutFragment.class.getSimpleName()));
        // The CN location provider runs in place of the plain one.
        assertTrue(mServices.containsKey(CNLocationProvideService.class.getName()));
        assertTrue(!mServices.containsKey(LocationProvideService.class.getName()));
        assertEquals(View.GONE, startTab.getView().findViewById(R.id.mapview).getVisibility());
        com.amap.api.maps2d.MapView amapView = startTab.getView().findViewById(R.id.amapview);
        assertEquals(View.VISIBLE, amapView.getVisibility());
        mLatitude = 31.2304;
        // A location is reported, and the AMap camera follows it with one marker on the screen.
        fix();
        assertEquals(31.2304, amapView.getMap().getCameraPosition().target.latitude, 1e-5);
        assertEquals(1, amapView.getMap().getMapScreenMarkers().size());

        // the live route map is the AMap one
        WorkoutDetailContainerFragment detail = startWorkout(startTab);
        run(2, 140, 3.0);
        detail.getView().findViewById(R.id.btn_map).performClick();
        AppRun.idle();
        WorkoutDetailMapCNFragment mapPage = (WorkoutDetailMapCNFragment) detail.getChildFragmentManager()
                .findFragmentByTag(WorkoutDetailMapCNFragment.class.getSimpleName());
        com.amap.api.maps2d.MapView detailMap = mapPage.getView().findViewById(R.id.amapview);
        assertEquals(View.VISIBLE, detailMap.getVisibility());
        // Three seconds at 20 m/s, after which the live map's camera must be at the latest
        // position.
        run(3, 140, 20.0);
        assertEquals(mLatitude, detailMap.getMap().getCameraPosition().target.latitude, 1e-5);
        assertTrue(!mServices.containsKey(LocationProvideService.class.getName()));
    }

    @Test
    public void theQuestionnaireReadsItsQuestionsAndOptionsOnItsBackgroundWhileItsAnswersAreStored() throws Exception {
        WorkoutDetailContainerFragment detail = startWorkout(startTab());
        run(2, 140, 3.0);
        QuestionnaireFragment questionnaire = holdToFinish(detail);
        View form = questionnaire.getView();
        // The questionnaire's background colour, to compare each text colour with.
        int background = ((android.graphics.drawable.ColorDrawable) form.getBackground()).getColor();
        int[][] questions = {{R.id.tv_breathing_title, R.id.tv_breathing_easy, R.id.tv_breathing_moderate, R.id.tv_breathing_rapid},
                {R.id.tv_muscle_title, R.id.tv_muscle_fine, R.id.tv_muscle_sore, R.id.tv_muscle_injured, R.id.tv_muscle_cramp},
                {R.id.tv_tiredness_title, R.id.tv_tiredness_fresh, R.id.tv_tiredness_moderate, R.id.tv_tiredness_hard}};
        List<String> read = new ArrayList<>();
        for (int[] question : questions) {
            // the last option chosen: every option of the question is still drawn in a colour of its own
            form.findViewById(question[question.length - 1]).performClick();
            for (int id : question) {
                // Every title and option stays readable: no text colour equals the background.
                assertTrue(((TextView) form.findViewById(id)).getCurrentTextColor() != background);
                read.add(text(questionnaire, id));
            }
        }
        assertEquals(Arrays.asList("Breathing", "Easy", "Moderate", "Rapid", "Muscles", "Fine", "Sore", "Injured", "Cramp",
                "Effort", "Fresh", "Moderate", "Hard"), read);
        assertEquals(Arrays.asList("Delete", "Title", "Notes", "Save"), Arrays.asList(text(questionnaire, R.id.tv_delete),
                ((TextView) form.findViewById(R.id.ed_title)).getHint().toString(),
                ((TextView) form.findViewById(R.id.ed_description)).getHint().toString(), text(questionnaire, R.id.btn_submit)));
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        // The last options chosen store these three values.
        assertEquals(GMDBEnums.Breath.BREATH_VERYHARD, workout.getQuestionBreath());
        assertEquals(GMDBEnums.Muscle.MUSCLE_CRAMP, workout.getQuestionMuscle());
        assertEquals(GMDBEnums.Rpe.RPE_L_VERYHARD, workout.getQuestionRpe());
    }
}
