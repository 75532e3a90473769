/*
 * Shows live aerobic, anaerobic and stamina training-effect figures and a countdown on a debug
 * screen. While the fragment is resumed it is subscribed to the default EventBus. Each
 * WorkoutEvent with its start flag set is packed into a Bundle of preformatted values and posted
 * as a Message to mHandler. The handler's callback writes those values into the text views that
 * onCreateView looked up.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkoutDetailDebugFragment extends Fragment {
    /**
     * The what code that onWorkoutEvent sets and the handler callback switches on; the two must
     * stay equal.
     */
    private final static int HANDLER_UPDATE_WORKOUT = 0;

    private TextView mTVAerobic, mTVAerobicSecond, mTVAerobicSpeed;
    private TextView mTVAnaerobic, mTVAnaerobicSecond, mTVAnaerobicSpeed;
    private TextView mTVStamina, mTVStaminaSecond, mTVStaminaSpeed;
    private TextView mTVCountDownTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_workout_detail_debug, container, false);

        mTVAerobic = view.findViewById(R.id.tv_aerobic);
        mTVAerobicSecond = view.findViewById(R.id.tv_aerobic_second);
        mTVAerobicSpeed = view.findViewById(R.id.tv_aerobic_speed);

        mTVAnaerobic = view.findViewById(R.id.tv_anaerobic);
        mTVAnaerobicSecond = view.findViewById(R.id.tv_anaerobic_second);
        mTVAnaerobicSpeed = view.findViewById(R.id.tv_anaerobic_speed);

        mTVStamina = view.findViewById(R.id.tv_stamina);
        mTVStaminaSecond = view.findViewById(R.id.tv_stamina_second);
        mTVStaminaSpeed = view.findViewById(R.id.tv_stamina_speed);

        mTVCountDownTime = view.findViewById(R.id.tv_count_down_time);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so events posted while the fragment
        // is paused are never received.
        EventBus.getDefault().register(this);
    }

    /**
     * Without a thread mode, EventBus runs this on the posting thread. For that reason views are
     * not touched here; the data travels through mHandler instead.
     */
    @Subscribe
    public void onWorkoutEvent(WorkoutEvent event) {
        // Events without the start flag are dropped, and the views keep their last values.
        if (event.isStartFlag()) {
            Message message = new Message();
            message.what = HANDLER_UPDATE_WORKOUT;
            Bundle bundle = new Bundle();

            bundle.putDouble("TE_AEROBIC", event.getTEAerobic());
            bundle.putDouble("TE_ANAEROBIC", event.getTEAnaerobic());
            bundle.putDouble("TE_STAMINA", event.getTEStamina());

            // The three converted fields are passed in reverse order, index 2 then 1 then 0, to
            // fill the format string's three placeholders.
            int[] timeSe = GoMoreUtils.ConvertTimeFormat(event.getTEAerobicSecond());
            bundle.putString("TE_AEROBIC_SECOND",
                    getString(R.string.time_value_hh_mm_ss, timeSe[2], timeSe[1], timeSe[0]));
            timeSe = GoMoreUtils.ConvertTimeFormat(event.getTEAnaerobicSecond());
            bundle.putString("TE_ANAEROBIC_SECOND",
                    getString(R.string.time_value_hh_mm_ss, timeSe[2], timeSe[1], timeSe[0]));
            timeSe = GoMoreUtils.ConvertTimeFormat(event.getTEStaminaSecond());
            bundle.putString("TE_STAMINA_SECOND",
                    getString(R.string.time_value_hh_mm_ss, timeSe[2], timeSe[1], timeSe[0]));

            bundle.putInt("TE_AEROBIC_SPEED", event.getTEAerobicSpeed());
            bundle.putInt("TE_ANAEROBIC_SPEED", event.getTEAnaerobicSpeed());
            bundle.putInt("TE_STAMINA_SPEED", event.getTEStaminaSpeed());

            // A negative countdown is shown as all zeros instead of being converted.
            if (event.getCountDownTime() >= 0) {
                timeSe = GoMoreUtils.ConvertTimeFormat(event.getCountDownTime());
                bundle.putString("COUNT_DOWN",
                        getString(R.string.time_value_hh_mm_ss, timeSe[2], timeSe[1], timeSe[0]));
            } else
                bundle.putString("COUNT_DOWN",
                        getString(R.string.time_value_hh_mm_ss, 0, 0, 0));

            message.setData(bundle);
            // The message is queued on the looper that mHandler was created on, so the view
            // updates run there.
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 界面更新。
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_UPDATE_WORKOUT:
                    // A message can still be queued after the fragment is removed; this check
                    // skips the view updates in that case.
                    if (isAdded()) {
                        // ROUND_DOWN truncates toward zero to one decimal place, so 2.79 becomes
                        // 2.7 and -1.25 becomes -1.2. floatValue then renders 2.7 as "2.7".
                        BigDecimal decimal = new BigDecimal(message.getData().getDouble("TE_AEROBIC")).setScale(1, BigDecimal.ROUND_DOWN);
                        mTVAerobic.setText(String.valueOf(decimal.floatValue()));
                        decimal = new BigDecimal(message.getData().getDouble("TE_ANAEROBIC")).setScale(1, BigDecimal.ROUND_DOWN);
                        mTVAnaerobic.setText(String.valueOf(decimal.floatValue()));
                        decimal = new BigDecimal(message.getData().getDouble("TE_STAMINA")).setScale(1, BigDecimal.ROUND_DOWN);
                        mTVStamina.setText(String.valueOf(decimal.floatValue()));

                        mTVAerobicSecond.setText(message.getData().getString("TE_AEROBIC_SECOND"));
                        mTVAnaerobicSecond.setText(message.getData().getString("TE_ANAEROBIC_SECOND"));
                        mTVStaminaSecond.setText(message.getData().getString("TE_STAMINA_SECOND"));

                        mTVAerobicSpeed.setText(String.valueOf(message.getData().getInt("TE_AEROBIC_SPEED")));
                        mTVAnaerobicSpeed.setText(String.valueOf(message.getData().getInt("TE_ANAEROBIC_SPEED")));
                        mTVStaminaSpeed.setText(String.valueOf(message.getData().getInt("TE_STAMINA_SPEED")));

                        mTVCountDownTime.setText(message.getData().getString("COUNT_DOWN"));
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Only defers to the base class, so the view fields keep pointing at the old views until
     * onCreateView assigns them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
