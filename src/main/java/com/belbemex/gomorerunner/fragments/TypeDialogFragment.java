/*
 * Shows a dialog of four workout-type choices. Each tap reports the pick by calling the target
 * fragment's onActivityResult with the target request code and one of the TYPE_ constants as the
 * result code, then dismisses the dialog. A target fragment must be set before showing, because
 * every click calls getTargetFragment() directly. onStart dims the window behind at half strength
 * and applies the DialogAnim animations.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belbemex.gomorerunner.R;

public class TypeDialogFragment extends DialogFragment {

    /**
     * These values travel as resultCode rather than inside the Intent, so the receiver must switch
     * on resultCode to learn the chosen type.
     */
    public static final int TYPE_RUN = 0;
    public static final int TYPE_CYCLE = 1;
    public static final int TYPE_INDOOR_CYCLE = 2;
    public static final int TYPE_INDOOR_RUN = 3;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_type_dialog, null);

        LinearLayout run = view.findViewById(R.id.ll_run);
        LinearLayout cycle = view.findViewById(R.id.ll_cycle);
        LinearLayout indoorCycle = view.findViewById(R.id.ll_indoor_cycle);
        LinearLayout indoorRun = view.findViewById(R.id.ll_indoor_run);

        run.setOnClickListener(v -> {
            // The data argument is the activity's own Intent and carries nothing about the choice.
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    TYPE_RUN, getActivity().getIntent());
            dismiss();
        });

        cycle.setOnClickListener(v -> {
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    TYPE_CYCLE, getActivity().getIntent());
            dismiss();
        });

        indoorCycle.setOnClickListener(v -> {
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    TYPE_INDOOR_CYCLE, getActivity().getIntent());
            dismiss();
        });

        indoorRun.setOnClickListener(v -> {
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    TYPE_INDOOR_RUN, getActivity().getIntent());
            dismiss();
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist only after onCreateDialog has
        // returned.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5F;
        // The flag is ORed into the existing flags so that the other window flags are kept.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DialogAnim);
    }
}
