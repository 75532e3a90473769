/*
 * Checks which screen GMActivity puts in rl_main at start, depending on the stored user and the
 * preference flags. Also checks that the main screen's tab host switches among its four tabs and
 * that the sensor pairing opens over the Start tab and closes with back. Each test first nulls
 * GMDBManager's static open helper. firstScreen builds a new activity on every call, so one test
 * can change the store and flags between launches and see a different first screen.
 */
package com.belbemex.gomorerunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gomorerunner.fragments.HistoryFragment;
import com.belbemex.gomorerunner.fragments.LicenseFragment;
import com.belbemex.gomorerunner.fragments.LoginFragment;
import com.belbemex.gomorerunner.fragments.MainContentFragment;
import com.belbemex.gomorerunner.fragments.SensorPairFragment;
import com.belbemex.gomorerunner.fragments.SettingFragment;
import com.belbemex.gomorerunner.fragments.SummaryFragment;
import com.belbemex.gomorerunner.fragments.SuperModeFragment;
import com.belbemex.gomorerunner.fragments.WorkoutFragment;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GMActivityTest {

    @Before
    public void setUp() throws Exception {
        // each test starts the store the way a fresh app start does
        Field helper = GMDBManager.class.getDeclaredField("GMDBDevOpenHelper");
        // The field is private, so access has to be forced before it can be set.
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static Fragment firstScreen() {
        // A new activity each call, so each call sees the store and flags as they are now.
        GMActivity activity = Robolectric.buildActivity(GMActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.rl_main);
        // Every first screen is tagged with its simple class name; AppRun.screen and the other
        // tests depend on that.
        assertEquals(fragment.getClass().getSimpleName(), fragment.getTag());
        return fragment;
    }

    @Test
    public void firstScreenFollowsTheStoredUserAndFlags() {
        // Empty store and no flags: the login screen.
        assertTrue(firstScreen() instanceof LoginFragment);

        GMDBManager.insert(new GMUser(7L, "Ann", GMDBEnums.Gender.female, 168, 57.5, "1990-04-02", "TW",
                "ann@example.com", null, 52, "token-1", GMDBEnums.Unit.km, 0, 0, new Date()));
        // A stored user with KEY_EDITING set gets the terms screen.
        GMSharedPreferences.putBoolean("KEY_EDITING", true);
        assertTrue(firstScreen() instanceof LicenseFragment);

        // With both flags set, super mode is shown ahead of the terms.
        GMSharedPreferences.putBoolean("KEY_SUPER_MODE", true);
        assertTrue(firstScreen() instanceof SuperModeFragment);
    }

    @Test
    public void storedUserGetsTheMainScreenWithItsFourTabsAndBackStack() {
        // Initialized here because the insert comes before any activity has started in this test.
        GMDBManager.initialize(RuntimeEnvironment.getApplication());
        GMDBManager.insert(new GMUser(7L, "Ann", GMDBEnums.Gender.female, 168, 57.5, "1990-04-02", "TW",
                "ann@example.com", null, 52, "token-1", GMDBEnums.Unit.km, 0, 0, new Date()));

        // With a stored user and no flags, the first screen is MainContentFragment.
        MainContentFragment main = (MainContentFragment) firstScreen();
        FragmentTabHost tabHost = main.getView().findViewById(android.R.id.tabhost);
        // Each tab is tagged with its fragment's simple name and shows its content in fl_content.
        for (Class<?> tab : new Class<?>[]{SummaryFragment.class, HistoryFragment.class, SettingFragment.class, WorkoutFragment.class}) {
            tabHost.setCurrentTabByTag(tab.getSimpleName());
            // The tab switch is a posted transaction, so the looper must run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab.isInstance(main.getChildFragmentManager().findFragmentById(R.id.fl_content)));
        }

        // a sensor tile of the Start tab opens the sensor pairing over it; back returns to the Start tab
        Fragment workout = main.getChildFragmentManager().findFragmentByTag(WorkoutFragment.class.getSimpleName());
        workout.getView().findViewById(R.id.rl_hr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getChildFragmentManager().findFragmentById(R.id.fl_content) instanceof SensorPairFragment);
        // The Start tab is hidden rather than removed, which lets back show it again without
        // rebuilding it.
        assertTrue(workout.isHidden());
        main.getActivity().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back removes the pairing screen from the child manager instead of hiding it.
        assertNull(main.getChildFragmentManager().findFragmentByTag(SensorPairFragment.class.getSimpleName()));
        assertTrue(workout.isVisible());
        assertTrue(main.isVisible());
    }
}
