/*
 * Runs social sign-in on the login screen and turns a successful sign-in into a stored local user.
 * A Facebook or Twitter button shows the loading state, clears the provider's previous session and
 * starts its authorization after five seconds. For Twitter, the verified account goes to the app's
 * server through loginWithSocialMedia, the returned token is stored, and getUser fetches the
 * profile, checks the token, sets up the Bluetooth scanner and saves the user, with an avatar
 * fetched by initialUserProfile. Failures and the final completion become messages to mHandler,
 * which updates buttons, dialogs and fragments, and a SUMMARY_TASK_DONE local broadcast triggers
 * the switch to the main content.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmbtsdk.GMBTManager;
import com.belbemex.gmbtsdk.GMBTScanType;
import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHLogin;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHToken;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUser;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHFileDownloader;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.DataTaskService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import retrofit2.Call;

public class LoginFragment extends Fragment {

    /**
     * Message codes handled by mHandler; the two failure codes have package visibility, so other
     * classes in the package can refer to them.
     */
    private final static int HANDLER_LOGINING = 0;
    private final static int HANDLER_LOGINED = 1;
    final static int HANDLER_LOGIN_FAIL = 2;
    final static int HANDLER_NO_NETWORK = 3;

    private Button mBtnSignFacebook;
    private Button mBtnSignTwitter;
    private CallbackManager mFacebookCallbackManager;
    private TwitterAuthClient mTwitterAuthClient;
    private Callback<TwitterSession> mTwitterLoginCallback;
    private AccountService mAccountService;
    private Callback<com.twitter.sdk.android.core.models.User> mTwitterAccountCallback;
    private TwitterSession mTwitterSession;
    /**
     * Filled in only in the Twitter server-success path of this class; getUser and
     * initialUserProfile write into it and insert it, so it must be set before getUser runs.
     */
    GMUser mGMUser;
    /**
     * Set when a provider returns RESULT_CANCELED while the network is up; it suppresses the
     * dialog for the next failure or no-network message, which then clears it.
     */
    private boolean mLoginCancel = false;
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mBtnSignFacebook = (Button) view.findViewById(R.id.btn_connect_facebook);
        mBtnSignFacebook.setOnClickListener((v) -> {
            // Sending HANDLER_LOGINING first disables both buttons and shows the loading dialog,
            // so a second tap cannot start a parallel login during the delay.
            mHandler.sendEmptyMessage(HANDLER_LOGINING);
            LoginManager.getInstance().logOut();
            // The login is posted on mHandler after 5000 ms, so the removeCallbacksAndMessages
            // call in onDestroyView cancels it if the view goes away first.
            mHandler.postDelayed(() -> LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this.getActivity(), Arrays.asList("public_profile","email")), 5000);
        });
        // Results that onActivityResult hands to mFacebookCallbackManager are delivered to the
        // FacebookLoginResultCallback registered here.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookLoginResultCallback(this));

        mTwitterAuthClient = new TwitterAuthClient();
        mBtnSignTwitter = (Button) view.findViewById(R.id.btn_connect_twitter);
        mBtnSignTwitter.setOnClickListener(v -> {
            mHandler.sendEmptyMessage(HANDLER_LOGINING);
            // Clearing the active Twitter session makes authorize start a fresh sign-in instead of
            // reusing the previous account.
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
            mHandler.postDelayed(() -> mTwitterAuthClient.authorize(getActivity(), mTwitterLoginCallback), 5000);
        });
        // This callback is assigned after the click listener is set, which works because the
        // listener reads mTwitterLoginCallback only when the delayed runnable runs.
        mTwitterLoginCallback = new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                mTwitterSession = result.data;
                // The API client built from the new session verifies credentials and fetches the
                // account's User, which is handed to mTwitterAccountCallback.
                mAccountService = TwitterCore.getInstance().getApiClient(mTwitterSession).getAccountService();
                Call<com.twitter.sdk.android.core.models.User> call = mAccountService.verifyCredentials(true, true, true);
                call.enqueue(mTwitterAccountCallback);
            }

            @Override
            public void failure(TwitterException exception) {
                // The network check picks the message: a generic failure when connectivity is
                // fine, otherwise the no-network dialog.
                if (GoMoreUtils.IsNetworkFine(getActivity())) {
                    mHandler.sendEmptyMessage(HANDLER_LOGIN_FAIL);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
                }
            }
        };
        mTwitterAccountCallback = new Callback<com.twitter.sdk.android.core.models.User>() {
            @Override
            public void success(Result<com.twitter.sdk.android.core.models.User> user) {
                // Removing "_normal" changes a URL such as .../abc_normal.jpg into .../abc.jpg,
                // and that URL is later passed to getUser as the avatar fallback.
                String url = user.data.profileImageUrl.replace("_normal", "");
                // Null name and email become empty strings so the server call always receives
                // non-null values.
                String name = (user.data.name != null)?user.data.name:"";
                String email = (user.data.email != null)?user.data.email:"";
                // The country sent is the default locale's country code, for example "US".
                GMSHInterfaces.loginWithSocialMedia(user.data.idStr, email,
                        name, "twitter", Locale.getDefault().getCountry(), new GMSHCallbacks<GMSHLogin>() {
                            @Override
                            public void onSuccess(GMSHLogin gmshLogin) {
                                // Only status "0" creates the user and continues to getUser.
                                if (gmshLogin.getStatus().equals("0")) {
                                    mGMUser = new GMUser();
                                    mGMUser.setPK_UserId(Long.valueOf(gmshLogin.getUserId()));
                                    mGMUser.setToken(gmshLogin.getToken());
                                    // The token is saved to preferences because getUser and
                                    // checkToken read KEY_TOKEN from there, not from mGMUser.
                                    GMSharedPreferences.putString("KEY_TOKEN", gmshLogin.getToken());
                                    getUser(url);
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                if (GoMoreUtils.IsNetworkFine(getActivity())) {
                                    mHandler.sendEmptyMessage(HANDLER_LOGIN_FAIL);
                                } else {
                                    mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
                                }
                            }
                        });
            }

            @Override
            public void failure(TwitterException e) {
                if (GoMoreUtils.IsNetworkFine(getActivity())) {
                    mHandler.sendEmptyMessage(HANDLER_LOGIN_FAIL);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
                }
            }
        };

        ((Button) view.findViewById(R.id.btn_register_email)).setOnClickListener((v) -> getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(RegisterFragment.class.getSimpleName()).replace(R.id.rl_main, new RegisterFragment(), RegisterFragment.class.getSimpleName()).commit());
        ((TextView) view.findViewById(R.id.tv_login_email)).setOnClickListener((v) -> getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(EmailLoginFragment.class.getSimpleName()).replace(R.id.rl_main, new EmailLoginFragment(), EmailLoginFragment.class.getSimpleName()).commit());

        // The receiver is registered for each created view and unregistered in onDestroyView, so
        // registrations stay paired.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("gomore.intent.action.SUMMARY_TASK_DONE");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

        TextView tvMode = (TextView)view.findViewById(R.id.tv_mode);
        // In debug mode the mode label shows the stored app type; otherwise the label keeps its
        // layout text.
        if (GMSharedPreferences.getBoolean("KEY_DEBUG")) {
            tvMode.setText(GMSharedPreferences.getString("KEY_APP_TYPE"));
        }

       // Each time the view is created, every voice prompt preference is set to true, overwriting
       // any earlier choice.
       GMSharedPreferences.putBoolean("KEY_VOICE_DISTANCE",true);
       GMSharedPreferences.putBoolean("KEY_VOICE_TIME",true);
       GMSharedPreferences.putBoolean("KEY_VOICE_PACE",true);
       GMSharedPreferences.putBoolean("KEY_VOICE_STAMINA",true);
       GMSharedPreferences.putBoolean("KEY_VOICE_HR",true);
       GMSharedPreferences.putBoolean("KEY_VOICE_HRZONE",true);
       GMSharedPreferences.putBoolean("KEY_VOICE_TE",true);
       GMSharedPreferences.putBoolean("KEY_VOICE_COACH",true);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook request codes are forwarded to the callback manager; the cancel flag is set
        // first so the failure message that may follow shows no dialog.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (resultCode == Activity.RESULT_CANCELED && GoMoreUtils.IsNetworkFine(getActivity())) {
                mLoginCancel = true;
            }
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 140){
            if (resultCode == Activity.RESULT_CANCELED && GoMoreUtils.IsNetworkFine(getActivity())) {
                mLoginCancel = true;
            }
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the server profile with the stored token, then checks the token, then fills and
     * saves mGMUser; url is the provider avatar used when the server profile has no file, and null
     * means no fallback.
     */
    final void getUser(final String url) {
        GMSHInterfaces.getUser(GMSharedPreferences.getString("KEY_TOKEN"), new GMSHCallbacks<GMSHUser>() {
            @Override
            public void onSuccess(GMSHUser gmshUser) {
                if (gmshUser.getStatus().equals("0")) {
                    // Splitting "2.4.7_02" on "_" gives {"2.4.7", "02"}, and only "2.4.7" is sent
                    // to checkToken.
                    String[] version = "2.4.7_02".split("_");
                    String OS = Build.VERSION.RELEASE;
                    // A one-character release such as "9" becomes "9.0", while "8.1" is sent
                    // unchanged.
                    if (OS.length() == 1)
                        OS += ".0";
                    GMSHInterfaces.checkToken(GMSharedPreferences.getString("KEY_TOKEN"), OS, "gomore2", version[0], new GMSHCallbacks<GMSHToken>() {
                        @Override
                        public void onSuccess(GMSHToken gmTokenResult) {
                            if (gmTokenResult.getStatus().equals("0")) {
                                GoMoreUtils.PrintLog(LoginFragment.class, "Check Token Pass");

                                // When the returned token is empty, nothing further happens in
                                // this branch.
                                if (gmTokenResult.getToken().length() > 0) {


                                    // The running scan is stopped before GMBTManager is
                                    // initialized again with the scan type chosen below.
                                    GMBTManager.stopScan(getActivity());

                                    // Without the developer override, the server's unlock flag is
                                    // stored and picks ALL or GOMORE scanning; with the override,
                                    // the stored flag is false and scanning uses ALL.
                                    if (!GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR")) {
                                        GMSharedPreferences.putBoolean("KEY_UNLOCK_SENSOR", gmTokenResult.getUnlock());
                                        if (gmTokenResult.getUnlock()) {
                                            GMBTManager.initialize(getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                                        } else {
                                            GMBTManager.initialize(getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.GOMORE);
                                        }

                                    } else if (GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR") == true) {
                                        GMSharedPreferences.putBoolean("KEY_UNLOCK_SENSOR", false);
                                        GMBTManager.initialize(getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                                    }

                                    // A non-blank birthday counts as a completed profile, so all
                                    // server fields are copied; Enum.valueOf throws
                                    // IllegalArgumentException if the unit or gender string
                                    // matches no constant.
                                    if (gmshUser.getData().getBirthday() != null && gmshUser.getData().getBirthday().trim().length() != 0) {
                                        mGMUser.setUserName(gmshUser.getData().getName());
                                        mGMUser.setBirthday(gmshUser.getData().getBirthday());
                                        mGMUser.setEmail(gmshUser.getData().getEmail());
                                        mGMUser.setHeightCm(gmshUser.getData().getHeightCM());
                                        mGMUser.setWeightKg(gmshUser.getData().getWeightKg());
                                        mGMUser.setUnit(GMDBEnums.Unit.valueOf(gmshUser.getData().getUnit()));
                                        mGMUser.setGender(GMDBEnums.Gender.valueOf(gmshUser.getData().getGender()));
                                        mGMUser.setRestingHeartRate(gmshUser.getData().getHeartRate());
                                        mGMUser.setCountryCode(gmshUser.getData().getCountry());

                                        // The server's avatar file takes precedence over the
                                        // provider URL; first=false means DataTaskService starts
                                        // after saving.
                                        if (gmshUser.getData().getFile() != null) {
                                            initialUserProfile(gmshUser.getData().getFile(), false);
                                        } else {
                                            if (url != null) {
                                                if (url.trim().length() > 0)
                                                    initialUserProfile(url, false);
                                                else {
                                                    // A blank provider URL skips the download: the user
                                                    // is saved without an avatar and DataTaskService
                                                    // starts at once with RANGE false.
                                                    mGMUser.setFileAvatar(null);
                                                    GMDBManager.insert(mGMUser);
                                                    // Crashlytics identity is read back from the stored
                                                    // user after the insert, not from mGMUser.
                                                    Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                                                    Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                                                    Crashlytics.setUserName(GMDBManager.getUser().getUserName());
                                                    Intent intent = new Intent(getActivity(), DataTaskService.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("RANGE", false);
                                                    intent.putExtras(bundle);
                                                    getActivity().startService(intent);
                                                }
                                            } else {
                                                // With a null url the user is saved and tagged, and
                                                // no service is started here.
                                                GMDBManager.insert(mGMUser);
                                                Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                                                Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                                                Crashlytics.setUserName(GMDBManager.getUser().getUserName());
                                            }
                                        }
                                    } else {
                                        // Without a birthday the profile is treated as new: name
                                        // and email come from the server, and gender, height,
                                        // weight, resting heart rate and unit get fixed defaults.
                                        mGMUser.setUserName(gmshUser.getData().getName());
                                        mGMUser.setEmail(gmshUser.getData().getEmail());
                                        mGMUser.setGender(GMDBEnums.Gender.male);
                                        mGMUser.setHeightCm(0.0);
                                        mGMUser.setWeightKg(0.0);
                                        mGMUser.setRestingHeartRate(0);
                                        mGMUser.setUnit(GMDBEnums.Unit.km);
                                        if (url != null) {
                                            // first=true sends the user to LicenseFragment with
                                            // KEY_EDITING set once the avatar step finishes,
                                            // whether or not the download succeeds.
                                            initialUserProfile(url, true);
                                        } else {
                                            GMDBManager.insert(mGMUser);
                                            Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                                            Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                                            Crashlytics.setUserName(GMDBManager.getUser().getUserName());
                                        }
                                    }
                                }
                            } else {
                                // A non-"0" token status is reported as a login failure.
                                mHandler.sendEmptyMessage(HANDLER_LOGIN_FAIL);
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (GoMoreUtils.IsNetworkFine(getActivity())) {
                                mHandler.sendEmptyMessage(HANDLER_LOGIN_FAIL);
                            } else {
                                mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
                            }
                        }
                    });
                } else {
                    // A non-"0" profile status is reported as a login failure before checkToken
                    // runs.
                    mHandler.sendEmptyMessage(HANDLER_LOGIN_FAIL);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (GoMoreUtils.IsNetworkFine(getActivity())) {
                    mHandler.sendEmptyMessage(HANDLER_LOGIN_FAIL);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
                }
            }
        });
    }

    /**
     * Downloads the image at url and saves mGMUser with or without the avatar; first selects the
     * next step: LicenseFragment for a new profile, otherwise DataTaskService, after which the
     * switch to the main screen waits for SUMMARY_TASK_DONE.
     */
    private void initialUserProfile(String url, final boolean first) {
        GMSHFileDownloader.getImage(url, new GMSHCallbacks<InputStream>() {
            @Override
            public void onSuccess(InputStream inputStream) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];
                try {
                    BufferedInputStream mInputStream =
                            new BufferedInputStream(inputStream, 1024);
                    // Reads in 1024-byte chunks until read returns -1; an exception ends the copy
                    // and keeps the bytes read so far.
                    while ((nRead = inputStream.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    mInputStream.close();
                    buffer.close();
                } catch (Exception e) {

                }

                // The raw downloaded bytes are captured here, and these bytes are what
                // setFileAvatar stores.
                final byte[] image = buffer.toByteArray();
                Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                // Bytes that do not decode as an image, including an empty download, take the
                // onFailure path and the user is saved without an avatar.
                if (bmp == null) {
                    onFailure(null);
                    return;
                }
                bmp = ThumbnailUtils.extractThumbnail(bmp, bmp.getWidth(), bmp.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, buffer);

                mGMUser.setFileAvatar(image);
                GMDBManager.insert(mGMUser);
                Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                Crashlytics.setUserName(GMDBManager.getUser().getUserName());

                // first is true only for a profile without a birthday, which must be completed on
                // the license screen.
                if (first) {
                    GMSharedPreferences.putBoolean("KEY_EDITING", true);
                    GoMoreUtils.DismissLoadingDialog();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_main, LicenseFragment.newInstance(false), LicenseFragment.class.getSimpleName()).commit();
                } else {
                    Intent intent = new Intent(getActivity(), DataTaskService.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("RANGE", false);
                    intent.putExtras(bundle);
                    getActivity().startService(intent);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failure mirrors the success path with a null avatar, so a failed download still
                // finishes the login.
                mGMUser.setFileAvatar(null);
                GMDBManager.insert(mGMUser);
                Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                Crashlytics.setUserName(GMDBManager.getUser().getUserName());

                if (first) {
                    GMSharedPreferences.putBoolean("KEY_EDITING", true);
                    GoMoreUtils.DismissLoadingDialog();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_main, LicenseFragment.newInstance(false), LicenseFragment.class.getSimpleName()).commit();
                } else {
                    Intent intent = new Intent(getActivity(), DataTaskService.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("RANGE", false);
                    intent.putExtras(bundle);
                    getActivity().startService(intent);
                }
            }
        });
    }

    /**
     * Turns the SUMMARY_TASK_DONE local broadcast into a HANDLER_LOGINED message so the fragment
     * change happens in mHandler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("gomore.intent.action.SUMMARY_TASK_DONE")) {
                mHandler.sendEmptyMessage(HANDLER_LOGINED);
            }
        }
    };

    /**
     * Built with the fragment, this Handler runs on that thread's looper; returning false from the
     * callback also lets Handler.handleMessage run.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case HANDLER_LOGINING:
                    mBtnSignFacebook.setEnabled(false);
                    mBtnSignTwitter.setEnabled(false);
                    GoMoreUtils.ShowLoadingDialog(getFragmentManager());
                    break;
                case HANDLER_LOGINED:
                    GoMoreUtils.DismissLoadingDialog();
                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back
                    // stack entry, so Back cannot return to the login or registration screens.
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_main, new MainContentFragment(), MainContentFragment.class.getSimpleName()).commit();
                    break;
                case HANDLER_LOGIN_FAIL:
                    GoMoreUtils.DismissLoadingDialog();
                    // Both buttons are re-enabled on failure so the user can try either provider
                    // again.
                    mBtnSignFacebook.setEnabled(true);
                    mBtnSignTwitter.setEnabled(true);
                    if (!mLoginCancel)
                        GoMoreUtils.ShowMessageDialog(getFragmentManager(), LoginFragment.this, getString(R.string.unknown_error), getString(android.R.string.ok), "", false, 3);
                    // The flag is cleared after each failure, so a cancel hides only one dialog.
                    mLoginCancel = false;
                    break;
                case HANDLER_NO_NETWORK:
                    GoMoreUtils.DismissLoadingDialog();
                    mBtnSignFacebook.setEnabled(true);
                    mBtnSignTwitter.setEnabled(true);
                    if (!mLoginCancel)
                        GoMoreUtils.ShowMessageDialog(getFragmentManager(), LoginFragment.this, getString(R.string.network_error), getString(android.R.string.ok), "", false, 3);
                    mLoginCancel = false;
                    break;
            }
            return false;
        }
    });

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onCreateView is removed here to keep the pair balanced per
        // view.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        mHandler.removeMessages(HANDLER_LOGINED);
        mHandler.removeMessages(HANDLER_LOGINING);
        // Passing null drops every pending message and posted runnable, including the delayed
        // Facebook and Twitter login starts.
        mHandler.removeCallbacksAndMessages(null);
    }
}
