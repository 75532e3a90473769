/*
 * Shows a modal loading dialog. It has no title bar, a transparent window and a looping frame
 * animation. The screen behind it is dimmed once the dialog starts.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belbemex.gomorerunner.R;

public class LoadingProgressDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_loading_dialog, null);
        ImageView imgLoading = (ImageView) view.findViewById(R.id.img_loading);
        imgLoading.setBackgroundResource(R.drawable.img_loading_background);
        // The cast only works if img_loading_background is an animation-list drawable, and the
        // animation is started here.
        AnimationDrawable loadingAnimation = (AnimationDrawable) imgLoading.getBackground();
        loadingAnimation.start();
        // requestFeature must be called before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog. getDialog() is null when the fragment is not showing
        // as a dialog.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // At 0.5 the content behind is half darkened. The dim only takes effect because
            // FLAG_DIM_BEHIND is also set.
            params.dimAmount = 0.5f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }
}
