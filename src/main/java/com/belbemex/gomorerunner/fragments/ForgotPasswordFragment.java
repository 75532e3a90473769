/*
 * Runs the forgot-password screen: it checks an email plus a new password typed twice, then sends
 * the email and password to GMSHInterfaces.forgotPassword. The email is pre-filled from KEY_MAIL.
 * A successful reply shows a message dialog with REQUEST_RESET_PASSWORD, and onActivityResult pops
 * this screen off the back stack when that code comes back. Cancel pops the back stack directly.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.Intent;
import android.os.Bundle;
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

public class ForgotPasswordFragment extends Fragment {
    /**
     * Request code for the error and format dialogs; onActivityResult takes no action for it.
     */
    private static final int REQUEST_DIALOG = 1;
    /**
     * Request code used only for the success dialog; it is the one code onActivityResult acts on.
     */
    private static final int REQUEST_RESET_PASSWORD = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        EditText ed_email = (EditText) view.findViewById(R.id.ed_email);
        EditText ed_new_password = (EditText) view.findViewById(R.id.ed_new_password);
        EditText ed_confirm_new_password = (EditText) view.findViewById(R.id.ed_confirm_new_password);
        if (GMSharedPreferences.getString("KEY_MAIL") != null) {
            ed_email.setText(GMSharedPreferences.getString("KEY_MAIL"));
        }
        ImageView img_mail_wrong = (ImageView) view.findViewById(R.id.img_mail_wrong);
        ImageView img_new_password_wrong = (ImageView) view.findViewById(R.id.img_new_password_wrong);
        ImageView img_confirm_password_wrong = (ImageView) view.findViewById(R.id.img_confirm_password_wrong);

        Button btn_send = (Button) view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(view2 -> {
            img_mail_wrong.setVisibility(View.GONE);
            img_new_password_wrong.setVisibility(View.GONE);
            img_confirm_password_wrong.setVisibility(View.GONE);
            if (ed_email.getText().toString().trim().length() == 0
                    && ed_new_password.getText().toString().trim().length() == 0
                    && ed_confirm_new_password.getText().toString().trim().length() == 0) {
                img_mail_wrong.setVisibility(View.VISIBLE);
                img_new_password_wrong.setVisibility(View.VISIBLE);
                img_confirm_password_wrong.setVisibility(View.VISIBLE);
            } else if (ed_email.getText().toString().trim().length() == 0
                    && ed_new_password.getText().toString().trim().length() > 0
                    && ed_confirm_new_password.getText().toString().trim().length() > 0) {
                img_mail_wrong.setVisibility(View.VISIBLE);
            } else if (ed_email.getText().toString().trim().length() > 0
                    && ed_new_password.getText().toString().trim().length() == 0
                    && ed_confirm_new_password.getText().toString().trim().length() > 0) {
                img_new_password_wrong.setVisibility(View.VISIBLE);
            } else if (ed_email.getText().toString().trim().length() > 0
                    && ed_new_password.getText().toString().trim().length() > 0
                    && ed_confirm_new_password.getText().toString().trim().length() == 0) {
                img_confirm_password_wrong.setVisibility(View.VISIBLE);
            } else if (GoMoreUtils.CheckEmailFormat(ed_email.getText().toString().trim())) {
                // The empty test trims, but the match test compares the raw text, so "abc" and
                // "abc " count as different and both password marks are shown.
                if (ed_new_password.getText().toString().trim().length() > 0
                        && ed_new_password.getText().toString().equals(ed_confirm_new_password.getText().toString())) {
                    GoMoreUtils.ShowLoadingDialog(getFragmentManager());
                    // Sends the confirm field, which equals the new password on this path.
                    GMSHInterfaces.forgotPassword(ed_email.getText().toString(), ed_confirm_new_password.getText().toString(),
                            new GMSHCallbacks<GMSHNormalResponse>() {
                                @Override
                                public void onSuccess(GMSHNormalResponse data) {
                                    // Status "0" shows the success message with
                                    // REQUEST_RESET_PASSWORD so that onActivityResult can pop this
                                    // screen; any other status shows the generic error.
                                    if (data.getStatus().equals("0")) {
                                        GoMoreUtils.DismissLoadingDialog();
                                        GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                                ForgotPasswordFragment.this, getString(R.string.email_activate),
                                                getString(R.string.got_it),
                                                null, false,
                                                REQUEST_RESET_PASSWORD);
                                    } else {
                                        GoMoreUtils.DismissLoadingDialog();
                                        GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                                ForgotPasswordFragment.this, getString(R.string.unknown_error),
                                                getString(android.R.string.ok),
                                                null, false,
                                                REQUEST_DIALOG);
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    GoMoreUtils.DismissLoadingDialog();
                                    // A message appears only when the network check fails;
                                    // otherwise the dialog is just dismissed and no message is
                                    // shown.
                                    if (!GoMoreUtils.IsNetworkFine(getActivity())) {
                                        GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                                                ForgotPasswordFragment.this, getString(R.string.network_error),
                                                getString(android.R.string.ok),
                                                null, false,
                                                REQUEST_DIALOG);
                                    }
                                }
                            });
                } else {
                    img_new_password_wrong.setVisibility(View.VISIBLE);
                    img_confirm_password_wrong.setVisibility(View.VISIBLE);
                }
            } else {
                img_mail_wrong.setVisibility(View.VISIBLE);
                GoMoreUtils.ShowMessageDialog(getFragmentManager(),
                        ForgotPasswordFragment.this, getString(R.string.email_format_error),
                        getString(R.string.got_it),
                        null, false,
                        REQUEST_DIALOG);
            }
        });
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        // Pops the top back-stack entry; when this screen was opened from the email login, that
        // entry is this one, so the login screen shows again.
        btn_cancel.setOnClickListener(view1 -> getActivity().getSupportFragmentManager().popBackStack());

        return view;
    }

    /**
     * Only REQUEST_RESET_PASSWORD is acted on, and the result code is ignored, so any return with
     * that code pops the back stack.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_RESET_PASSWORD:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
