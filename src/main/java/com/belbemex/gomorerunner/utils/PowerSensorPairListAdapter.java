/*
 * Shows a list of GMBTPowerDevice objects in a RecyclerView, one row per device with its name and
 * a connect button whose label and style follow the device's connection state. The adapter keeps
 * the caller's list by reference and a single click listener, which it hands to each row holder
 * when binding, so a button tap reports that row's position back through the listener.
 */
package com.belbemex.gomorerunner.utils;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmbtsdk.GMBTPowerDevice;
import com.belbemex.gomorerunner.R;

import java.util.List;

public class PowerSensorPairListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy. Adding or removing devices through it or
     * through getContentList shows on screen only after the adapter is notified of the change.
     */
    private List<GMBTPowerDevice> mGMBTPowerDeviceList;

    private OnPowerClickListener mOnPowerClickListener;

    public interface OnPowerClickListener {
        void onPowerClick(int position);
    }

    public void setOnPowerClickListener(OnPowerClickListener onPowerClickListener) {
        mOnPowerClickListener = onPowerClickListener;
    }

    public PowerSensorPairListAdapter(List<GMBTPowerDevice> GMBTPowerDeviceList) {
        this.mGMBTPowerDeviceList = GMBTPowerDeviceList;
    }

    public List<GMBTPowerDevice> getContentList() {
        return mGMBTPowerDeviceList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached to the parent, because RecyclerView attaches
        // it itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_pair, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GMBTPowerDevice item = mGMBTPowerDeviceList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The listener is set again on every bind because holders are recycled, so a listener set
        // later reaches a row only when that row is next bound.
        itemViewHolder.mOnPowerClickListener = mOnPowerClickListener;
        itemViewHolder.tvName.setText(item.getName());
        // Connecting and connected both use bold italic and differ only in label, while
        // disconnected goes back to normal style. A state outside these three leaves whatever text
        // and style the recycled holder last had.
        switch (item.getState()) {
            case CONNECTING:
                itemViewHolder.btnConnect.setText(itemViewHolder.btnConnect.getContext().getString(R.string.connecting));
                itemViewHolder.btnConnect.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
            case CONNECTED:
                itemViewHolder.btnConnect.setText(itemViewHolder.btnConnect.getContext().getString(R.string.disconnect));
                itemViewHolder.btnConnect.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
            case DISCONNECTED:
                itemViewHolder.btnConnect.setText(itemViewHolder.btnConnect.getContext().getString(R.string.connect));
                itemViewHolder.btnConnect.setTypeface(null, Typeface.NORMAL);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mGMBTPowerDeviceList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvName;
        private Button btnConnect;

        private OnPowerClickListener mOnPowerClickListener;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            btnConnect = itemView.findViewById(R.id.btn_connect);

            // Only the button listens, so taps elsewhere on the row do nothing.
            btnConnect.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mOnPowerClickListener != null) {
                // The layout position can differ from the adapter's data while changes are still
                // waiting for a layout pass, and it is the index a listener would use against
                // getContentList.
                mOnPowerClickListener.onPowerClick(getLayoutPosition());
            }
        }
    }

}
