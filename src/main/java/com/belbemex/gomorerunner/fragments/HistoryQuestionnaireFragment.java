/*
 * Shows one stored workout's questionnaire answers and comments, lets the user edit the comment
 * title and description, and lets the user delete the workout. The workout id travels in the
 * arguments bundle that newInstance sets up. onCreateView loads the local record and fills the
 * views from it. Saving sends the trimmed texts to the server first, and only writes them locally
 * on status "0". Deleting runs through a confirmation dialog whose result returns to
 * onActivityResult, then a server delete, then local removal of the workout and its related rows.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutAward;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmdbsdk.GMWorkoutHRZone;
import com.belbemex.gmdbsdk.GMWorkoutPower;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryQuestionnaireFragment extends Fragment {
    /**
     * Request code handed to the confirmation dialog; onActivityResult matches it to know an OK
     * came from the delete prompt.
     */
    private static final int REQUEST_DELETE_RECORD = 0;
    /**
     * Loaded in onCreateView and reused by the save and delete callbacks, so they change the same
     * record that was displayed.
     */
    GMUserWorkout mGMUserWorkout;
    /**
     * Stores the id under key "ID". Every later lookup, server call and local delete reads it back
     * from the arguments, so the fragment has to be created through this method.
     */
    public static HistoryQuestionnaireFragment newInstance(long ID) {
        HistoryQuestionnaireFragment fragment = new HistoryQuestionnaireFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ID", ID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_questionnaire, container, false);
        // getArguments is only non-null when newInstance was used; the record found for this id
        // supplies every value shown below.
        mGMUserWorkout = GMDBManager.getUserWorkoutById(getArguments().getLong("ID"));

        //Date
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);

        // "hh" together with "a" gives a 12-hour clock, so a start at 14:05 shows as 02:05
        // followed by the locale's PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault());
        tv_date.setText(sdf.format(mGMUserWorkout.getTimeStart()));

        //Answers
        TextView tv_b = (TextView) view.findViewById(R.id.tv_breathing);
        // Each answer constant maps to one string resource; a value not listed leaves the view
        // with whatever text the layout gave it.
        switch (mGMUserWorkout.getQuestionBreath()) {
            case BREATH_EASY:
                tv_b.setText(getString(R.string.easy));
                break;
            case BREATH_HARD:
                tv_b.setText(getString(R.string.breath_moderate));
                break;
            case BREATH_VERYHARD:
                tv_b.setText(getString(R.string.rapid));
                break;
        }

        TextView tv_m = (TextView) view.findViewById(R.id.tv_muscle);
        // Four muscle states are mapped here, compared with three for breathing and tiredness.
        switch (mGMUserWorkout.getQuestionMuscle()) {
            case MUSCLE_FINE:
                tv_m.setText(getString(R.string.fine));
                break;
            case MUSCLE_SORENESS:
                tv_m.setText(getString(R.string.sore));
                break;
            case MUSCLE_PULLED_HURT:
                tv_m.setText(getString(R.string.injured));
                break;
            case MUSCLE_CRAMP:
                tv_m.setText(getString(R.string.cramp));
                break;
        }

        TextView tv_r = (TextView) view.findViewById(R.id.tv_tiredness);
        // Tiredness levels map to the fresh, moderate and hard labels in that order.
        switch (mGMUserWorkout.getQuestionRpe()) {
            case RPE_L_EASY:
                tv_r.setText(getString(R.string.fresh));
                break;
            case RPE_L_HARD:
                tv_r.setText(getString(R.string.rpe_moderate));
                break;
            case RPE_L_VERYHARD:
                tv_r.setText(getString(R.string.hard));
                break;
        }

        EditText ed_title = (EditText) view.findViewById(R.id.ed_title);
        ed_title.setText(mGMUserWorkout.getCommentTitle());
        EditText ed_description = (EditText) view.findViewById(R.id.ed_description);
        ed_description.setText(mGMUserWorkout.getCommentDescription());

        Button btn_d = (Button) view.findViewById(R.id.btn_delete);
        // Nothing is deleted here; the dialog gets this fragment and REQUEST_DELETE_RECORD so that
        // confirming comes back through onActivityResult.
        btn_d.setOnClickListener(v -> {
                GoMoreUtils.ShowMessageDialog(getFragmentManager(), HistoryQuestionnaireFragment.this, getString(R.string.delete_record_message), getString(android.R.string.ok), getString(android.R.string.cancel), true, REQUEST_DELETE_RECORD);
        });

        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        tv_save.setOnClickListener(v -> {
                // The loading dialog is shown before the request, and every callback branch below
                // dismisses it.
                GoMoreUtils.ShowLoadingDialog(getFragmentManager());
                // Texts are trimmed both when sent and again when stored locally, so the server
                // and the local copy hold the same strings.
                GMSHInterfaces.editWorkoutComment(GMSharedPreferences.getString("KEY_TOKEN"), String.valueOf(getArguments().getLong("ID")), ed_title.getText().toString().trim(), ed_description.getText().toString().trim(), new GMSHCallbacks<GMSHNormalResponse>() {
                    @Override
                    public void onSuccess(GMSHNormalResponse response) {
                        // Only status "0" counts as success; any other status just closes the
                        // loading dialog and keeps the screen open with the edits unsaved.
                        if(response.getStatus().equals("0")){
                            GoMoreUtils.DismissLoadingDialog();
                            mGMUserWorkout.setCommentTitle(ed_title.getText().toString().trim());
                            mGMUserWorkout.setCommentDescription(ed_description.getText().toString().trim());
                            mGMUserWorkout.update();
                            // The response can arrive after the fragment has detached, when
                            // getActivity returns null; returning here avoids using it.
                            if (getActivity() == null) return;
                            getActivity().getSupportFragmentManager().beginTransaction().remove(HistoryQuestionnaireFragment.this).commit();
                            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack
                            // entry, not just the one for this screen.
                            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }else {
                            GoMoreUtils.DismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) { GoMoreUtils.DismissLoadingDialog();}
                });
        });

        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other request code leaves the workout untouched.
        if (requestCode == REQUEST_DELETE_RECORD && resultCode == Activity.RESULT_OK) {
            GoMoreUtils.ShowLoadingDialog(getFragmentManager());
            GMSHInterfaces.deleteWorkout(GMSharedPreferences.getString("KEY_TOKEN"), String.valueOf(getArguments().getLong("ID")), new GMSHCallbacks<GMSHNormalResponse>() {
                @Override
                public void onSuccess(GMSHNormalResponse GMSHNormalResponse) {
                    GoMoreUtils.DismissLoadingDialog();
                    // Each related list is read before the workout row is removed and only decides
                    // whether the batch delete for that table runs with the same id.
                    List<GMWorkoutAward> gmWorkoutAwardList = GMDBManager.getWorkoutAward(getArguments().getLong("ID"));
                    List<GMWorkoutHRZone> gmWorkoutHRZoneList = GMDBManager.getWorkoutHRZone(getArguments().getLong("ID"));
                    List<GMWorkoutPower> gmWorkoutPowerList = GMDBManager.getWorkoutPower(getArguments().getLong("ID"));
                    List<GMWorkoutData> gmWorkoutDataList = GMDBManager.getWorkoutDataById(getArguments().getLong("ID"));
                    // Local rows are removed only after the server call reports success through
                    // onSuccess.
                    mGMUserWorkout.delete();
                    if(gmWorkoutAwardList != null){
                        GMDBManager.batchDeleteWorkoutAward(getArguments().getLong("ID"));
                    }
                    if(gmWorkoutHRZoneList != null){
                        GMDBManager.batchDeleteWorkoutHRZone(getArguments().getLong("ID"));
                    }
                    if(gmWorkoutPowerList != null){
                        GMDBManager.batchDeleteWorkoutPower(getArguments().getLong("ID"));
                    }
                    if(gmWorkoutDataList != null){
                        GMDBManager.batchDeleteWorkoutData(getArguments().getLong("ID"));
                    }
                    if (getActivity() == null) return;
                    // Finds the main content fragment by its class simple name tag and tells it to
                    // return to its list before this fragment is removed.
                    MainContentFragment fragment = (MainContentFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainContentFragment.class.getSimpleName());
                    fragment.setBackToList();
                    getActivity().getSupportFragmentManager().beginTransaction().remove(HistoryQuestionnaireFragment.this).commit();
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure only the loading dialog closes; the local workout and its related
                    // rows stay.
                    GoMoreUtils.DismissLoadingDialog();
                }
            });
        }
    }
}
