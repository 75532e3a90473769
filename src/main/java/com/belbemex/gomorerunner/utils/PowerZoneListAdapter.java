/*
 * Binds a list of PowerZoneItem objects to RecyclerView rows inflated from item_power_zone. Each
 * row shows the zone name and value, a progress bar whose level and drawable both come from the
 * item, a percentage and a description. The adapter keeps the caller's list object and reads it by
 * position on every bind and count, so getContentList returns the same list that drives the rows.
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

public class PowerZoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PowerZoneItem> mPowerZoneItemList;

    public PowerZoneListAdapter(List<PowerZoneItem> mPowerZoneItemList) {
        this.mPowerZoneItemList = mPowerZoneItemList;
    }

    /**
     * Returns the list held by the adapter, not a copy.
     */
    public List<PowerZoneItem> getContentList() {
        return mPowerZoneItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type is ever created, so the cast to ItemViewHolder in onBindViewHolder
        // always matches.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_power_zone, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every view is set on each bind so that a recycled row does not show the previous item's
        // values.
        PowerZoneItem item = mPowerZoneItemList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tvZone.setText(item.getZone());
        itemViewHolder.tvZoneValue.setText(item.getZoneValue());
        // The progress level is taken from getValue, not getPercentage; getPercentage feeds only
        // the text label below.
        itemViewHolder.progressBar.setProgress(item.getValue());
        // The drawable is set per item so each zone can have its own bar style, and it is set
        // again on every bind so a recycled row drops the last item's drawable.
        itemViewHolder.progressBar.setProgressDrawable(item.getZoneDrawable());
        itemViewHolder.tvPercentage.setText(item.getPercentage());
        itemViewHolder.tvDescription.setText(item.getDescription());

    }

    @Override
    public int getItemCount() {
        return mPowerZoneItemList.size();
    }

    /**
     * Looks up the five row views once, when the row is created, so binds only assign data.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvZone;
        private TextView tvZoneValue;
        private ProgressBar progressBar;
        private TextView tvPercentage;
        private TextView tvDescription;

        private ItemViewHolder(View itemView) {
            super(itemView);

            tvZone = itemView.findViewById(R.id.tv_zone);
            tvZoneValue = itemView.findViewById(R.id.tv_zone_value);
            progressBar = itemView.findViewById(R.id.progress);
            tvPercentage = itemView.findViewById(R.id.tv_percentage);
            tvDescription = itemView.findViewById(R.id.tv_description);

        }

    }

}
