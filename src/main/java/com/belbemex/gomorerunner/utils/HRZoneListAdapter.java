/*
 * Feeds a RecyclerView with one row per HRZoneItem in the list given to the constructor. Each row
 * is inflated from item_hrzone, and its holder looks up five child views once. onBindViewHolder
 * then copies the item's zone label, zone value, progress level, progress drawable, percentage and
 * description into them. The adapter keeps the caller's list reference, and getContentList hands
 * back that same list, so edits to it reach the screen only after the adapter is notified.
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

public class HRZoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HRZoneItem> mHRZoneItemList;

    public HRZoneListAdapter(List<HRZoneItem> hrZoneItemList) {
        mHRZoneItemList = hrZoneItemList;
    }

    public List<HRZoneItem> getContentList() {
        return mHRZoneItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is still
        // passed so the layout's params resolve against it.
        View view = layoutInflater.inflate(R.layout.item_hrzone, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The position indexes the list directly, so it stays within bounds only while the list
        // size matches what getItemCount last reported.
        final HRZoneItem item = mHRZoneItemList.get(i);
        // The cast holds because onCreateViewHolder ignores the view type and always returns an
        // ItemViewHolder.
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        itemViewHolder.tvZone.setText(item.getZone());
        itemViewHolder.tvZoneValue.setText(item.getZoneValue());
        itemViewHolder.progressBar.setProgress(item.getValue());
        // The drawable is set on every bind, so a recycled row never keeps the previous item's
        // colouring.
        itemViewHolder.progressBar.setProgressDrawable(item.getZoneDrawable());
        itemViewHolder.tvPercentage.setText(item.getPercentage());
        itemViewHolder.tvDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return mHRZoneItemList.size();
    }

    /**
     * Caches the row's child views at creation, so binding does not repeat findViewById on every
     * scroll.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvZone;
        private TextView tvZoneValue;
        private ProgressBar progressBar;
        private TextView tvPercentage;
        private TextView tvDescription;

        private ItemViewHolder(View view) {
            super(view);
            tvZone = view.findViewById(R.id.tv_zone);
            tvZoneValue = view.findViewById(R.id.tv_zone_value);
            progressBar = view.findViewById(R.id.progress);
            tvPercentage = view.findViewById(R.id.tv_percentage);
            tvDescription = view.findViewById(R.id.tv_description);
        }
    }
}
