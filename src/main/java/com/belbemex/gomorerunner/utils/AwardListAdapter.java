/*
 * Shows a list of AwardItem objects in a RecyclerView. Each row is inflated from item_award, and
 * its image, name and value are copied from the item at that position when the row is bound. The
 * adapter keeps the caller's list by reference and does not copy it, so later edits to that list
 * show only after the adapter is notified of them.
 */
package com.belbemex.gomorerunner.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;

import java.util.List;

public class AwardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AwardItem> mAwardItemList;

    public AwardListAdapter(List<AwardItem> mAwardItemList) {
        this.mAwardItemList = mAwardItemList;
    }

    /**
     * Returns the same list the adapter reads from, so any edit made through it changes what the
     * rows show.
     */
    public List<AwardItem> getContentList() {
        return mAwardItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_award, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AwardItem item = mAwardItemList.get(position);
        // The cast holds because onCreateViewHolder returns an ItemViewHolder for every view type.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The image is set as the view's background rather than its image source, so it is
        // stretched to fill the view's bounds.
        itemViewHolder.imgAward.setBackground(item.getAwardImg());
        itemViewHolder.tvName.setText(item.getName());
        itemViewHolder.tvValue.setText(item.getValue());

    }

    @Override
    public int getItemCount() {
        return mAwardItemList.size();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgAward;
        private TextView tvName;
        private TextView tvValue;

        private ItemViewHolder(View itemView) {
            super(itemView);

            imgAward = itemView.findViewById(R.id.img_award);
            tvName = itemView.findViewById(R.id.tv_name);
            tvValue = itemView.findViewById(R.id.tv_value);

        }

    }

}
