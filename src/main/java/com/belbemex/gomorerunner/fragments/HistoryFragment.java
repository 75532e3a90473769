/*
 * Shows the stored workouts as a scrolling list, with workouts pending upload first and then the
 * rows from GMDBManager.getUserWorkout, which are fetched TAKE at a time as the user scrolls to
 * the bottom. Creating the view wires up the adapter, the scroll listener and a local broadcast
 * receiver, then calls updateData. updateData starts an upload for each finished workout that has
 * never been tried and rebuilds the list. loadList clears mHistoryItemList and resets the paging
 * state mOffset and mLoadAll, and loadMore then appends pages and refreshes the adapter. Row taps
 * open a detail screen, retry restarts an upload, and delete removes the workout on the server
 * before removing its local rows.
 */
package com.belbemex.gomorerunner.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.services.WorkoutFinishTaskService;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.HistoryItem;
import com.belbemex.gomorerunner.utils.HistoryListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description： History tab, which lists the stored workouts.
 */
public class HistoryFragment extends Fragment implements HistoryListAdapter.OnClickListener {

    // Workouts loaded at a time.
    private static final int TAKE = 10;

    /**
     * Backing list for the adapter: pending-upload rows come first, then the paged rows. Adapter
     * positions passed to onClick, onRetry and onDelete index straight into it.
     */
    private List<HistoryItem> mHistoryItemList = new ArrayList<>();
    private HistoryListAdapter mHistoryListAdapter;
    /**
     * Number of paged rows appended so far. It is passed as the query offset so that each page
     * continues where the last one ended, and loadList resets it to 0.
     */
    private int mOffset;
    /**
     * True once a page came back null or shorter than TAKE. It stops the scroll listener from
     * calling loadMore until loadList resets it.
     */
    private boolean mLoadAll;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Rebuilds the whole list when an upload-finished broadcast arrives, so that the pending rows
     * show their new state.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("gomore.intent.action.WORKOUT_UPLOADED")) {
                loadList();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        RecyclerView rvHistory = view.findViewById(R.id.rv_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHistoryListAdapter = new HistoryListAdapter(mHistoryItemList);
        mHistoryListAdapter.setOnItemClickListener(this);
        rvHistory.setAdapter(mHistoryListAdapter);
        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 restricts this to downward scrolls, and canScrollVertically(1) is false
                // only at the bottom. For example, after 10 rows with mLoadAll false, reaching the
                // end requests the next 10 from offset 10.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !mLoadAll) {
                    loadMore();
                }
            }
        });

        // Registered together with the view and unregistered in onDestroyView, so the receiver
        // only runs while the view exists.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("gomore.intent.action.WORKOUT_UPLOADED");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

        // Runs after the adapter is set, because loadMore calls notifyDataSetChanged on it.
        updateData();

        return view;
    }

    /**
     * @Title: updateData
     * @Description: upload the finished workouts, then list the workouts again.
     */
    public void updateData() {
        List<GMUserWorkout> uploadableUserWorkouts = GMDBManager.getUploadableUserWorkout();
        // No uploads are started while WorkoutFinishTaskService is already running, but the list
        // is reloaded either way.
        if (uploadableUserWorkouts != null && !GoMoreUtils.IsServiceRunning(getActivity(), WorkoutFinishTaskService.class)) {
            for (GMUserWorkout gmUserWorkout : uploadableUserWorkouts) {
                // Only workouts that are FINISHED with an upload count of 0 start automatically.
                // Workouts already attempted (count > 0) wait for the row's retry action.
                if (gmUserWorkout.getStatus() == GMDBEnums.WorkoutStatus.WORKOUT_FINISHED && gmUserWorkout.getUploadCount() == 0) {
                    startUpload(gmUserWorkout.getPK_UserWorkoutId());
                }
            }
        }
        loadList();
    }

    private void loadList() {
        // This also drops all loaded pages, and paging restarts from offset 0 below.
        mHistoryItemList.clear();
        List<GMUserWorkout> uploadableUserWorkouts = GMDBManager.getUploadableUserWorkout();
        if (uploadableUserWorkouts != null) {
            for (GMUserWorkout gmUserWorkout : uploadableUserWorkouts) {
                HistoryItem item = createItem(gmUserWorkout);
                // Exactly one of the two flags is set: count 0 means waiting to sync, and a count
                // above 0 means a retry is needed. onClick refuses to open either kind.
                item.setNeedRetry(gmUserWorkout.getUploadCount() > 0);
                item.setWaitSync(gmUserWorkout.getUploadCount() == 0);
                // FINISHED shows as waiting for upload, UPLOADING as uploading, and every other
                // status returned here as calculating.
                if (gmUserWorkout.getStatus() == GMDBEnums.WorkoutStatus.WORKOUT_FINISHED) {
                    item.setStatus(getString(R.string.history_wait_upload));
                } else if (gmUserWorkout.getStatus() == GMDBEnums.WorkoutStatus.WORKOUT_UPLOADING) {
                    item.setStatus(getString(R.string.history_uploading));
                } else {
                    item.setStatus(getString(R.string.history_calculating));
                }
                // Inserting at index 0 reverses the query order: results A, B, C end up listed as
                // C, B, A.
                mHistoryItemList.add(0, item);
            }
        }
        mOffset = 0;
        mLoadAll = false;
        loadMore();
    }

    private void loadMore() {
        List<GMUserWorkout> gmUserWorkouts = GMDBManager.getUserWorkout(TAKE, mOffset);
        if (gmUserWorkouts != null) {
            for (GMUserWorkout gmUserWorkout : gmUserWorkouts) {
                HistoryItem item = createItem(gmUserWorkout);
                // Any calculate status other than 1 marks the row invalid.
                item.setInvalid(gmUserWorkout.getCalculateStatus() != 1);
                mHistoryItemList.add(item);
            }
            // The offset grows by the rows actually returned; for example, pages of 10 and then 4
            // give an offset of 14.
            mOffset += gmUserWorkouts.size();
        }
        // A short page means nothing is left: 4 < 10 sets the flag. A full page of 10 leaves it
        // false, so one more query runs, and a null or short result from that query ends the
        // paging.
        mLoadAll = gmUserWorkouts == null || gmUserWorkouts.size() < TAKE;
        mHistoryListAdapter.notifyDataSetChanged();
    }

    private HistoryItem createItem(GMUserWorkout gmUserWorkout) {
        HistoryItem item = new HistoryItem();
        item.setWorkoutId(gmUserWorkout.getPK_UserWorkoutId());
        // "hh" with "a" gives 12-hour time with an AM/PM marker. A new formatter is made for each
        // item.
        item.setDate(new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(gmUserWorkout.getTimeStart()));
        // The type id picks the icon and title. Any id not listed, "run" included, falls through
        // to the running icon and title.
        switch (gmUserWorkout.getFK_TypeId()) {
            case "cycle":
                item.setTypeImg(R.drawable.ic_type_cycle_small);
                item.setTitle(getString(R.string.cycle));
                break;
            case "indoorcycle":
                item.setTypeImg(R.drawable.ic_type_indoor_cycle_small);
                item.setTitle(getString(R.string.indoor_cycle));
                break;
            case "indoorrun":
                item.setTypeImg(R.drawable.ic_type_indoor_run_small);
                item.setTitle(getString(R.string.indoor_run));
                break;
            default:
                item.setTypeImg(R.drawable.ic_type_run_small);
                item.setTitle(getString(R.string.run));
                break;
        }
        item.setImgMapUrl(gmUserWorkout.getURLMapSmall());
        // Reads the unit from the stored user for every item, so this requires a user row to
        // exist.
        boolean isMile = GMDBManager.getUser().getUnit() == GMDBEnums.Unit.mile;
        item.setMile(isMile);
        if (isMile) {
            // The distance is kept as a two-decimal string in the user's unit, formatted with the
            // default locale's decimal separator.
            item.setDistance(String.format(Locale.getDefault(), "%.2f", GoMoreUtils.ConvertImperialDistance(gmUserWorkout.getDistanceKm())));
        } else {
            item.setDistance(String.format(Locale.getDefault(), "%.2f", gmUserWorkout.getDistanceKm()));
        }
        int[] time = GoMoreUtils.ConvertTimeFormat(gmUserWorkout.getTimeSeconds());
        // The array elements go into the hh:mm:ss format string in reverse index order, so index 0
        // fills the last field.
        item.setTime(getString(R.string.time_value_hh_mm_ss, time[2], time[1], time[0]));
        // When there is no award list, the award count is left at the item's default.
        if (GMDBManager.getWorkoutAward(gmUserWorkout.getPK_UserWorkoutId()) != null) {
            item.setAwardCount(GMDBManager.getWorkoutAward(gmUserWorkout.getPK_UserWorkoutId()).size());
        }
        // Both a null mission and NONE count as no mission.
        item.setMission(gmUserWorkout.getMission() != null && gmUserWorkout.getMission() != GMDBEnums.Mission.NONE);
        item.setDescription(getString(R.string.history_mission));
        item.setTarget(gmUserWorkout.getTETarget());
        // Truncates to one decimal rather than rounding: 3.47 becomes 34.7, floors to 34, and
        // gives 3.4.
        item.setAerobicEffect(Math.floor(gmUserWorkout.getTEAerobic() * 10) / 10);
        item.setAnaerobicEffect(Math.floor(gmUserWorkout.getTEAnaerobic() * 10) / 10);
        return item;
    }

    /**
     * Passes the workout id under "ID". Starting an already running service delivers one more
     * command to it.
     */
    private void startUpload(long id) {
        Intent intent = new Intent(getActivity(), WorkoutFinishTaskService.class);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }

    @Override
    public void onClick(int pos) {
        HistoryItem item = mHistoryItemList.get(pos);
        // Only rows with neither the wait-sync flag nor the retry flag open the detail screen.
        if (!item.isWaitSync() && !item.isNeedRetry()) {
            ((MainContentFragment) getParentFragment()).hideFragment(this, HistoryContainerFragment.newInstance(item.getWorkoutId()));
        }
    }

    @Override
    public void onRetry(int pos) {
        // Unlike updateData, this starts the upload without checking whether the service is
        // already running.
        startUpload(mHistoryItemList.get(pos).getWorkoutId());
    }

    @Override
    public void onDelete(int pos) {
        long id = mHistoryItemList.get(pos).getWorkoutId();
        // Both callbacks dismiss this dialog.
        GoMoreUtils.ShowLoadingDialog(getFragmentManager());
        GMSHInterfaces.deleteWorkout(GMSharedPreferences.getString("KEY_TOKEN"), String.valueOf(id), new GMSHCallbacks<GMSHNormalResponse>() {
            @Override
            public void onSuccess(GMSHNormalResponse response) {
                GoMoreUtils.DismissLoadingDialog();
                // Local rows are deleted only when the status is "0". Any other status just closes
                // the dialog and leaves the row in place.
                if (response.getStatus().equals("0")) {
                    GMDBManager.getUserWorkoutById(id).delete();
                    GMDBManager.batchDeleteWorkoutAward(id);
                    GMDBManager.batchDeleteWorkoutHRZone(id);
                    GMDBManager.batchDeleteWorkoutPower(id);
                    GMDBManager.batchDeleteWorkoutData(id);
                    // The reply can arrive after the fragment is detached. loadList uses getString
                    // and the adapter, so it only runs while the fragment is added.
                    if (isAdded()) {
                        loadList();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                GoMoreUtils.DismissLoadingDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }
}
