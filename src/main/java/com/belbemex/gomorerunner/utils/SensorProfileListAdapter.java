/*
 * Lists sensor profile entries in a RecyclerView, each row showing an item's subtitle and content
 * text. The adapter holds the caller's list by reference and one click listener, which each bind
 * copies into the row holder, so a tap anywhere on the row reports its position.
 */
package com.belbemex.gomorerunner.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;

import java.util.List;

public class SensorProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SensorProfileItem> mSensorProfileItemList;
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onClick(int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Returns the same list the adapter renders, so changes made through it need an adapter
     * notification before they show.
     */
    public List<SensorProfileItem> getContentList() {
        return mSensorProfileItemList;
    }

    public SensorProfileListAdapter(List<SensorProfileItem> contentList) {
        this.mSensorProfileItemList = contentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SensorProfileItem item = mSensorProfileItemList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The listener is reassigned on each bind because holders are recycled, so setting a
        // listener later only affects rows bound after that.
        itemViewHolder.mOnClickListener = mOnClickListener;
        itemViewHolder.tvSubTitle.setText(item.getSubTitle());
        itemViewHolder.tvContent.setText(item.getContent());

    }

    @Override
    public int getItemCount() {
        return mSensorProfileItemList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvSubTitle;
        private TextView tvContent;
        private OnClickListener mOnClickListener;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            tvContent = itemView.findViewById(R.id.tv_content);

            // The whole row is the click target, unlike the power sensor list where only the
            // button is.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                // getLayoutPosition may differ from the adapter's current data while changes are
                // still waiting for a layout pass.
                mOnClickListener.onClick(getLayoutPosition());
            }
        }
    }
}
