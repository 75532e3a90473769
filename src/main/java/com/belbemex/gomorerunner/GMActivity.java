/*
 * Starts the app: sets up preferences, the local database and the server address, then shows one
 * first screen in rl_main, chosen from stored flags and whether a user is saved. Activity results
 * and permission results arrive here and are forwarded to whichever screen fragment is present.
 * That fragment is found by using its simple class name as the tag, so a fragment added elsewhere
 * must use the same tag to receive them. Back presses go to the main content fragment only when
 * its child stack has entries.
 */
package com.belbemex.gomorerunner;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belbemex.gmbtsdk.GMBTManager;
import com.belbemex.gmbtsdk.GMBTScanType;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.fragments.EditUserProfileFragment;
import com.belbemex.gomorerunner.fragments.LicenseFragment;
import com.belbemex.gomorerunner.fragments.LoginFragment;
import com.belbemex.gomorerunner.fragments.MainContentFragment;
import com.belbemex.gomorerunner.fragments.SuperModeFragment;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.facebook.FacebookSdk;

/**
 * Description： Launcher activity, which holds every screen in rl_main.
 */
public class GMActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences and the database are set up first because every later step in onCreate reads
        // from them.
        GMSharedPreferences.initialize(this);
        GMDBManager.initialize(this);
        // On the first launch only, the app type defaults to PRODUCTION; after that the stored
        // value is kept.
        if (GMSharedPreferences.getString("KEY_APP_TYPE") == null) {
            GMSharedPreferences.putString("KEY_APP_TYPE", GoMoreUtils.APP_TYPE.PRODUCTION.name());
        }
        // A stored server address takes precedence over R.string.server_url. This must run before
        // any screen makes a server call.
        if (GMSharedPreferences.getString("KEY_SERVER_URL") != null) {
            GMSHInterfaces.initialize(GMSharedPreferences.getString("KEY_SERVER_URL"));
        } else {
            GMSHInterfaces.initialize(getString(R.string.server_url));
        }

        setContentView(R.layout.activity_main);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // screen, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment;
            // Checks run in priority order. Super mode comes first, then login when no user is
            // saved, then LicenseFragment with false when KEY_EDITING is set, and only otherwise
            // the main content.
            if (GMSharedPreferences.getBoolean("KEY_SUPER_MODE")) {
                fragment = new SuperModeFragment();
            } else if (GMDBManager.getUser() == null) {
                fragment = new LoginFragment();
            } else if (GMSharedPreferences.getBoolean("KEY_EDITING")) {
                fragment = LicenseFragment.newInstance(false);
            } else {
                // GMBTManager is initialized only on the main-content path. Either unlock flag
                // selects ALL and neither selects GOMORE, and KEY_DEBUG is passed through in both
                // cases.
                if (GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR") || GMSharedPreferences.getBoolean("KEY_UNLOCK_SENSOR")) {
                    GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                } else {
                    GMBTManager.initialize(this, GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.GOMORE);
                }
                fragment = new MainContentFragment();
            }
            // The simple class name is the tag that the result and back-press handlers below look
            // up.
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_main, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook SDK request codes and 140 go to the login fragment. If that fragment is gone,
        // the result is dropped.
        if (FacebookSdk.isFacebookRequestCode(requestCode) || requestCode == 140) {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
            if (loginFragment != null) {
                loginFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 20 || requestCode == 30 || requestCode == 40) {
            // Codes 20, 30 and 40 go to the main content fragment, or to the profile editor when
            // main content is absent. Any other code reaches only the superclass.
            Fragment mainContentFragment = getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
            if (mainContentFragment != null) {
                mainContentFragment.onActivityResult(requestCode, resultCode, data);
            } else if (getSupportFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()) != null) {
                getSupportFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results use the same routing: 10 and 70 go to main content or else the
        // profile editor, 60 goes to super mode, and other codes are not forwarded.
        if (requestCode == 10 || requestCode == 70) {
            Fragment mainContentFragment = getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
            if (mainContentFragment != null) {
                mainContentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (getSupportFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()) != null) {
                getSupportFragmentManager().findFragmentByTag(EditUserProfileFragment.class.getSimpleName()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == 60) {
            Fragment superModeFragment = getSupportFragmentManager().findFragmentByTag(SuperModeFragment.class.getSimpleName());
            if (superModeFragment != null) {
                superModeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        MainContentFragment mainContentFragment = (MainContentFragment) getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
        // The fragment handles back itself only when its own stack is empty and its child stack is
        // not, e.g. stacks 0 and 2. Every other case, including no main content, falls through to
        // the default.
        if (mainContentFragment != null && mainContentFragment.getMainContentBackStack() == 0 && mainContentFragment.getChildContentBackStack() > 0) {
            mainContentFragment.backPressed();
        } else {
            super.onBackPressed();
        }
    }
}
