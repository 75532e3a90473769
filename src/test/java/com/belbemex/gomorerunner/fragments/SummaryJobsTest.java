/*
 * Robolectric tests that drive GMActivity through its summary charts, last-workout cards, settings
 * screens and developer tools, then check what reaches the screen, the preferences and the local
 * store. Before each test, setUp starts the AppRun server, signs up one account and stores it as
 * the phone's user, so every test begins signed in; tearDown stops the server and restores the
 * default locale. Tests seed data either straight into GMDBManager or through AppRun.uploadRun,
 * launch the activity, and read the results with the helpers: shown finds fragments, text reads
 * labels, and drawn and lines record what a view paints on a recording Canvas. chooseWeek, dial
 * and superMode replay the user and system actions the later tests need.
 */
package com.belbemex.gomorerunner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserPace;
import com.belbemex.gmdbsdk.GMUserStaminaLevel;
import com.belbemex.gmdbsdk.GMUserWorkoutMission;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUser;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.AppRun;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.DataTaskService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.PaceView;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Summary tab, settings and developer jobs, each run from GMActivity with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class SummaryJobsTest {
    /**
     * Captured when JUnit builds the test instance, before that test changes anything, so tearDown
     * can undo the Locale.UK default the training-load test sets; without it, later tests in the
     * same run would run under that locale.
     */
    private final Locale mLocale = Locale.getDefault();
    private Application mApp;
    private GMUser mUser;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The server must be running before signUp, and the stored user it yields supplies the id,
        // token and email that the tests compare against.
        AppRun.startServer();
        mUser = AppRun.storeUser("ann@example.com", AppRun.signUp("ann@example.com", "secret1"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        AppRun.stopServer();
    }

    /** A screen or dialog shown anywhere in the activity. */
    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        // The search is depth-first over the manager's fragments and the first fragment of the
        // type wins; null means none is shown, which the dialog tests assert after pressing OK.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // getChildFragmentManager throws for a fragment that has no host, so unattached
            // fragments are skipped rather than searched.
            T child = fragment.getHost() != null ? shown(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view does not contain that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts a view draws on screen. */
    private static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded, in draw order, so
        // texts painted through other overloads are missed; createBitmap throws on a zero width or
        // height, so the view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void tab(GMActivity activity, Class<? extends Fragment> tab) {
        View main = AppRun.screen(activity, MainContentFragment.class).getView();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab.getSimpleName());
        AppRun.idle();
    }

    /** Clicks a day of the calendar as a person does. */
    private static void clickDay(View view, CalendarDay day) throws Exception {
        // Walks the whole tree, so every enabled DayView whose date equals the day is clicked, not
        // just the first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickDay(((ViewGroup) view).getChildAt(i), day);
            }
        } else if (view.getClass().getSimpleName().equals("DayView") && view.isEnabled()) {
            // getMethod finds only public methods; setAccessible lets the reflective call go
            // through even when the declaring class itself is not public.
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(view))) {
                view.performClick();
            }
        }
    }

    @Test
    public void runningTimePredictionsFromTheStoredPaces() {
        // Only the 3 km mission is stored; with it, the 10 km tap below still shows a prediction,
        // while the 21 km tap opens a mission dialog instead.
        GMDBManager.insert(new GMUserWorkoutMission(null, GMDBEnums.Mission.mission_3km, mUser.getPK_UserId()));
        String[] distances = {"3", "5", "10", "21", "42"};
        // Paces are seconds per km: 840 / 3 = 280 s is shown as 04:40 beside a best time of 14:00,
        // and 3020 / 10 = 302 s gives 05:02 and 50:20.
        long[] seconds = {840, 1450, 3020, 6700, 13980};
        for (int i = 0; i < distances.length; i++) {
            GMDBManager.insert(new GMUserPace(null, distances[i] + "km", seconds[i], seconds[i] / Double.parseDouble(distances[i]), "run"));
        }
        for (int day = 1; day <= 30; day++) {
            // Day 1 is the newest level, 48.3 - 0.1 = 48.2, which is what the summary shows; the
            // values fall to 45.3 by day 30.
            GMDBManager.insert(new GMUserStaminaLevel(null, day, 48.3 - day / 10.0, 0, 0, 0, 0, "run"));
        }

        GMActivity activity = AppRun.launch();
        View summary = shown(activity.getSupportFragmentManager(), RunSummaryFragment.class).getView();
        assertEquals("14:00", text(summary, R.id.tv_best_time));
        assertEquals("04:40", text(summary, R.id.tv_best_pace));
        assertEquals("48.2", text(summary, R.id.tv_stamina_level));

        PaceView paceView = summary.findViewById(R.id.view_pace);
        // The texts are not used here; the call only runs one draw pass over the pace view before
        // it is touched.
        drawn(paceView);
        // Taps land 6 and 10 steps of 5% in, that is 30% and 50% of the width, at 30% of the
        // height plus 2 px; the test expects the first tap to pick 10 km and the second 21 km.
        float step = paceView.getWidth() * .05f;
        float y = paceView.getHeight() * .3f + 2;
        long now = SystemClock.uptimeMillis();
        paceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, step * 6, y, 0));
        AppRun.idle();
        assertEquals("50:20", text(summary, R.id.tv_best_time));
        assertEquals("05:02", text(summary, R.id.tv_best_pace));

        // 21 km and over wait for the 15 km mission
        paceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, step * 10, y, 0));
        AppRun.idle();
        assertEquals("50:20", text(summary, R.id.tv_best_time));
        // TEN_KM is the mission the dialog is built for, and the best time keeps the 10 km value
        // because the 21 km choice was refused.
        MissionDialogFragment mission = shown(activity.getSupportFragmentManager(), MissionDialogFragment.class);
        assertEquals(MissionDialogFragment.MISSION.TEN_KM.ordinal(), mission.getArguments().getInt("MISSION"));
    }

    @Test
    public void runningTimePredictionsFollowTheNewestRun() throws Exception {
        // Runs 48 h and 24 h ago: 3 km in 900 s, then 3 km in 840 s, so the newer 840 s gives
        // 14:00 and 280 s/km gives 04:40, not the older 15:00 and 05:00.
        AppRun.uploadRun(new Date(System.currentTimeMillis() - 172_800_000), 3.0, 900, "free", 2.5, 1.0);
        AppRun.uploadRun(new Date(System.currentTimeMillis() - 86_400_000), 3.0, 840, "free", 2.5, 1.0);
        // a later login sync stores the server's predictions again
        boolean[] synced = new boolean[1];
        // Registered before the service starts so the done broadcast cannot be missed; idleUntil
        // polls the flag the receiver sets.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter("gomore.intent.action.SUMMARY_TASK_DONE"));
        // Robolectric only records started services, so the service is built and given a start
        // command directly; RANGE false asks for the sync that is not tied to a date range.
        Robolectric.buildService(DataTaskService.class, new Intent(mApp, DataTaskService.class).putExtra("RANGE", false))
                .create().startCommand(0, 1);
        AppRun.idleUntil(() -> synced[0]);
        // Five stored run paces show that the sync wrote the server's predictions back into the
        // store.
        assertEquals(5, GMDBManager.getUserPace("run").size());

        View summary = shown(AppRun.launch().getSupportFragmentManager(), RunSummaryFragment.class).getView();
        assertEquals("14:00", text(summary, R.id.tv_best_time));
        assertEquals("04:40", text(summary, R.id.tv_best_pace));
    }

    @Test
    public void fitnessIndicatorsChartedWithTheirHints() {
        // day 1 is today: 30 days of run and cycle indicators, the cycle without a stamina level yet
        for (int day = 1; day <= 30; day++) {
            // Integer division keeps the lactate at 166 for days 1 to 9 and lowers it to 163 by
            // day 30; the threshold pace of 290 + day is 291 s on day 1, shown as 4'51".
            GMDBManager.insert(new GMUserStaminaLevel(null, day, 48.3 - day / 10.0, 52.5 - day / 10.0, 166 - day / 10, 0, 290 + day, "run"));
            // Cycle rows carry a zero stamina level, hence the "--" and the visible hint, and an
            // FTP of 215 - day, which is 214 W on day 1.
            GMDBManager.insert(new GMUserStaminaLevel(null, day, 0, 45.1, 158, 215 - day, 0, "cycle"));
        }

        GMActivity activity = AppRun.launch();
        View run = shown(activity.getSupportFragmentManager(), RunIndicatorChartFragment.class).getView();
        assertEquals("48.2", text(run, R.id.tv_stamina_level));
        assertEquals("52.4 ml/kg/min", text(run, R.id.tv_vo2max));
        assertEquals("166 bpm", text(run, R.id.tv_lactate));
        assertEquals("Threshold pace", text(run, R.id.tv_threshold_title));
        assertEquals("4'51\" /km", text(run, R.id.tv_threshold));
        // the charts' axes span the stored values
        assertEquals(Arrays.asList("Last 30 days", "Today", "40.3", "53.2"), drawn(((ViewGroup) run.findViewById(R.id.rl_stamina)).getChildAt(0)));
        // Axis labels pad the 30-day range: stamina 45.3 to 48.2 becomes 40.3 to 53.2 and VO2max
        // 49.5 to 52.4 becomes 44.5 to 57.4, 5 on each side; lactate 163 to 166 gets 20 (143,
        // 186), and the pace of 291 to 320 s gets 10 s (05:30, 04:41).
        assertEquals(Arrays.asList("Last 30 days", "Today", "44.5", "57.4"), drawn(((ViewGroup) run.findViewById(R.id.rl_vo2max)).getChildAt(0)));
        assertEquals(Arrays.asList("Last 30 days", "Today", "143", "186", "05:30", "04:41"), drawn(((ViewGroup) run.findViewById(R.id.rl_lthr2)).getChildAt(0)));
        assertEquals(View.GONE, run.findViewById(R.id.rl_stamina_level_hint).getVisibility());

        // The cycle chart is a different fragment, so it is looked up afresh after the click.
        activity.findViewById(R.id.ll_cycle).performClick();
        AppRun.idle();
        View cycle = shown(activity.getSupportFragmentManager(), CycleIndicatorChartFragment.class).getView();
        assertEquals("--", text(cycle, R.id.tv_stamina_level));
        assertEquals(View.VISIBLE, cycle.findViewById(R.id.rl_stamina_level_hint).getVisibility());
        assertEquals("FTP", text(cycle, R.id.tv_threshold_title));
        assertEquals("214 W", text(cycle, R.id.tv_threshold));
        // Cycle lactate is a constant 158, padded by 20 to 138 and 178; the FTP range of 185 to
        // 214 W is padded by 10 to 175 and 224.
        assertEquals(Arrays.asList("Last 30 days", "Today", "138", "178", "175", "224"), drawn(((ViewGroup) cycle.findViewById(R.id.rl_lthr2)).getChildAt(0)));

        activity.findViewById(R.id.img_indicator_hint).performClick();
        AppRun.idle();
        IndicationDialogFragment hint = shown(activity.getSupportFragmentManager(), IndicationDialogFragment.class);
        // The hint dialog's instruction text is expected to open with the stamina level section.
        assertTrue(((TextView) hint.getDialog().findViewById(R.id.tv_instruction)).getText().toString().startsWith("Stamina level\n"));
        hint.getDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.idle();
        assertNull(shown(activity.getSupportFragmentManager(), IndicationDialogFragment.class));
    }

    /** The lines a view draws in a colour, each as its y at start and end. */
    private static List<float[]> lines(View view, int colour) {
        List<float[]> lines = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                // Colours are compared after the resource is resolved against the view's context;
                // x positions are dropped because the tests compare heights only.
                if (paint.getColor() == view.getContext().getColor(colour)) lines.add(new float[]{startY, stopY});
            }
        });
        return lines;
    }

    /** Chooses the week of that day in the calendar and runs the fetch the app starts; returns its request. */
    private Intent chooseWeek(GMActivity activity, View summary, Calendar day) throws Exception {
        // Each click is followed by idle so the dialog can appear and close before the next
        // lookup.
        summary.findViewById(R.id.tv_week).performClick();
        AppRun.idle();
        CalendarDialogFragment calendar = shown(activity.getSupportFragmentManager(), CalendarDialogFragment.class);
        clickDay(calendar.getDialog().findViewById(R.id.calendar), CalendarDay.from(day));
        calendar.getDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.idle();
        Intent fetch;
        // Started services are queued, so earlier requests are skipped until the DataTaskService
        // one is found; the loop relies on such a request having been started.
        do {
            fetch = shadowOf(mApp).getNextStartedService();
        } while (!fetch.getComponent().getClassName().equals(DataTaskService.class.getName()));
        // The request is run by hand because Robolectric only records it; the loading dialog
        // closing marks the end of the fetch.
        Robolectric.buildService(DataTaskService.class, fetch).create().startCommand(0, 1);
        AppRun.idleUntil(() -> shown(activity.getSupportFragmentManager(), LoadingProgressDialogFragment.class) == null);
        return fetch;
    }

    @Test
    public void trainingLoadOfAnEarlierWeekFetchedAndCharted() throws Exception {
        // two runs two weeks ago, on the server but not on this phone
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -14);
        day.set(Calendar.HOUR_OF_DAY, 12);
        Calendar other = (Calendar) day.clone();
        // The second run goes on the next day when the first falls on a Sunday and on the day
        // before otherwise, so both land in the same Sunday-to-Saturday week.
        other.add(Calendar.DATE, day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : -1);
        AppRun.uploadRun(other.getTime(), 2.5, 1.0);
        long id = AppRun.uploadRun(day.getTime(), 2.5, 1.0);
        // Wiping the local store and restoring only the user leaves the runs on the server alone,
        // so anything charted for that week must come from the fetch.
        GMDBManager.deleteAllData();
        GMDBManager.insert(mUser);

        // a phone whose weeks start on Monday still opens on this Sunday-to-Saturday week
        Locale.setDefault(Locale.UK);
        GMActivity activity = AppRun.launch();
        View summary = AppRun.screen(activity, SummaryFragment.class).getView();
        SimpleDateFormat shownDay = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Calendar thisSunday = Calendar.getInstance();
        // Calendar.SUNDAY is 1, so going back DAY_OF_WEEK - 1 days lands on Sunday; on a Wednesday
        // (4) that is 3 days back.
        thisSunday.add(Calendar.DATE, 1 - thisSunday.get(Calendar.DAY_OF_WEEK));
        Calendar thisSaturday = (Calendar) thisSunday.clone();
        thisSaturday.add(Calendar.DATE, 6);
        assertEquals(shownDay.format(thisSunday.getTime()) + " - " + shownDay.format(thisSaturday.getTime()), text(summary, R.id.tv_week));
        View chart = summary.findViewById(R.id.training_load_chart);
        // Before the fetch no day is marked V, and the last-workout card stays hidden because the
        // store holds no workout.
        assertFalse(drawn(chart).contains("V"));
        assertEquals(View.GONE, summary.findViewById(R.id.ll_last_workout).getVisibility());
        // this week's load, asked for on opening: no work yet, what the runs left
        AppRun.idleUntil(() -> !lines(chart, R.color.orange_E63F00).isEmpty());
        // Canvas y grows downward, so the first orange bar's start y is the baseline, and a
        // smaller end y means a bar taller than zero.
        float origin = lines(chart, R.color.orange_E63F00).get(0)[0];
        // Every bar ends on the baseline, so no day of this week has load, while the golden line
        // still rises above it.
        assertTrue(lines(chart, R.color.orange_E63F00).stream().allMatch(bar -> bar[1] == origin));
        assertTrue(lines(chart, R.color.golden_DCC6A8).stream().anyMatch(line -> line[1] < origin));

        // that week is fetched, as the app starts the service
        Intent fetch = chooseWeek(activity, summary, day);
        Calendar sunday = (Calendar) day.clone();
        sunday.add(Calendar.DATE, 1 - day.get(Calendar.DAY_OF_WEEK));
        Calendar saturday = (Calendar) sunday.clone();
        saturday.add(Calendar.DATE, 6);
        // The request carries the Sunday and Saturday of the chosen week as yyyy-MM-dd in the
        // default locale.
        assertTrue(fetch.getBooleanExtra("RANGE", false));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(sunday.getTime()), fetch.getStringExtra("START"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(saturday.getTime()), fetch.getStringExtra("END"));

        assertEquals(shownDay.format(sunday.getTime()) + " - " + shownDay.format(saturday.getTime()), text(summary, R.id.tv_week));
        List<String> texts = drawn(chart);
        List<String> marks = new ArrayList<>(Arrays.asList("X", "X", "X", "X", "X", "X", "X"));
        // DAY_OF_WEEK - 1 maps Sunday to index 0, matching the last seven texts drawn, one per
        // day.
        marks.set(day.get(Calendar.DAY_OF_WEEK) - 1, "V");
        marks.set(other.get(Calendar.DAY_OF_WEEK) - 1, "V");
        assertEquals(marks, texts.subList(texts.size() - 7, texts.size()));
        // the fetched run is also the last workout
        assertEquals(View.VISIBLE, summary.findViewById(R.id.ll_last_workout).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(GMDBManager.getUserWorkoutById(id).getTimeStart()),
                text(summary, R.id.tv_last_workout));
        // the week's work load: a bar on each run's day, and a line
        AppRun.idleUntil(() -> lines(chart, R.color.orange_E63F00).stream().filter(bar -> bar[1] < origin).count() == 2);
        List<float[]> bars = lines(chart, R.color.orange_E63F00);
        assertEquals(7, bars.size());
        assertTrue(bars.get(day.get(Calendar.DAY_OF_WEEK) - 1)[1] < origin);
        assertTrue(bars.get(other.get(Calendar.DAY_OF_WEEK) - 1)[1] < origin);
        assertTrue(lines(chart, R.color.golden_DCC6A8).stream().anyMatch(line -> line[1] < origin));

        // with the server down the chart keeps what the store holds
        AppRun.stopServer();
        // With the server stopped, the same week is chosen again; the bars are compared as text
        // because float arrays have no value equality.
        chooseWeek(activity, summary, day);
        assertEquals(Arrays.deepToString(bars.toArray()), Arrays.deepToString(lines(chart, R.color.orange_E63F00).toArray()));
    }

    @Test
    public void lastWorkoutTrainingEffectCard() throws Exception {
        // One hour ago, so this run is the newest workout and its start time becomes the card's
        // label in 12-hour format.
        Date start = new Date(System.currentTimeMillis() - 3_600_000);
        AppRun.uploadRun(start, 3.46, 1.2);

        GMActivity activity = AppRun.launch();
        View summary = AppRun.screen(activity, SummaryFragment.class).getView();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(start), text(summary, R.id.tv_last_workout));
        summary.findViewById(R.id.ll_last_workout).performClick();
        AppRun.idle();
        CoachFreeDialogFragment card = shown(activity.getSupportFragmentManager(), CoachFreeDialogFragment.class);
        ViewGroup pages = card.getDialog().findViewById(R.id.view_pager);
        View aerobic = pages.getChildAt(0);
        assertEquals("Aerobic training effect", text(aerobic, R.id.tv_te_title));
        // 3.46 is shown as 3.4, so the value is cut to one decimal rather than rounded.
        assertEquals("3.4", text(aerobic, R.id.tv_training_effect));
        assertEquals("Improving", text(aerobic, R.id.tv_training_status));
        View anaerobic = pages.getChildAt(1);
        assertEquals("1.2", text(anaerobic, R.id.tv_training_effect));
        assertEquals("No effect", text(anaerobic, R.id.tv_training_status));
        card.getDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.idle();
        assertNull(shown(activity.getSupportFragmentManager(), CoachFreeDialogFragment.class));

        // a coached run afterwards: its result against the target
        AppRun.uploadRun(new Date(start.getTime() + 1_200_000), 2.0, 600, "aero_3.0", 3.46, 1.2);
        summary.findViewById(R.id.ll_last_workout).performClick();
        AppRun.idle();
        CoachDialogFragment result = shown(activity.getSupportFragmentManager(), CoachDialogFragment.class);
        assertEquals(CoachDialogFragment.COACH.RESULT.ordinal(), result.getArguments().getInt("COACH"));
        View dialog = result.getDialog().findViewById(R.id.view_result);
        assertEquals("Aerobic training effect|3.4|Improving|Goal not achieved", text(dialog, R.id.tv_te_title) + "|"
                + text(dialog, R.id.tv_training_effect) + "|" + text(dialog, R.id.tv_training_status) + "|" + text(dialog, R.id.tv_result));
    }

    @Test
    public void settingsEditTheProfileAndReReadTheTerms() throws Exception {
        GMActivity activity = AppRun.launch();
        tab(activity, SettingFragment.class);
        View settings = AppRun.screen(activity, SettingFragment.class).getView();
        assertEquals("Ann", text(settings, R.id.tv_name));
        assertEquals("ann@example.com", text(settings, R.id.tv_email));

        settings.findViewById(R.id.rl_edit_profile).performClick();
        AppRun.idle();
        View edit = AppRun.screen(activity, EditUserProfileFragment.class).getView();
        assertTrue(AppRun.screen(activity, MainContentFragment.class).isHidden());
        RecyclerView rows = edit.findViewById(R.id.rv_profile);
        ((EditText) rows.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.ed_content)).setText("Annie");
        edit.findViewById(R.id.tv_save).performClick();
        // Saving goes through the server, so the test waits for the local user to change and then
        // reads the server's copy using the same token.
        AppRun.idleUntil(() -> "Annie".equals(GMDBManager.getUser().getUserName()));
        GMSHUser onServer = AppRun.call(c -> GMSHInterfaces.getUser(mUser.getToken(), c));
        assertEquals("Annie", onServer.getData().getName());
        // back on the settings once the server has had time to update the user's types
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(AppRun.screen(activity, EditUserProfileFragment.class));
        assertTrue(AppRun.screen(activity, SettingFragment.class).isVisible());
        assertEquals("Annie", text(settings, R.id.tv_name));

        settings.findViewById(R.id.rl_license).performClick();
        AppRun.idle();
        View terms = AppRun.screen(activity, LicenseFragment.class).getView();
        assertTrue(text(terms, R.id.tv_license).startsWith("GoMore Terms of Use"));
        // Opened from settings, the terms screen hides its send button and read checkbox; pressing
        // back pops it and shows settings again.
        assertEquals(View.GONE, terms.findViewById(R.id.send_btn).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.read_check).getVisibility());
        activity.onBackPressed();
        AppRun.idle();
        assertNull(AppRun.screen(activity, LicenseFragment.class));
        assertTrue(AppRun.screen(activity, SettingFragment.class).isVisible());
    }

    /** The secret code as the system hands it to the receivers the manifest declares for it. */
    private void dial(String code) throws Exception {
        // The URI's host is the code, and the intent matches only receivers whose manifest filter
        // names that code, which is why 123 starts nothing.
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        for (ResolveInfo receiver : mApp.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(mApp, intent);
        }
    }

    /** The super mode broadcast, then GMActivity started again as the receiver asks. */
    private View superMode() {
        // Sent through the application; the receiver asks for a fresh GMActivity with NEW_TASK and
        // CLEAR_TASK, which the test then builds itself because Robolectric only records the
        // start.
        mApp.sendBroadcast(new Intent("com.belbemex.gomorerunner.SUPER_MODE"));
        AppRun.idle();
        Intent restart = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        GMActivity activity = Robolectric.buildActivity(GMActivity.class, restart).setup().get();
        AppRun.idle();
        return AppRun.screen(activity, SuperModeFragment.class).getView();
    }

    @Test
    public void superModeKeepsTheDeveloperChoices() throws Exception {
        long id = AppRun.uploadRun(new Date(System.currentTimeMillis() - 3_600_000), 2.5, 1.0);
        // The uploaded run has four awards, so the delete below is checked against a non-empty
        // award list.
        assertEquals(4, GMDBManager.getWorkoutAward(id).size());
        AppRun.launch();
        dial("123");
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Only the code from resources makes a receiver start GMActivity and set KEY_SUPER_MODE.
        dial(mApp.getString(R.string.secret_code));
        assertEquals(GMActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GMSharedPreferences.getBoolean("KEY_SUPER_MODE"));

        // (OK ends the process 500 ms later: the clock is never moved that far)
        View superMode = superMode();
        assertEquals("PRODUCTION", text(superMode, R.id.tv_server));
        ((EditText) superMode.findViewById(R.id.edit_id)).setText(String.valueOf(id));
        superMode.findViewById(R.id.btn_delete).performClick();
        assertNull(GMDBManager.getUserWorkoutById(id));
        assertNull(GMDBManager.getWorkoutAward(id));
        assertEquals("Workout ID = " + id + "已刪除", ShadowToast.getTextOfLatestToast());
        ((Spinner) superMode.findViewById(R.id.spinner_lang)).setSelection(0);
        superMode.findViewById(R.id.cb_unlock).performClick();
        superMode.findViewById(R.id.btn_ok).performClick();
        AppRun.idle();
        assertEquals("TW", GMSharedPreferences.getString("KEY_APP_LANGUAGE"));
        assertTrue(GMSharedPreferences.getBoolean("KEY_DEBUG"));
        assertTrue(GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR"));
        // OK clears the super mode flag but keeps the signed-in user when the server type is
        // unchanged.
        assertFalse(GMSharedPreferences.getBoolean("KEY_SUPER_MODE"));
        assertEquals(mUser.getEmail(), GMDBManager.getUser().getEmail());

        // shown again with those choices; another server type starts from an empty phone
        superMode = superMode();
        assertEquals(Locale.TAIWAN.getDisplayName(), text(superMode, R.id.tv_lang));
        assertTrue(((CheckBox) superMode.findViewById(R.id.cb_debug)).isChecked());
        assertTrue(((CheckBox) superMode.findViewById(R.id.cb_unlock)).isChecked());
        ((Spinner) superMode.findViewById(R.id.spinner_server)).setSelection(5);
        superMode.findViewById(R.id.btn_ok).performClick();
        AppRun.idle();
        assertEquals("SANDBOX", GMSharedPreferences.getString("KEY_APP_TYPE"));
        assertEquals("TW", GMSharedPreferences.getString("KEY_APP_LANGUAGE"));
        assertTrue(GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR"));
        assertNull(GMDBManager.getUser());
    }

    @Test
    public void sensorSimulatorShowsOnTheStartTab() {
        // Set to cycle before launch; the start tab then carries the heart rate, cadence and power
        // readings the loop checks.
        GMSharedPreferences.putString("KEY_WORKOUT_TYPE", "cycle");
        GMActivity activity = AppRun.launch();
        tab(activity, WorkoutFragment.class);
        View start = AppRun.screen(activity, WorkoutFragment.class).getView();
        String[] sensors = {"HR", "CADENCE", "POWER"};
        int[] values = {R.id.tv_hr, R.id.tv_cadence, R.id.tv_power};
        int[] batteries = {R.id.tv_hr_battery, R.id.tv_cadence_battery, R.id.tv_power_battery};
        for (int i = 0; i < sensors.length; i++) {
            // Each simulated sensor has CONNECTED, UPDATE and DISCONNECTED actions under one
            // prefix; the UPDATE value travels as an extra keyed by the sensor name, 140, 141 and
            // 142 in turn.
            String action = "com.belbemex.gmbtsimulator.ACTION_" + sensors[i];
            mApp.sendBroadcast(new Intent(action + "_CONNECTED"));
            AppRun.idle();
            assertEquals("100%", text(start, batteries[i]));
            mApp.sendBroadcast(new Intent(action + "_UPDATE").putExtra(sensors[i], 140 + i));
            AppRun.idle();
            assertEquals(String.valueOf(140 + i), text(start, values[i]));
            assertEquals("GoMore " + sensors[i] + " Simulator", GMSharedPreferences.getString("KEY_" + sensors[i] + "_SENSOR_NAME"));
            // Disconnecting resets both the reading and the battery label to dashes.
            mApp.sendBroadcast(new Intent(action + "_DISCONNECTED"));
            AppRun.idle();
            assertEquals("--", text(start, values[i]));
            assertEquals("--%", text(start, batteries[i]));
        }
    }

    @Test
    public void thresholdPaceFromTheUploadedRuns() throws Exception {
        // 2 km in 10 minutes: a one-hour race of 10.84 km predicted
        AppRun.uploadRun(new Date(System.currentTimeMillis() - 3_600_000), 2.5, 1.0);
        GMActivity activity = AppRun.launch();
        View run = shown(activity.getSupportFragmentManager(), RunIndicatorChartFragment.class).getView();
        // 10.84 km in 3600 s is about 332 s per km, shown as 5'32"; the chart axis pads it by 10 s
        // either way, giving 05:42 and 05:22.
        assertEquals("5'32\" /km", text(run, R.id.tv_threshold));
        assertTrue(drawn(((ViewGroup) run.findViewById(R.id.rl_lthr2)).getChildAt(0)).containsAll(Arrays.asList("05:42", "05:22")));
    }
}
