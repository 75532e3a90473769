/*
 * Shows a confirmation dialog with a message, a positive button and an optional negative button,
 * configured from arguments that the static factory stores in a Bundle. onCreateDialog reads those
 * arguments to fill the inflated layout and wire the buttons. Each button click calls
 * onActivityResult on the target fragment with the target request code, then dismisses the dialog.
 * onStart dims the screen behind the dialog window. A target fragment must be set before showing,
 * because the click handlers call it without a null check.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belbemex.gomorerunner.R;

/**
 * Description： Dialog fragment, which shows a message and passes the user response
 * to the target fragment.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * Factory method.
     *
     * @param message       Message to be shown in the dialog.
     * @param positiveLabel Button name when user clicks Yes.
     * @param negativeLabel Button name when user clicks No.
     * @param isNegative    Whether the negative button is shown.
     * @return A new instance of fragment MessageDialogFragment.
     */
    public static MessageDialogFragment newInstance(String message,
                                                    String positiveLabel, String negativeLabel, boolean isNegative) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        // These key strings must match the ones read in onCreateDialog; keeping values in the
        // arguments Bundle lets them survive fragment re-creation.
        args.putString("MESSAGE", message);
        args.putString("POSITIVE_LABEL", positiveLabel);
        args.putString("NEGATIVE_LABEL", negativeLabel);
        args.putBoolean("NEGATIVE", isNegative);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_message_dialog, null);

        final TextView mTextMessage = (TextView) view.findViewById(R.id.tv_message);
        final TextView mTextPositive = (TextView) view.findViewById(R.id.tv_positive);
        final TextView mTextNegative = (TextView) view.findViewById(R.id.tv_negative);

        mTextMessage.setText(getArguments().getString("MESSAGE"));
        mTextPositive.setText(getArguments().getString("POSITIVE_LABEL"));

        RelativeLayout mRLPositive = (RelativeLayout) view.findViewById(R.id.rl_position);
        mRLPositive.setOnClickListener(v -> {
            // Yes is reported as RESULT_OK, with the hosting activity's intent passed as the data.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
            dismiss();
        });

        // When false, only the negative label is hidden; rl_negative gets no click listener.
        if (getArguments().getBoolean("NEGATIVE")) {
            mTextNegative.setText(getArguments().getString("NEGATIVE_LABEL"));

            RelativeLayout mRLNegative = (RelativeLayout) view.findViewById(R.id.rl_negative);
            mRLNegative.setOnClickListener(v -> {
                // RESULT_CANCELED lets the target tell No from Yes under the same request code.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                dismiss();
            });
        } else {
            mTextNegative.setVisibility(View.GONE);
        }

        build.setView(view);
        return build.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog, so the window is only
        // touched when one exists.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams mLPMain = window.getAttributes();
            // The 0.5 dim takes effect only together with FLAG_DIM_BEHIND.
            mLPMain.dimAmount = 0.5f;
            mLPMain.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(mLPMain);
        }
    }
}
