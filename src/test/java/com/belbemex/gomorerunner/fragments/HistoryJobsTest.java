/*
 * Exercises the History tab end to end under Robolectric. Each test signs up an account on a fresh
 * GoMoreServer and stores it locally. It fills GMDBManager with workouts and their per-second
 * data, launches GMActivity, and drives the list, the detail pages, the landscape chart and the
 * comment screen. Uploads and downloads the app starts as services are run by hand through
 * runStartedService, and the end of an upload is learned from the local broadcast it sends.
 * Results are checked in the views, in the local store and on the server through GMSHInterfaces. A
 * finished workout stored as id 0 comes back after its upload stored as id 1, and the detail
 * helpers rely on that id.
 */
package com.belbemex.gomorerunner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorerunner.AppRun;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkout;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.services.DownloadTaskService;
import com.belbemex.gomorerunner.services.WorkoutFinishTaskService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import gomoreserver.GoMoreServer;

/** The History tab: upload, list, detail, landscape charts, comment and delete, each from GMActivity. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    /**
     * Stopped in one test and used as a lock in another.
     */
    private GoMoreServer mServer;
    /**
     * Valid on mServer; a test swaps it in after an expired token fails.
     */
    private String mToken;

    @Before
    public void setUp() throws Exception {
        mServer = AppRun.startServer();
        mToken = AppRun.signUp("ann@example.com", "secret1");
        // Stores the signed-up user, so the app starts signed in.
        AppRun.storeUser("ann@example.com", mToken);
    }

    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    /** A workout as WorkoutService and the questionnaire leave it, or as a sync stores it. */
    private static GMUserWorkout workout(long id, String type, long start, GMDBEnums.WorkoutStatus status) {
        GMUserWorkout workout = new GMUserWorkout();
        workout.setPK_UserWorkoutId(id);
        workout.setFK_TypeId(type);
        workout.setStatus(status);
        // The calculate status is 0 only for WORKOUT_FINISHED and 1 for every other status.
        workout.setCalculateStatus(status == GMDBEnums.WorkoutStatus.WORKOUT_FINISHED ? 0 : 1);
        workout.setTimeStart(new Date(start));
        // The end is 600 s after the start, matching the 600 s time.
        workout.setTimeEnd(new Date(start + 600_000));
        workout.setTimeSeconds(600);
        workout.setDistanceKm(2.0);
        workout.setKCal(120);
        workout.setTETarget("free");
        workout.setTEAerobic(2.37);
        workout.setTEAnaerobic(1.52);
        workout.setPairHR(true);
        // Only a cycle workout gets a paired power meter.
        workout.setPairPower(type.equals("cycle"));
        workout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
        workout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
        workout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
        // Inserted before it is returned, so callers that change it must call update.
        GMDBManager.insert(workout);
        return workout;
    }

    /** Its data as WorkoutService records it: 10 minutes, one row a second. */
    private static void recorded(GMUserWorkout workout) {
        long start = workout.getTimeStart().getTime();
        // 600 rows: HR 120 + second / 20 in integer division runs from 120 to 150, distance
        // reaches 2.0 km at second 600, and altitude 10 + second / 10 climbs 1 m every 10 s up to
        // 70 m.
        for (int second = 1; second <= 600; second++) {
            GMWorkoutData data = new GMWorkoutData();
            data.setFK_UserWorkoutId(workout.getPK_UserWorkoutId());
            data.setSecond(second);
            data.setTimeDate(new Date(start + second * 1000L));
            data.setHR(120 + second / 20);
            data.setDistanceKm(second / 300.0);
            // Latitude moves north by the distance in km divided by 111.2 km per degree.
            data.setLatitude(25.0 + second / 300.0 / 111.2);
            data.setLongitude(121.5);
            data.setAltitude(10 + second / 10);
            // 12 km/h in m/s, about 3.33.
            data.setSpeed(12 / 3.6);
            // 150 + second % 100 runs from 150 to 249 and averages 199.5 over the 600 s; 0 without
            // a power meter.
            data.setPower(workout.getPairPower() ? 150 + second % 100 : 0);
            // Stamina falls from 100 to 90 over the 10 minutes.
            data.setStamina(100 - second / 60.0);
            data.setAccMobile("");
            GMDBManager.insert(data);
        }
    }

    /** The app started with one finished workout, which History uploads: the History tab shown, the workout stored as id 1. */
    private ActivityController<GMActivity> uploaded(String type) throws Exception {
        // Adds a user type for this workout type when the store has none, tied to the stored
        // user's id.
        if (GMDBManager.getUserTypeById(type) == null) {
            GMDBManager.insert(new GMUserType(type, 0, 183, "abc", 0, 0, 0, 0, GMDBManager.getUser().getPK_UserId()));
        }
        recorded(workout(0, type, System.currentTimeMillis() - 3_600_000, GMDBEnums.WorkoutStatus.WORKOUT_FINISHED));
        return uploadedFromHistory();
    }

    private static RecyclerView list(GMActivity activity) {
        // Idles first, so the list reflects work just posted.
        AppRun.idle();
        return AppRun.screen(activity, HistoryFragment.class).getView().findViewById(R.id.rv_history);
    }

    /** The detail of the first row, opened from the list, with the workout's route downloaded. */
    private static HistoryContainerFragment detail(GMActivity activity) throws Exception {
        row(list(activity), 0).performClick();
        AppRun.idle();
        runStartedService(DownloadTaskService.class);
        // Waits until the download marks the workout WORKOUT_SERVER_DOWNLOADED, then idles so the
        // detail redraws.
        AppRun.idleUntil(() -> GMDBManager.getUserWorkoutById(1).getStatus() == GMDBEnums.WorkoutStatus.WORKOUT_SERVER_DOWNLOADED);
        AppRun.idle();
        return AppRun.screen(activity, HistoryContainerFragment.class);
    }

    /** Runs the service of that type the app started, as Android does. */
    private static void runStartedService(Class<? extends Service> type) {
        Intent intent;
        do {
            // Skips services of other types; once the queue is empty the assertion fails instead
            // of looping on null.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Runs the upload History started until the service tells it is done or failed. */
    private static String runUpload() throws InterruptedException {
        String[] end = new String[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // DONE is checked before FAIL; an intent carrying neither leaves the value null,
                // and the wait goes on.
                end[0] = intent.getBooleanExtra("DONE", false) ? "DONE" : intent.getBooleanExtra("FAIL", false) ? "FAIL" : null;
            }
        };
        // Registered before the service runs, so its broadcast cannot be missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver,
                new IntentFilter("gomore.intent.action.WORKOUT_UPLOADED"));
        runStartedService(WorkoutFinishTaskService.class);
        AppRun.idleUntil(() -> end[0] != null);
        // Unregistered, so a later upload in the same test is caught by a new receiver.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        return end[0];
    }

    private static View row(RecyclerView list, int position) {
        AppRun.idle();
        // Idles so the rows are laid out; findViewHolderForAdapterPosition gives null otherwise.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment loading(GMActivity activity) {
        // This loading dialog lives in MainContentFragment's child manager, not in the activity's.
        return AppRun.screen(activity, MainContentFragment.class).getChildFragmentManager()
                .findFragmentByTag(LoadingProgressDialogFragment.class.getSimpleName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Each zone bar is as long as the share shown beside it. */
    private static void barsMatchTheirShares(RecyclerView zones) {
        for (int i = 0; i < zones.getAdapter().getItemCount(); i++) {
            ProgressBar bar = row(zones, i).findViewById(R.id.progress);
            // Progress over max as a percent must equal the shown share within 0.06, e.g. a bar at
            // 333 of 1000 against "33.3%".
            assertEquals(Double.parseDouble(text(row(zones, i), R.id.tv_percentage).replace("%", "")), 100.0 * bar.getProgress() / bar.getMax(), 0.06);
        }
    }

    @Test
    public void finishedWorkoutIsUploadedWhenHistoryShowsItAndRetriedAfterAFailure() throws Exception {
        recorded(workout(0, "run", System.currentTimeMillis() - 3_600_000, GMDBEnums.WorkoutStatus.WORKOUT_FINISHED));
        // With an expired token the first upload is refused.
        GMSharedPreferences.putString("KEY_TOKEN", "expired");
        GMActivity activity = AppRun.launch();
        // a workout waiting for upload brings the History tab up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        HistoryFragment history = AppRun.screen(activity, HistoryFragment.class);
        RecyclerView list = history.getView().findViewById(R.id.rv_history);
        View row = row(list, 0);
        assertEquals(true, shown(row, R.id.rl_sync));
        assertEquals("Waiting to upload", text(row, R.id.tv_status));

        // the server refuses it: the row offers a retry
        assertEquals("FAIL", runUpload());
        // The failure is counted on the stored workout, still under id 0.
        assertEquals(1, GMDBManager.getUserWorkoutById(0).getUploadCount());
        row = row(list, 0);
        assertEquals(true, shown(row, R.id.rl_retry));

        // A valid token lets the retry succeed.
        GMSharedPreferences.putString("KEY_TOKEN", mToken);
        row.findViewById(R.id.btn_retry).performClick();
        assertEquals("DONE", runUpload());
        // After success the workout is stored under id 1 with status WORKOUT_SERVER_CALCULATED,
        // and the list still has one row.
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, GMDBManager.getUserWorkoutById(1).getStatus());
        row = row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(false, shown(row, R.id.rl_sync));
        assertEquals(false, shown(row, R.id.rl_retry));
        // 2.37 and 1.52 are expected as 2.3 and 1.5: cut to one decimal, not rounded.
        assertEquals("2.00|00:10:00|2.3|1.5", text(row, R.id.tv_distance) + "|" + text(row, R.id.tv_time) + "|"
                + text(row, R.id.tv_aerobic_training_effect_value) + "|" + text(row, R.id.tv_anaerobic_training_effect_value));
        // a free run without a mission shows its training effects
        assertEquals(true, shown(row, R.id.ll_other));
        assertEquals(false, shown(row, R.id.tv_description));
    }

    @Test
    public void historyListsTheWorkoutsNewestFirstAndLoadsMoreOnScrolling() throws Exception {
        // Twelve calculated workouts with ids 10 to 21, one a day up to yesterday; types cycle
        // through the four, distance is 1.25 + i km and time 3600 + 61·i s.
        String[] types = {"run", "cycle", "indoorrun", "indoorcycle"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            GMUserWorkout workout = workout(10 + i, types[i % 4], now - (12 - i) * 86_400_000L, GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED);
            workout.setDistanceKm(1.25 + i);
            workout.setTimeSeconds(3600 + 61 * i);
            // Only i = 10 has a mission.
            workout.setMission(i == 10 ? GMDBEnums.Mission.mission_hr_resting : GMDBEnums.Mission.NONE);
            workout.update();
        }
        GMActivity activity = AppRun.launch();
        MainContentFragment main = AppRun.screen(activity, MainContentFragment.class);
        ((FragmentTabHost) main.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(HistoryFragment.class.getSimpleName());
        RecyclerView list = list(activity);
        // The first page holds 10 of the 12.
        assertEquals(10, list.getAdapter().getItemCount());
        View row = row(list, 0);
        // The newest is i = 11: type 11 % 4 = 3 is indoorcycle, 12.25 km, and 3600 + 671 = 4271 s,
        // shown 01:11:11.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(new Date(now - 86_400_000L))
                        + "|Indoor ride|12.25|01:11:11|2.3|1.5",
                text(row, R.id.tv_date) + "|" + text(row, R.id.tv_title) + "|" + text(row, R.id.tv_distance) + "|" + text(row, R.id.tv_time)
                        + "|" + text(row, R.id.tv_aerobic_training_effect_value) + "|" + text(row, R.id.tv_anaerobic_training_effect_value));
        assertEquals(true, shown(row, R.id.ll_other));
        // i = 10 carries the mission, so its row shows the description instead of the training
        // effects.
        assertEquals("Mission", text(row(list, 1), R.id.tv_description));
        assertEquals(false, shown(row(list, 1), R.id.ll_other));
        // i = 9 gives 9 % 4 = 1, cycle.
        assertEquals("Ride", text(row(list, 2), R.id.tv_title));

        // Scrolling far down loads the remaining two.
        list.scrollBy(0, 100_000);
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(11);
        // The last row is i = 0, a run of 1.25 km.
        assertEquals("Run|1.25", text(row(list, 11), R.id.tv_title) + "|" + text(row(list, 11), R.id.tv_distance));
    }

    @Test
    public void detailIsDownloadedWhenNotStoredAndShownOnItsPages() throws Exception {
        // A cycle workout, so the power page has values.
        GMActivity activity = uploaded("cycle").get();
        row(list(activity), 0).performClick();
        AppRun.idle();
        HistoryContainerFragment detail = AppRun.screen(activity, HistoryContainerFragment.class);
        // The first child fragment is the path page.
        View path = ((Fragment) detail.getChildFragmentManager().getFragments().get(0)).getView();
        // the route of this workout is not on the phone yet: it is fetched while the values known so far show
        assertNotNull(loading(activity));
        // Before the download, max stamina shows 0.
        assertEquals("2.00 km|00:10:00|0|2.3", text(path, R.id.tv_distance) + "|" + text(path, R.id.tv_time) + "|"
                + text(path, R.id.tv_max_stamina) + "|" + text(path, R.id.tv_aerobic_training));
        runStartedService(DownloadTaskService.class);
        AppRun.idleUntil(() -> GMDBManager.getUserWorkoutById(1).getStatus() == GMDBEnums.WorkoutStatus.WORKOUT_SERVER_DOWNLOADED);
        AppRun.idle();
        // All 600 recorded rows came back.
        assertEquals(600, GMDBManager.getWorkoutDataById(1).size());
        assertEquals("10", text(path, R.id.tv_max_stamina));
        assertNull(loading(activity));

        View page = detail.getView();
        page.findViewById(R.id.ll_speed_elevation).performClick();
        AppRun.idle();
        View speed = detail.getChildFragmentManager().getFragments().get(1).getView();
        // 12 km/h both as maximum and as average.
        assertEquals("12.0|12.0", text(speed, R.id.tv_max_speed_value) + "|" + text(speed, R.id.tv_avg_speed_value));
        page.findViewById(R.id.ll_stamina_hr).performClick();
        AppRun.idle();
        View stamina = detail.getChildFragmentManager().getFragments().get(2).getView();
        // 150 is the maximum HR; the average, (20·(1+…+29) + 30) / 600 = 14.55 above 120, shows
        // 135; 120 is the kcal set on the workout.
        assertEquals("150|135|120", text(stamina, R.id.tv_max_hr) + "|" + text(stamina, R.id.tv_avg_hr) + "|" + text(stamina, R.id.tv_calories));
        barsMatchTheirShares(stamina.findViewById(R.id.rv_hrzone));
        page.findViewById(R.id.ll_power).performClick();
        AppRun.idle();
        View power = detail.getChildFragmentManager().getFragments().get(3).getView();
        // 249 is 150 + 99; the average of 199.5 shows as 200.
        assertEquals("249|200", text(power, R.id.tv_max_power) + "|" + text(power, R.id.tv_avg_power));
        barsMatchTheirShares(power.findViewById(R.id.rv_powerzone));

        // opened again, the stored route is shown without a download
        activity.onBackPressed();
        row(list(activity), 0).performClick();
        AppRun.idle();
        // No service started the second time, so the stored route was used.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void rotatingTheDetailShowsTheLandscapeChartAndBack() throws Exception {
        ActivityController<GMActivity> controller = uploaded("run");
        GMActivity activity = controller.get();
        HistoryContainerFragment detail = detail(activity);
        detail.getView().findViewById(R.id.ll_speed_elevation).performClick();
        AppRun.idle();
        // The speed page offers the rotate hint.
        assertEquals(true, shown(detail.getView(), R.id.rl_rotate));

        // The new qualifiers and configurationChange make the activity see landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HistoryLandscapeChartFragment chart = AppRun.screen(activity, HistoryLandscapeChartFragment.class);
        View view = chart.getView();
        assertEquals(true, chart.isVisible());
        // The chart covers the main content, which is hidden.
        assertEquals(true, AppRun.screen(activity, MainContentFragment.class).isHidden());
        String hr = text(view, R.id.tv_hr_value);
        // The value lies between 120 and 159, covering the recorded 120 to 150.
        assertEquals(true, hr.matches("1[2-5][0-9] bpm"));
        // Tapping a title clears that value to "--".
        view.findViewById(R.id.tv_hr_title).performClick();
        assertEquals("-- bpm", text(view, R.id.tv_hr_value));
        view.findViewById(R.id.tv_elevation_title).performClick();
        assertEquals("-- m", text(view, R.id.tv_elevation_value));

        // Back to portrait removes the chart and shows the detail again, without the hint.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        AppRun.idle();
        assertNull(AppRun.screen(activity, HistoryLandscapeChartFragment.class));
        assertEquals(false, AppRun.screen(activity, MainContentFragment.class).isHidden());
        assertEquals(true, detail.isVisible());
        assertEquals(false, shown(detail.getView(), R.id.rl_rotate));
    }

    @Test
    public void commentReachesServerAndStoreAndDeleteRemovesTheWorkout() throws Exception {
        GMActivity activity = uploaded("run").get();
        HistoryContainerFragment detail = detail(activity);
        detail.getView().findViewById(R.id.img_questionnaire).performClick();
        AppRun.idle();
        View questionnaire = AppRun.screen(activity, HistoryQuestionnaireFragment.class).getView();
        ((EditText) questionnaire.findViewById(R.id.ed_title)).setText(" Morning loop ");
        ((EditText) questionnaire.findViewById(R.id.ed_description)).setText("Windy by the river");
        questionnaire.findViewById(R.id.tv_save).performClick();
        AppRun.idleUntil(() -> AppRun.screen(activity, HistoryQuestionnaireFragment.class) == null);
        assertEquals("Morning loop|Windy by the river", GMDBManager.getUserWorkoutById(1).getCommentTitle() + "|"
                + GMDBManager.getUserWorkoutById(1).getCommentDescription());
        // The server's copy carries the same comment.
        GMSHWorkout onServer = AppRun.call(c -> GMSHInterfaces.getCalculatedWorkout(mToken, "1", c));
        assertEquals("Morning loop|Windy by the river", onServer.getSingleData().getCommentTitle() + "|"
                + onServer.getSingleData().getCommentDescription());
        assertEquals(false, AppRun.screen(activity, MainContentFragment.class).isHidden());
        assertEquals(true, detail.isVisible());

        detail.getView().findViewById(R.id.img_questionnaire).performClick();
        AppRun.idle();
        AppRun.screen(activity, HistoryQuestionnaireFragment.class).getView().findViewById(R.id.btn_delete).performClick();
        AppRun.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.class.getSimpleName());
        // Confirms the delete in the message dialog.
        dialog.getDialog().findViewById(R.id.rl_position).performClick();
        AppRun.idleUntil(() -> AppRun.screen(activity, HistoryQuestionnaireFragment.class) == null);
        AppRun.idle();
        // The workout and its data rows are both gone from the store.
        assertNull(GMDBManager.getUserWorkoutById(1));
        assertNull(GMDBManager.getWorkoutDataById(1));
        onServer = AppRun.call(c -> GMSHInterfaces.getCalculatedWorkout(mToken, "1", c));
        assertEquals(GoMoreServer.NO_WORKOUT, onServer.getStatus());
        assertNull(AppRun.screen(activity, HistoryContainerFragment.class));
        // The delete closes the detail and returns to an empty list.
        assertEquals(true, AppRun.screen(activity, HistoryFragment.class).isVisible());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aWorkoutDeletedFromTheListIsRemovedWhenTheAppClosesBeforeTheAnswer() throws Exception {
        ActivityController<GMActivity> controller = uploaded("run");
        // A second workout, id 2, must survive the delete of the first.
        workout(2, "run", System.currentTimeMillis() - 7_200_000, GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED);
        RecyclerView list = list(controller.get());
        // the server answers only after back has closed the loading dialog, then the app
        synchronized (mServer) {
            row(list, 0).findViewById(R.id.tv_delete).performClick();
            AppRun.idle();
            ((DialogFragment) loading(controller.get())).getDialog().cancel();
            AppRun.idle();
            // The activity is destroyed while the lock is still held.
            controller.pause().stop().destroy();
        }
        // After the block releases the lock the server may answer, and the delete must still
        // finish in the store.
        AppRun.idleUntil(() -> GMDBManager.getUserWorkoutById(1) == null);
        assertNull(GMDBManager.getWorkoutDataById(1));
        // Only the deleted workout is gone.
        assertNotNull(GMDBManager.getUserWorkoutById(2));
        GMSHWorkout onServer = AppRun.call(c -> GMSHInterfaces.getCalculatedWorkout(mToken, "1", c));
        assertEquals(GoMoreServer.NO_WORKOUT, onServer.getStatus());
    }

    @Test
    public void withTheServerDownTheDetailStopsLoadingAndTheCommentStaysUnsaved() throws Exception {
        GMActivity activity = uploaded("run").get();
        // The server is gone before the detail opens.
        mServer.stop();
        row(list(activity), 0).performClick();
        AppRun.idle();
        runStartedService(DownloadTaskService.class);
        // The failed download still closes the loading dialog.
        AppRun.idleUntil(() -> loading(activity) == null);
        assertNull(GMDBManager.getWorkoutDataById(1));
        // Neither data nor status changed.
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, GMDBManager.getUserWorkoutById(1).getStatus());

        AppRun.screen(activity, HistoryContainerFragment.class).getView().findViewById(R.id.img_questionnaire).performClick();
        AppRun.idle();
        HistoryQuestionnaireFragment questionnaire = AppRun.screen(activity, HistoryQuestionnaireFragment.class);
        ((EditText) questionnaire.getView().findViewById(R.id.ed_title)).setText("Morning loop");
        questionnaire.getView().findViewById(R.id.tv_save).performClick();
        // The save's loading dialog is in the activity's manager.
        AppRun.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(LoadingProgressDialogFragment.class.getSimpleName()) == null);
        assertEquals(true, questionnaire.isVisible());
        // The questionnaire stays open and the title stays empty: nothing is stored when the
        // server cannot be reached.
        assertEquals("", GMDBManager.getUserWorkoutById(1).getCommentTitle());
    }

    /** History started with the finished workout stored as id 0: uploaded, then stored as id 1. */
    private static ActivityController<GMActivity> uploadedFromHistory() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<GMActivity> controller = Robolectric.buildActivity(GMActivity.class).setup();
        // 500 ms lets the History tab come up and start the upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("DONE", runUpload());
        return controller;
    }

    @Test
    public void runShorterThanAMileShowsItsBestPaceAndIsDownloadedOnce() throws Exception {
        // 231 s as WorkoutService records it, speeds in m/s: 60 s at 4.2, 90 s at 5.0, 81 s at 5.6; 1.16 km
        GMUserWorkout run = workout(0, "run", System.currentTimeMillis() - 3_600_000, GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
        double km = 0;
        for (int second = 1; second <= 231; second++) {
            GMWorkoutData data = new GMWorkoutData();
            // Ties each row to the workout stored as id 0.
            data.setFK_UserWorkoutId(0L);
            data.setSecond(second);
            data.setTimeDate(new Date(run.getTimeStart().getTime() + second * 1000L));
            data.setHR(second <= 60 ? 124 : second <= 150 ? 153 : 174);
            data.setSpeed(second <= 60 ? 4.2 : second <= 150 ? 5.0 : 5.6);
            // Distance accumulates speed / 1000 each second: 60×4.2 + 90×5.0 + 81×5.6 m = 252 +
            // 450 + 453.6 = 1155.6 m.
            data.setDistanceKm(km += data.getSpeed() / 1000);
            data.setAccMobile("");
            GMDBManager.insert(data);
        }
        run.setTimeSeconds(231);
        run.setDistanceKm(km);
        run.update();
        GMActivity activity = uploadedFromHistory().get();
        HistoryContainerFragment detail = detail(activity);
        GMUserWorkout stored = GMDBManager.getUserWorkoutById(1);
        // 5.6 m/s × 3.6 = 20.16 km/h, / 1.609344 = 12.53 mph; the pace is 3600 / 20.16 = 178.57
        // s/km, × 1.609344 = 287.38 s/mi.
        assertEquals("20.16|12.53|178.57|287.38", stored.getSpeedMax() + "|" + stored.getSpeedMileMax() + "|"
                + stored.getPaceMax() + "|" + stored.getPaceMileMax());
        detail.getView().findViewById(R.id.ll_speed_elevation).performClick();
        AppRun.idle();
        View speed = detail.getChildFragmentManager().getFragments().get(1).getView();
        // 178 s shows 02:58; the average 231 s / 1.1556 km ≈ 199.9 s/km shows 03:19.
        assertEquals("02:58|03:19", text(speed, R.id.tv_max_speed_value) + "|" + text(speed, R.id.tv_avg_speed_value));

        // no full mile, yet opened again nothing is downloaded
        activity.onBackPressed();
        row(list(activity), 0).performClick();
        AppRun.idle();
        // No service started on the second opening.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void rideWithoutPowerMeterGetsPowerEstimatedFromItsSpeed() throws Exception {
        // Stores a user type for cycle before the workout.
        GMDBManager.insert(new GMUserType("cycle", 0, 183, "abc", 0, 0, 0, 0, GMDBManager.getUser().getPK_UserId()));
        GMUserWorkout ride = workout(0, "cycle", System.currentTimeMillis() - 3_600_000, GMDBEnums.WorkoutStatus.WORKOUT_FINISHED);
        // No power meter, but a cadence sensor.
        ride.setPairPower(false);
        ride.setPairCadence(true);
        ride.update();
        recorded(ride);
        detail(uploadedFromHistory().get());
        // 12 km/h, 57.5 kg with a 10 kg bike: rolling resistance and air drag take 20 W
        assertEquals(20, GMDBManager.getWorkoutDataById(1).get(0).getPower());
    }

    @Test
    public void climbingRunOverAMileShowsItsSteepestClimbAndBestMile() throws Exception {
        GMUser user = GMDBManager.getUser();
        // Miles make the awards read in miles.
        user.setUnit(GMDBEnums.Unit.mile);
        user.update();
        // 2 km in 10 min, 1 m higher every 10 s
        GMActivity activity = uploaded("run").get();
        View path = ((Fragment) detail(activity).getChildFragmentManager().getFragments().get(0)).getView();
        RecyclerView awards = path.findViewById(R.id.rv_award);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < awards.getAdapter().getItemCount(); i++) {
            shown.append(text(row(awards, i), R.id.tv_name)).append(" ").append(text(row(awards, i), R.id.tv_value)).append("|");
        }
        // 2 km / 1.609344 = 1.24 mi; a mile at 12 km/h takes 1.609344 / 12 h = 482.8 s, shown as
        // 8'03"; 1 m up every 10 s while covering 33.3 m is 3%.
        assertEquals("Longest distance 1.24 mi|Longest duration 00:10:00|Best 1 mile 8'03\" /mi|Steepest climb 3%|", shown.toString());
    }
}
