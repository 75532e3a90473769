/*
 * Drives the main activity under Robolectric against a local server started by AppRun, with a
 * signed-up user stored and the location and Bluetooth permissions granted. The tests then check
 * the Start tab by clicking views and reading shared preferences, dialog arguments and view text.
 * launch builds the activity and finds the main content fragment; tab and shown switch tabs and
 * read the child fragment in the content frame; dialog finds dialogs by their class-name tag, and
 * mission and answer close them. Bluetooth sensors are faked by queuing scan results, answering
 * the GATT connection and calling the characteristic callback. Services the app asked for are
 * built and started by hand, and most helpers idle afterwards so posted work finishes before the
 * asserts.
 */
package com.belbemex.gomorerunner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmbtsdk.GMBTDevicesManager;
import com.belbemex.gmbtsdk.GMBTScanBLEService;
import com.belbemex.gmbtsdk.GMBTUtils;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkoutMission;
import com.belbemex.gomorerunner.AppRun;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.LocationProvideService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** The Start tab from GMActivity with a stored user: tabs, sport, training target, voice alerts, sensors, readiness. */
@RunWith(RobolectricTestRunner.class)
public class StartTabJobsTest {
    /**
     * The application under test, used for system services, shadow permissions and the services it
     * was asked to start.
     */
    private Application mApp;
    private GMActivity mActivity;
    /**
     * The fragment that holds the tab host; tab, shown and dialog all look things up in its child
     * fragment manager.
     */
    private MainContentFragment mMain;
    /**
     * Null until launch runs; tearDown checks it so a test that never launched still cleans up.
     */
    private ActivityController<GMActivity> mController;
    /**
     * Every service built by runService is kept here so tearDown can destroy it before the
     * activity goes.
     */
    private final List<ServiceController<?>> mServices = new ArrayList<>();

    /**
     * Order matters: the server must run before signUp can reach it, and the adapter is enabled so
     * scans and connections can start.
     */
    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        AppRun.startServer();
        AppRun.storeUser("ann@example.com", AppRun.signUp("ann@example.com", "secret1"));
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(mApp.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // no sensor seen yet in this run of the app
        for (String devices : new String[]{"GMBTHRDeviceMap", "GMBTCadenceDeviceMap", "GMBTPowerDeviceMap"}) {
            // These static device maps are read reflectively and emptied because static fields
            // outlive a single test in the same JVM; without this a sensor paired in one test
            // would already show as seen in the next.
            Field field = GMBTDevicesManager.class.getDeclaredField(devices);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }

    @After
    public void tearDown() {
        // Services are destroyed first, while the activity they may report to still exists, and
        // the server is stopped last.
        for (ServiceController<?> service : mServices) service.destroy();
        if (mController != null) mController.pause().stop().destroy();
        AppRun.stopServer();
    }

    private void launch() {
        // setup() runs create, start, resume and the first layout, so the activity is on screen
        // before the idle lets posted work run.
        mController = Robolectric.buildActivity(GMActivity.class).setup();
        AppRun.idle();
        mActivity = mController.get();
        // The main content fragment is only present after that idle, so the lookup must come after
        // it.
        mMain = AppRun.screen(mActivity, MainContentFragment.class);
    }

    /** Runs the last start of a service the app asked for, as Android would. */
    private <T extends Service> T runService(Class<T> type) {
        // The loop overwrites intent on each match, so the last start of that service class wins
        // when the app started it more than once.
        Intent intent = null;
        for (Intent started : shadowOf(mApp).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(type.getName())) intent = started;
        }
        assertNotNull(type.getSimpleName() + " not started", intent);
        // Arguments 0 and 1 are the start flags and start id; the app's own start intent is handed
        // over so the service sees the extras it was given.
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        mServices.add(service);
        // One second of virtual time on the main looper lets handlers the service posted in
        // onCreate or onStartCommand run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return service.get();
    }

    /** A Bluetooth LE sensor in reach, advertising its service. */
    private BluetoothDevice sensor(String mac, String name, ParcelUuid service) {
        // The same remote device object is returned for a MAC address, so later lookups by the app
        // reach the shadow set up here.
        BluetoothAdapter adapter = mApp.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The top 32 bits of a UUID on the Bluetooth base UUID hold its 16-bit short form; for
        // 0000180d-0000-1000-… this gives 0x180d, and the two byte casts below write its low and
        // high bytes.
        int uuid16 = (int) (service.getUuid().getMostSignificantBits() >>> 32);
        // Two advertising structures in the standard length–type–value form: a flags entry (type
        // 0x01, value 0x06), then a complete list of 16-bit service UUIDs (type 0x03) stored
        // little-endian, which is how the app can match the sensor to its service.
        byte[] record = {2, 0x01, 0x06, 3, 0x03, (byte) uuid16, (byte) (uuid16 >> 8)};
        // Results are queued on the shadow scanner, so they reach the app only when it starts a
        // scan; -60 is the signal strength and 0 the timestamp.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0));
        return device;
    }

    /** The sensor answers the GATT connection the app opened. */
    private BluetoothGatt connected(BluetoothDevice device) {
        // Takes the first GATT the app opened to this device, so the app must have called
        // connectGatt before this runs.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(device.getAddress());
        AppRun.idle();
        return gatt;
    }

    /**
     * Feeds one notification as if the sensor had sent it; bytes are given as ints so values such
     * as 0xFA can be written plainly and are cut to their low 8 bits.
     */
    private void measure(BluetoothGatt gatt, String characteristic, int... bytes) {
        // A characteristic is built fresh with the notify property; the callback only sees its
        // UUID and value.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(characteristic), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        c.setValue(value);
        // The app's own GATT callback is called directly, which is how every fake measurement in
        // these tests reaches the app.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        AppRun.idle();
    }

    /**
     * Tab tags are the fragments' simple class names, so a renamed fragment class would select no
     * tab here.
     */
    private Fragment tab(Class<? extends Fragment> tab) {
        ((FragmentTabHost) mMain.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab.getSimpleName());
        AppRun.idle();
        return shown();
    }

    private Fragment shown() {
        // The tab host and the screens opened over a tab share the fl_content frame, so this
        // returns whichever is on top.
        return mMain.getChildFragmentManager().findFragmentById(R.id.fl_content);
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // type.cast passes null through, so a dialog that is not showing yields null rather than
        // an exception.
        return type.cast(mMain.getChildFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        AppRun.idle();
    }

    /** The mission the mission dialog shows, after which its OK closes it; null when none shows. */
    private MissionDialogFragment.MISSION mission() {
        // The dialog's tag is its simple class name, as dialog expects.
        MissionDialogFragment dialog = dialog(MissionDialogFragment.class);
        if (dialog == null) return null;
        // OK is clicked before the arguments are read; the fragment object keeps its arguments
        // after dismissal, and closing it lets the next queued dialog show.
        click(dialog.getDialog().getWindow().getDecorView(), R.id.btn_ok);
        // The MISSION argument is the enum's ordinal, so the order of MISSION's constants must not
        // change.
        return MissionDialogFragment.MISSION.values()[dialog.getArguments().getInt("MISSION")];
    }

    /**
     * Returns the MESSAGE argument of the open message dialog, or null when none shows; it does
     * not close the dialog.
     */
    private String message() {
        MessageDialogFragment dialog = dialog(MessageDialogFragment.class);
        return dialog == null ? null : dialog.getArguments().getString("MESSAGE");
    }

    /** The Start tab of a user who answered the power saving hint and measured the resting HR before. */
    private WorkoutFragment startTab() throws Exception {
        // With the power saving hint already answered and the resting HR mission stored, neither
        // dialog comes up ahead of the sport's own mission.
        GMSharedPreferences.putBoolean("KEY_POWER_SAVING", true);
        GMDBManager.insert(new GMUserWorkoutMission(null, GMDBEnums.Mission.mission_hr_resting, GMDBManager.getUser().getPK_UserId()));
        // Both values must be stored before launch, because the Start tab reads them when it first
        // shows.
        launch();
        WorkoutFragment workout = (WorkoutFragment) tab(WorkoutFragment.class);
        // the training sessions are loaded from the server when the Start tab first shows
        AppRun.idleUntil(() -> dialog(LoadingProgressDialogFragment.class) == null);
        return workout;
    }

    @Test
    public void movesBetweenTheFourTabs() throws Exception {
        // The Summary tab shows first; the list ends on Summary, so each tab is left once and the
        // round returns to the start.
        launch();
        assertTrue(shown() instanceof SummaryFragment);
        for (Class<? extends Fragment> tab : Arrays.asList(WorkoutFragment.class, HistoryFragment.class, SettingFragment.class, SummaryFragment.class)) {
            assertTrue(tab.isInstance(tab(tab)));
        }
        // Showing the Start tab started the server load, and clicks on it are only checked once
        // the loading dialog is gone.
        AppRun.idleUntil(() -> dialog(LoadingProgressDialogFragment.class) == null);
        // a screen opened over a tab is closed when another tab is chosen
        click(tab(WorkoutFragment.class).getView(), R.id.rl_target);
        assertTrue(shown() instanceof TrainingTargetFragment);
        assertTrue(tab(HistoryFragment.class) instanceof HistoryFragment);
        // Choosing another tab must pop the child back stack, not just hide the training target
        // screen, so both the count and the fragment lookup are checked.
        assertEquals(0, mMain.getChildContentBackStack());
        assertNull(mMain.getChildFragmentManager().findFragmentByTag(TrainingTargetFragment.class.getSimpleName()));
        assertTrue(tab(WorkoutFragment.class).isVisible());
    }

    @Test
    public void sportChangesTypeTilesAndMission() throws Exception {
        // The stored user starts on run, whose mission is read right away.
        WorkoutFragment workout = startTab();
        View v = workout.getView();
        assertEquals("run", GMSharedPreferences.getString("KEY_WORKOUT_TYPE"));
        // the run's first mission is offered when the Start tab shows
        assertEquals(MissionDialogFragment.MISSION.TWENTY_MIN, mission());
        assertEquals(View.GONE, v.findViewById(R.id.rl_power).getVisibility());

        // types, items and missions are parallel arrays walked by index; a null mission means no
        // mission dialog for that sport.
        String[] types = {"cycle", "indoorcycle", "run", "indoorrun"};
        int[] items = {R.id.ll_cycle, R.id.ll_indoor_cycle, R.id.ll_run, R.id.ll_indoor_run};
        MissionDialogFragment.MISSION[] missions = {MissionDialogFragment.MISSION.THIRTY_MIN, null,
                MissionDialogFragment.MISSION.TWENTY_MIN, MissionDialogFragment.MISSION.INDOOR_WITH_MISSION};
        for (int i = 0; i < types.length; i++) {
            choose(v, items[i]);
            assertEquals(types[i], GMSharedPreferences.getString("KEY_WORKOUT_TYPE"));
            // Both cycle and indoorcycle contain "cycle", so the power and cadence tiles show for
            // those two and are gone for both runs.
            int tiles = types[i].contains("cycle") ? View.VISIBLE : View.GONE;
            assertEquals(tiles, v.findViewById(R.id.rl_power).getVisibility());
            assertEquals(tiles, v.findViewById(R.id.rl_cadence).getVisibility());
            assertEquals(missions[i], mission());
            // For indoorcycle a message dialog shows instead of a mission dialog, and it must be
            // closed with its positive button before the next sport is chosen.
            if (types[i].equals("indoorcycle")) {
                assertEquals(mActivity.getString(R.string.mission_30_min_message_indoor), message());
                click(dialog(MessageDialogFragment.class).getDialog().getWindow().getDecorView(), R.id.rl_position);
            }
        }
        // a cycle with no coach session is a free ride
        assertTrue(GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE"));

        // with the zone 2-3 mission done: the 3 km mission once for runs; indoors the indoor hint once, then the 3 km
        GMDBManager.insert(new GMUserWorkoutMission(null, GMDBEnums.Mission.mission_hr_zone23, GMDBManager.getUser().getPK_UserId()));
        // From here each mission shows once per sport: choosing run a second time yields null.
        choose(v, R.id.ll_run);
        assertEquals(MissionDialogFragment.MISSION.THREE_KM, mission());
        choose(v, R.id.ll_run);
        assertNull(mission());
        choose(v, R.id.ll_indoor_run);
        // Indoor run queues two mission dialogs; mission() closes the first with OK, which brings
        // up the second, so the two calls read them in order.
        assertEquals(MissionDialogFragment.MISSION.INDOOR_WITHOUT_MISSION, mission());
        assertEquals(MissionDialogFragment.MISSION.THREE_KM, mission());
        choose(v, R.id.ll_indoor_run);
        assertNull(mission());
    }

    /**
     * Opens the sport chooser from the type icon, picks a sport, and checks the chooser closed
     * itself.
     */
    private void choose(View start, int type) {
        click(start, R.id.img_type);
        View chooser = dialog(TypeDialogFragment.class).getDialog().getWindow().getDecorView();
        // each sport is offered under its name
        assertTrue(((TextView) ((ViewGroup) chooser.findViewById(type)).getChildAt(0)).getText().length() > 0);
        click(chooser, type);
        assertNull(dialog(TypeDialogFragment.class));
    }

    /**
     * Reads a TextView's text by id; it throws if the id is not a TextView under root.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the activity's back handling, which is how screens opened over the Start tab
     * are closed in these tests.
     */
    private void back() {
        mActivity.onBackPressed();
        AppRun.idle();
    }

    @Test
    public void trainingTargetIsShownOnTheStartTab() throws Exception {
        View v = startTab().getView();
        // Closes the run's first mission dialog so it does not cover the target tile.
        mission();
        assertEquals(mActivity.getString(R.string.free_mode), text(v, R.id.tv_target_title));

        click(v, R.id.rl_target);
        TrainingTargetFragment target = (TrainingTargetFragment) shown();
        // The training target screen swaps its own child fragment in rl_container, so that child
        // is looked up again after each switch between coach and other.
        View others = target.getChildFragmentManager().findFragmentById(R.id.rl_container).getView();
        assertTrue(((RadioButton) others.findViewById(R.id.rb_free)).isChecked());
        click(target.getView(), R.id.tv_coach);
        View coach = target.getChildFragmentManager().findFragmentById(R.id.rl_container).getView();
        // the coach sessions come from the server: long distance, 2.5 first, then 4.0 from the picker
        click(coach, R.id.rb_lsd);
        assertEquals(mActivity.getString(R.string.training_title_2_5), text(coach, R.id.tv_training_effect));
        // The training effect picker opens as a popup window, not a dialog, so it is taken from
        // the application shadow's latest popup.
        click(coach, R.id.rl_training_effect);
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        ((NumberPicker) popup.getContentView().findViewById(R.id.number_picker)).setValue(2);
        click(popup.getContentView(), R.id.btn_ok);
        assertEquals("LSD", GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION"));
        assertEquals(4.0f, GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET"), 0);
        assertFalse(GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE"));
        // The session's time on the coach page is expected to contain 55 once LSD at 4.0 is set.
        assertTrue(text(coach, R.id.tv_time).contains("55"));
        back();
        assertTrue(shown() instanceof WorkoutFragment);
        assertEquals(mActivity.getString(R.string.training_title_4_0), text(v, R.id.tv_target_title));
        assertEquals(mActivity.getString(R.string.long_distance_run), text(v, R.id.tv_target_value));

        // intervals have no effect to choose; a race has no target value
        click(v, R.id.rl_target);
        target = (TrainingTargetFragment) shown();
        coach = target.getChildFragmentManager().findFragmentById(R.id.rl_container).getView();
        assertTrue(((RadioButton) coach.findViewById(R.id.rb_lsd)).isChecked());
        click(coach, R.id.rb_interval);
        // For intervals the effect row is disabled rather than hidden.
        assertFalse(coach.findViewById(R.id.rl_training_effect).isEnabled());
        back();
        assertEquals(mActivity.getString(R.string.interval_run), text(v, R.id.tv_target_title));
        assertEquals(View.GONE, v.findViewById(R.id.tv_target_value).getVisibility());
        click(v, R.id.rl_target);
        target = (TrainingTargetFragment) shown();
        click(target.getView(), R.id.tv_other);
        click(target.getChildFragmentManager().findFragmentById(R.id.rl_container).getView(), R.id.rb_race);
        // Choosing race clears the stored run session to null, unlike the coach choices.
        assertNull(GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION"));
        back();
        assertEquals(mActivity.getString(R.string.racing_mode), text(v, R.id.tv_target_title));
        assertEquals(View.GONE, v.findViewById(R.id.tv_target_value).getVisibility());
    }

    @Test
    public void voiceAlertSwitchesAreKept() throws Exception {
        View v = startTab().getView();
        mission();
        click(v, R.id.rl_target);
        TrainingTargetFragment target = (TrainingTargetFragment) shown();
        View others = target.getChildFragmentManager().findFragmentById(R.id.rl_container).getView();
        // No voice alert is on at first, so the summary row reads off.
        assertEquals(mActivity.getString(R.string.off), text(others, R.id.tv_voice_setting));
        click(others, R.id.rl_voice_setting);
        RecyclerView list = shown().getView().findViewById(R.id.rv_voice);
        // Seven rows are laid out, one for each KEY_VOICE_ key checked below, in the same order.
        assertEquals(7, list.getChildCount());
        // pace and heart rate on
        list.getChildAt(2).findViewById(R.id.sw_voice).performClick();
        list.getChildAt(4).findViewById(R.id.sw_voice).performClick();
        // The page's main switch turns on as soon as any row is on.
        assertTrue(((SwitchCompat) shown().getView().findViewById(R.id.sw_voice)).isChecked());
        back();
        assertEquals(mActivity.getString(R.string.on), text(others, R.id.tv_voice_setting));

        click(others, R.id.rl_voice_setting);
        list = shown().getView().findViewById(R.id.rv_voice);
        // Reopening the page rebuilds the list from what was stored, so only rows 2 and 4 should
        // be checked.
        boolean[] on = new boolean[7];
        for (int i = 0; i < 7; i++) on[i] = ((SwitchCompat) list.getChildAt(i).findViewById(R.id.sw_voice)).isChecked();
        assertTrue(Arrays.equals(new boolean[]{false, false, true, false, true, false, false}, on));
        assertTrue(GMSharedPreferences.getBoolean("KEY_VOICE_PACE") && GMSharedPreferences.getBoolean("KEY_VOICE_HR"));
        // the main switch, touched, turns all off
        SwitchCompat all = shown().getView().findViewById(R.id.sw_voice);
        // The switch is marked pressed, as a real touch leaves it, before the click.
        all.setPressed(true);
        all.performClick();
        AppRun.idle();
        for (String key : new String[]{"DISTANCE", "TIME", "PACE", "STAMINA", "HR", "HRZONE", "TE"}) {
            assertFalse(GMSharedPreferences.getBoolean("KEY_VOICE_" + key));
        }
        // The row switches must follow the main switch on screen as well as in preferences.
        assertFalse(((SwitchCompat) list.getChildAt(4).findViewById(R.id.sw_voice)).isChecked());
        back();
        assertEquals(mActivity.getString(R.string.off), text(others, R.id.tv_voice_setting));
    }

    /**
     * Standard Bluetooth characteristic UUIDs for the Heart Rate Measurement, Cycling Power
     * Measurement and Cycling Speed and Cadence Measurement.
     */
    private static final String HR = "00002a37-0000-1000-8000-00805f9b34fb";
    private static final String POWER = "00002a63-0000-1000-8000-00805f9b34fb";
    private static final String CADENCE = "00002a5b-0000-1000-8000-00805f9b34fb";

    @Test
    public void pairedSensorsShowTheirValuesOnTheTiles() throws Exception {
        // All four sensors are queued before launch, so they are in the first scan the pairing
        // screen starts.
        BluetoothDevice hr = sensor("C0:FF:EE:00:05:01", "GoMore HR 5", GMBTUtils.BLE_SERVICE_HEART_RATE);
        sensor("C0:FF:EE:00:05:02", "Polar H10", GMBTUtils.BLE_SERVICE_HEART_RATE);
        BluetoothDevice power = sensor("C0:FF:EE:00:05:03", "Crank PM", GMBTUtils.BLE_SERVICE_POWER);
        BluetoothDevice cadence = sensor("C0:FF:EE:00:05:04", "Cadence 2", GMBTUtils.BLE_SERVICE_CADENCE);
        View v = startTab().getView();
        mission();

        click(v, R.id.rl_hr);
        SensorPairFragment pair = (SensorPairFragment) shown();
        // The pairing screen asks for the scan service, which only runs once started here.
        runService(GMBTScanBLEService.class);
        // of the heart rate sensors only GoMore's are listed, then the cadence sensors
        RecyclerView list = pair.getView().findViewById(R.id.rv_sensor);
        // Two rows show although four devices advertise: one heart rate sensor is left out by name
        // and the power meter is not in this list.
        assertEquals(2, list.getChildCount());
        assertEquals("GoMore HR 5", text(list.getChildAt(0), R.id.tv_sub_title));
        assertEquals("Cadence 2", text(list.getChildAt(1), R.id.tv_sub_title));
        assertEquals(mActivity.getString(R.string.connect), text(list.getChildAt(0), R.id.tv_content));
        list.getChildAt(0).performClick();
        AppRun.idle();
        assertEquals(mActivity.getString(R.string.connecting), text(list.getChildAt(0), R.id.tv_content));
        // The chosen name is stored on the tap, before the connection is answered.
        assertEquals("GoMore HR 5", GMSharedPreferences.getString("KEY_HR_SENSOR_NAME"));
        BluetoothGatt hrGatt = connected(hr);
        // Flags 0x00 mean an 8-bit heart rate follows, so the next byte, 72, is the value in beats
        // per minute.
        measure(hrGatt, HR, 0x00, 72);
        assertEquals("72", text(pair.getView(), R.id.tv_hr_value));
        assertEquals(mActivity.getString(R.string.disconnect), text(list.getChildAt(0), R.id.tv_content));
        back();
        assertEquals("72", text(v, R.id.tv_hr));

        // a cycle shows the power and cadence tiles; the power meter also gives the cadence
        choose(v, R.id.ll_cycle);
        mission();
        click(v, R.id.rl_power);
        pair = (SensorPairFragment) shown();
        // the next round of the running scan
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        list = pair.getView().findViewById(R.id.rv_power);
        assertEquals("Crank PM", text(list.getChildAt(0), R.id.tv_name));
        click(list.getChildAt(0), R.id.btn_connect);
        BluetoothGatt powerGatt = connected(power);
        // Flags 0x21 mean pedal balance and crank data follow: power 0x00FA = 250 W, balance 0x32,
        // crank revolutions 5, last crank event time 0.
        measure(powerGatt, POWER, 0x21, 0x00, 0xFA, 0x00, 0x32, 0x05, 0x00, 0x00, 0x00);
        // Power 0x0104 = 260 W; crank revolutions rise from 5 to 6 while the event time goes from
        // 0 to 0x0200 = 512 in 1/1024 s, one turn in 0.5 s, which is the 120 rpm asserted below.
        measure(powerGatt, POWER, 0x21, 0x00, 0x04, 0x01, 0x32, 0x06, 0x00, 0x00, 0x02);
        assertEquals("260", text(pair.getView(), R.id.tv_power_value));
        back();
        assertEquals("260", text(v, R.id.tv_power));
        assertEquals("120", text(v, R.id.tv_cadence));
        assertEquals("72", text(v, R.id.tv_hr));

        // a cadence sensor of its own wins over the power meter's cadence
        click(v, R.id.rl_cadence);
        pair = (SensorPairFragment) shown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        list = pair.getView().findViewById(R.id.rv_sensor);
        assertEquals("Cadence 2", text(list.getChildAt(1), R.id.tv_sub_title));
        list.getChildAt(1).performClick();
        BluetoothGatt cadenceGatt = connected(cadence);
        // Flags 0x02 mean crank data only: cumulative revolutions 0 at event time 0, the baseline
        // for the next reading.
        measure(cadenceGatt, CADENCE, 0x02, 0x00, 0x00, 0x00, 0x00);
        // Three revolutions at event time 0x0800 = 2048/1024 = 2 s give 3 turns in 2 s, the 90 rpm
        // asserted below.
        measure(cadenceGatt, CADENCE, 0x02, 0x03, 0x00, 0x00, 0x08);
        assertEquals("90", text(pair.getView(), R.id.tv_cadence_value));
        back();
        // The power meter's crank data still arrives (time 0x0400, one more turn), yet the tile
        // keeps the cadence sensor's 90 while power moves to 0x010E = 270.
        measure(powerGatt, POWER, 0x21, 0x00, 0x0E, 0x01, 0x34, 0x06, 0x00, 0x00, 0x04);
        assertEquals("270", text(v, R.id.tv_power));
        assertEquals("90", text(v, R.id.tv_cadence));

        // the sensor lost: the tile shows no value
        shadowOf(hrGatt).notifyDisconnection(hr.getAddress());
        AppRun.idle();
        assertEquals(mActivity.getString(R.string.default_text), text(v, R.id.tv_hr));
    }

    /**
     * Clicks the open message dialog's positive or negative row; it fails if no message dialog
     * shows.
     */
    private void answer(boolean ok) {
        click(dialog(MessageDialogFragment.class).getDialog().getWindow().getDecorView(), ok ? R.id.rl_position : R.id.rl_negative);
    }

    /** The person's answer to the system's location permission request. */
    private void permission(int result) {
        // Takes the next activity started for a result and expects request code 10 from the app's
        // location permission request.
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(10, request.requestCode);
        // The reply copies the request intent and adds a two-entry results array, both entries
        // carrying the same answer.
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent(request.intent)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
        AppRun.idle();
    }

    /**
     * Builds a GPS fix with 5 m accuracy stamped with the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void startTabChecksLocationMapAndSensorsBeforeStart() throws Exception {
        LocationManager locationManager = mApp.getSystemService(LocationManager.class);
        // GPS is off before launch, so the Start tab's first check shows the enable GPS message.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BluetoothDevice hr = sensor("C0:FF:EE:00:06:01", "GoMore HR 6", GMBTUtils.BLE_SERVICE_HEART_RATE);
        // paired before
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putStringSet("HR_DEVICE", Collections.singleton(hr.getAddress())).commit();
        launch();
        tab(WorkoutFragment.class);
        assertEquals(mActivity.getString(R.string.enable_gps), message());
        answer(true);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
        // back from the settings with location still off
        mController.pause().stop().restart().start().resume();
        AppRun.idle();
        assertEquals(mActivity.getString(R.string.enable_gps), message());
        answer(false);
        // Declining the GPS message sends the user back to the Summary tab.
        assertTrue(shown() instanceof SummaryFragment);

        // with GPS on the location permission is asked: refused, then given
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Permissions are denied on the shadow, so the Start tab must ask for them through the
        // system request.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tab(WorkoutFragment.class);
        permission(PackageManager.PERMISSION_DENIED);
        assertEquals(mActivity.getString(R.string.permission_message), message());
        answer(false);
        assertTrue(shown() instanceof SummaryFragment);
        WorkoutFragment workout = (WorkoutFragment) tab(WorkoutFragment.class);
        View v = workout.getView();
        // The grant is recorded on the shadow before the result arrives, so any later permission
        // check agrees with the answer.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        permission(PackageManager.PERMISSION_GRANTED);
        // then the power saving hint, the resting HR mission, and the location service runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(mActivity.getString(R.string.power_saving), message());
        answer(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MissionDialogFragment resting = dialog(MissionDialogFragment.class);
        assertEquals(MissionDialogFragment.MISSION.RESTING_HR.ordinal(), resting.getArguments().getInt("MISSION"));
        // not now
        resting.getDialog().cancel();
        AppRun.idle();
        assertNull(dialog(MissionDialogFragment.class));
        assertTrue(GMSharedPreferences.getBoolean("KEY_POWER_SAVING"));

        // no heart rate: Start opens the sensor pairing
        click(v, R.id.btn_start);
        assertTrue(shown() instanceof SensorPairFragment);
        back();
        // The scan service started by the app reconnects the sensor paired before, whose first
        // reading, 64, reaches the tile.
        runService(GMBTScanBLEService.class);
        measure(connected(hr), HR, 0x00, 64);
        assertEquals("64", text(v, R.id.tv_hr));

        // heart rate, but no location yet outdoors
        click(v, R.id.btn_start);
        assertEquals(mActivity.getString(R.string.gps_no_signal), message());
        answer(true);
        assertNull(message());

        // the location service's fixes move the marker
        runService(LocationProvideService.class);
        // The map is fetched through a callback into a one-element array so the lambda can hand it
        // back.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) v.findViewById(R.id.mapview)).getMapAsync(googleMap -> map[0] = googleMap);
        AppRun.idle();
        assertEquals(1, map[0].getMarkers().size());
        // Before any fix there is one marker with the camera at zoom 0.
        assertEquals(0, map[0].getCameraPosition().zoom, 0);
        // The fix goes through the shadow location manager to the location service running above.
        shadowOf(locationManager).simulateLocation(fix(25.0330, 121.5654));
        AppRun.idle();
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(25.0330, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(121.5654, map[0].getCameraPosition().target.longitude, 1e-9);
        // After the fix the marker sits on it and the camera centres there at zoom 16.
        assertEquals(16, map[0].getCameraPosition().zoom, 0);

        // ready: Start goes on to the algorithm's licence check, which refuses, and Start shows again
        click(v, R.id.btn_start);
        // Start now gets past the sensor and location checks to the server step, shown by the
        // loading dialog; once it closes no message shows and Start is visible again.
        AppRun.idleUntil(() -> dialog(LoadingProgressDialogFragment.class) == null);
        assertNull(message());
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_start).getVisibility());
    }
}
