/*
 * Builds the voice alert settings screen: one master switch and a non-scrolling list of seven
 * alert toggles, each backed by a boolean preference key. Each row's position in the list is tied
 * to one key, so the adapter's click callback writes that key and then sets the master switch on
 * if at least one of the seven keys is on. Turning the master switch by hand writes the same value
 * to all seven keys, copies it into every list item and redraws the list. The preferences are the
 * shared state that both listeners read and write.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.VoiceMessageItem;
import com.belbemex.gomorerunner.utils.VoiceMessageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class VoiceAlertFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_alert, container, false);

        // The custom thumb and track drawables are set in code, so they replace whatever the
        // layout gives the switch.
        SwitchCompat switchCompat = view.findViewById(R.id.sw_voice);
        switchCompat.setThumbDrawable(ResourcesCompat.getDrawable(switchCompat.getResources(),R.drawable.ic_sw_thumb,null));
        switchCompat.setTrackDrawable(ResourcesCompat.getDrawable(switchCompat.getResources(),R.drawable.sw_track,null));

        RecyclerView recyclerView = view.findViewById(R.id.rv_voice);
        // Both scroll checks return false, so the list never scrolls by itself and every row has
        // to fit in the space the layout gives it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setHasFixedSize(true);

        // The order items are added here must match the case numbers in the click listener below:
        // 0 distance, 1 time, 2 pace, 3 stamina, 4 HR sensor, 5 HR zone, 6 training. Inserting or
        // reordering a row without updating both places writes the wrong key.
        List<VoiceMessageItem> voiceMessageItemList = new ArrayList<>();
        VoiceMessageItem voiceMessageItem = new VoiceMessageItem();
        voiceMessageItem.setSubTitle(getString(R.string.distance));
        voiceMessageItem.setEnable(GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE"));
        voiceMessageItemList.add(voiceMessageItem);

        voiceMessageItem = new VoiceMessageItem();
        voiceMessageItem.setSubTitle(getString(R.string.time));
        voiceMessageItem.setEnable(GMSharedPreferences.getBoolean("KEY_VOICE_TIME"));
        voiceMessageItemList.add(voiceMessageItem);

        voiceMessageItem = new VoiceMessageItem();
        voiceMessageItem.setSubTitle(getString(R.string.pace));
        voiceMessageItem.setEnable(GMSharedPreferences.getBoolean("KEY_VOICE_PACE"));
        voiceMessageItemList.add(voiceMessageItem);

        voiceMessageItem = new VoiceMessageItem();
        voiceMessageItem.setSubTitle(getString(R.string.stamina));
        voiceMessageItem.setEnable(GMSharedPreferences.getBoolean("KEY_VOICE_STAMINA"));
        voiceMessageItemList.add(voiceMessageItem);

        voiceMessageItem = new VoiceMessageItem();
        voiceMessageItem.setSubTitle(getString(R.string.hr_sensor));
        voiceMessageItem.setEnable(GMSharedPreferences.getBoolean("KEY_VOICE_HR"));
        voiceMessageItemList.add(voiceMessageItem);

        voiceMessageItem = new VoiceMessageItem();
        voiceMessageItem.setSubTitle(getString(R.string.hr_zone));
        voiceMessageItem.setEnable(GMSharedPreferences.getBoolean("KEY_VOICE_HRZONE"));
        voiceMessageItemList.add(voiceMessageItem);

        voiceMessageItem = new VoiceMessageItem();
        voiceMessageItem.setSubTitle(getString(R.string.voice_training));
        voiceMessageItem.setEnable(GMSharedPreferences.getBoolean("KEY_VOICE_TE"));
        voiceMessageItemList.add(voiceMessageItem);

        VoiceMessageListAdapter adapter = new VoiceMessageListAdapter(voiceMessageItemList);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener((position, isChecked) -> {
            // A position outside 0 to 6 matches no case, so no key is written, but the master
            // switch is still recomputed.
            switch (position){
                case 0:
                    GMSharedPreferences.putBoolean("KEY_VOICE_DISTANCE",isChecked);
                    break;
                case 1:
                    GMSharedPreferences.putBoolean("KEY_VOICE_TIME",isChecked);
                    break;
                case 2:
                    GMSharedPreferences.putBoolean("KEY_VOICE_PACE",isChecked);
                    break;
                case 3:
                    GMSharedPreferences.putBoolean("KEY_VOICE_STAMINA",isChecked);
                    break;
                case 4:
                    GMSharedPreferences.putBoolean("KEY_VOICE_HR",isChecked);
                    break;
                case 5:
                    GMSharedPreferences.putBoolean("KEY_VOICE_HRZONE",isChecked);
                    break;
                case 6:
                    GMSharedPreferences.putBoolean("KEY_VOICE_TE",isChecked);
                    break;
            }

            //update "All" button
            boolean allChecked = (GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE") || GMSharedPreferences.getBoolean("KEY_VOICE_TIME") ||
                    GMSharedPreferences.getBoolean("KEY_VOICE_PACE")|| GMSharedPreferences.getBoolean("KEY_VOICE_STAMINA") || GMSharedPreferences.getBoolean("KEY_VOICE_HR")
                    || GMSharedPreferences.getBoolean("KEY_VOICE_HRZONE") || GMSharedPreferences.getBoolean("KEY_VOICE_TE"));
            // Because setChecked also fires the master switch's change listener, this call only
            // stays harmless thanks to the isPressed guard there. Example: with pace and time on,
            // turning time off leaves the switch on; then turning pace off, the last enabled row,
            // flips the switch off.
            switchCompat.setChecked(allChecked);
        });

        // The initial master state is an OR of all seven keys, so the switch shows on when any
        // single alert is enabled, not only when all are.
        boolean allChecked = (GMSharedPreferences.getBoolean("KEY_VOICE_DISTANCE") || GMSharedPreferences.getBoolean("KEY_VOICE_TIME") ||
                GMSharedPreferences.getBoolean("KEY_VOICE_PACE")|| GMSharedPreferences.getBoolean("KEY_VOICE_STAMINA") || GMSharedPreferences.getBoolean("KEY_VOICE_HR")
                || GMSharedPreferences.getBoolean("KEY_VOICE_HRZONE") || GMSharedPreferences.getBoolean("KEY_VOICE_TE"));

        // The state is set before the listener is attached, so this first setChecked writes no
        // preferences.
        switchCompat.setChecked(allChecked);

        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // The listener also runs on programmatic setChecked calls, such as the one in the row
            // callback; checking isPressed limits the bulk write to a real touch, so one row
            // change can't overwrite the other six keys.
            if(!buttonView.isPressed()) return;
            GMSharedPreferences.putBoolean("KEY_VOICE_DISTANCE",isChecked);
            GMSharedPreferences.putBoolean("KEY_VOICE_TIME",isChecked);
            GMSharedPreferences.putBoolean("KEY_VOICE_PACE",isChecked);
            GMSharedPreferences.putBoolean("KEY_VOICE_STAMINA",isChecked);
            GMSharedPreferences.putBoolean("KEY_VOICE_HR",isChecked);
            GMSharedPreferences.putBoolean("KEY_VOICE_HRZONE",isChecked);
            GMSharedPreferences.putBoolean("KEY_VOICE_TE",isChecked);

            // The list items hold their own copy of the enabled flag, so writing preferences alone
            // would not change the rows; each item is updated to match.
            for(VoiceMessageItem voiceMessageItem1: voiceMessageItemList){
                voiceMessageItem1.setEnable(isChecked);
            }
            // Every row may have changed, so the whole list is rebound rather than single
            // positions.
            adapter.notifyDataSetChanged();
        });
        return view;
    }
}
