/*
 * Binds four HistoryItems through HistoryListAdapter and packs each row's relevant views into one
 * string, "+" or "-" for visibility and each text followed by "|", so one assertion checks a whole
 * row. The items differ only in target, mission and the flag passed both to setMile and
 * setWaitSync.
 */
package com.belbemex.gomorerunner.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryListAdapterTest {

    /**
     * The waitSync flag is also passed to setMile, so the row waiting to sync also shows its
     * distance in miles.
     */
    private static HistoryItem item(String target, boolean mission, boolean waitSync) {
        HistoryItem item = new HistoryItem();
        item.setTypeImg(R.drawable.ic_default_spot);
        item.setTarget(target);
        item.setAerobicEffect(2.1);
        item.setAnaerobicEffect(3.2);
        item.setMission(mission);
        item.setDescription("3 km");
        item.setMile(waitSync);
        item.setWaitSync(waitSync);
        item.setStatus("Uploading");
        return item;
    }

    @Test
    public void rowsShowWhatTheirTargetMeasures() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<HistoryItem> items = new ArrayList<>();
        items.add(item("anae_3.0", false, false));
        items.add(item("free", false, false));
        items.add(item("aero_2.5", true, false));
        items.add(item("racing", false, true));
        HistoryListAdapter adapter = new HistoryListAdapter(items);
        String[] rows = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // A fresh holder per position, with a new FrameLayout as parent and view type 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            View v = holder.itemView;
            rows[i] = visible(v, R.id.ll_coach) + text(v, R.id.tv_training_effect) + text(v, R.id.tv_training_effect_value)
                    + visible(v, R.id.ll_other) + text(v, R.id.tv_aerobic_training_effect_value)
                    + visible(v, R.id.tv_description) + visible(v, R.id.rl_sync) + text(v, R.id.tv_distance_unit);
        }
        // "anae_3.0" shows the coach panel with the anaerobic label and 3.2; "free" shows the
        // other panel with aerobic 2.1; the mission row shows only its description; "racing"
        // waiting to sync shows the sync view and "mi"; every other text is empty.
        assertEquals("+Anaerobic training effect|3.2|-|--km|", rows[0]);
        assertEquals("-||+2.1|--km|", rows[1]);
        assertEquals("-||-|+-km|", rows[2]);
        assertEquals("-||-|-+mi|", rows[3]);
    }

    private static String visible(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText() + "|";
    }
}
