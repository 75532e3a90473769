/*
 * Provides a hidden settings screen where the user picks the backend environment, the app
 * language, and the debug and sensor-unlock flags, then saves them to GMSharedPreferences and
 * restarts the app. The checkbox listeners only update the fields mDebugMode and mUnlockSensor.
 * Nothing is written until the OK button reads those fields along with both spinner positions.
 * Other buttons copy the database and preference files to external storage, and delete one workout
 * with its related rows by id. onResume, checkPermissionStatus, onRequestPermissionsResult and
 * onActivityResult share mNeedCheckPermission and mAlertPermission to ask for storage-write
 * permission and then offer the app's settings page.
 */
package com.belbemex.gomorerunner.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutAward;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmdbsdk.GMWorkoutHRZone;
import com.belbemex.gmdbsdk.GMWorkoutPower;
import com.belbemex.gomorerunner.GMActivity;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuperModeFragment extends Fragment {
    /**
     * Request code handed to the message dialog, which onActivityResult matches to recognise that
     * dialog's reply. It is separate from the code 60 used for the runtime permission request
     * itself.
     */
    private static final int REQUEST_PERMISSION_ALERT = 0;
    private boolean mDebugMode;
    private boolean mUnlockSensor;
    /**
     * Cleared once the denial dialog has been shown, so a second denial does not open another
     * dialog. It is set again after the user is sent to the settings page, which lets onResume
     * check once more.
     */
    private boolean mAlertPermission = true;
    /**
     * Set false as soon as a permission result arrives that is not a denial of request 60, which
     * stops onResume from checking again.
     */
    private boolean mNeedCheckPermission = true;
    /**
     * Created without a Looper argument, so it posts to the thread that builds the fragment; used
     * only to delay the restart by 500 ms.
     */
    private Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_mode, container, false);

        final TextView server = view.findViewById(R.id.tv_server);
        // Shows the stored environment name at once; the switch below rewrites it with the
        // matching list entry.
        server.setText(GMSharedPreferences.getString("KEY_APP_TYPE"));
        Spinner serverSpinner = view.findViewById(R.id.spinner_server);
        // The order of this list is relied on by both the switch below and the OK handler, which
        // map positions to environments by index. For example, 3 is PRODUCTION and 4 is SANDBOXCN,
        // so adding or reordering entries means changing the switch as well.
        final List<String> appTypeList = new ArrayList<>();
        appTypeList.add(GoMoreUtils.APP_TYPE.DEVELOP.name());
        appTypeList.add(GoMoreUtils.APP_TYPE.QA.name());
        appTypeList.add(GoMoreUtils.APP_TYPE.STAGING.name());
        appTypeList.add(GoMoreUtils.APP_TYPE.PRODUCTION.name());
        appTypeList.add(GoMoreUtils.APP_TYPE.SANDBOXCN.name());
        appTypeList.add(GoMoreUtils.APP_TYPE.SANDBOX.name());
        appTypeList.add(GoMoreUtils.APP_TYPE.DEVELOPCN.name());
        ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, appTypeList);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(serverAdapter);
        // Turns the stored string back into the enum to preselect the spinner; for example, a
        // stored "STAGING" selects index 2. valueOf needs the stored text to match a constant name
        // exactly.
        switch (GoMoreUtils.APP_TYPE.valueOf(GMSharedPreferences.getString("KEY_APP_TYPE"))) {
            case DEVELOP:
                server.setText(appTypeList.get(0));
                serverSpinner.setSelection(0);
                break;
            case QA:
                server.setText(appTypeList.get(1));
                serverSpinner.setSelection(1);
                break;
            case STAGING:
                server.setText(appTypeList.get(2));
                serverSpinner.setSelection(2);
                break;
            case PRODUCTION:
                server.setText(appTypeList.get(3));
                serverSpinner.setSelection(3);
                break;
            case SANDBOXCN:
                server.setText(appTypeList.get(4));
                serverSpinner.setSelection(4);
                break;
            case SANDBOX:
                server.setText(appTypeList.get(5));
                serverSpinner.setSelection(5);
                break;
            case DEVELOPCN:
                server.setText(appTypeList.get(6));
                serverSpinner.setSelection(6);
                break;
        }

        final TextView lang = view.findViewById(R.id.tv_lang);
        Spinner langSpinner = view.findViewById(R.id.spinner_lang);
        final List<String> langList = new ArrayList<>();
        // Display names follow the device locale. Positions 0 to 3 stand for TW, CN, JP and US in
        // both the preselection below and the OK handler.
        langList.add(Locale.TAIWAN.getDisplayName());
        langList.add(Locale.CHINA.getDisplayName());
        langList.add(Locale.JAPAN.getDisplayName());
        langList.add(Locale.US.getDisplayName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, langList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinner.setAdapter(adapter);
        // With no saved language, the default locale's country code picks the entry. If it is none
        // of TW, CN, JP or US, the label keeps its placeholder text and the spinner stays at its
        // first position.
        if (GMSharedPreferences.getString("KEY_APP_LANGUAGE") == null) {
            lang.setText("系統語言");
            String country = Locale.getDefault().getCountry();
            if (country.startsWith("TW")) {
                lang.setText(langList.get(0));
                langSpinner.setSelection(0);
            } else if (country.startsWith("CN")) {
                lang.setText(langList.get(1));
                langSpinner.setSelection(1);
            } else if (country.startsWith("JP")) {
                lang.setText(langList.get(2));
                langSpinner.setSelection(2);
            } else if (country.startsWith("US")) {
                lang.setText(langList.get(3));
                langSpinner.setSelection(3);
            }
        } else {
            // Saved values are the APP_LANG names written by the OK handler; for example, "JP"
            // selects index 2.
            String appLang = GMSharedPreferences.getString("KEY_APP_LANGUAGE");
            if (appLang.startsWith("TW")) {
                lang.setText(langList.get(0));
                langSpinner.setSelection(0);
            } else if (appLang.startsWith("CN")) {
                lang.setText(langList.get(1));
                langSpinner.setSelection(1);
            } else if (appLang.startsWith("JP")) {
                lang.setText(langList.get(2));
                langSpinner.setSelection(2);
            } else if (appLang.startsWith("US")) {
                lang.setText(langList.get(3));
                langSpinner.setSelection(3);
            }
        }

        final AppCompatCheckBox debug = view.findViewById(R.id.cb_debug);
        debug.setChecked(GMSharedPreferences.getBoolean("KEY_DEBUG"));
        // The field mirrors the stored value, so OK saves the current state even if the user never
        // touches the box.
        mDebugMode = GMSharedPreferences.getBoolean("KEY_DEBUG");
        debug.setOnCheckedChangeListener((buttonView, isChecked) -> mDebugMode = isChecked);

        final AppCompatCheckBox unlock = view.findViewById(R.id.cb_unlock);
        unlock.setChecked(GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR"));
        mUnlockSensor = GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR");
        // Turning sensor unlock on also turns debug on, and turning it off clears debug. The debug
        // box can still be changed on its own afterwards, and OK saves whatever both fields hold
        // last.
        unlock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mUnlockSensor = isChecked;
            debug.setChecked(isChecked);
            mDebugMode = isChecked;
        });

        Button copy = view.findViewById(R.id.btn_copy);
        // Each of the four copies has its own try block, so a missing source or a failed write
        // only skips that file and shows its own error toast, while the remaining copies are still
        // attempted.
        copy.setOnClickListener(v -> {
            try {
                // Reads from the app's private data directory and writes to the root of external
                // storage, which needs the WRITE_EXTERNAL_STORAGE permission requested in
                // checkPermissionStatus. transferFrom asks for src.size() bytes starting at
                // position 0 of the destination.
                FileChannel src = new FileInputStream(new File("/data/data/com.belbemex.gomorerunner/databases/BelbemexDB")).getChannel();
                FileChannel dst = new FileOutputStream(new File("/storage/emulated/0/BomdicDB")).getChannel();
                dst.transferFrom(src, 0, src.size());
                Toast.makeText(getActivity(), "DB複製完成", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "DB複製出錯：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
            try {
                FileChannel src = new FileInputStream(new File("/data/data/com.belbemex.gomorerunner/shared_prefs/gomore_preference.xml")).getChannel();
                FileChannel dst = new FileOutputStream(new File("/storage/emulated/0/gomore_preference.xml")).getChannel();
                dst.transferFrom(src, 0, src.size());
                Toast.makeText(getActivity(), "設定檔複製完成", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "設定檔複製出錯：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
            try {
                FileChannel src = new FileInputStream(new File("/data/data/com.belbemex.gomorerunner/shared_prefs/com.belbemex.gomorerunner_preferences.xml")).getChannel();
                FileChannel dst = new FileOutputStream(new File("/storage/emulated/0/com.belbemex.gomorerunner_preferences.xml")).getChannel();
                dst.transferFrom(src, 0, src.size());
                Toast.makeText(getActivity(), "配對紀錄檔複製完成", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "配對紀錄檔複製出錯：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
            try {
                FileChannel src = new FileInputStream(new File("/data/data/com.belbemex.gomorerunner/cache/Upload.zip")).getChannel();
                FileChannel dst = new FileOutputStream(new File("/storage/emulated/0/Upload.zip")).getChannel();
                dst.transferFrom(src, 0, src.size());
                Toast.makeText(getActivity(), "壓縮檔複製完成", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "壓縮檔複製出錯：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        final EditText id = view.findViewById(R.id.edit_id);
        Button delete = view.findViewById(R.id.btn_delete);
        delete.setOnClickListener(v -> {
            // Blank or whitespace-only input is ignored. Otherwise the trimmed text is parsed as a
            // long workout id, and the field is cleared after the delete.
            if (id.getText().toString().trim().length() > 0) {
                deleteWorkout(Long.parseLong(id.getText().toString().trim()));
                id.setText("");
            }
        });

        Button ok = view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(v -> {
            // Choosing a different environment wipes all local database data, clears the
            // preferences and logs out through LoginManager before the new type is stored. The
            // clear comes before the put so that the new value survives. Keeping the same
            // environment leaves all data in place.
            if (!appTypeList.get(serverSpinner.getSelectedItemPosition()).equals(GMSharedPreferences.getString("KEY_APP_TYPE"))) {
                GMDBManager.deleteAllData();
                GMSharedPreferences.delete();
                LoginManager.getInstance().logOut();
                GMSharedPreferences.putString("KEY_APP_TYPE", appTypeList.get(serverSpinner.getSelectedItemPosition()));
            }
            // These writes come after the possible GMSharedPreferences.delete(), so debug, sensor
            // unlock, the cleared super-mode flag and the language are kept even when the
            // environment changes.
            GMSharedPreferences.putBoolean("KEY_DEBUG", mDebugMode);
            GMSharedPreferences.putBoolean("KEY_DEVELOP_UNLOCK_SENSOR", mUnlockSensor);
            GMSharedPreferences.putBoolean("KEY_SUPER_MODE", false);

            // Positions 0 to 3 store TW, CN, JP or US. Any other position leaves the stored
            // language unchanged.
            switch (langSpinner.getSelectedItemPosition()) {
                case 0:
                    GMSharedPreferences.putString("KEY_APP_LANGUAGE", GoMoreUtils.APP_LANG.TW.name());
                    break;
                case 1:
                    GMSharedPreferences.putString("KEY_APP_LANGUAGE", GoMoreUtils.APP_LANG.CN.name());
                    break;
                case 2:
                    GMSharedPreferences.putString("KEY_APP_LANGUAGE", GoMoreUtils.APP_LANG.JP.name());
                    break;
                case 3:
                    GMSharedPreferences.putString("KEY_APP_LANGUAGE", GoMoreUtils.APP_LANG.US.name());
                    break;
                default:
                    break;
            }

            // Only SANDBOXCN sets KEY_CN_MODEL to true; DEVELOPCN and all the others store false.
            if (appTypeList.get(serverSpinner.getSelectedItemPosition()).equals(GoMoreUtils.APP_TYPE.SANDBOXCN.name())) {
                GMSharedPreferences.putBoolean("KEY_CN_MODEL", true);
            } else {
                GMSharedPreferences.putBoolean("KEY_CN_MODEL", false);
            }

            // After 500 ms the activity finishes, GMActivity is started and the process is killed,
            // so the next start reads the saved settings in a new process.
            mHandler.postDelayed(() -> {
                getActivity().finish();
                startActivity(new Intent(getActivity(), GMActivity.class));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }, 500);
        });

        Button cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(v -> {
            // Cancel changes nothing except clearing the super-mode flag, then restarts the same
            // way as OK.
            GMSharedPreferences.putBoolean("KEY_SUPER_MODE", false);
            mHandler.postDelayed(() -> {
                getActivity().finish();
                startActivity(new Intent(getActivity(), GMActivity.class));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }, 500);
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags must hold: checking stops after a non-denial result, and pauses while the
        // denial dialog is pending.
        if (mNeedCheckPermission && mAlertPermission) {
            checkPermissionStatus();
        }
    }

    /**
     * 判斷是否已有寫入權限，若無權則向用戶請求權限
     */
    private void checkPermissionStatus() {
        // Request code 60 is matched in onRequestPermissionsResult. Nothing is requested when the
        // permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //檢查是否有權限，若無權限，則向用戶取得權限
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 60);
            }
        } else {
            //6.0以下的版本於安裝時即被賦予權限
            int permissionCheck = PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 60);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //用戶拒絕授權
        if (requestCode == 60 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //跳出DialogFragment提醒用戶需要開啟該權限
            if (mAlertPermission) {
                // Reached only for a denial of request 60 while no dialog has been shown yet. The
                // call passes this fragment and REQUEST_PERMISSION_ALERT, the code that
                // onActivityResult checks.
                mAlertPermission = false;
                GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, "需要寫入內部儲存空間的權限", getString(R.string.settings), getString(android.R.string.cancel), true, REQUEST_PERMISSION_ALERT);
            }
        } else {
            // Any other result, including a grant or a result for another request code, stops
            // further checks in onResume.
            mNeedCheckPermission = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_ALERT) {
            if (resultCode == Activity.RESULT_OK) {
                // Opens this app's page in the system settings, built from its package name.
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(i);
                //設定BOOLEAN將RESULT_OK挑起與否儲存，影響到onResume檢查權限
                mAlertPermission = true;
            } else {
                // Any other dialog result closes the host activity.
                getActivity().finish();
            }
        }
    }

    /**
     * Looks up the workout and its award, heart-rate zone, power and data rows for the id. It
     * deletes the workout row, then batch-deletes each related set whose lookup returned non-null.
     * Finally it records id - 1 as the temporary workout id.
     */
    private void deleteWorkout(long id) {
        GMUserWorkout userWorkout = GMDBManager.getUserWorkoutById(id);
        List<GMWorkoutAward> workoutAwards = GMDBManager.getWorkoutAward(id);
        List<GMWorkoutHRZone> workoutHRZones = GMDBManager.getWorkoutHRZone(id);
        List<GMWorkoutPower> workoutPowers = GMDBManager.getWorkoutPower(id);
        List<GMWorkoutData> workoutData = GMDBManager.getWorkoutDataById(id);


        userWorkout.delete();

        if (workoutAwards != null) {
            GMDBManager.batchDeleteWorkoutAward(id);
        }

        if (workoutHRZones != null) {
            GMDBManager.batchDeleteWorkoutHRZone(id);
        }

        if (workoutPowers != null) {
            GMDBManager.batchDeleteWorkoutPower(id);
        }

        if (workoutData != null) {
            GMDBManager.batchDeleteWorkoutData(id);
        }

        // Stores the id before the deleted one, cast to int; for example, deleting id 42 stores
        // 41.
        GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", (int) (id - 1));
        Toast.makeText(getActivity(), "Workout ID = " + id + "已刪除", Toast.LENGTH_SHORT).show();
    }
}
