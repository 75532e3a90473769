/*
 * Runs a sign-up screen: the register button checks the trimmed email and password, marks empty or
 * malformed fields with warning icons, and otherwise sends them to the server behind a loading
 * dialog. Server replies and failures open message dialogs, each tagged with a request code that
 * comes back through onActivityResult. There, REQUEST_REGISTER swaps this screen for
 * EmailLoginFragment. A Handler is shared by the click and callback paths to show the mail icon,
 * and its pending messages are dropped in onDestroyView.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.util.Locale;

public class RegisterFragment extends Fragment {

    /**
     * Request codes given to ShowMessageDialog; onActivityResult acts only on REQUEST_REGISTER, so
     * REQUEST_DIALOG dialogs lead to no navigation.
     */
    private static final int REQUEST_REGISTER = 0;
    private static final int REQUEST_DIALOG = 1;

    private static final int HANDLER_MAIL_WRONG = 0;

    private ImageView mImgMailWrong;
    private ImageView mImgPasswordWrong;

    /**
     * Returning false lets the Handler's own handleMessage run as well, which does nothing by
     * default.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_MAIL_WRONG:
                    mImgMailWrong.setVisibility(View.VISIBLE);
                    break;
            }

            return false;
        }
    });

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_resgister, container, false);

        EditText edMail = v.findViewById(R.id.ed_email);
        EditText edPassword = v.findViewById(R.id.ed_password);

        ImageView imgVisible = v.findViewById(R.id.img_visible);
        // Compares against the shared singleton, so any other transformation, including one set by
        // the layout, switches back to masked on the next tap.
        imgVisible.setOnClickListener(view -> {
            if (edPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        mImgMailWrong = v.findViewById(R.id.img_mail_wrong);

        mImgPasswordWrong = v.findViewById(R.id.img_password_wrong);

        Button btnRegister = v.findViewById(R.id.btn_send);
        btnRegister.setOnClickListener(view -> {
            // Both icons are cleared on every press so only the problems of this attempt stay
            // visible.
            mImgMailWrong.setVisibility(View.GONE);
            mImgPasswordWrong.setVisibility(View.GONE);

            // Lengths are taken after trimming, so a mail of "  " with password "abc" counts as
            // empty and flags only the mail icon.
            if (edMail.getText().toString().trim().length() == 0 &&
                    edPassword.getText().toString().trim().length() == 0) {
                mImgMailWrong.setVisibility(View.VISIBLE);
                mImgPasswordWrong.setVisibility(View.VISIBLE);
            } else if (edMail.getText().toString().trim().length() == 0 &&
                    edPassword.getText().toString().trim().length() > 0) {
                mImgMailWrong.setVisibility(View.VISIBLE);
            } else if (edMail.getText().toString().trim().length() > 0 &&
                    edPassword.getText().toString().trim().length() == 0) {
                mImgPasswordWrong.setVisibility(View.VISIBLE);
            } else if (!GoMoreUtils.CheckEmailFormat(edMail.getText().toString().trim())) {
                // The icon change is queued on the Handler, so it appears after this click
                // handling returns.
                mHandler.sendEmptyMessage(HANDLER_MAIL_WRONG);

                GoMoreUtils.ShowMessageDialog(getFragmentManager(), RegisterFragment.this,
                        getString(R.string.email_format_error), getString(R.string.got_it), null,
                        false, REQUEST_DIALOG);
            } else {
                GoMoreUtils.ShowLoadingDialog(getFragmentManager());
                // The same trimmed values that passed validation are sent, with the country of the
                // device's default locale.
                GMSHInterfaces.registerWithGoMore(edMail.getText().toString().trim(),
                        edPassword.getText().toString().trim(),
                        Locale.getDefault().getCountry(),
                        new GMSHCallbacks<GMSHNormalResponse>() {
                            @Override
                            public void onSuccess(GMSHNormalResponse response) {
                                GoMoreUtils.DismissLoadingDialog();
                                // The loading dialog is closed before this check so it never stays
                                // open, but getString and getFragmentManager need an attached
                                // fragment, so a detached one stops here.
                                if (!isAdded()) return;

                                // Status "0" stores the mail under KEY_MAIL and opens the success
                                // dialog with REQUEST_REGISTER, which later leads to the login
                                // screen; "30001" flags the mail as taken; any other status shows
                                // nothing beyond closing the loading dialog.
                                if (response.getStatus().equals("0")) {
                                    GMSharedPreferences.putString("KEY_MAIL", edMail.getText().toString().trim());

                                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), RegisterFragment.this,
                                            getString(R.string.register_success), getString(R.string.got_it), null,
                                            false, REQUEST_REGISTER);
                                } else if (response.getStatus().equals("30001")) {
                                    mHandler.sendEmptyMessage(HANDLER_MAIL_WRONG);

                                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), RegisterFragment.this,
                                            getString(R.string.email_exist), getString(R.string.got_it), null,
                                            false, REQUEST_DIALOG);
                                }
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                GoMoreUtils.DismissLoadingDialog();
                                if (!isAdded()) return;

                                // A dialog appears only when the network check fails; other
                                // exceptions just close the loading dialog.
                                if (!GoMoreUtils.IsNetworkFine(getActivity())) {
                                    GoMoreUtils.ShowMessageDialog(getFragmentManager(), RegisterFragment.this,
                                            getString(R.string.network_error), getString(android.R.string.ok), null,
                                            false, REQUEST_DIALOG);
                                }
                            }
                        });
            }
        });

        Button btnCancel = v.findViewById(R.id.btn_cancel);
        // Cancel leaves by popping the activity's back stack.
        btnCancel.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_REGISTER:
                // Pops the back stack, then removes this fragment and puts EmailLoginFragment into
                // rl_main, tagged with its class name so it can be looked up later.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().remove(RegisterFragment.this)
                        .replace(R.id.rl_main,
                                new EmailLoginFragment(),
                                EmailLoginFragment.class.getSimpleName()).commit();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a queued mail-icon message so the Handler does not set visibility on a view whose
        // layout is already destroyed.
        mHandler.removeMessages(HANDLER_MAIL_WRONG);
    }
}
