/*
 * Lists voice message settings in a RecyclerView, each row a subtitle and a switch mirroring the
 * item's enabled flag. The adapter binds text and switch state from the caller's list and passes
 * its listener to each holder. The switch's change listener, set once when the holder is created,
 * forwards the row position and new checked state to that listener.
 */
package com.belbemex.gomorerunner.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;

import java.util.List;

public class VoiceMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VoiceMessageItem> mVoiceMessageItemList;
    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }

    /**
     * Keeps the caller's list by reference; binding and the item count read it directly.
     */
    public VoiceMessageListAdapter(List<VoiceMessageItem> list){ mVoiceMessageItemList = list; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoiceMessageItem item = mVoiceMessageItemList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The switch callback reads this field, so a row reports changes only after it has been
        // bound with a non-null listener.
        itemViewHolder.mOnClickListener = mOnClickListener;

        itemViewHolder.tvSubTitle.setText(item.getSubTitle());
        itemViewHolder.swVoice.setChecked(item.isEnable());
    }

    @Override
    public int getItemCount() {
        return mVoiceMessageItemList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        private OnClickListener mOnClickListener;

        private TextView tvSubTitle;
        private SwitchCompat swVoice;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            swVoice = itemView.findViewById(R.id.sw_voice);
            // The custom thumb and track drawables are applied once per holder at creation rather
            // than on each bind.
            swVoice.setThumbDrawable(ResourcesCompat.getDrawable(swVoice.getResources(),R.drawable.ic_sw_thumb,null));
            swVoice.setTrackDrawable(ResourcesCompat.getDrawable(swVoice.getResources(),R.drawable.sw_track,null));
            // Registered once for the holder's lifetime; it reads mOnClickListener when it fires,
            // so whichever listener was copied in at the last bind is the one notified.
            swVoice.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(mOnClickListener != null){
                    mOnClickListener.onClick(getLayoutPosition(),isChecked);
                }
            });
        }
    }

    public interface OnClickListener{
        void onClick(int position, boolean enabled);
    }
}
