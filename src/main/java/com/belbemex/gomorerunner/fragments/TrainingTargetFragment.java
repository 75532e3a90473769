/*
 * Hosts two tabs, coach and others. Each tab swaps a child fragment into rl_container and
 * recolours the two labels so that the active one is golden and the other is white. The starting
 * tab depends on the stored workout type. run and indoorrun read the run free and race flags,
 * while any other type reads the cycle flags. If either flag is set, the others tab opens first.
 * Each replace is tagged with the child's simple class name, which onHiddenChanged uses to find
 * the others fragment and refresh its voice settings when this fragment is shown again.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;

public class TrainingTargetFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_target, container, false);

        TextView coachTV = view.findViewById(R.id.tv_coach);
        TextView otherTV = view.findViewById(R.id.tv_other);

        boolean freeMode;
        boolean raceMode;


        // Any type other than run or indoorrun falls through to the cycle flags.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
                GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {

            freeMode = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
            raceMode = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
        } else {

            freeMode = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
            raceMode = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
        }


        // Free or race mode opens on the others tab; with neither set, the coach tab is shown.
        if (freeMode || raceMode) {
            coachTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            otherTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            // The tag set here is the one onHiddenChanged later looks up.
            getChildFragmentManager().beginTransaction().replace(R.id.rl_container, new OthersTrainingFragment(), OthersTrainingFragment.class.getSimpleName()).commit();
        } else {
            coachTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            otherTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            getChildFragmentManager().beginTransaction().replace(R.id.rl_container, new CoachTrainingFragment(), CoachTrainingFragment.class.getSimpleName()).commit();
        }


        // A tap always creates a new child fragment and replaces whatever is in the container,
        // even when that tab is already showing.
        coachTV.setOnClickListener(v -> {
            coachTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            otherTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            getChildFragmentManager().beginTransaction().replace(R.id.rl_container, new CoachTrainingFragment(), CoachTrainingFragment.class.getSimpleName()).commit();

        });

        otherTV.setOnClickListener(v -> {
            coachTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            otherTV.setTextColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
            getChildFragmentManager().beginTransaction().replace(R.id.rl_container, new OthersTrainingFragment(), OthersTrainingFragment.class.getSimpleName()).commit();
        });

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Finds the fragment only while the others tab holds the container, since replace
            // removes the previous child.
            if (getChildFragmentManager().findFragmentByTag(OthersTrainingFragment.class.getSimpleName()) != null) {
                ((OthersTrainingFragment) getChildFragmentManager().findFragmentByTag(OthersTrainingFragment.class.getSimpleName())).setVoiceSetting();
            }
        }
    }
}
