/*
 * Shows a list of HistoryItem records as swipeable rows, each inflated from item_history_swipe.
 * onCreateViewHolder inflates a row and saves the parent's Context in mContext, which
 * onBindViewHolder later uses for drawables and strings, so a holder must be created before any
 * bind. onBindViewHolder copies one item into a row, loads its map image through Glide, and sets
 * which of the award, invalid, coaching, retry and sync sections show; onViewRecycled cancels that
 * Glide load. Taps on a row, on its retry button and on its delete action reach the
 * OnClickListener given to setOnItemClickListener as a row position.
 */
package com.belbemex.gomorerunner.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gomorerunner.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Context of the last parent passed to onCreateViewHolder; it is null until the first holder
     * is created, and onBindViewHolder reads it for resources and strings.
     */
    private Context mContext;
    /**
     * Held by reference, so getContentList returns this same object and every position refers into
     * it.
     */
    private List<HistoryItem> mHistoryItemList;
    /**
     * Copied into each holder at bind time, so rows bound before setOnItemClickListener pick up a
     * new listener only when they are bound again.
     */
    private OnClickListener mOnClickListener;

    /**
     * Looks up every row view once at creation and routes retry, delete and whole-row taps to its
     * own listener field, which onBindViewHolder fills.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        // 日期
        private TextView tvDate;
        // 運動類型
        private TextView tvTitle;
        // 地圖
        private ImageView imgMap;
        // 獎章
        private ImageView imgAward;
        // 距離
        private TextView tvDistance;
        // 時間
        private TextView tvTime;
        // 描述
        private TextView tvDescription;
        // 獎章數量之icon
        private ImageView imgAwardCount;
        // 獎章數量
        private TextView tvAwardCount;
        // 運動類型圖片
        private ImageView imgType;
        // 無效資料
        private RelativeLayout rlInvalid;
        // 一般資料
        private RelativeLayout rlItem;
        // 更多資料(教練模式)
        private LinearLayout llCoach;
        // 訓練效果
        private TextView tvTrainingEffect;
        // 訓練效果分數
        private TextView tvTrainingEffectValue;
        // 更多資料(其他模式)
        private LinearLayout llOther;
        // 有氧訓練效果
        private TextView tvAerobicTrainingEffectValue;
        // 無氧訓練效果
        private TextView tvAnaerobicTrainingEffectValue;
        // 距離單位文字
        private TextView tvDistanceUnit;
        // 需要重新計算列表
        private RelativeLayout rlRetry;
        // 重新計算列表button
        private Button btnRetry;
        // 等待同步列表
        private RelativeLayout rlSync;
        // 同步狀態
        private TextView tvStatus;
        // workout id(測試用)
        private TextView tvWorkoutId;
        // swipe
        private HistoryListSwipe historyListSwipe;

        /**
         * Set in onBindViewHolder rather than in the constructor; the click lambdas read it when
         * tapped, so they use the listener current at the last bind.
         */
        private OnClickListener mOnClickListener;

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_date);
            tvTitle = itemView.findViewById(R.id.tv_title);
            imgMap = itemView.findViewById(R.id.img_map);
            imgAward = itemView.findViewById(R.id.img_award);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDescription = itemView.findViewById(R.id.tv_description);
            imgAwardCount = itemView.findViewById(R.id.img_award_count);
            tvAwardCount = itemView.findViewById(R.id.tv_award_count);
            imgType = itemView.findViewById(R.id.img_type);
            rlInvalid = itemView.findViewById(R.id.rl_invalid);
            rlItem = itemView.findViewById(R.id.rl_item);

            llCoach = itemView.findViewById(R.id.ll_coach);
            tvTrainingEffect = itemView.findViewById(R.id.tv_training_effect);
            tvTrainingEffectValue = itemView.findViewById(R.id.tv_training_effect_value);

            llOther = itemView.findViewById(R.id.ll_other);
            tvAerobicTrainingEffectValue = itemView.findViewById(R.id.tv_aerobic_training_effect_value);
            tvAnaerobicTrainingEffectValue = itemView.findViewById(R.id.tv_anaerobic_training_effect_value);
            tvDistanceUnit = itemView.findViewById(R.id.tv_distance_unit);

            rlRetry = itemView.findViewById(R.id.rl_retry);
            btnRetry = itemView.findViewById(R.id.btn_retry);
            // Reports the layout position, which can differ from the adapter position while a
            // layout pass is pending.
            btnRetry.setOnClickListener(v -> {
                mOnClickListener.onRetry(getLayoutPosition());
            });

            rlSync = itemView.findViewById(R.id.rl_sync);
            tvStatus = itemView.findViewById(R.id.tv_status);

            tvWorkoutId = itemView.findViewById(R.id.tv_workout_id);

            historyListSwipe = itemView.findViewById(R.id.swipe);
            TextView btnDelete = itemView.findViewById(R.id.tv_delete);
            // The listener is told the position first, then the row's swipe menu is closed.
            btnDelete.setOnClickListener(v -> {
                mOnClickListener.onDelete(getLayoutPosition());
                historyListSwipe.closeMenu();
            });

            // A tap anywhere else on the row goes to onClick below, which also reports the layout
            // position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.onClick(getLayoutPosition());
        }
    }

    /**
     * Each callback gets only a position; the receiver finds the item itself, e.g.
     * getContentList().get(pos).
     */
    public interface OnClickListener{
        void onClick(int pos);
        void onRetry(int pos);
        void onDelete(int pos);
    }
    public void setOnItemClickListener(OnClickListener listener){
        mOnClickListener = listener;
    }

    /**
     * The list must not be null, because getItemCount calls size() on it.
     */
    public HistoryListAdapter(List<HistoryItem> mHistoryItemList) {
        this.mHistoryItemList = mHistoryItemList;
    }

    /**
     * Returns the same list the adapter shows, not a copy; after changing it the caller must
     * notify the adapter for rows to update.
     */
    public List<HistoryItem> getContentList() {
        return mHistoryItemList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The only place mContext is assigned.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_swipe, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Most sections are set to visible or gone on both branches because holders are reused between
     * items.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryItem item = mHistoryItemList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.mOnClickListener = mOnClickListener;
        itemViewHolder.tvDate.setText(item.getDate());
        itemViewHolder.tvTitle.setText(item.getTitle());
        // Glide is called only for a non-null, non-empty URL; the map view is cleared in
        // onViewRecycled when its holder is recycled.
        if (item.getImgMapUrl() != null && item.getImgMapUrl().length() > 0) {
            // dontAnimate shows the image without a crossfade, HIGH asks Glide to serve this load
            // ahead of lower-priority ones, and error(null) sets no drawable for a failed load.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .error(null);
            Glide.with(holder.itemView.getContext())
                    .setDefaultRequestOptions(options)
                    .load(item.getImgMapUrl())
                    .into(itemViewHolder.imgMap);
        }
        itemViewHolder.tvDistance.setText(item.getDistance());
        itemViewHolder.tvTime.setText(item.getTime());
        // getTypeImg is passed as a drawable resource id.
        itemViewHolder.imgType.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), item.getTypeImg(), null));
        // Example: awardCount 3 with awardImg 0 shows the count icon and "3" but hides the medal;
        // awardCount 0 hides all three whatever awardImg is.
        if (item.getAwardCount() > 0) {
            itemViewHolder.imgAwardCount.setVisibility(View.VISIBLE);
            itemViewHolder.tvAwardCount.setVisibility(View.VISIBLE);
            itemViewHolder.tvAwardCount.setText(String.valueOf(item.getAwardCount()));
            // Only a positive value is treated as a drawable resource id.
            if (item.getAwardImg() > 0) {
                itemViewHolder.imgAward.setVisibility(View.VISIBLE);
                itemViewHolder.imgAward.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), item.getAwardImg(), null));
            } else {
                itemViewHolder.imgAward.setVisibility(View.GONE);
            }
        } else {
            itemViewHolder.imgAward.setVisibility(View.GONE);
            itemViewHolder.imgAwardCount.setVisibility(View.GONE);
            itemViewHolder.tvAwardCount.setVisibility(View.GONE);
        }
        // The invalid layout and the normal item layout are shown one at a time.
        if (item.isInvalid()) {
            itemViewHolder.rlInvalid.setVisibility(View.VISIBLE);
            itemViewHolder.rlItem.setVisibility(View.GONE);
        } else {
            itemViewHolder.rlInvalid.setVisibility(View.GONE);
            itemViewHolder.rlItem.setVisibility(View.VISIBLE);
        }

        // The workout id text is written only while the KEY_DEBUG preference is true; otherwise it
        // is left unchanged.
        if(GMSharedPreferences.getBoolean("KEY_DEBUG")) {
            itemViewHolder.tvWorkoutId.setText(String.valueOf(item.getWorkoutId()));
        }

        // Mission rows show the description and hide both effect panels; all other rows hide the
        // description and choose a panel from the target string.
        if (item.isMission()) {
            itemViewHolder.llCoach.setVisibility(View.GONE);
            itemViewHolder.llOther.setVisibility(View.GONE);
            itemViewHolder.tvDescription.setVisibility(View.VISIBLE);
            itemViewHolder.tvDescription.setText(item.getDescription());
        }
        else {
            itemViewHolder.tvDescription.setVisibility(View.GONE);
            if (item.getTarget() != null) {
                if (item.getTarget().length() > 0){
                    // Example: "LSD_3.0" shows the coach panel with the aerobic label and
                    // getAerobicEffect, "anae_4.0" shows it with the anaerobic label and value,
                    // "free" shows both values in the other panel, and "interval" or "racing"
                    // hides both panels. A target matching no case changes neither panel's
                    // visibility.
                    switch (item.getTarget()) {
                        case "aero_2.5":
                        case "aero_3.0":
                        case "aero_4.0":
                        case "LSD_2.5":
                        case "LSD_3.0":
                        case "LSD_4.0":
                            itemViewHolder.llCoach.setVisibility(View.VISIBLE);
                            itemViewHolder.llOther.setVisibility(View.GONE);
                            itemViewHolder.tvTrainingEffect.setText(mContext.getString(R.string.aerobic_training_effect));
                            itemViewHolder.tvTrainingEffectValue.setText(String.valueOf(item.getAerobicEffect()));
                            break;
                        case "anae_2.5":
                        case "anae_3.0":
                        case "anae_4.0":
                            itemViewHolder.llCoach.setVisibility(View.VISIBLE);
                            itemViewHolder.llOther.setVisibility(View.GONE);
                            itemViewHolder.tvTrainingEffect.setText(mContext.getString(R.string.anaerobic_training_effect));
                            itemViewHolder.tvTrainingEffectValue.setText(String.valueOf(item.getAnaerobicEffect()));
                            break;
                        case "free":
                            itemViewHolder.llCoach.setVisibility(View.GONE);
                            itemViewHolder.llOther.setVisibility(View.VISIBLE);
                            itemViewHolder.tvAerobicTrainingEffectValue.setText(String.valueOf(item.getAerobicEffect()));
                            itemViewHolder.tvAnaerobicTrainingEffectValue.setText(String.valueOf(item.getAnaerobicEffect()));
                            break;
                        case "interval":
                        case "racing":
                            itemViewHolder.llCoach.setVisibility(View.GONE);
                            itemViewHolder.llOther.setVisibility(View.GONE);
                            break;

                    }
                } else {
                    // An empty target and a null target both hide both panels.
                    itemViewHolder.llCoach.setVisibility(View.GONE);
                    itemViewHolder.llOther.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.llCoach.setVisibility(View.GONE);
                itemViewHolder.llOther.setVisibility(View.GONE);
            }
        }

        // Only the unit label changes here; getDistance is shown as given, with no conversion in
        // this method.
        if (item.isMile())
            itemViewHolder.tvDistanceUnit.setText(mContext.getString(R.string.mile));
        else
            itemViewHolder.tvDistanceUnit.setText(mContext.getString(R.string.km));

        if(item.isNeedRetry())
            itemViewHolder.rlRetry.setVisibility(View.VISIBLE);
        else
            itemViewHolder.rlRetry.setVisibility(View.GONE);

        // Rows waiting for sync show their status and have swiping turned off; every other row
        // turns swiping back on, which a reused holder needs after showing a syncing item.
        if(item.isWaitSync()) {
            itemViewHolder.rlSync.setVisibility(View.VISIBLE);
            itemViewHolder.tvStatus.setText(item.getStatus());
            itemViewHolder.historyListSwipe.setSwipeEnable(false);
        } else {
            itemViewHolder.rlSync.setVisibility(View.GONE);
            itemViewHolder.historyListSwipe.setSwipeEnable(true);
        }

    }

    @Override
    public int getItemCount() {
        // One row per list entry; the adapter uses no other view types.
        return mHistoryItemList.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Cancels any pending map load and releases its image, so a late result cannot land in the
        // holder after it is reused for another item.
        Glide.with(holder.itemView.getContext()).clear(itemViewHolder.imgMap);
    }
}
