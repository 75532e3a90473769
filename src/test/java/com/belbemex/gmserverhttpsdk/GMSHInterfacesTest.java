/*
 * Runs GMSHInterfaces and the file helpers against a local GoMoreServer started per test, covering
 * registration and login rules, profile edits and max HR, the upload, calculation, history,
 * download and deletion of a workout, and the failure path. Each call reports through the Result
 * collector, whose await drives the main looper until the callback lands and whose get turns a
 * failure into a test error. setUp points the client at the server and points java.io.tmpdir at
 * the app cache dir; tearDown stops the server and restores the property.
 */
package com.belbemex.gmserverhttpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbemex.gmserverhttpsdk.DataStructure.GMSHLogin;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHPace;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUser;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserType;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkout;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutData;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutDebug;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutUploadResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import gomoreserver.GoMoreServer;

@RunWith(RobolectricTestRunner.class)
public class GMSHInterfacesTest {
    private GoMoreServer mServer;
    private String mTmpDir;

    /** Collects a callback's result; the callback must come on the main thread. */
    static class Result<T> implements GMSHCallbacks<T> {
        /**
         * Both callbacks set done, so await ends on either outcome; value and error tell which one
         * it was.
         */
        T value;
        Exception error;
        boolean done;

        public void onSuccess(T result) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            value = result;
            done = true;
        }

        public void onFailure(Exception e) {
            error = e;
            done = true;
        }

        /**
         * Polls for up to 10 s, idling the main looper on each pass so callbacks posted there run,
         * and sleeping 5 ms so background work can advance; a callback that never comes fails with
         * "callback not called".
         */
        Result<T> await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("callback not called", done);
            return this;
        }

        /**
         * A second get returns the stored value again because done stays true; registerAndLogin
         * reads the login result twice this way.
         */
        T get() throws InterruptedException {
            await();
            if (error != null) throw new AssertionError(error);
            return value;
        }
    }

    @Before
    public void setUp() throws Exception {
        // as on Android, java.io.tmpdir is the app's cache dir
        mTmpDir = System.getProperty("java.io.tmpdir");
        // The previous value is kept in mTmpDir so tearDown can restore it; without that, later
        // tests in the same JVM would keep writing into this cache dir.
        System.setProperty("java.io.tmpdir", RuntimeEnvironment.getApplication().getCacheDir().getPath());
        mServer = GoMoreServer.start(0);
        GMSHInterfaces.initialize(mServer.getUrl());
    }

    @After
    public void tearDown() {
        // mServer may already be null, since failuresReachOnFailure stops the server itself.
        if (mServer != null) mServer.stop();
        System.setProperty("java.io.tmpdir", mTmpDir);
    }

    /**
     * Registers and logs in with a fixed password, asserting status "0" at each step, and returns
     * the login token.
     */
    private String registerAndLogin(String email) throws Exception {
        Result<GMSHNormalResponse> register = new Result<>();
        GMSHInterfaces.registerWithGoMore(email, "secret1", "TW", register);
        assertEquals("0", register.get().getStatus());
        Result<GMSHLogin> login = new Result<>();
        GMSHInterfaces.loginWithGoMore(email, "secret1", login);
        assertEquals("0", login.get().getStatus());
        return login.get().getToken();
    }

    @Test
    public void registerLoginAndPasswordRules() throws Exception {
        // A second registration with the same email gets EMAIL_EXIST, and a wrong password and an
        // unknown email each get their own non-zero status.
        String token = registerAndLogin("amy@example.com");
        Result<GMSHNormalResponse> again = new Result<>();
        GMSHInterfaces.registerWithGoMore("amy@example.com", "other", "TW", again);
        assertEquals(GoMoreServer.EMAIL_EXIST, again.get().getStatus());

        Result<GMSHLogin> wrong = new Result<>();
        GMSHInterfaces.loginWithGoMore("amy@example.com", "wrong", wrong);
        assertEquals("10004", wrong.get().getStatus());
        Result<GMSHLogin> unknown = new Result<>();
        GMSHInterfaces.loginWithGoMore("nobody@example.com", "secret1", unknown);
        assertEquals("24502", unknown.get().getStatus());

        Result<GMSHNormalResponse> reset = new Result<>();
        GMSHInterfaces.forgotPassword("amy@example.com", "newpass", reset);
        assertEquals("0", reset.get().getStatus());
        // After forgotPassword the old password gets the same status as a wrong one and the new
        // one logs in; the user id is "1" on this per-test server.
        Result<GMSHLogin> old = new Result<>();
        GMSHInterfaces.loginWithGoMore("amy@example.com", "secret1", old);
        assertEquals("10004", old.get().getStatus());
        Result<GMSHLogin> renewed = new Result<>();
        GMSHInterfaces.loginWithGoMore("amy@example.com", "newpass", renewed);
        assertEquals("0", renewed.get().getStatus());
        assertEquals("1", renewed.get().getUserId());

        // The token issued before the password change still reads the profile, while an unknown
        // token gets TOKEN_INVALID.
        Result<GMSHUser> user = new Result<>();
        GMSHInterfaces.getUser(token, user);
        assertEquals("amy@example.com", user.get().getData().getEmail());
        Result<GMSHUser> badToken = new Result<>();
        GMSHInterfaces.getUser("no-such-token", badToken);
        assertEquals(GoMoreServer.TOKEN_INVALID, badToken.get().getStatus());
    }

    @Test
    public void getUserAfterEditUserReturnsTheEditedProfile() throws Exception {
        String token = registerAndLogin("ben@example.com");
        Result<GMSHNormalResponse> edit = new Result<>();
        GMSHInterfaces.editUser(token, "Ben", "1990-05-01", "km", 178, 5.8, 70.5, 155.4, "male", "TW", false, edit);
        assertEquals("0", edit.get().getStatus());
        Result<GMSHUser> user = new Result<>();
        GMSHInterfaces.getUser(token, user);
        assertEquals("Ben", user.get().getData().getName());
        assertEquals("1990-05-01", user.get().getData().getBirthday());
        assertEquals(70.5, user.get().getData().getWeightKg(), 0);
        assertEquals("km", user.get().getData().getUnit());
        assertEquals("male", user.get().getData().getGender());

        // max HR: the one the user set, else from the age in the profile
        Result<GMSHNormalResponse> maxHR = new Result<>();
        // run gets the value set here, 191; cycle has none, so its HRMax is expected as ceil(208 -
        // 0.7 * age), with age the whole years since the birthday: age 35 gives 208 - 24.5 =
        // 183.5, rounded up to 184.
        GMSHInterfaces.requestMaxHRUpdate(token, "run", 191, maxHR);
        assertEquals("0", maxHR.get().getStatus());
        Result<GMSHUserType> types = new Result<>();
        GMSHInterfaces.getUserType("run,cycle", token, "1.0", types);
        assertEquals(191, types.get().getDataByType("run").getHRMax());
        int age = java.time.Period.between(java.time.LocalDate.of(1990, 5, 1), java.time.LocalDate.now()).getYears();
        assertEquals((int) Math.ceil(208 - 0.7 * age), types.get().getDataByType("cycle").getHRMax());
    }

    @Test
    public void uploadedWorkoutComesBackInHistoryWithItsFiles() throws Exception {
        String token = registerAndLogin("cat@example.com");
        List<GMSHWorkoutData> rows = new ArrayList<>();
        int hrSum = 0;
        // 600 one-second rows at 12 km/h, with heart rate 120 + sec / 20 in integer steps: 120 for
        // seconds 1 to 19, up to 150 at second 600. hrSum is 72000 + 8730 = 80730, so the expected
        // average rounds 134.55 to 135. Distance reaches 2.0 km, giving two pace splits, and at 12
        // km/h a kilometre takes 3600 / 12 = 300 s.
        for (int sec = 1; sec <= 600; sec++) {
            GMSHWorkoutData row = new GMSHWorkoutData();
            row.setSecond(sec);
            row.setHeartRate(120 + sec / 20);
            row.setSpeed(12);
            row.setDistanceKm(sec * 12 / 3600.0);
            row.setLatitude(25.03 + sec * 1e-5);
            row.setLongitude(121.56);
            row.setPowerPredit("");
            rows.add(row);
            hrSum += 120 + sec / 20;
        }
        GMSHWorkoutDebug debug = new GMSHWorkoutDebug();
        debug.setChecksum("abc");
        Result<Boolean> zip = new Result<>();
        // The rows and one debug entry are zipped before the upload, and the zip has to report
        // true first.
        GMSHZiper.zip(rows, Collections.singletonList(debug), "", zip);
        assertTrue(zip.get());
        Result<GMSHWorkoutUploadResponse> upload = new Result<>();
        // The start lies 600000 ms, ten minutes, before now, matching the 600 s duration.
        GMSHInterfaces.uploadWorkout(token, "run", new Date(System.currentTimeMillis() - 600000), new Date(), 600, 3600,
                "", "", 80, 90, 2.0, 2.0, "BREATH_EASY", "MUSCLE_FINE", "RPE_L_EASY", "Robolectric", "15", "2.4.7_02",
                "", -1, "", "Polar H7 00:11", "", "", 2.1, 1.8, 0.4, "aero_2.5", "1.0", upload);
        assertEquals("0", upload.get().getStatus());
        String id = String.valueOf(upload.get().getUserWorkoutId());

        Result<GMSHNormalResponse> calc = new Result<>();
        GMSHInterfaces.calcWorkout(token, id, calc);
        assertEquals("0", calc.get().getStatus());
        // Calculating the same workout a second time is expected to return a status other than
        // "0".
        Result<GMSHNormalResponse> calcAgain = new Result<>();
        GMSHInterfaces.calcWorkout(token, id, calcAgain);
        assertEquals("70001", calcAgain.get().getStatus());

        // After calculation the history holds this one workout with FlagCalc 1, heart rate figures
        // from the uploaded rows and an average speed of 12.
        Result<GMSHWorkout> history = new Result<>();
        GMSHInterfaces.getWorkoutHistory(token, "run,indoorrun,cycle,indoorcycle", 1, 100, history);
        assertEquals(1, history.get().getDataList().size());
        GMSHWorkoutDetail detail = history.get().getSingleData();
        assertEquals(upload.get().getUserWorkoutId(), detail.getUserWorkoutId());
        assertEquals(Math.round(hrSum / 600.0), detail.getHrAvg());
        assertEquals(150, detail.getHrMax());
        assertEquals(12, detail.getSpeedAvgKmh(), 0.01);
        assertEquals(1, detail.getFlagCalc());
        assertTrue(detail.isHRSensorPaired());
        assertTrue(detail.getMapDetailBig().getPath().endsWith("/map_big.png"));

        // the history screen's download: verified data and pace splits, unzipped and read back
        Result<Boolean> file = new Result<>();
        // getFile, unZip and the reader run in this order for each file; unZip and the readers
        // take no path, so each file is unzipped and read before the next getFile.
        GMSHFileDownloader.getFile(detail.getFileRouteHRVerified(), file);
        assertTrue(file.get());
        Result<Boolean> unZip = new Result<>();
        GMSHUnZiper.unZip(unZip);
        assertTrue(unZip.get());
        Result<List<GMSHWorkoutData>> data = new Result<>();
        GMSHUnZiper.readDataJsonFile(data);
        assertEquals(600, data.get().size());
        // Index 599 is second 600, the only row whose heart rate reaches 150.
        assertEquals(150, data.get().get(599).getHeartRate());

        Result<Boolean> paceFile = new Result<>();
        GMSHFileDownloader.getFile(detail.getFilePaceKm(), paceFile);
        assertTrue(paceFile.get());
        Result<Boolean> paceUnZip = new Result<>();
        GMSHUnZiper.unZip(paceUnZip);
        assertTrue(paceUnZip.get());
        Result<List<GMSHPace>> paces = new Result<>();
        GMSHUnZiper.readPaceFile(paces);
        assertEquals(2, paces.get().size());
        assertEquals(300, paces.get().get(1).getSecondOneKm());

        // After deleteWorkout the run history reports a total of 0 rows.
        Result<GMSHNormalResponse> delete = new Result<>();
        GMSHInterfaces.deleteWorkout(token, id, delete);
        assertEquals("0", delete.get().getStatus());
        Result<GMSHWorkout> empty = new Result<>();
        GMSHInterfaces.getWorkoutHistory(token, "run", 1, 100, empty);
        assertEquals(0, empty.get().getTotalRow());
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        // the weather service has nothing: the app's failure path
        Result<String> weather = new Result<>();
        // await is used rather than get, because get would rethrow the expected failure as an
        // AssertionError.
        GMSHInterfaces.getWeather(25.03, 121.56, weather);
        assertNotNull(weather.await().error);

        // Stopping the server makes the next login fail to connect, and nulling mServer keeps
        // tearDown from stopping it twice.
        mServer.stop();
        mServer = null;
        Result<GMSHLogin> login = new Result<>();
        GMSHInterfaces.loginWithGoMore("amy@example.com", "secret1", login);
        assertNotNull(login.await().error);
    }
}
