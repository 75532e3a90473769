/*
 * Builds the coach screen where the user picks a training session type and a target training
 * effect for running or cycling, and shows the planned training time for that choice. onCreateView
 * reads the workout type and the saved session and target from GMSharedPreferences, restores the
 * radio buttons, and greys out sessions that GMDBManager reports as unavailable. The four radio
 * buttons share one CoachTrainingCheckedListener, which is given this fragment and the same views
 * that onRadioButtonCheckedChanged takes as parameters. A popup NumberPicker changes the target.
 * Both paths write the choice back to preferences and call calcTime to refresh the time text.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

public class CoachTrainingFragment extends Fragment {

    private TextView mTVTime;
    /**
     * Set once in onCreateView from KEY_WORKOUT_TYPE. It decides which run or cycle preference
     * keys, GMDBManager category and labels are used everywhere else in the fragment.
     */
    private boolean mIsCycle = false;
    /**
     * Session id, one of "LSD", "aerobic_tempo", "anaerobic_tempo" or "interval". It is null when
     * nothing has been saved yet, and calcTime relies on it being non-null.
     */
    private String mTrainingSession;
    /**
     * Target effect, expected to be 2.5, 3.0 or 4.0. It comes from a stored float widened to
     * double. Those three values are exact in float, so the == and string comparisons below match.
     */
    private double mTrainingEffect;
    private TextView mTVTrainingEffect;
    /**
     * One instance is created per view and reused on every click. Each click replaces its content
     * view, and onDestroyView dismisses it.
     */
    private PopupWindow mPopupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_coach, container, false);

        SwitchCompat mVoiceSwitch = view.findViewById(R.id.sw_voice);
        mVoiceSwitch.setThumbDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sw_thumb, null));
        mVoiceSwitch.setTrackDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.sw_track, null));
        mVoiceSwitch.setChecked(GMSharedPreferences.getBoolean("KEY_VOICE_COACH"));
        mVoiceSwitch.setOnCheckedChangeListener((compoundButton, b) -> GMSharedPreferences.putBoolean("KEY_VOICE_COACH", b));

        TextView lsdTextView = view.findViewById(R.id.tv_lsd);
        TextView aerobicTempoTextView = view.findViewById(R.id.tv_aerobic_tempo);
        TextView anaerobicTempoTextView = view.findViewById(R.id.tv_anaerobic_tempo);
        TextView intervalTextView = view.findViewById(R.id.tv_interval);

        RadioButton lsdRadioButton = view.findViewById(R.id.rb_lsd);
        RadioButton aerobicTempoRadioButton = view.findViewById(R.id.rb_aerobic_tempo);
        RadioButton anaerobicTempoRadioButton = view.findViewById(R.id.rb_anaerobic_tempo);
        RadioButton intervalRadioButton = view.findViewById(R.id.rb_interval);

        NestedScrollView scrollView = view.findViewById(R.id.nest_scrollview);

        RelativeLayout rlTrainingEffect = view.findViewById(R.id.rl_training_effect);
        ImageView moreImage = view.findViewById(R.id.img_training_effect_more);
        mTVTrainingEffect = view.findViewById(R.id.tv_training_effect);

        mTVTime = view.findViewById(R.id.tv_time);

        // Both "cycle" and "indoorcycle" count as cycling. Any other workout type is treated as
        // running.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("cycle") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorcycle")) {
            mIsCycle = true;
        }

        if (!mIsCycle) {
            lsdTextView.setText(getText(R.string.long_distance_run));
            aerobicTempoTextView.setText(getString(R.string.aerobic_tempo_run));
            anaerobicTempoTextView.setText(getString(R.string.anaerobic_tempo_run));
        } else {
            lsdTextView.setText(getText(R.string.long_distance_cycle));
            aerobicTempoTextView.setText(getString(R.string.aerobic_tempo_cycle));
            anaerobicTempoTextView.setText(getString(R.string.anaerobic_tempo_cycle));
        }

        // Listeners are attached before the saved session is restored below. Calling
        // setChecked(true) on an unchecked button fires its OnCheckedChangeListener, so restoring
        // a session goes through the same handler as a user tap.
        CoachTrainingCheckedListener checkedListener = new CoachTrainingCheckedListener(this, lsdRadioButton, aerobicTempoRadioButton,
                anaerobicTempoRadioButton, intervalRadioButton, scrollView, rlTrainingEffect, moreImage);
        lsdRadioButton.setOnCheckedChangeListener(checkedListener);
        aerobicTempoRadioButton.setOnCheckedChangeListener(checkedListener);
        anaerobicTempoRadioButton.setOnCheckedChangeListener(checkedListener);
        intervalRadioButton.setOnCheckedChangeListener(checkedListener);

        if (!mIsCycle) {
            mTrainingSession = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION");
            mTrainingEffect = GMSharedPreferences.getFloat("KEY_RUN_TRAINING_TARGET");
        } else {
            mTrainingSession = GMSharedPreferences.getString("KEY_CYCLE_TRAINING_SESSION");
            mTrainingEffect = GMSharedPreferences.getFloat("KEY_CYCLE_TRAINING_TARGET");
        }

        if (mTrainingSession != null) {

            // Concatenating with "" turns the double into its Java string form, so a stored 3.0f
            // becomes "3.0" and matches its case. Any value other than the three listed leaves the
            // text as laid out.
            switch (mTrainingEffect + "") {
                case "2.5":
                    mTVTrainingEffect.setText(getString(R.string.training_title_2_5));
                    break;
                case "3.0":
                    mTVTrainingEffect.setText(getString(R.string.training_title_3_0));
                    break;
                case "4.0":
                    mTVTrainingEffect.setText(getString(R.string.training_title_4_0));
                    break;
            }


            // A stored id that matches no case checks no button. calcTime still runs with that id.
            switch (mTrainingSession) {
                case "LSD":
                    lsdRadioButton.setChecked(true);
                    break;
                case "aerobic_tempo":
                    aerobicTempoRadioButton.setChecked(true);
                    break;
                case "anaerobic_tempo":
                    anaerobicTempoRadioButton.setChecked(true);
                    break;
                case "interval":
                    intervalRadioButton.setChecked(true);
                    break;
            }
            calcTime();
        } else {
            // With no saved session, the effect row is disabled and shows a hint, and the time
            // line is hidden until a session is picked.
            rlTrainingEffect.setEnabled(false);
            mTVTrainingEffect.setText(getString(R.string.workout_category_hint));
            mTVTrainingEffect.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_454545, null));
            mTVTime.setVisibility(View.GONE);
        }

        // The order of this array fixes the picker index mapping used below: 0 is 2.5, 1 is 3.0
        // and 2 is 4.0.
        String[] effectList = new String[]{getString(R.string.training_title_2_5), getString(R.string.training_title_3_0), getString(R.string.training_title_4_0)};
        mPopupWindow = new PopupWindow();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rlTrainingEffect.setOnClickListener(v -> {
            // A fresh picker layout is inflated on each click, so the picker state always starts
            // from the current mTrainingEffect.
            View popWindowLayout = layoutInflater.inflate(R.layout.popwindow_item_picker, null);

            NumberPicker effectPicker = popWindowLayout.findViewById(R.id.number_picker);
            // Blocking descendant focus stops the picker's inner edit field from taking focus, so
            // the displayed labels cannot be typed over.
            effectPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            effectPicker.setWrapSelectorWheel(true);
            effectPicker.setDisplayedValues(effectList);
            effectPicker.setMaxValue(effectList.length - 1);
            effectPicker.setMinValue(0);
            if (mTrainingEffect == 2.5) {
                effectPicker.setValue(0);
            } else if (mTrainingEffect == 3.0) {
                effectPicker.setValue(1);
            } else if (mTrainingEffect == 4.0) {
                effectPicker.setValue(2);
            }else {
                effectPicker.setValue(0);
            }

            Button btnOk = popWindowLayout.findViewById(R.id.btn_ok);
            // OK maps the picker index back to an effect value, refreshes the time, and persists
            // the target under the run or cycle key before closing. Cancel only closes the popup.
            btnOk.setOnClickListener(view1 -> {
                switch (effectPicker.getValue()) {
                    case 0:
                        mTrainingEffect = 2.5;
                        mTVTrainingEffect.setText(getString(R.string.training_title_2_5));
                        break;
                    case 1:
                        mTrainingEffect = 3.0;
                        mTVTrainingEffect.setText(getString(R.string.training_title_3_0));
                        break;
                    case 2:
                        mTrainingEffect = 4.0;
                        mTVTrainingEffect.setText(getString(R.string.training_title_4_0));
                        break;
                }
                calcTime();

                if (!mIsCycle)
                    GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", ((float) mTrainingEffect));
                else
                    GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", ((float) mTrainingEffect));
                mPopupWindow.dismiss();
            });

            Button btnCancel = popWindowLayout.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(view12 -> mPopupWindow.dismiss());

            mPopupWindow.setContentView(popWindowLayout);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        });


        RelativeLayout InductionTraining = view.findViewById(R.id.rl_hint);
        InductionTraining.setOnClickListener(v -> GoMoreUtils.ShowCoachDialog(getFragmentManager(), CoachTrainingFragment.this, CoachDialogFragment.COACH.INDUCTION_TRAINING, false, 0));

        // KEY_STAMINA_LOW triggers a one-button message dialog each time this view is created.
        if (GMSharedPreferences.getBoolean("KEY_STAMINA_LOW"))
            GoMoreUtils.ShowMessageDialog(getFragmentManager(), this, getString(R.string.stamina_low), getString(R.string.got_it), "", false, 0);


        // Each session button is enabled only if GMDBManager has that session for the current
        // category, and unavailable ones get grey labels. Cycling never queries "interval" and
        // hides its row.
        RelativeLayout interval = view.findViewById(R.id.rl_interval);
        if (!mIsCycle) {
            lsdRadioButton.setEnabled(GMDBManager.containsTrainingSession("run", "LSD"));
            if (!GMDBManager.containsTrainingSession("run", "LSD"))
                lsdTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_4A4A4A, null));
            aerobicTempoRadioButton.setEnabled(GMDBManager.containsTrainingSession("run", "aerobic_tempo"));
            if (!GMDBManager.containsTrainingSession("run", "aerobic_tempo"))
                aerobicTempoTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_4A4A4A, null));
            anaerobicTempoRadioButton.setEnabled(GMDBManager.containsTrainingSession("run", "anaerobic_tempo"));
            if (!GMDBManager.containsTrainingSession("run", "anaerobic_tempo"))
                anaerobicTempoTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_4A4A4A, null));
            intervalRadioButton.setEnabled(GMDBManager.containsTrainingSession("run", "interval"));
            if (!GMDBManager.containsTrainingSession("run", "interval"))
                intervalTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_4A4A4A, null));
            interval.setVisibility(View.VISIBLE);
        } else {
            lsdRadioButton.setEnabled(GMDBManager.containsTrainingSession("cycle", "LSD"));
            if (!GMDBManager.containsTrainingSession("cycle", "LSD"))
                lsdTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_4A4A4A, null));
            aerobicTempoRadioButton.setEnabled(GMDBManager.containsTrainingSession("cycle", "aerobic_tempo"));
            if (!GMDBManager.containsTrainingSession("cycle", "aerobic_tempo"))
                aerobicTempoTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_4A4A4A, null));
            anaerobicTempoRadioButton.setEnabled(GMDBManager.containsTrainingSession("cycle", "anaerobic_tempo"));
            if (!GMDBManager.containsTrainingSession("cycle", "anaerobic_tempo"))
                anaerobicTempoTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_4A4A4A, null));
            interval.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Handles a session change. It makes the four buttons behave as one exclusive group, persists
     * the choice, and updates the effect row and time. Only checked events are acted on. Setting
     * the other buttons to false fires this again with isChecked false, and that call returns at
     * once.
     */
    public void onRadioButtonCheckedChanged(RadioButton lsd, RadioButton aerobicTempo, RadioButton anaerobicTempo, RadioButton interval,
                                            NestedScrollView scrollView, RelativeLayout rlTrainingEffect, ImageView moreImage,
                                            CompoundButton button, boolean isChecked) {
        if (!isChecked) return;
        // Any button that is not one of the first three maps to "interval".
        String session = button == lsd ? "LSD" : button == aerobicTempo ? "aerobic_tempo" : button == anaerobicTempo ? "anaerobic_tempo" : "interval";
        // Setting the chosen button to true again changes nothing and does not re-fire. Each other
        // button is set to false.
        lsd.setChecked(button == lsd);
        aerobicTempo.setChecked(button == aerobicTempo);
        anaerobicTempo.setChecked(button == anaerobicTempo);
        interval.setChecked(button == interval);

        // Saving a coached session also clears the free and race mode flags. For cycling, an
        // interval selection is not persisted, and the cycling interval row is hidden anyway.
        if (!mIsCycle) {
            GMSharedPreferences.putString("KEY_RUN_TRAINING_SESSION", session);
            GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", ((float) mTrainingEffect));
            GMSharedPreferences.putBoolean("KEY_RUN_FREE_MODE", false);
            GMSharedPreferences.putBoolean("KEY_RUN_RACE_MODE", false);
        } else if (button != interval) {
            GMSharedPreferences.putString("KEY_CYCLE_TRAINING_SESSION", session);
            GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", ((float) mTrainingEffect));
            GMSharedPreferences.putBoolean("KEY_CYCLE_FREE_MODE", false);
            GMSharedPreferences.putBoolean("KEY_CYCLE_RACE_MODE", false);
        }

        mTrainingSession = session;
        // Posting delays the scroll until after the current layout pass, so it reaches the bottom
        // of the updated content.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        // Interval has no selectable target, so the effect row is disabled, the more arrow is
        // hidden and a fixed interval label is shown. mTrainingEffect is left unchanged for a
        // later switch back.
        rlTrainingEffect.setEnabled(button != interval);
        mTVTrainingEffect.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        moreImage.setVisibility(button != interval ? View.VISIBLE : View.GONE);

        if (button == interval)
            mTVTrainingEffect.setText(getString(R.string.interval_run_effect));
        else if (mTrainingEffect == 2.5)
            mTVTrainingEffect.setText(getString(R.string.training_title_2_5));
        else if (mTrainingEffect == 3.0)
            mTVTrainingEffect.setText(getString(R.string.training_title_3_0));
        else if (mTrainingEffect == 4.0)
            mTVTrainingEffect.setText(getString(R.string.training_title_4_0));
        else {
            mTrainingEffect = 2.5;
            mTVTrainingEffect.setText(getString(R.string.training_title_2_5));
            if (!mIsCycle)
                GMSharedPreferences.putFloat("KEY_RUN_TRAINING_TARGET", ((float) mTrainingEffect));
            else
                GMSharedPreferences.putFloat("KEY_CYCLE_TRAINING_TARGET", ((float) mTrainingEffect));
        }

        calcTime();
    }

    /**
     * Looks up the total training time for the current category, session and effect, then fills
     * the time line. The integer division by 60 drops the remainder, so 1830 gives 30. A running
     * interval always queries with effect 0.0. Cycling passes mTrainingEffect even for interval.
     */
    private void calcTime() {
        int trainingTime;
        mTVTime.setVisibility(View.VISIBLE);

        if (!mIsCycle) {
            if (mTrainingSession.equals("interval")) {
                trainingTime = GMDBManager.getTotoalTrainingTimeBySessionAndEffect("run", mTrainingSession, 0.0) / 60;
            } else {
                trainingTime = GMDBManager.getTotoalTrainingTimeBySessionAndEffect("run", mTrainingSession, mTrainingEffect) / 60;
            }
        } else {
            trainingTime = GMDBManager.getTotoalTrainingTimeBySessionAndEffect("cycle", mTrainingSession, mTrainingEffect) / 60;
        }
        // The formatted string is passed through Html.fromHtml so that any markup in the resource
        // is rendered in the TextView.
        mTVTime.setText(Html.fromHtml(getString(R.string.training_time, trainingTime)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
