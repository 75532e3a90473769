/*
 * Shows profile items in a RecyclerView, one row per item with a subtitle and a value. Each value
 * appears either as read-only text or in an edit field, depending on the item's editable flag,
 * with optional warning and more icons. The adapter keeps the caller's list as its data and passes
 * one row-click listener to each holder during binding, and the holder reports taps by layout
 * position.
 */
package com.belbemex.gomorerunner.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;

import java.util.List;

public class EditUserProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held as the caller passed it, with no copy made here; getContentList returns this same
     * reference and getItemCount reads its size.
     */
    private List<UserProfileItem> mUserProfileItemList;
    private OnClickListener mOnClickListener;

    /**
     * Rows pick this up only when they are next bound, because each holder copies the listener in
     * onBindViewHolder.
     */
    public void setOnClickListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }

    public EditUserProfileListAdapter(List<UserProfileItem> list){
        mUserProfileItemList = list;
    }

    public List<UserProfileItem> getContentList(){
        return mUserProfileItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored; attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_profile,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserProfileItem item = mUserProfileItemList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Refreshed on every bind so a recycled holder reports to the current listener; if it is
        // null, taps are ignored.
        itemViewHolder.mOnClickListener = mOnClickListener;

        itemViewHolder.tvSubTitle.setText(item.getSubTitle());
        itemViewHolder.tvContent.setText(item.getContent());
        // A long value shrinks the read-only text, so a 21-character value gets 10sp while a
        // 20-character one keeps the layout's size.
        if(item.getContent().length() > 20){
            itemViewHolder.tvContent.setTextSize(10f);
        }
        // Both views receive the value so either can be shown, and the isEditable check below
        // picks which one is visible.
        itemViewHolder.edContent.setText(item.getContent());

        if(item.isEditable()){
            itemViewHolder.tvContent.setVisibility(View.GONE);
            itemViewHolder.edContent.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.tvContent.setVisibility(View.VISIBLE);
            itemViewHolder.edContent.setVisibility(View.GONE);
        }

        if(item.isWarning()){
            itemViewHolder.imgWarning.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.imgWarning.setVisibility(View.GONE);
        }

        if(item.isMore()){
            itemViewHolder.imgMore.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.imgMore.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mUserProfileItemList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tvSubTitle,tvContent;
        private EditText edContent;
        private ImageView imgWarning,imgMore;
        private OnClickListener mOnClickListener;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            tvContent  = itemView.findViewById(R.id.tv_content);
            edContent  = itemView.findViewById(R.id.ed_content);
            imgWarning = itemView.findViewById(R.id.img_warning);
            imgMore    = itemView.findViewById(R.id.img_more);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnClickListener != null){
                // Reports the row's current layout position, which can differ from its adapter
                // position while updates are pending.
                mOnClickListener.onClick(getLayoutPosition());
            }
        }
    }

    public interface OnClickListener{
        void onClick(int position);
    }
}
