/*
 * Shows a post-run questionnaire for the workout whose id is stored under KEY_WORKOUT_ID_TEMP,
 * loading that record once in onCreateView and keeping it in mGMUserWorkout. Three groups of text
 * labels act as single-choice answers for breathing, muscle state and tiredness: a tap turns the
 * chosen label orange, turns its siblings black, sets the matching enum on the workout and saves
 * it at once. The submit button stores the trimmed title and description, saves again and swaps
 * the main container to MainContentFragment. The delete label opens a confirmation dialog whose
 * result comes back through onActivityResult, which removes the workout, its related rows and
 * steps the stored id down.
 */
package com.belbemex.gomorerunner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutAward;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmdbsdk.GMWorkoutHRZone;
import com.belbemex.gmdbsdk.GMWorkoutPower;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.util.List;

/**
 * Every answer tap and the submit button write through the same mGMUserWorkout instance, so all
 * saves in one screen session go to one record.
 */
public class QuestionnaireFragment extends Fragment {

    /**
     * Request code passed to the delete confirmation dialog and matched in onActivityResult to
     * recognise its result.
     */
    private static final int REQUEST_GIVE_UP_WORKOUT = 0;

    /**
     * Set in onCreateView and used by every click listener; the listeners assume the lookup found
     * a record.
     */
    private GMUserWorkout mGMUserWorkout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_questionnaire, container, false);

        // The id comes from shared preferences rather than fragment arguments, so this screen
        // always shows whichever workout id was last stored under KEY_WORKOUT_ID_TEMP.
        mGMUserWorkout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));

        TextView tvDelete = v.findViewById(R.id.tv_delete);
        // The dialog is given this fragment and REQUEST_GIVE_UP_WORKOUT, so confirming leads to
        // the deletion branch in onActivityResult; cancelling changes nothing here.
        tvDelete.setOnClickListener(view -> GoMoreUtils.ShowMessageDialog(getFragmentManager(), QuestionnaireFragment.this,
                getString(R.string.delete_record_message), getString(android.R.string.ok), getString(android.R.string.cancel),
                true, REQUEST_GIVE_UP_WORKOUT));

        TextView tvBreathingTitle = v.findViewById(R.id.tv_breathing_title);
        // OR-ing the flag keeps the paint flags the view already has and only adds the underline;
        // the same is done for the other two titles.
        tvBreathingTitle.setPaintFlags(tvBreathingTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView btnBreathingEasy = v.findViewById(R.id.tv_breathing_easy);
        TextView btnBreathingModerate = v.findViewById(R.id.tv_breathing_moderate);
        TextView btnBreathingRapid = v.findViewById(R.id.tv_breathing_rapid);

        // The three breathing labels form a single-choice group by hand: each listener sets all
        // three colours, so exactly one is orange after any tap. No label is preselected from
        // answers already stored on the workout.
        btnBreathingEasy.setOnClickListener(view -> {
            btnBreathingEasy.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            btnBreathingModerate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnBreathingRapid.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            // Each label maps to one enum value: easy to BREATH_EASY, moderate to BREATH_HARD,
            // rapid to BREATH_VERYHARD.
            mGMUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
            // Saving on every tap means an answer is stored even if the user leaves without
            // pressing submit; tapping again simply overwrites the previous value.
            mGMUserWorkout.update();
        });

        btnBreathingModerate.setOnClickListener(view -> {
            btnBreathingEasy.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnBreathingModerate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            btnBreathingRapid.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            mGMUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_HARD);
            mGMUserWorkout.update();
        });

        btnBreathingRapid.setOnClickListener(view -> {
            btnBreathingEasy.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnBreathingModerate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnBreathingRapid.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            mGMUserWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_VERYHARD);
            mGMUserWorkout.update();
        });

        TextView tvMuscleTitle = v.findViewById(R.id.tv_muscle_title);
        tvMuscleTitle.setPaintFlags(tvMuscleTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView btnMuscleFine = v.findViewById(R.id.tv_muscle_fine);
        TextView btnMuscleSore = v.findViewById(R.id.tv_muscle_sore);
        TextView btnMuscleInjured = v.findViewById(R.id.tv_muscle_injured);
        TextView btnMuscleCramp = v.findViewById(R.id.tv_muscle_cramp);

        // Same single-choice pattern with four labels; adding a label means adding its black
        // colour line to every other listener in this group.
        btnMuscleFine.setOnClickListener(view -> {
            btnMuscleFine.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            btnMuscleSore.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleInjured.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleCramp.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            mGMUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
            mGMUserWorkout.update();
        });

        btnMuscleSore.setOnClickListener(view -> {
            btnMuscleFine.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleSore.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            btnMuscleInjured.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleCramp.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            mGMUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_SORENESS);
            mGMUserWorkout.update();
        });

        btnMuscleInjured.setOnClickListener(view -> {
            btnMuscleFine.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleSore.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleInjured.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            btnMuscleCramp.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            // The injured label stores MUSCLE_PULLED_HURT, and the sore label above stores
            // MUSCLE_SORENESS.
            mGMUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_PULLED_HURT);
            mGMUserWorkout.update();
        });

        btnMuscleCramp.setOnClickListener(view -> {
            btnMuscleFine.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleSore.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleInjured.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnMuscleCramp.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            mGMUserWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_CRAMP);
            mGMUserWorkout.update();
        });

        TextView tvTirednessTitle = v.findViewById(R.id.tv_tiredness_title);
        tvTirednessTitle.setPaintFlags(tvTirednessTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView btnTirednessFresh = v.findViewById(R.id.tv_tiredness_fresh);
        TextView btnTirednessModerate = v.findViewById(R.id.tv_tiredness_moderate);
        TextView btnTirednessHard = v.findViewById(R.id.tv_tiredness_hard);

        // Tiredness answers are stored as the workout's RPE value: fresh, moderate and hard map to
        // RPE_L_EASY, RPE_L_HARD and RPE_L_VERYHARD.
        btnTirednessFresh.setOnClickListener(view -> {
            btnTirednessFresh.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            btnTirednessModerate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnTirednessHard.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            mGMUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
            mGMUserWorkout.update();
        });

        btnTirednessModerate.setOnClickListener(view -> {
            btnTirednessFresh.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnTirednessModerate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            btnTirednessHard.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            mGMUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_HARD);
            mGMUserWorkout.update();
        });

        btnTirednessHard.setOnClickListener(view -> {
            btnTirednessFresh.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnTirednessModerate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            btnTirednessHard.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
            mGMUserWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_VERYHARD);
            mGMUserWorkout.update();
        });

        EditText edTitle = v.findViewById(R.id.ed_title);
        EditText edDescription = v.findViewById(R.id.ed_description);

        Button btnSubmit = v.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(view -> {
            // Input made only of spaces trims to length 0 and is stored as "", so "   " and an
            // empty field give the same result; other text is stored trimmed, e.g. " Tempo run "
            // becomes "Tempo run".
            if (edTitle.getText().toString().trim().length() == 0) {
                mGMUserWorkout.setCommentTitle("");
            } else {
                mGMUserWorkout.setCommentTitle(edTitle.getText().toString().trim());
            }

            if (edDescription.getText().toString().trim().length() == 0) {
                mGMUserWorkout.setCommentDescription("");
            } else {
                mGMUserWorkout.setCommentDescription(edDescription.getText().toString().trim());
            }

            // One save covers both comment fields; the answers were already saved by their own
            // taps.
            mGMUserWorkout.update();

            // Replacing rather than adding leaves MainContentFragment as the only fragment in
            // rl_main, and no back-stack entry is made, so Back does not return here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.rl_main, new MainContentFragment(),
                            MainContentFragment.class.getSimpleName())
                    .commit();
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only REQUEST_GIVE_UP_WORKOUT with RESULT_OK is handled; any other request or result code
        // falls through with no effect.
        switch (requestCode) {
            case REQUEST_GIVE_UP_WORKOUT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All lookups use the same stored id and run before anything is deleted,
                        // so each list reflects the rows that existed when the user confirmed.
                        GMUserWorkout giveUpWorkout = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        List<GMWorkoutAward> workoutAwards = GMDBManager.getWorkoutAward(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        List<GMWorkoutHRZone> workoutHRZones = GMDBManager.getWorkoutHRZone(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        List<GMWorkoutPower> workoutPowers = GMDBManager.getWorkoutPower(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        List<GMWorkoutData> workoutDataList = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        // The workout row itself is removed first, then each related table is
                        // cleared by batch delete keyed on the same id.
                        giveUpWorkout.delete();
                        // A related table is batch-deleted only when its lookup returned a list; a
                        // null result skips that table.
                        if (workoutAwards != null) {
                            GMDBManager.batchDeleteWorkoutAward(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        }
                        if (workoutHRZones != null) {
                            GMDBManager.batchDeleteWorkoutHRZone(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        }
                        if (workoutPowers != null) {
                            GMDBManager.batchDeleteWorkoutPower(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        }
                        if (workoutDataList != null) {
                            GMDBManager.batchDeleteWorkoutData(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
                        }
                        // The stored id is lowered by one after deletion, e.g. 42 becomes 41, so
                        // later reads of KEY_WORKOUT_ID_TEMP point at the previous id.
                        GMSharedPreferences.putInt("KEY_WORKOUT_ID_TEMP", GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP") - 1);
                        // The explicit remove of this fragment and the replace are committed in
                        // one transaction, leaving MainContentFragment shown in rl_main.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(QuestionnaireFragment.this).replace(R.id.rl_main,
                                new MainContentFragment(),
                                MainContentFragment.class.getSimpleName()).commit();
                        break;
                }
                break;
        }
    }
}
