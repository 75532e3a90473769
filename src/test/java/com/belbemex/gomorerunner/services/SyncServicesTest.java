package com.belbemex.gomorerunner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHLogin;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import gomoreserver.GoMoreServer;

/** First sync after login (DataTaskService) and upload of a finished workout (WorkoutFinishTaskService). */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {
    private final List<Intent> mBroadcasts = new ArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBroadcasts.add(intent);
        }
    };
    private Application mApp;
    private GoMoreServer mServer;
    private String mTmpDir;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // on Android java.io.tmpdir is the app's cache dir
        mTmpDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", mApp.getCacheDir().getPath());
        // a fresh app start: store, preferences and server address
        Field helper = GMDBManager.class.getDeclaredField("GMDBDevOpenHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        GMDBManager.initialize(mApp);
        GMSharedPreferences.initialize(mApp);
        mServer = GoMoreServer.start(0);
        GMSHInterfaces.initialize(mServer.getUrl());
        IntentFilter filter = new IntentFilter("gomore.intent.action.WORKOUT_UPLOADED");
        filter.addAction("gomore.intent.action.SUMMARY_TASK_DONE");
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mReceiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mReceiver);
        mServer.stop();
        System.setProperty("java.io.tmpdir", mTmpDir);
    }

    private static <T> T await(Object[] box) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; box[0] == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the server", box[0]);
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    private static <T> GMSHCallbacks<T> into(Object[] box) {
        return new GMSHCallbacks<T>() {
            public void onSuccess(T result) {
                box[0] = result;
            }

            public void onFailure(Exception e) {
                box[0] = e;
            }
        };
    }

    /** A user signed up on the server and logged in on this phone, as the login screens leave it. */
    private void login(String email) throws Exception {
        Object[] box = new Object[1];
        GMSHInterfaces.registerWithGoMore(email, "secret1", "TW", into(box));
        assertEquals("0", ((GMSHNormalResponse) await(box)).getStatus());
        box[0] = null;
        GMSHInterfaces.loginWithGoMore(email, "secret1", into(box));
        String token = ((GMSHLogin) await(box)).getToken();
        box[0] = null;
        GMSHInterfaces.editUser(token, "Ann", "1990-04-02", "km", 168, 5.5, 57.5, 126.8, "female", "TW", false, into(box));
        assertEquals("0", ((GMSHNormalResponse) await(box)).getStatus());
        GMSharedPreferences.putString("KEY_TOKEN", token);
        GMDBManager.insert(new GMUser(null, "Ann", GMDBEnums.Gender.female, 168, 57.5, "1990-04-02", "TW", email,
                null, 0, token, GMDBEnums.Unit.km, 0, 0, null));
        GMDBManager.insert(new GMUserType("run", 0, 183, "abc", 0, 0, 0, 0, GMDBManager.getUser().getPK_UserId()));
    }

    /** A finished run as WorkoutService and the questionnaire leave it: 10 minutes, one row a second. */
    private static void finishedRun(long id) {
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
        for (int second = 1; second <= 600; second++) {
            GMWorkoutData data = new GMWorkoutData();
            data.setFK_UserWorkoutId(id);
            data.setSecond(second);
            data.setTimeDate(new Date(start + second * 1000L));
            data.setHR(120 + second / 20);
            data.setDistanceKm(second / 300.0);
            data.setLatitude(25.0 + second / 300.0 / 111.2);
            data.setLongitude(121.5);
            data.setSpeed(12);
            data.setStamina(100 - second / 60.0);
            data.setAccMobile("");
            GMDBManager.insert(data);
        }
    }

    private Bundle awaitBroadcast(String action, String key) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : mBroadcasts) {
                if (intent.getAction().equals(action) && (key == null || intent.getBooleanExtra(key, false))) {
                    Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                    mBroadcasts.clear();
                    return extras;
                }
            }
        }
        throw new AssertionError("no " + action + " " + key);
    }

    private static void start(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private void upload(long id) {
        start(WorkoutFinishTaskService.class, new Intent(mApp, WorkoutFinishTaskService.class).putExtra("ID", id));
    }

    @Test
    public void uploadGetsTheWorkoutCalculatedOrFails() throws Exception {
        login("ann@example.com");
        finishedRun(0);

        upload(0);
        Bundle done = awaitBroadcast("gomore.intent.action.WORKOUT_UPLOADED", "DONE");
        long serverId = done.getLong("UPLOADED");
        assertEquals(1, serverId);
        assertNull(GMDBManager.getUserWorkoutById(0));
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(serverId);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, workout.getStatus());
        assertEquals(1, workout.getCalculateStatus());
        assertEquals(2.0, workout.getDistanceKm(), 1e-9);
        // the server's results: a first run holds the distance, duration and 1 km records; the verified route is downloaded
        assertEquals(3, GMDBManager.getWorkoutAward(serverId).size());
        assertNull(GMDBManager.getWorkoutDataById(0));
        assertTrue(new java.io.File(mApp.getCacheDir(), "gmsh/unzip/data.json").exists());

        // a server refusing the upload (the token is no longer valid)
        GMSharedPreferences.putString("KEY_TOKEN", "expired");
        finishedRun(2);
        upload(2);
        awaitBroadcast("gomore.intent.action.WORKOUT_UPLOADED", "FAIL");
        workout = GMDBManager.getUserWorkoutById(2);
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
        Bundle args = new Bundle();
        args.putBoolean("RANGE", false);
        intent.putExtras(args);
        start(DataTaskService.class, intent);
        awaitBroadcast("gomore.intent.action.SUMMARY_TASK_DONE", null);

        GMUserType run = GMDBManager.getUserTypeById("run");
        assertEquals(183, run.getHRMax());
        assertNotNull(GMDBManager.getUserTypeById("indoorcycle"));
        assertEquals(30, GMDBManager.getUserStaminaLevel("run").size());
        GMUserWorkout workout = GMDBManager.getUserWorkoutById(1);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, workout.getStatus());
        assertEquals(600, workout.getTimeSeconds());
        assertEquals(3, GMDBManager.getWorkoutAward(1).size());
        assertTrue(GMDBManager.containsTrainingSession("run", "LSD"));
        assertTrue(GMDBManager.containsTrainingSession("cycle", "anaerobic_tempo"));

        mServer.stop();
        start(DataTaskService.class, intent);
        awaitBroadcast("gomore.intent.action.SUMMARY_TASK_DONE", null);
    }
}
