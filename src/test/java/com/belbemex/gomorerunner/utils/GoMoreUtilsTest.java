/*
 * Checks the dialog helpers and unit conversions of GoMoreUtils inside a Robolectric
 * FragmentActivity. setUp attaches a view-less TargetFragment that records each onActivityResult
 * as "requestCode:resultCode", so a dialog's answer is checked by comparing the recorded list as a
 * string. shown() idles the main looper so committed dialog fragments appear, then returns the
 * newest dialog. The conversion and age tests need no dialog and check exact values at the ends of
 * the profile pickers.
 */
package com.belbemex.gomorerunner.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.fragments.LoadingProgressDialogFragment;
import com.belbemex.gomorerunner.fragments.MissionDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GoMoreUtilsTest {

    /**
     * Public and static with a default constructor, as the fragment framework needs to be able to
     * create it.
     */
    public static class TargetFragment extends Fragment {
        final List<String> mResults = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mResults.add(requestCode + ":" + resultCode);
        }
    }

    private TargetFragment mTarget;
    private FragmentManager mFragmentManager;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Preferences are set up here because the mission dialog reads and writes the indoor hint
        // keys.
        GMSharedPreferences.initialize(activity);
        mTarget = new TargetFragment();
        mFragmentManager = activity.getSupportFragmentManager();
        // commitNow attaches the target at once, before any dialog refers to it.
        mFragmentManager.beginTransaction().add(mTarget, "target").commitNow();
    }

    private Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageDialogAnswersItsTarget() {
        // Request 7 is answered with the negative button; request 8 has no negative text, so its
        // negative label is hidden and the positive one is clicked, giving the list [7:canceled,
        // 8:ok].
        GoMoreUtils.ShowMessageDialog(mFragmentManager, mTarget, "Delete?", "OK", "Cancel", true, 7);
        shown().findViewById(R.id.rl_negative).performClick();
        GoMoreUtils.ShowMessageDialog(mFragmentManager, mTarget, "Done", "OK", null, false, 8);
        Dialog dialog = shown();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_negative).getVisibility());
        dialog.findViewById(R.id.rl_position).performClick();
        assertEquals("[7:" + Activity.RESULT_CANCELED + ", 8:" + Activity.RESULT_OK + "]", mTarget.mResults.toString());

        GoMoreUtils.ShowLoadingDialog(mFragmentManager);
        assertTrue(shown().isShowing());
        GoMoreUtils.DismissLoadingDialog();
        // Idled again so the dismissal goes through before the tag lookup.
        shown();
        assertNull(mFragmentManager.findFragmentByTag(LoadingProgressDialogFragment.class.getSimpleName()));
    }

    @Test
    public void missionDialogPagesAndIndoorHint() {
        GoMoreUtils.ShowMissionDialog(mFragmentManager, mTarget, MissionDialogFragment.MISSION.THIRTY_MIN, 3);
        Dialog dialog = shown();
        // The THIRTY_MIN mission shows 5 pages with one dot per page.
        assertEquals(5, ((ViewPager) dialog.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(5, ((LinearLayout) dialog.findViewById(R.id.ll_spot)).getChildCount());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("[3:" + Activity.RESULT_OK + "]", mTarget.mResults.toString());

        GoMoreUtils.ShowMissionDialog(mFragmentManager, mTarget, MissionDialogFragment.MISSION.INDOOR_WITHOUT_MISSION, 4);
        CheckBox hint = shown().findViewById(R.id.cb_indoor_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint is on by default; unchecking the box writes false to KEY_INDOOR_HINT but leaves
        // KEY_INDOOR_HINT_DEFAULT true.
        assertTrue(GMSharedPreferences.getBoolean("KEY_INDOOR_HINT"));
        hint.setChecked(false);
        assertFalse(GMSharedPreferences.getBoolean("KEY_INDOOR_HINT"));
        assertTrue(GMSharedPreferences.getBoolean("KEY_INDOOR_HINT_DEFAULT"));
    }

    @Test
    public void conversionsMeetTheProfilePickers() {
        // the lb picker runs from ConvertImperialWeight(25) to (200); the profile maps 55 and 440 lb back to 25 and 200 kg
        assertEquals(55, GoMoreUtils.ConvertImperialWeight(25));
        // 200 kg is about 440.9 lb, so the converter gives 441 while the picker end maps 440 back;
        // 25 kg gives 55 and 155 lb gives 70 kg, all fitting rounding to the nearest unit.
        assertEquals(441, GoMoreUtils.ConvertImperialWeight(200));
        assertEquals(70, GoMoreUtils.ConvertMetricWeight(155));
        // 3 ft 3 in and 8 ft 2 in are the ends of the height picker (100 and 250 cm)
        assertEquals("3/3", GoMoreUtils.ConvertImperialHeight(100));
        assertEquals("8/2", GoMoreUtils.ConvertImperialHeight(250));
        assertEquals("5/10", GoMoreUtils.ConvertImperialHeight(178));
        assertEquals(178, GoMoreUtils.ConvertMetricHeight("5/10"));
        // 5 km is about 3.107 miles.
        assertEquals(3.107, GoMoreUtils.ConvertImperialDistance(5), 0.001);
        // 3725 s = 1 h 2 min 5 s, returned seconds first as {5, 2, 1}.
        assertArrayEquals(new int[]{5, 2, 1}, GoMoreUtils.ConvertTimeFormat(3725));
    }

    @Test
    public void ageCountsTheBirthdaysPassed() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar birthday = Calendar.getInstance();
        // A birthday exactly ten years ago counts as age 10; moving it one day later means the
        // tenth birthday has not yet come, so 9.
        birthday.add(Calendar.YEAR, -10);
        assertEquals(10, GoMoreUtils.CalculateAge(format.format(birthday.getTime())));
        birthday.add(Calendar.DATE, 1);
        assertEquals(9, GoMoreUtils.CalculateAge(format.format(birthday.getTime())));
    }
}
