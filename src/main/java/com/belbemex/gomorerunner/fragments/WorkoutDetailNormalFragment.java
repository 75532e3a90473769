/*
 * Displays a workout's stamina, calories, aerobic and anaerobic values and estimated maximum
 * distance. While resumed, it receives workout events from EventBus and copies each started
 * event's values into fields. A delayed handler message then writes the latest field values to the
 * views. The unit setting read when the view is built decides whether distances are converted and
 * which title is shown.
 */
package com.belbemex.gomorerunner.fragments;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Workout detail fragment
 */
public class WorkoutDetailNormalFragment extends Fragment {

    /**
     * Message code for the delayed refresh that copies the field values into the views.
     */
    private static final int HANDLER_UPDATE_WORKOUT_VALUE = 0;

    private int mAerobic;
    private int mAnaerobic;
    private double mMaxDistance;
    private int mCalories;
    private int mStamina;
    private boolean mIsMile;
    /**
     * Clip layers whose level fills the aerobic and anaerobic images.
     */
    private ClipDrawable mCDAerobic, mCDAnaerobic;

    private TextView mTVStaminaValue;
    private TextView mTVMaxDistanceValue;
    private TextView mTVCalorieValue;
    private TextView mTVAerobicValue;
    private TextView mTVAnaerobicValue;

    /**
     * Bound to the Looper of the thread that constructs the fragment, so view updates run on that
     * thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_WORKOUT_VALUE: {
                    // Skips the update if the fragment is no longer attached, so views are not
                    // touched after it leaves.
                    if (WorkoutDetailNormalFragment.this.isAdded()) {
                        mTVAerobicValue.setText(String.valueOf(mAerobic));
                        mTVAnaerobicValue.setText(String.valueOf(mAnaerobic));
                        // ClipDrawable levels run from 0 to 10000, so a value of 45 becomes level
                        // 4500 and fills 45% of the image.
                        mCDAerobic.setLevel(mAerobic * 100);
                        mCDAnaerobic.setLevel(mAnaerobic * 100);
                        mTVStaminaValue.setText(String.valueOf(mStamina));
                        mTVCalorieValue.setText(String.valueOf(mCalories));
                        // Two decimals in the default locale, so 5.126 shows as "5.13", or "5,13"
                        // where the comma is the decimal mark.
                        mTVMaxDistanceValue.setText(String.format(Locale.getDefault(), "%.2f", mMaxDistance));
                    }
                    break;
                }
            }
            return false;
        }
    });

    /**
     * These values stay on screen until the first started event is applied.
     */
    public WorkoutDetailNormalFragment() {
        mAerobic = 100;
        mAnaerobic = 100;
        mMaxDistance = 0.0;
        mCalories = 0;
        mStamina = 100;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workout_detail_normal, container, false);

        mTVStaminaValue = (TextView) v.findViewById(R.id.tv_stamina_value);
        mTVCalorieValue = (TextView) v.findViewById(R.id.tv_calories_value);
        mTVAerobicValue = (TextView) v.findViewById(R.id.tv_aerobic_value);
        mTVAnaerobicValue = (TextView) v.findViewById(R.id.tv_anaerobic_value);

        Drawable d1 = ((ImageView) v.findViewById(R.id.img_aerobic)).getBackground();
        Drawable d2 = ((ImageView) v.findViewById(R.id.img_anaerobic)).getBackground();
        // Each image's background must be a LayerDrawable with a ClipDrawable layer of the given
        // id, or these casts throw.
        mCDAerobic = (ClipDrawable) ((LayerDrawable) d1).findDrawableByLayerId(R.id.aerobic_level);
        mCDAnaerobic = (ClipDrawable) ((LayerDrawable) d2).findDrawableByLayerId(R.id.anaerobic_level);
        mTVMaxDistanceValue = (TextView) v.findViewById(R.id.tv_max_distance_value);
        // Read once per view creation; later events are converted according to this value.
        mIsMile = (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile));
        TextView title = (TextView) v.findViewById(R.id.tv_max_distance_title);
        if (mIsMile) {
            title.setText(getString(R.string.est_max_distance_mile));
        } else {
            title.setText(getString(R.string.est_max_distance_km));
        }
        RelativeLayout rlHint = (RelativeLayout) v.findViewById(R.id.rl_hint);
        rlHint.setOnClickListener(view -> GoMoreUtils.ShowCoachDialog(getFragmentManager(), WorkoutDetailNormalFragment.this, CoachDialogFragment.COACH.INDUCTION_NORMAL, false, 0));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so each register call is matched
        // by an unregister.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onWorkoutEvent(WorkoutEvent workoutEvent) {
        if (workoutEvent.isStartFlag()) {
            // The casts drop fractions, so a stamina of 72.9 is stored as 72.
            mStamina = (int) workoutEvent.getStamina();
            mAerobic = (int) workoutEvent.getAerobic();
            mAnaerobic = (int) workoutEvent.getAnaerobic();
            mCalories = (int) workoutEvent.getKcal();
            if (mIsMile) {
                mMaxDistance = GoMoreUtils.ConvertImperialDistance(workoutEvent.getDistanceMax());
            } else {
                mMaxDistance = workoutEvent.getDistanceMax();
            }
            // Several events can arrive within the 2000 ms delay, but only one message is queued;
            // it shows the values from the latest event.
            if (!mHandler.hasMessages(HANDLER_UPDATE_WORKOUT_VALUE)) {
                mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_WORKOUT_VALUE, 2000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a queued refresh so it cannot write to the views of a destroyed layout.
        mHandler.removeMessages(HANDLER_UPDATE_WORKOUT_VALUE);
    }
}
