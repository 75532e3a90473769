/*
 * Shows aerobic and anaerobic training-effect values during a workout. While the fragment is
 * resumed, EventBus delivers WorkoutEvent objects. The values are stored only when the free or
 * race mode flag for the current workout type is set, and one update message is queued at a time.
 * The main-thread handler then redraws two arc views, shows each value cut to one decimal, and
 * picks a status label for each by range. Tapping the hint row opens a coach dialog about training
 * effect.
 */
package com.belbemex.gomorerunner.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.TrainingArcView;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 用户培训效果的fragment
 * **/
public class WorkoutDetailOthersTEFragment extends Fragment{
	/**
	 * Message code for the single redraw. It is also checked with hasMessages so that bursts of
	 * events collapse into one pending redraw.
	 */
	private static final int HANDLER_UPDATE_WORKOUT_VALUE = 0;
	private TrainingArcView mAerobicTrainingArcView;
	private TextView mTVAerobicStatus;
	private TextView mTVTeAerobic;
	//无氧训练对应对的UI组件
	private TrainingArcView mAnaerobicTrainingArcView;
	private TextView mTVAnaerobicStatus;
	private TextView mTVTeAnaerobic;

	private double mTEAerobic;      //有氧训练效果数值
	private double mTEAnaerobic;    //无氧训练效果数值


	//ui主线程更新UI
	private Handler mHandler = new Handler(msg -> {
		// getString needs an attached fragment, so a message that arrives after detach is dropped
		// instead of touching resources.
		if (WorkoutDetailOthersTEFragment.this.isAdded())
		{
			switch (msg.what) {
				case HANDLER_UPDATE_WORKOUT_VALUE:
					mAerobicTrainingArcView.updateFree(mTEAerobic);
					// ROUND_DOWN truncates toward zero instead of rounding, so 3.87 is shown as
					// 3.8, not 3.9.
					BigDecimal bg = new BigDecimal(mTEAerobic).setScale(1, BigDecimal.ROUND_DOWN);
					mTVTeAerobic.setText(String.valueOf(bg.floatValue()));

					// Each earlier branch has already excluded lower values, so the ranges work
					// out to below 2, 2 to under 3, 3 to under 4, 4 to under 5, and 5 to under 6.
					// For example, 2.95 fails the first test and passes the second, giving
					// maintaining. A value of 6 or more matches no branch and leaves the previous
					// text in place.
					if (mTEAerobic < 2)
						mTVAerobicStatus.setText(getString(R.string.no_effect));
					else if (mTEAerobic > 1.9 && mTEAerobic < 3)
						mTVAerobicStatus.setText(getString(R.string.maintaining));
					else if (mTEAerobic > 2.9 && mTEAerobic < 4)
						mTVAerobicStatus.setText(getString(R.string.improving));
					else if (mTEAerobic > 3.9 && mTEAerobic < 5)
						mTVAerobicStatus.setText(getString(R.string.highly_improving));
					else if (mTEAerobic > 4.9 && mTEAerobic < 6)
						mTVAerobicStatus.setText(getString(R.string.overreaching));

					mAnaerobicTrainingArcView.updateFree(mTEAnaerobic);
					BigDecimal bg2 = new BigDecimal(mTEAnaerobic).setScale(1, BigDecimal.ROUND_DOWN);
					mTVTeAnaerobic.setText(String.valueOf(bg2.floatValue()));

					// The same ranges are applied to the anaerobic value.
					if (mTEAnaerobic < 2)
						mTVAnaerobicStatus.setText(getString(R.string.no_effect));
					else if (mTEAnaerobic > 1.9 && mTEAnaerobic < 3)
						mTVAnaerobicStatus.setText(getString(R.string.maintaining));
					else if (mTEAnaerobic > 2.9 && mTEAnaerobic < 4)
						mTVAnaerobicStatus.setText(getString(R.string.improving));
					else if (mTEAnaerobic > 3.9 && mTEAnaerobic < 5)
						mTVAnaerobicStatus.setText(getString(R.string.highly_improving));
					else if (mTEAnaerobic > 4.9 && mTEAnaerobic < 6)
						mTVAnaerobicStatus.setText(getString(R.string.overreaching));
					break;
			}
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing in the base class.
		return false;
	});


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_workout_detail_others_training_effect, container, false);

		mAerobicTrainingArcView = view.findViewById(R.id.view_aerobic_training);
		mTVTeAerobic = view.findViewById(R.id.tv_te_aerobic);

		mAnaerobicTrainingArcView = view.findViewById(R.id.view_anaerobic_training);
		mTVTeAnaerobic = view.findViewById(R.id.tv_te_anaerobic);

		mTVAerobicStatus = view.findViewById(R.id.tv_aerobic_training_status);
		mTVAnaerobicStatus  = view.findViewById(R.id.tv_anaerobic_training_status);

		RelativeLayout mRlHint = view.findViewById(R.id.rl_hint);
		// Passes this fragment to the coach dialog helper together with the training-effect
		// induction type.
		mRlHint.setOnClickListener(v -> GoMoreUtils.ShowCoachDialog(getFragmentManager(), WorkoutDetailOthersTEFragment.this, CoachDialogFragment.COACH.INDUCTION_TRAINING_EFFECT, false, 0));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so events are handled only while the fragment is
		// resumed.
		EventBus.getDefault().register(this);//注册eventbus
	}

	//事件监听，用于刷新Workout数据
	@Subscribe
	public void onWorkoutEvent(WorkoutEvent event) {
		if (event.isStartFlag()) {
			boolean freeMode, raceMode;
			// Only "run" and "indoorrun" read the run mode flags. Every other workout type reads
			// the cycle flags.
			if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") ||
					GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
				freeMode = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE");
				raceMode = GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE");
			} else {
				freeMode = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE");
				raceMode = GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE");
			}
			// When neither mode is set, the fields keep their earlier values (0.0 at first), but a
			// redraw is still queued below.
			if (freeMode || raceMode) {
				mTEAerobic = event.getTEAerobic();
				mTEAnaerobic = event.getTEAnaerobic();
			}

			// The handler reads the fields when it runs, so skipping an extra message still shows
			// the latest values.
			if (!mHandler.hasMessages(HANDLER_UPDATE_WORKOUT_VALUE)) {
				mHandler.sendEmptyMessage(HANDLER_UPDATE_WORKOUT_VALUE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);//注销eventbus，不然会内存泄露
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
