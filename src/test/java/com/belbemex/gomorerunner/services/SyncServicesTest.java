/*
 * Runs the two sync services against a local test server and checks what they leave in the local
 * database and which local broadcasts they send. setUp starts the server, initialises the database
 * layer and points the HTTP layer at the server's URL, then registers one receiver for both result
 * actions. Each test seeds a logged-in user and finished runs, starts a service with its extras
 * and blocks in awaitBroadcast until the matching broadcast arrives; tearDown unregisters the
 * receiver and stops the server.
 */
package com.belbemex.gomorerunner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.AppRun;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import gomoreserver.GoMoreServer;

/** First sync after login (DataTaskService) and upload of a finished workout (WorkoutFinishTaskService). */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {
    /**
     * Every broadcast received for either action; awaitBroadcast empties it after each wait so a
     * later wait cannot match an old intent.
     */
    private final List<Intent> mBroadcasts = new ArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBroadcasts.add(intent);
        }
    };
    private Application mApp;
    /**
     * Kept so the first-sync test can stop the server mid-test.
     */
    private GoMoreServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = AppRun.startServer();
        GMDBManager.initialize(mApp);
        // Needs the server started first, since its URL is read here.
        GMSHInterfaces.initialize(mServer.getUrl());
        IntentFilter filter = new IntentFilter("gomore.intent.action.WORKOUT_UPLOADED");
        filter.addAction("gomore.intent.action.SUMMARY_TASK_DONE");
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mReceiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mReceiver);
        AppRun.stopServer();
    }

    /** A user signed up on the server and logged in on this phone, as the login screens leave it. */
    private static void login(String email) throws Exception {
        // Signs the account up on the test server and stores the email together with the value
        // signUp returns.
        AppRun.storeUser(email, AppRun.signUp(email, "secret1"));
    }

    /** A finished run as WorkoutService and the questionnaire leave it: 10 minutes, one row a second. */
    private static void finishedRun(long id) {
        // Starts 600 000 ms (10 minutes) back, so the run ends at the current time.
        long start = System.currentTimeMillis() - 600_000;
        GMUserWorkout workout = new GMUserWorkout();
        workout.setPK_UserWorkoutId(id);
        workout.setFK_TypeId("run");
        workout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
        workout.setTimeStart(new Date(start));
        workout.setTimeEnd(new Date(start + 600_000));
        workout.setTimeSeconds(600);
        workout.setDistanceKm(2.0);
        workout.setKCal(120);
        workout.setTETarget("free");
        workout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
        workout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
        workout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
        GMDBManager.insert(workout);
        // One row per second from 1 to 600. At second 600: HR 120 + 600/20 = 150 (integer
        // division), distance 600/300.0 = 2.0 km matching the workout total, latitude 25.0 +
        // 2.0/111.2 so the route heads north, stamina 100 - 10 = 90; speed 12/3.6 m/s is 12 km/h,
        // the pace of 2 km in 600 s.
        for (int second = 1; second <= 600; second++) {
            GMWorkoutData data = new GMWorkoutData();
            data.setFK_UserWorkoutId(id);
            data.setSecond(second);
            data.setTimeDate(new Date(start + second * 1000L));
            data.setHR(120 + second / 20);
            data.setDistanceKm(second / 300.0);
            data.setLatitude(25.0 + second / 300.0 / 111.2);
            data.setLongitude(121.5);
            data.setSpeed(12 / 3.6);
            data.setStamina(100 - second / 60.0);
            data.setAccMobile("");
            GMDBManager.insert(data);
        }
    }

    /**
     * Waits through AppRun.idleUntil until some collected intent has the action and, when key is
     * non-null, a true boolean extra under key; if several match, the last one scanned wins. All
     * collected broadcasts are then dropped, matched or not, and an empty Bundle stands in for
     * missing extras so callers can read values without a null check.
     */
    private Bundle awaitBroadcast(String action, String key) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand back what it found.
        Intent[] found = new Intent[1];
        AppRun.idleUntil(() -> {
            for (Intent intent : mBroadcasts) {
                if (intent.getAction().equals(action) && (key == null || intent.getBooleanExtra(key, false))) found[0] = intent;
            }
            return found[0] != null;
        });
        mBroadcasts.clear();
        return found[0].getExtras() != null ? found[0].getExtras() : new Bundle();
    }

    /**
     * Builds, creates and starts the service once with flags 0 and start id 1; the controller is
     * not kept.
     */
    private static void start(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private void upload(long id) {
        // The local workout id is passed as the long extra "ID".
        start(WorkoutFinishTaskService.class, new Intent(mApp, WorkoutFinishTaskService.class).putExtra("ID", id));
    }

    @Test
    public void uploadGetsTheWorkoutCalculatedOrFails() throws Exception {
        login("ann@example.com");
        finishedRun(0);

        upload(0);
        Bundle done = awaitBroadcast("gomore.intent.action.WORKOUT_UPLOADED", "DONE");
        // The DONE broadcast carries the server's id for the workout, which must be 1; the local
        // row under id 0 is gone and the workout is stored again under that server id, calculated,
        // with its 2.0 km kept.
        long serverId = done.getLong("UPLOADED");
        assertEquals(1, serverId);
        assertNull(GMDBManager.getUserWorkoutById(0));
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(serverId);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, workout.getStatus());
        assertEquals(1, workout.getCalculateStatus());
        assertEquals(2.0, workout.getDistanceKm(), 1e-9);
        // the server's results: a first run holds the distance, duration, 1 km and 1 mile records; the verified route is downloaded
        assertEquals(4, GMDBManager.getWorkoutAward(serverId).size());
        // The uploaded per-second rows are removed once the upload succeeds, and the downloaded
        // route file must exist in the cache.
        assertNull(GMDBManager.getWorkoutDataById(0));
        assertTrue(new java.io.File(mApp.getCacheDir(), "gmsh/unzip/data.json").exists());

        // a server refusing the upload (the token is no longer valid)
        GMSharedPreferences.putString("KEY_TOKEN", "expired");
        finishedRun(2);
        upload(2);
        awaitBroadcast("gomore.intent.action.WORKOUT_UPLOADED", "FAIL");
        workout = GMDBManager.getUserWorkoutById(2);
        // A refused upload counts one attempt and keeps the workout's per-second rows.
        assertEquals(1, workout.getUploadCount());
        assertNotNull(GMDBManager.getWorkoutDataById(2));
    }

    @Test
    public void firstSyncFillsTheStoreAndEndsEvenWithTheServerDown() throws Exception {
        login("ann@example.com");
        finishedRun(0);
        upload(0);
        awaitBroadcast("gomore.intent.action.WORKOUT_UPLOADED", "DONE");
        // the same account logged in on a new phone: only the user is stored
        GMUser user = GMDBManager.getUser();
        GMDBManager.deleteAllData();
        GMDBManager.insert(user);

        Intent intent = new Intent(mApp, DataTaskService.class);
        // The extras sit on one intent so the same intent can start the service again once the
        // server is down.
        Bundle args = new Bundle();
        args.putBoolean("RANGE", false);
        intent.putExtras(args);
        start(DataTaskService.class, intent);
        awaitBroadcast("gomore.intent.action.SUMMARY_TASK_DONE", null);

        // Each value here can only have come from the server, since the store held just the user;
        // the run comes back under server id 1 with its 600 s and 4 awards.
        assertEquals(183, GMDBManager.getUserTypeById("run").getHRMax());
        assertNotNull(GMDBManager.getUserTypeById("indoorcycle"));
        assertEquals(30, GMDBManager.getUserStaminaLevel("run").size());
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(1);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, workout.getStatus());
        assertEquals(600, workout.getTimeSeconds());
        assertEquals(4, GMDBManager.getWorkoutAward(1).size());
        assertTrue(GMDBManager.containsTrainingSession("run", "LSD"));
        assertTrue(GMDBManager.containsTrainingSession("cycle", "anaerobic_tempo"));

        // With the server stopped, the service must still send SUMMARY_TASK_DONE, otherwise
        // awaitBroadcast never returns.
        mServer.stop();
        start(DataTaskService.class, intent);
        awaitBroadcast("gomore.intent.action.SUMMARY_TASK_DONE", null);
    }
}
