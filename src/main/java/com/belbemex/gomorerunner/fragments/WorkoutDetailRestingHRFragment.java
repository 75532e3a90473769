/*
 * Runs a three-minute resting heart rate countdown, showing remaining time and live heart rate
 * from EventBus workout and HR device events received while the fragment is resumed. Each workout
 * event stores elapsed time, adds the filtered HR to a running total and posts main-thread Handler
 * messages that redraw the views. At zero remaining time, or when preferences already mark
 * measuring done, an OK dialog is shown; onActivityResult then checks the average and either
 * returns to MainContentFragment or shows a failure dialog that marks the workout's mission status
 * -1 first.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbemex.gmbtsdk.GMBTDevice;
import com.belbemex.gmbtsdk.GMBTHRDevice;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.WorkoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 用户心率的fragment
 * **/
public class WorkoutDetailRestingHRFragment extends Fragment {
	/**
	 * Handler message codes; the update-time message also triggers the completion dialog.
	 */
	private static final int HANDLER_UPDATE_HR = 1;
	private static final int HANDLER_UPDATE_TIME = 0;

	/**
	 * Request codes given to the dialogs and matched in onActivityResult.
	 */
	private static final int REQUEST_MEASURE_HR_DONE = 0;
	private static final int REQUEST_MEASURE_HR_FAIL = 1;

	private TextView mTVTime;
	private TextView mTVHR;

	/**
	 * Divided by a fixed 180 in onActivityResult, not by the number of events received.
	 */
	private int mHRValueTotal = 0;     //心率总值
	private long mTime = 0L;
	private int mHR = 0;
	private boolean mHRDisconnected = false;


	//ui主线程更新UI
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_UPDATE_TIME:
					// Remaining seconds, e.g. elapsed 45 gives 135.
					long time = 180 - mTime;
					int[] t = GoMoreUtils.ConvertTimeFormat(time);
					mTVTime.setText(getString(R.string.time_value_mm_ss, t[1], t[0]));

					// Only an exact zero shows the dialog, so elapsed time skipping past 180 shows
					// none.
					if (time == 0) {
						GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutDetailRestingHRFragment.this,
								getString(R.string.finished_resting_hr), getString(android.R.string.ok), "", false, REQUEST_MEASURE_HR_DONE);
					}
					break;
				case HANDLER_UPDATE_HR:
					// A negative value, set to -1 on disconnect, shows the default placeholder.
					if (mHR >= 0)
						mTVHR.setText(String.valueOf(mHR));
					else
						mTVHR.setText(getString(R.string.default_text));
					break;
			}
			return false;
		}
	});


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workout_resting_hr, container, false);

		mTVTime = view.findViewById(R.id.tv_time_value);
		// Starts at 3:00 and switches to 2:59 after 500 ms, before any event arrives.
		mTVTime.setText(getString(R.string.time_value_mm_ss, 3, 0));
		mHandler.postDelayed(() -> mTVTime.setText(getString(R.string.time_value_mm_ss, 2, 59)), 500);

		mTVHR = view.findViewById(R.id.tv_hr_value);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//休息心率测量已完成时，直接弹出提示dialog
		if (GMSharedPreferences.getBoolean("KEY_RESTING_HR_MEASURING_DONE")) {
			mTVTime.setText(getString(R.string.time_value_mm_ss, 0, 0));
			GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutDetailRestingHRFragment.this,
					getString(R.string.finished_resting_hr), getString(android.R.string.ok), "", false, REQUEST_MEASURE_HR_DONE);
		}

		// Paired with unregister in onPause, so events arrive only while resumed.
		EventBus.getDefault().register(this);//注册eventbus
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//测量完休息心率并点击ok
		if (requestCode == REQUEST_MEASURE_HR_DONE) {
			//判断数据是否异常,若心率的平均值不大于100,则回到主页;否则数据异常,弹窗提醒
			//此时的提示dialog的点击事件,会跳转到主页
			if ( mHRValueTotal/180 > 100) {
				GoMoreUtils.ShowMessageDialog(getFragmentManager(), WorkoutDetailRestingHRFragment.this, getString(R.string.fail_resting_hr), getString(android.R.string.ok), "", false, REQUEST_MEASURE_HR_FAIL);
			} else {
				//主页面替换成MainContentFragment
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.remove(getActivity().getSupportFragmentManager().findFragmentByTag(WorkoutDetailContainerFragment.class.getSimpleName()))
						.replace(R.id.rl_main, new MainContentFragment(), MainContentFragment.class.getSimpleName())
						.commit();
			}
			//点击的是fail dialog
		} else if (requestCode == REQUEST_MEASURE_HR_FAIL) {

			//将这次锻炼的missionStatus更新为-1
			GMUserWorkout uw = GMDBManager.getUserWorkoutById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
			// -1 records the failed measurement before leaving for the main page.
			uw.setStatusMission(-1);
			uw.update();

			//主页面替换成MainContentFragment
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.remove(getActivity().getSupportFragmentManager().findFragmentByTag(WorkoutDetailContainerFragment.class.getSimpleName()))
					.replace(R.id.rl_main, new MainContentFragment(), MainContentFragment.class.getSimpleName())
					.commit();
		}
	}

	//eventbus事件监听，用于监听心率断连
	@Subscribe
	public void onHRDeviceEvent(GMBTHRDevice event) {
		switch (event.getControl()) {
			case IDLE:
				if (event.getState() == GMBTDevice.State.CONNECTED) {
					mHRDisconnected = false;
				} else if (event.getState() == GMBTDevice.State.DISCONNECTED) {
					mHRDisconnected = true;
					// -1 makes the HR view show the placeholder.
					mHR = -1;
					mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
				}
				break;
		}
	}

	//eventbus事件监听，用于监听HR的值以及时间
	@Subscribe
	public void onWorkoutEvent(WorkoutEvent event) {
		if (event.isStartFlag()) {
			mTime = event.getTime();
			mHandler.sendEmptyMessage(HANDLER_UPDATE_TIME);
			mHR = event.getHRFilter();
			mHRValueTotal += event.getHRFilter();

			// Skips a send when an HR update is already queued, and skips it while disconnected so
			// the placeholder stays.
			if (!mHandler.hasMessages(HANDLER_UPDATE_HR) && !mHRDisconnected) {
				mHandler.sendEmptyMessage(HANDLER_UPDATE_HR);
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
		// Drops queued updates and the delayed 2:59 post so none touch the destroyed views.
		mHandler.removeCallbacksAndMessages(null);
	}
}
