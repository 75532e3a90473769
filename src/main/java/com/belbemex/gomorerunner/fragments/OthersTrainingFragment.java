/*
 * Lets the user choose free or race mode and shows whether any voice alert is on, keeping both in
 * shared preferences. Run or cycle keys are used depending on KEY_WORKOUT_TYPE. onCreateView
 * decides run versus cycle once, loads the radio states and attaches listeners that keep the two
 * buttons exclusive and clear the stored session and target. For cycle it also hides the voice
 * row. Tapping that row swaps the parent's TrainingTargetFragment for a VoiceAlertFragment on the
 * back stack. setVoiceSetting is public so the label can be refreshed later.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

public class OthersTrainingFragment extends Fragment {
    private TextView mTVVoiceSetting;
    /**
     * Set once in onCreateView; it picks between the run and cycle preference keys in every
     * listener.
     */
    private boolean mIsCycle = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_training_other, container, false);
        RelativeLayout rlVoiceSetting = v.findViewById(R.id.rl_voice_setting);
        rlVoiceSetting.setOnClickListener(v12 -> {
            // Works in the parent fragment's manager: hides the fragment tagged with
            // TrainingTargetFragment's simple name and adds the voice screen into fl_content.
            // Because the transaction is on the back stack, pressing back reverses both the hide
            // and the add.
            getParentFragment().getFragmentManager().beginTransaction()
                    .hide(getParentFragment().getFragmentManager().findFragmentByTag(TrainingTargetFragment.class.getSimpleName()))
                    .add(R.id.fl_content, new VoiceAlertFragment(), VoiceAlertFragment.class.getSimpleName())
                    .addToBackStack(VoiceAlertFragment.class.getSimpleName())
                    .commit();
        });
        RadioButton rbFree = v.findViewById(R.id.rb_free);
        RadioButton rbRace = v.findViewById(R.id.rb_race);
        mTVVoiceSetting = v.findViewById(R.id.tv_voice_setting);
        // Only the values "cycle" and "indoorcycle" switch to cycle keys; any other value uses run
        // keys. A null from getString would throw here.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("cycle") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
            mIsCycle = true;
        }

        if (!mIsCycle) {
            rbFree.setChecked(GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE"));
            rbRace.setChecked(GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE"));
        } else {
            rbFree.setChecked(GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE"));
            rbRace.setChecked(GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE"));
        }
        // Checking one button unchecks the other, which keeps the two modes exclusive on screen
        // and in preferences. The partner's listener then fires with false and does nothing.
        rbFree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rbRace.setChecked(false);
                rbFree.setChecked(true);
                if (!mIsCycle) {
                    GMSharedPreferences.putBoolean("KEY_RUN_FREE_MODE", true);
                    GMSharedPreferences.putBoolean("KEY_RUN_RACE_MODE", false);
                    // Choosing either mode clears any saved session to null and resets the target
                    // to -1.
                    GMSharedPreferences.putString("KEY_RUN_TRAINING_SESSION", null);
                    GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", -1);
                } else {
                    GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", true);
                    GMSharedPreferences.putBoolean("KEY_CYCLE_RACE_MODE", false);
                    GMSharedPreferences.putString("KEY_CYCLE_TRAINING_SESSION", null);
                    GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", -1);
                }
            }
        });
        rbRace.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rbRace.setChecked(true);
                rbFree.setChecked(false);
                if (!mIsCycle) {
                    GMSharedPreferences.putBoolean("KEY_RUN_FREE_MODE", false);
                    GMSharedPreferences.putBoolean("KEY_RUN_RACE_MODE", true);
                    GMSharedPreferences.putString("KEY_RUN_TRAINING_SESSION", null);
                    GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", -1);
                } else {
                    GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", false);
                    GMSharedPreferences.putBoolean("KEY_CYCLE_RACE_MODE", true);
                    GMSharedPreferences.putString("KEY_CYCLE_TRAINING_SESSION", null);
                    GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", -1);
                }
            }
        });
        // For cycling the voice row is hidden, so VoiceAlertFragment cannot be opened from here.
        if (mIsCycle) {
            TextView tvVoiceSettingTitle = v.findViewById(R.id.tv_voice_setting_title);
            tvVoiceSettingTitle.setVisibility(View.GONE);
            rlVoiceSetting.setVisibility(View.GONE);
        }
        setVoiceSetting();
        return v;
    }

    /**
     * Shows "on" when at least one of the seven voice keys is true. It uses mTVVoiceSetting from
     * onCreateView, so calling it before the view exists throws.
     */
    public void setVoiceSetting() {
        if (GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE") ||
                GMSharedPreferences.getBoolean("KEY_VOICE_TIME") ||
                GMSharedPreferences.getBoolean("KEY_VOICE_PACE") ||
                GMSharedPreferences.getBoolean("KEY_VOICE_STAMINA") ||
                GMSharedPreferences.getBoolean("KEY_VOICE_HR") ||
                GMSharedPreferences.getBoolean("KEY_VOICE_HRZONE") ||
                GMSharedPreferences.getBoolean("KEY_VOICE_TE")) {
            mTVVoiceSetting.setText(getString(R.string.on));
        } else {
            mTVVoiceSetting.setText(getString(R.string.off));
        }
    }
}
