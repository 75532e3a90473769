/*
 * Static helpers shared across the app: metric and imperial unit conversions, age from a birth
 * date, email and country lookups, network and service checks, and shortcuts that show dialog
 * fragments. PrintLog writes to the debug log only while the KEY_DEBUG preference is true. The
 * loading dialog is the one piece of shared state. It is a single static reference, so
 * ShowLoadingDialog first dismisses any earlier dialog and DismissLoadingDialog clears the
 * reference.
 */
package com.belbemex.gomorerunner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belbemex.gomorerunner.fragments.CoachDialogFragment;
import com.belbemex.gomorerunner.fragments.LoadingProgressDialogFragment;
import com.belbemex.gomorerunner.fragments.MessageDialogFragment;
import com.belbemex.gomorerunner.fragments.MissionDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GoMoreUtils {

    public enum APP_TYPE {
        PRODUCTION, STAGING, SANDBOX, QA, DEVELOP, SANDBOXCN, DEVELOPCN
    }

    public enum APP_LANG {
        TW, CN, JP, US
    }

    /**
     * Set by ShowLoadingDialog and cleared by DismissLoadingDialog; null means no loading dialog
     * is being tracked.
     */
    private static LoadingProgressDialogFragment mLoadingDialog;

    public static void PrintLog(Class<?> cls, String message) {
        if (GMSharedPreferences.getBoolean("KEY_DEBUG")) {
            Log.d(cls.getSimpleName(), message);
        }
    }

    /**
     * @return {seconds, minutes, hours}
     */
    public static int[] ConvertTimeFormat(long seconds) {
        // Hours do not wrap at 24. For example, 3725 s gives 3725 % 60 = 5 s, 3725 / 60 = 62 and
        // 62 % 60 = 2 min, and 3725 / 3600 = 1 h, so the result is {5, 2, 1}.
        return new int[]{(int) (seconds % 60), (int) (seconds / 60 % 60), (int) (seconds / 3600)};
    }

    public static double ConvertImperialDistance(double km) {
        // Divides by the number of kilometres in a mile, so 10 km gives about 6.21 miles.
        return km / 1.609344;
    }

    public static int ConvertImperialWeight(int kg) {
        // Rounds to the nearest whole pound, so 70 kg gives 154.32, which becomes 154.
        return (int) Math.round(kg * 2.20462262);
    }

    public static int ConvertMetricWeight(int lb) {
        // Both weight conversions round, so small values can drift on a round trip: 1 lb gives
        // 0.45, which rounds to 0 kg.
        return (int) Math.round(lb * 0.45359237);
    }

    /**
     * @return "feet/inches"
     */
    public static String ConvertImperialHeight(int cm) {
        // Rounds to whole inches first, then splits that into feet and the remaining inches: 175
        // cm gives 68.9, rounded to 69 in, which is 5 ft 9 in, so the result is "5/9".
        int inches = (int) Math.round(cm / 2.54);
        return inches / 12 + "/" + inches % 12;
    }

    /**
     * @param ftInch "feet/inches"
     */
    public static int ConvertMetricHeight(String ftInch) {
        // Expects the "feet/inches" text made by ConvertImperialHeight. A string with no slash
        // throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException. "5/9"
        // gives 69 in, then 175.26, which rounds to 175 cm.
        String[] values = ftInch.split("/");
        return (int) Math.round((Integer.parseInt(values[0]) * 12 + Integer.parseInt(values[1])) * 2.54);
    }

    /**
     * @param birthday yyyy-MM-dd
     */
    public static int CalculateAge(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthday));
        } catch (ParseException e) {
            // A birthday that cannot be parsed gives 0, the same value as an age under one year.
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Takes one off the year difference when this year's birthday has not come yet. With a
        // birthday on month 8, day 20 checked on month 8, day 19, the months are equal and 19 <
        // 20, so the age is one less.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static boolean CheckEmailFormat(String email) {
        // The whole string must match the platform email pattern, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String GetNationalityName(String countryCode) {
        // Does a linear search of the upper-case two-letter ISO country codes. A match returns the
        // country name in the device's default locale. Any other input, including lower case or
        // null, returns an empty string.
        for (String code : Locale.getISOCountries()) {
            if (code.equals(countryCode)) {
                return new Locale("", code).getDisplayCountry();
            }
        }
        return "";
    }

    public static boolean IsNetworkFine(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it is connected; this does not test
        // whether the internet can be reached.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean IsServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the service's full class name. On newer Android versions getRunningServices
        // lists only the caller's own services, so only this app's services can be found there.
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void ShowMessageDialog(FragmentManager fragmentManager, Fragment target, String message,
                                         String positiveLabel, String negativeLabel, boolean isNegative, int requestCode) {
        // Sets the target fragment and request code on the dialog before showing it under the
        // dialog class's simple name as the tag; the mission and coach helpers below follow the
        // same steps.
        MessageDialogFragment fragment = MessageDialogFragment.newInstance(message, positiveLabel, negativeLabel, isNegative);
        fragment.setTargetFragment(target, requestCode);
        fragment.show(fragmentManager, MessageDialogFragment.class.getSimpleName());
    }

    public static void ShowLoadingDialog(FragmentManager fragmentManager) {
        // Dismisses any earlier dialog first. Otherwise its reference would be overwritten, and
        // DismissLoadingDialog could no longer close it.
        DismissLoadingDialog();
        mLoadingDialog = new LoadingProgressDialogFragment();
        mLoadingDialog.show(fragmentManager, LoadingProgressDialogFragment.class.getSimpleName());
    }

    public static void DismissLoadingDialog() {
        if (mLoadingDialog != null) {
            // dismissAllowingStateLoss works even after the host's state has been saved, where a
            // plain dismiss would throw.
            mLoadingDialog.dismissAllowingStateLoss();
            mLoadingDialog = null;
        }
    }

    public static void ShowMissionDialog(FragmentManager fragmentManager, Fragment target, MissionDialogFragment.MISSION mission, int requestCode) {
        MissionDialogFragment fragment = MissionDialogFragment.newInstance(mission);
        fragment.setTargetFragment(target, requestCode);
        fragment.show(fragmentManager, MissionDialogFragment.class.getSimpleName());
    }

    public static void ShowCoachDialog(FragmentManager fragmentManager, Fragment target, CoachDialogFragment.COACH coach, boolean intervalMode, int requestCode) {
        CoachDialogFragment fragment = CoachDialogFragment.newInstance(coach, intervalMode);
        fragment.setTargetFragment(target, requestCode);
        fragment.show(fragmentManager, CoachDialogFragment.class.getSimpleName());
    }
}
