/*
 * Helpers that drive the app under Robolectric against a GoMoreServer listening on a loopback
 * port, the way a person would use it. startServer must run first in each test. It points
 * java.io.tmpdir at the app cache dir, clears GMDBManager's static open helper and stores the
 * server URL under KEY_SERVER_URL; stopServer stops the server and restores the old tmpdir.
 * launch, idle and idleUntil pump the paused main looper, because server answers come from another
 * thread. signUp, storeUser and uploadRun build an account and a finished run on the server and
 * the phone through the HTTP SDK, the store and WorkoutFinishTaskService, leaving them as the
 * app's own flows would.
 */
package com.belbemex.gomorerunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHLogin;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.fragments.MainContentFragment;
import com.belbemex.gomorerunner.services.WorkoutFinishTaskService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.BooleanSupplier;

import gomoreserver.GoMoreServer;

/**
 * Runs the app as a person does: the server stand-in on loopback, a fresh store, then GMActivity.
 */
public final class AppRun {
    /**
     * Set by startServer; stopServer, signUp and uploadRun's server calls rely on it, so they need
     * startServer to have run first.
     */
    private static GoMoreServer sServer;
    /**
     * The JVM's tmpdir from before startServer, kept so stopServer can put it back.
     */
    private static String sTmpDir;

    /**
     * Static helpers only; never instantiated.
     */
    private AppRun() {
    }

    /** A fresh phone: empty store and preferences, the server address setting pointing at the stand-in. */
    public static GoMoreServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // on Android java.io.tmpdir is the app's cache dir
        sTmpDir = System.getProperty("java.io.tmpdir");
        // Files the tests write under tmpdir, such as the avatar in AccountJobsTest, land in the
        // app's cache dir from here on.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // Nulls the static GMDBDevOpenHelper field by reflection, because a static outlives a
        // single test; without this the empty store promised above would not be guaranteed.
        Field helper = GMDBManager.class.getDeclaredField("GMDBDevOpenHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        GMSharedPreferences.initialize(app);
        // Port 0 lets the system choose a free port; getUrl reports the one actually bound.
        sServer = GoMoreServer.start(0);
        // Written before any activity is launched, so GMActivity started afterwards finds the
        // server address already set.
        GMSharedPreferences.putString("KEY_SERVER_URL", sServer.getUrl());
        return sServer;
    }

    public static void stopServer() {
        sServer.stop();
        System.setProperty("java.io.tmpdir", sTmpDir);
    }

    public static GMActivity launch() {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs the fragment transactions it posted.
        GMActivity activity = Robolectric.buildActivity(GMActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock; delayed tasks
        // need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (server answers come from another thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls in real time for up to 15 s, sleeping 5 ms between checks, and idles before each
        // check so callbacks queued on the main looper can run.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Checks once more after the deadline, so the assertion only fails when the condition is
        // still false.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen shown under its class's simple name, in rl_main or inside the main screen's tabs. */
    public static <T extends Fragment> T screen(FragmentActivity activity, Class<T> type) {
        // Top-level screens are tagged with their class's simple name; when none matches, the
        // lookup falls back to the child fragments of MainContentFragment, where the tabs use the
        // same tagging.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
        if (fragment == null && main != null) {
            fragment = main.getChildFragmentManager().findFragmentByTag(type.getSimpleName());
        }
        // Returns null when neither manager has the tag.
        return type.cast(fragment);
    }

    /**
     * Turns an asynchronous SDK request into a blocking call. Both callbacks write to the same
     * box, so a failure's Exception is returned in place of T and only fails where the caller uses
     * it as T. A success with a null result never ends the wait, so idleUntil times out.
     */
    public static <T> T call(java.util.function.Consumer<GMSHCallbacks<T>> request) throws InterruptedException {
        Object[] box = new Object[1];
        request.accept(new GMSHCallbacks<T>() {
            public void onSuccess(T result) {
                box[0] = result;
            }

            public void onFailure(Exception e) {
                box[0] = e;
            }
        });
        // The callbacks may be posted to the main looper, so the wait has to keep idling it.
        idleUntil(() -> box[0] != null);
        @SuppressWarnings("unchecked") T result = (T) box[0];
        return result;
    }

    /** An account made on the server with its profile, as registering and the profile screen leave it. */
    public static String signUp(String email, String password) throws Exception {
        // Points the HTTP SDK at this server before the first request.
        GMSHInterfaces.initialize(sServer.getUrl());
        GMSHNormalResponse registered = call(c -> GMSHInterfaces.registerWithGoMore(email, password, "TW", c));
        // "0" is the server's success status.
        assertEquals("0", registered.getStatus());
        GMSHLogin login = call(c -> GMSHInterfaces.loginWithGoMore(email, password, c));
        GMSHNormalResponse edited = call(c -> GMSHInterfaces.editUser(login.getToken(), "Ann", "1990-04-02", "km",
                168, 5.5, 57.5, 126.8, "female", "TW", false, c));
        // Returns the token from login; editUser needs it to be authorized.
        assertEquals("0", edited.getStatus());
        return login.getToken();
    }

    /** That account stored on the phone, as a finished login leaves it. */
    public static GMUser storeUser(String email, String token) {
        // The store must be initialized before the inserts below.
        GMDBManager.initialize(RuntimeEnvironment.getApplication());
        GMSharedPreferences.putString("KEY_TOKEN", token);
        GMDBManager.insert(new GMUser(null, "Ann", GMDBEnums.Gender.female, 168, 57.5, "1990-04-02", "TW", email,
                null, 52, token, GMDBEnums.Unit.km, 0, 0, null));
        // Links the run type to the user's primary key, so the user must already be inserted.
        GMDBManager.insert(new GMUserType("run", 0, 183, "abc", 0, 0, 0, 0, GMDBManager.getUser().getPK_UserId()));
        return GMDBManager.getUser();
    }

    /**
     * A finished ten-minute free run of 2 km started at the given time, with its training effects, as WorkoutService
     * and the questionnaire leave it; uploaded and calculated by WorkoutFinishTaskService. Returns its id on the server.
     */
    public static long uploadRun(Date start, double teAerobic, double teAnaerobic) throws InterruptedException {
        // 2 km in 600 s with the training target "free".
        return uploadRun(start, 2.0, 600, "free", teAerobic, teAnaerobic);
    }

    /** That run with its distance, time and training target. */
    public static long uploadRun(Date start, double distanceKm, long seconds, String target, double teAerobic,
                                 double teAnaerobic) throws InterruptedException {
        GMUserWorkout workout = new GMUserWorkout();
        // Id 0 links this workout to its samples (FK_UserWorkoutId 0) and to the service's "ID"
        // extra below.
        workout.setPK_UserWorkoutId(0L);
        workout.setFK_TypeId("run");
        workout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
        workout.setTimeStart(start);
        // seconds is a long, so seconds * 1000 cannot overflow int; 600 s gives an end 600 000 ms
        // after start.
        workout.setTimeEnd(new Date(start.getTime() + seconds * 1000));
        workout.setTimeSeconds(seconds);
        workout.setDistanceKm(distanceKm);
        workout.setTEAerobic(teAerobic);
        workout.setTEAnaerobic(teAnaerobic);
        workout.setTETarget(target);
        workout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
        workout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
        workout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
        GMDBManager.insert(workout);
        // One sample every 10 s, from 10 up to and including seconds: 600 s gives 60 samples.
        for (int second = 10; second <= seconds; second += 10) {
            GMWorkoutData data = new GMWorkoutData();
            data.setFK_UserWorkoutId(0L);
            data.setSecond(second);
            data.setTimeDate(new Date(start.getTime() + second * 1000L));
            // Integer division raises heart rate by 1 every 30 s: at second 600 it is 130 + 20 =
            // 150.
            data.setHR(130 + second / 30);
            // Distance grows linearly: at second 300 of a 600 s, 2 km run it is 1.0 km.
            data.setDistanceKm(second * distanceKm / seconds);
            // A constant speed in metres per second: 2000 / 600 ≈ 3.33.
            data.setSpeed(distanceKm * 1000 / seconds);
            // Stamina falls by one per minute: at second 600 it is 90.
            data.setStamina(100 - second / 60.0);
            data.setAccMobile("");
            GMDBManager.insert(data);
        }
        long[] uploaded = new long[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the server id only when DONE is true; otherwise 0, so the wait below goes
                // on.
                uploaded[0] = intent.getBooleanExtra("DONE", false) ? intent.getLongExtra("UPLOADED", 0) : 0;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the service starts so its broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("gomore.intent.action.WORKOUT_UPLOADED"));
        // Robolectric does not run started services on its own, so the service is built here and
        // given one start command for workout 0.
        Robolectric.buildService(WorkoutFinishTaskService.class, new Intent(app, WorkoutFinishTaskService.class).putExtra("ID", 0L))
                .create().startCommand(0, 1);
        // Ends once a nonzero server id arrives; an upload that never reports DONE fails with
        // "timed out".
        idleUntil(() -> uploaded[0] != 0);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return uploaded[0];
    }
}
