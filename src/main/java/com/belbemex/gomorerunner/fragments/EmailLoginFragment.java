/*
 * Handles email and password sign-in. The sign-in button validates the two fields locally, then
 * calls the server login; on success it fetches the user record and checks the token, and that
 * check also sets up Bluetooth scanning. The user is built up in mGMUser across these chained
 * callbacks and then stored through GMDBManager. A user without a birthday goes straight to the
 * license screen; any other user has the avatar downloaded and DataTaskService started, and the
 * main screen appears only when the SUMMARY_TASK_DONE local broadcast reaches the receiver
 * registered in onCreateView. Failures along the chain dismiss the loading dialog and show a
 * message dialog.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class EmailLoginFragment extends Fragment {
    /**
     * Request code passed with every message dialog this fragment shows, so the dialogs cannot be
     * told apart by their request code.
     */
    private static final int REQUEST_DIALOG = 0;

    //UI Resource
    private ImageView mImgMailWrong;
    /**
     * Both marker icons are kept as fields because the handler and the sign-in listener toggle
     * them outside the method that inflates them.
     */
    private ImageView mImgPasswordWrong;

    //Resources
    GMUser mGMUser;

    //setHandler
    private static final int HANDLER_LOGIN_WRONG = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * server callbacks can post HANDLER_LOGIN_WRONG and have the markers changed on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only HANDLER_LOGIN_WRONG is acted on, and it raises both markers, whereas the local
            // empty-field checks raise only the marker of the empty field.
            switch(message.what){
                case HANDLER_LOGIN_WRONG:
                    mImgMailWrong.setVisibility(View.VISIBLE);
                    mImgPasswordWrong.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    //BroadCast
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is dereferenced before the comparison; the filter used at registration
            // admits only this action.
            if (intent.getAction().equals("gomore.intent.action.SUMMARY_TASK_DONE")) {
                GoMoreUtils.DismissLoadingDialog();

                // getActivity() must be non-null, which holds while the view exists, because
                // registration and unregistration follow the view lifecycle. Popping with a null
                // name and POP_BACK_STACK_INCLUSIVE clears every back stack entry, so Back cannot
                // return to the login screens once the main content replaces rl_main.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction()
                        .replace(R.id.rl_main, new MainContentFragment(), MainContentFragment.class.getSimpleName())
                        .commit();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_login, container, false);

        EditText ed_email = (EditText) view.findViewById(R.id.ed_email);
        EditText ed_password = (EditText) view.findViewById(R.id.ed_password);
        // Prefills the email saved at KEY_MAIL by the last successful server login, if any.
        if (GMSharedPreferences.getString("KEY_MAIL") != null) {
            ed_email.setText(GMSharedPreferences.getString("KEY_MAIL"));
        }
        TextView tv_password = (TextView) view.findViewById(R.id.tv_password);
        // The forgot-password screen is added to the back stack under its class name, so Back
        // returns to this form.
        tv_password.setOnClickListener(view1 -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .addToBackStack(ForgotPasswordFragment.class.getSimpleName())
                    .replace(R.id.rl_main, new ForgotPasswordFragment(), ForgotPasswordFragment.class.getSimpleName())
                    .commit();
        });
        mImgMailWrong = (ImageView) view.findViewById(R.id.img_mail_wrong);
        mImgPasswordWrong = (ImageView) view.findViewById(R.id.img_password_wrong);
        Button btn_sign_in = (Button) view.findViewById(R.id.btn_sign_in);
        // Validation order: both fields blank raises both markers; only one blank raises that one;
        // only when both are non-blank is the email format checked. Example: email "   " and
        // password "abc" trim to lengths 0 and 3, so only the mail marker shows and no request is
        // sent.
        btn_sign_in.setOnClickListener(view1 -> {
            // Markers are cleared on each press so markers from an earlier attempt do not linger.
            mImgMailWrong.setVisibility(View.GONE);
            mImgPasswordWrong.setVisibility(View.GONE);
            if (ed_email.getText().toString().trim().length() == 0 && ed_password.getText().toString().trim().length() == 0) {
                mImgMailWrong.setVisibility(View.VISIBLE);
                mImgPasswordWrong.setVisibility(View.VISIBLE);
            } else if (ed_email.getText().toString().trim().length() == 0 && ed_password.getText().toString().trim().length() > 0) {
                mImgMailWrong.setVisibility(View.VISIBLE);
            } else if (ed_email.getText().toString().trim().length() > 0 && ed_password.getText().toString().trim().length() == 0) {
                mImgPasswordWrong.setVisibility(View.VISIBLE);
            } else {
                if (GoMoreUtils.CheckEmailFormat(ed_email.getText().toString().trim())) {
                    // The loading dialog stays up until a later branch dismisses it: a failed
                    // login, showCloudError, the license path, or the SUMMARY_TASK_DONE receiver.
                    GoMoreUtils.ShowLoadingDialog(getFragmentManager());
                    // Validation used trimmed text, but the untrimmed field text is what is sent,
                    // so leading or trailing spaces reach the server.
                    GMSHInterfaces.loginWithGoMore(ed_email.getText().toString(), ed_password.getText().toString(), new GMSHCallbacks<GMSHLogin>() {
                        @Override
                        public void onSuccess(GMSHLogin data) {
                            // Status "0" is treated as a successful login; the reset flag may be
                            // null or a string.
                            if (data.getStatus().equals("0")) {
                                // With no reset flag the token, the mail-login flag and the email
                                // (untrimmed) are saved before getUserFromCloud runs, because that
                                // method reads the token back from preferences.
                                if (data.getResetPwd() == null) {
                                    GMSharedPreferences.putString("KEY_TOKEN", data.getToken());
                                    GMSharedPreferences.putBoolean("KEY_MAIL_LOGIN", true);
                                    GMSharedPreferences.putString("KEY_MAIL", ed_email.getText().toString());
                                    mGMUser = new GMUser();
                                    mGMUser.setPK_UserId(Long.valueOf(data.getUserId()));
                                    mGMUser.setToken(data.getToken());
                                    getUserFromCloud();
                                } else {
                                    // A reset flag of "1" stops the flow and shows the
                                    // reactivation message; any other non-null value continues
                                    // exactly as the null case does.
                                    if (data.getResetPwd().equals("1")) {
                                        GoMoreUtils.DismissLoadingDialog();
                                        GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                                EmailLoginFragment.this, getString(R.string.password_reactivate),
                                                getString(R.string.got_it),
                                                null, false,
                                                REQUEST_DIALOG);
                                    } else {
                                        GMSharedPreferences.putString("KEY_TOKEN", data.getToken());
                                        GMSharedPreferences.putBoolean("KEY_MAIL_LOGIN", true);
                                        GMSharedPreferences.putString("KEY_MAIL", ed_email.getText().toString());
                                        mGMUser = new GMUser();
                                        mGMUser.setPK_UserId(Long.valueOf(data.getUserId()));
                                        mGMUser.setToken(data.getToken());
                                        getUserFromCloud();
                                    }
                                }
                            } else if (data.getStatus().equals("10004") ||
                                    data.getStatus().equals("24502")) {
                                GoMoreUtils.DismissLoadingDialog();
                                // The markers are raised through mHandler rather than set here,
                                // and then the wrong-credentials dialog is shown.
                                mHandler.sendEmptyMessage(HANDLER_LOGIN_WRONG);
                                GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                        EmailLoginFragment.this, getString(R.string.login_email_password_wrong),
                                        getString(R.string.got_it),
                                        null, false,
                                        REQUEST_DIALOG);
                            } else {
                                // Any status other than "0" or the two credential statuses falls
                                // through to the unknown-error dialog.
                                GoMoreUtils.DismissLoadingDialog();
                                GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                        EmailLoginFragment.this, getString(R.string.unknown_error),
                                        getString(android.R.string.ok),
                                        null, false,
                                        REQUEST_DIALOG);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // On a transport failure the dialog is always dismissed, but a message
                            // appears only when IsNetworkFine reports no usable network.
                            GoMoreUtils.DismissLoadingDialog();
                            if (!GoMoreUtils.IsNetworkFine(getActivity())) {
                                GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                        EmailLoginFragment.this, getString(R.string.network_error),
                                        getString(android.R.string.ok),
                                        null, false,
                                        REQUEST_DIALOG);
                            }
                        }
                    });
                } else {
                    // A malformed email raises only the mail marker and shows a dialog, with no
                    // server call and no loading dialog.
                    mImgMailWrong.setVisibility(View.VISIBLE);
                    GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                            EmailLoginFragment.this, getString(R.string.email_format_error),
                            getString(R.string.got_it),
                            null, false,
                            REQUEST_DIALOG);
                }
            }
        });
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(view1 -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // If a LoginFragment is still registered under its class-name tag, popping the back
            // stack returns to it; otherwise a new one replaces rl_main with no back stack entry.
            if (fragmentManager.findFragmentByTag(LoginFragment.class.getSimpleName()) != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.rl_main, new LoginFragment(), LoginFragment.class.getSimpleName())
                        .commit();
            }
        });

        // Registered each time the view is created and unregistered in onDestroyView, so the
        // broadcast only triggers navigation while this view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("gomore.intent.action.SUMMARY_TASK_DONE"));

        return view;
    }

    /**
     * Second stage of login. It fetches the user with the stored token; only when that status is
     * "0" is the token checked, and only when that check also returns "0" with a non-empty token
     * is the profile built and passed to initialUserProfile. Any other status or a failure of
     * either request ends in showCloudError. mGMUser must already hold the user id and token set
     * by the login callback.
     */
    final void getUserFromCloud() {
        GMSHInterfaces.getUser(GMSharedPreferences.getString("KEY_TOKEN"), new GMSHCallbacks<GMSHUser>() {
            @Override
            public void onSuccess(GMSHUser data) {
                if (data.getStatus().equals("0")) {
                    // Splitting "2.4.7_02" on "_" gives {"2.4.7", "02"}; only VERSION[0], "2.4.7",
                    // is sent to checkToken.
                    final String[] VERSION = "2.4.7_02".split("_");
                    String version = Build.VERSION.RELEASE;
                    // A single-character OS release such as "9" becomes "9.0"; releases such as
                    // "10" or "8.1" pass unchanged.
                    if (version.length() == 1) {
                        version = Build.VERSION.RELEASE + ".0";
                    }
                    GMSHInterfaces.checkToken(GMSharedPreferences.getString("KEY_TOKEN"), version, "gomore2", VERSION[0], new GMSHCallbacks<GMSHToken>() {
                                @Override
                                public void onSuccess(GMSHToken token) {
                                    if (token.getStatus().equals("0")) {
                                        GoMoreUtils.PrintLog(EmailLoginFragment.class, "Check Token Pass");
                                        // Only a non-empty token leads to scanning setup and
                                        // profile building; with an empty token none of the
                                        // remaining steps run.
                                        if (token.getToken().length() > 0) {
                                            // Scanning is stopped before GMBTManager is
                                            // initialized again with the scan type chosen below.
                                            GMBTManager.stopScan(EmailLoginFragment.this.getActivity());
                                            // Unless the KEY_DEVELOP_UNLOCK_SENSOR override is
                                            // set, the server's unlock flag is stored and picks
                                            // the ALL or GOMORE scan type; with the override,
                                            // KEY_UNLOCK_SENSOR is forced true and ALL is used.
                                            // KEY_DEBUG is passed through in both cases.
                                            if (!GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR")) {
                                                GMSharedPreferences.putBoolean("KEY_UNLOCK_SENSOR", token.getUnlock());
                                                if (token.getUnlock()) {
                                                    GMBTManager.initialize(EmailLoginFragment.this.getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                                                } else {
                                                    GMBTManager.initialize(EmailLoginFragment.this.getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.GOMORE);
                                                }
                                            } else if (GMSharedPreferences.getBoolean("KEY_DEVELOP_UNLOCK_SENSOR")) {
                                                GMSharedPreferences.putBoolean("KEY_UNLOCK_SENSOR", true);
                                                GMBTManager.initialize(EmailLoginFragment.this.getActivity(), GMSharedPreferences.getBoolean("KEY_DEBUG"), GMBTScanType.ALL);
                                            }
                                            // A non-blank birthday counts as a complete profile,
                                            // so all server fields are copied. Enum valueOf throws
                                            // IllegalArgumentException if the unit or gender
                                            // string matches no constant name.
                                            if (data.getData().getBirthday() != null && data.getData().getBirthday().trim().length() != 0) {
                                                mGMUser.setUserName(data.getData().getName());
                                                mGMUser.setBirthday(data.getData().getBirthday());
                                                mGMUser.setEmail(data.getData().getEmail());
                                                mGMUser.setHeightCm(data.getData().getHeightCM());
                                                mGMUser.setWeightKg(data.getData().getWeightKg());
                                                mGMUser.setUnit(GMDBEnums.Unit.valueOf(data.getData().getUnit()));
                                                mGMUser.setGender(GMDBEnums.Gender.valueOf(data.getData().getGender()));
                                                mGMUser.setRestingHeartRate(data.getData().getHeartRate());
                                                mGMUser.setCountryCode(data.getData().getCountry());
                                                // The server avatar reference is passed with bypass
                                                // false, so the user is stored and the data task
                                                // started rather than going to the license screen.
                                                initialUserProfile(data.getData().getFile(), false);
                                            } else {
                                                // With no birthday, the name and email are kept and
                                                // the rest get placeholders: male, 0.0 height and
                                                // weight, heart rate 0, km units. Birthday and
                                                // country stay unset, and bypass true sends the user
                                                // to the license screen.
                                                mGMUser.setUserName(data.getData().getName());
                                                mGMUser.setEmail(data.getData().getEmail());
                                                mGMUser.setGender(GMDBEnums.Gender.male);
                                                mGMUser.setHeightCm(0.0);
                                                mGMUser.setWeightKg(0.0);
                                                mGMUser.setRestingHeartRate(0);
                                                mGMUser.setUnit(GMDBEnums.Unit.km);
                                                initialUserProfile(null, true);
                                            }
                                        }
                                    } else {
                                        showCloudError();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    showCloudError();
                                }
                            }
                    );
                } else {
                    showCloudError();
                }
            }

            @Override
            public void onFailure(Exception e) {
                showCloudError();
            }
        });
    }

    /**
     * Shared error exit for the cloud stages: it dismisses the loading dialog and shows the
     * unknown-error text when the network is fine, or the network-error text when it is not.
     */
    private void showCloudError() {
        GoMoreUtils.DismissLoadingDialog();
        GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                EmailLoginFragment.this,
                getString(GoMoreUtils.IsNetworkFine(getActivity()) ? R.string.unknown_error : R.string.network_error),
                getString(android.R.string.ok),
                null, false,
                REQUEST_DIALOG);
    }

    /**
     * Stores mGMUser and decides the next step. A null url with bypass true stores the user, sets
     * KEY_EDITING and opens the license screen. A non-blank url downloads the avatar first, and on
     * success or failure stores the user and starts DataTaskService. A blank url, or null with
     * bypass false, stores the user and starts the service at once. Outside the license path the
     * loading dialog is left up for the SUMMARY_TASK_DONE receiver.
     */
    private void initialUserProfile(String url, boolean bypassProfilePage) {
        if (url == null && bypassProfilePage) {
            GMDBManager.insert(mGMUser);
            // Crashlytics identity is read back through GMDBManager.getUser() after the insert, so
            // it reflects the stored record.
            Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
            Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
            Crashlytics.setUserName(GMDBManager.getUser().getUserName());
            // KEY_EDITING is set only on this path, the one taken for users without a birthday.
            GMSharedPreferences.putBoolean("KEY_EDITING", true);
            GoMoreUtils.DismissLoadingDialog();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The back stack is fully cleared and this fragment removed in the same transaction
            // that shows LicenseFragment.newInstance(false), so Back cannot return to the login
            // form.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction()
                    .remove(EmailLoginFragment.this)
                    .replace(R.id.rl_main, LicenseFragment.newInstance(false), LicenseFragment.class.getSimpleName())
                    .commit();
        } else if (url != null) {
            if (url.trim().length() > 0) {
                // The avatar is downloaded from the non-blank url; both callbacks store the user,
                // so a failed download never blocks login.
                GMSHFileDownloader.getImage(url, new GMSHCallbacks<InputStream>() {
                    @Override
                    public void onSuccess(InputStream data) {
                        // The stream is copied into a byte array, up to 1024 bytes per read,
                        // through an 8192-byte buffered stream. Example: a 2500-byte image could
                        // arrive as reads of 1024, 1024 and 452 bytes before read returns -1.
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        int bufferSize = 1024;
                        byte[] buf = new byte[bufferSize];
                        try {
                            BufferedInputStream in = new BufferedInputStream(data, 8192);
                            int len = 0;
                            while ((len = in.read(buf)) != -1) {
                                buffer.write(buf, 0, len);
                            }
                            in.close();
                            buffer.close();
                        } catch (Exception e) {

                        }
                        // If reading throws partway, the bytes already copied are still stored as
                        // the avatar; if nothing was read, the array is empty.
                        byte[] bytes = buffer.toByteArray();
                        mGMUser.setFileAvatar(bytes);
                        GMDBManager.insert(mGMUser);
                        Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                        Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                        Crashlytics.setUserName(GMDBManager.getUser().getUserName());
                        // The service is started with RANGE set to false; the screen changes only
                        // when the SUMMARY_TASK_DONE broadcast arrives.
                        Intent intent = new Intent(getActivity(), DataTaskService.class);
                        Bundle args = new Bundle();
                        args.putBoolean("RANGE", false);
                        intent.putExtras(args);
                        getActivity().startService(intent);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On a failed download the user is stored without an avatar, with the same
                        // Crashlytics and service steps as on success.
                        GMDBManager.insert(mGMUser);
                        Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                        Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                        Crashlytics.setUserName(GMDBManager.getUser().getUserName());
                        Intent intent = new Intent(getActivity(), DataTaskService.class);
                        Bundle args = new Bundle();
                        args.putBoolean("RANGE", false);
                        intent.putExtras(args);
                        getActivity().startService(intent);
                    }
                });
            } else {
                // A blank url skips the download and stores the user immediately.
                GMDBManager.insert(mGMUser);
                Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
                Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
                Crashlytics.setUserName(GMDBManager.getUser().getUserName());
                Intent intent = new Intent(getActivity(), DataTaskService.class);
                Bundle args = new Bundle();
                args.putBoolean("RANGE", false);
                intent.putExtras(args);
                getActivity().startService(intent);
            }
        } else {
            // Reached when the profile has a birthday but the server gave no avatar reference,
            // since that caller passes bypass false.
            GMDBManager.insert(mGMUser);
            Crashlytics.setUserIdentifier(String.valueOf(GMDBManager.getUser().getPK_UserId()));
            Crashlytics.setUserEmail(GMDBManager.getUser().getEmail());
            Crashlytics.setUserName(GMDBManager.getUser().getUserName());
            Intent intent = new Intent(getActivity(), DataTaskService.class);
            Bundle args = new Bundle();
            args.putBoolean("RANGE", false);
            intent.putExtras(args);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView; the activity is still attached during
        // onDestroyView, so getActivity() is usable here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);

        //removeHandlerMessage
        mHandler.removeMessages(HANDLER_LOGIN_WRONG);
    }
}
