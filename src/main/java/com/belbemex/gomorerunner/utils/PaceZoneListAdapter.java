/*
 * Binds a list of PaceZoneItem objects to RecyclerView rows inflated from item_pace_zone. Each row
 * shows the item's distance, a progress bar filled to its percentage and its value text. The
 * adapter keeps the caller's list object and reads from it by position on each bind and count, so
 * the caller can reach the same list through getContentList.
 */
package com.belbemex.gomorerunner.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;

import java.util.List;

public class PaceZoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PaceZoneItem> mPaceZoneItemList;

    public PaceZoneListAdapter(List<PaceZoneItem> mPaceZoneItemList) {
        this.mPaceZoneItemList = mPaceZoneItemList;
    }

    /**
     * Returns the list held by the adapter, not a copy.
     */
    public List<PaceZoneItem> getContentList() {
        return mPaceZoneItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every holder is an ItemViewHolder, which is what makes
        // the cast in onBindViewHolder hold.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pace_zone, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // All three views are set on every bind, so a recycled row never keeps text or progress
        // from the item it showed before.
        PaceZoneItem item = mPaceZoneItemList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvDistance.setText(item.getDistance());
        // The percentage becomes the bar's progress; ProgressBar clamps it to the bar's own range.
        itemViewHolder.progressBar.setProgress(item.getPercentage());
        itemViewHolder.tvValue.setText(item.getValue());

    }

    @Override
    public int getItemCount() {
        return mPaceZoneItemList.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so binds do not repeat the
     * findViewById calls.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDistance;
        private ProgressBar progressBar;
        private TextView tvValue;

        private ItemViewHolder(View itemView) {
            super(itemView);

            tvDistance = itemView.findViewById(R.id.tv_distance);
            progressBar = itemView.findViewById(R.id.progress);
            tvValue = itemView.findViewById(R.id.tv_value);

        }

    }

}
