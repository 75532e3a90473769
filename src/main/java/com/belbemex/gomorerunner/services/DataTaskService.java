/*
 * Copies the signed-in user's fitness data from the server into the local database through a chain
 * of asynchronous requests started by one intent. onHandleIntent stores the requested days and
 * range flag, then each successful callback starts the next step: user types, summary, workout
 * history, missions, run and cycle training status, local pruning of workout data, and training
 * sessions. getSummary's callback and getRangeHistory read the fields set in onHandleIntent, so
 * those fields must be set before the chain starts. A request failure, or a status other than "0"
 * in the steps that check it, broadcasts SUMMARY_TASK_DONE locally and ends the chain. The last
 * step sends the same broadcast when it succeeds, so listeners treat that action as the end of a
 * run.
 */
package com.belbemex.gomorerunner.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserPace;
import com.belbemex.gmdbsdk.GMUserStaminaLevel;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMUserWorkoutMission;
import com.belbemex.gmdbsdk.GMWorkoutAward;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHAwardDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHPace;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHSummary;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHSummaryDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSession;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSessionDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingStatus;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserType;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserTypeDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkout;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutMission;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutMissionDetail;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.util.List;

public class DataTaskService extends IntentService {

    /**
     * Set from the "RANGE" extra on each intent. Bundle.getBoolean returns false when the extra is
     * absent. getSummary's callback reads it to choose between the date-range history request
     * (true) and the undated one (false).
     */
    private boolean mGetRange = true;
    /**
     * Passed unchanged, together with mEndDay, to getWorkoutHistoryRange. Both are read only when
     * mGetRange is true, and a missing "START" or "END" extra leaves them null.
     */
    private String mStartDay;
    private String mEndDay;

    /**
     * The name is passed to IntentService, which uses it to name the worker thread that runs
     * onHandleIntent.
     */
    public DataTaskService() {
        super("DataTaskService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * IntentService's implementation queues the intent for its worker thread, so each start
     * request reaches onHandleIntent in turn.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService returns null here by default, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Runs on the IntentService worker thread. The extras bundle must be present. Only the first
     * request is sent from here; the later steps run in callbacks after this method returns.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        mStartDay = intent.getExtras().getString("START");
        mEndDay = intent.getExtras().getString("END");
        mGetRange = intent.getExtras().getBoolean("RANGE");
        getUserType();
    }

    /**
     * Requests per-type user data for the four sport types, authenticated with the token stored on
     * the database user row plus the SDK version. On status "0" it saves the aerobic and anaerobic
     * values and last end time on the user, upserts one type row per returned detail, and then
     * moves on to getSummary.
     */
    private void getUserType() {

        GoMoreUtils.PrintLog(DataTaskService.class, "getUserType");

        GMSHInterfaces.getUserType("run,indoorrun,cycle,indoorcycle", GMDBManager.getUser().getToken(),
                GoMoreKit.SDK.version(), new GMSHCallbacks<GMSHUserType>() {

            @Override
            public void onSuccess(GMSHUserType data) {

                // Status "0" is the success code in every response checked in this chain. Any
                // other value skips all writes and ends the chain with the done broadcast.
                if (data.getStatus().equals("0")) {
                    GMUser user = GMDBManager.getUser();
                    user.setPreAerobic(data.getPreAerobic());
                    user.setPreAnaerobic(data.getPreAnaerobic());
                    user.setLastTimeEnd(data.getLastTimeEnd());
                    user.update();
                    for(GMSHUserTypeDetail userTypeDetail : data.getData()) {

                        // Upsert keyed by type id. For example, if the server returns "run" and
                        // "cycle" and only "run" is stored, the "run" row is updated in place and
                        // a new "cycle" row is inserted.
                        GMUserType userType = GMDBManager.getUserTypeById(userTypeDetail.getTypeId());

                        if(userType != null){
                            userType.setHRAvg(userTypeDetail.getHRAvg());
                            userType.setHRMax(userTypeDetail.getHRMax());
                            userType.setCheckSum(userTypeDetail.getChecksum());
                            userType.setPreAerobic(userTypeDetail.getPreAerobic());
                            userType.setPreAnaerobic(userTypeDetail.getPreAnaerobic());
                            userType.setStaminaLevel(userTypeDetail.getStaminaLevel());
                            userType.update();
                        } else {
                            //            add new user type if it not exist in DB
                            GMUserType newUserType = new GMUserType();
                            // A new row takes the server's type id as its primary key, so the next
                            // lookup by that id in getSummary or the training-status steps finds
                            // it.
                            newUserType.setPK_TypeId(userTypeDetail.getTypeId());
                            newUserType.setHRAvg(userTypeDetail.getHRAvg());
                            newUserType.setHRMax(userTypeDetail.getHRMax());
                            newUserType.setCheckSum(userTypeDetail.getChecksum());
                            // Links the new type row to the current user's primary key, read again
                            // from the database.
                            newUserType.setFK_UserId(GMDBManager.getUser().getPK_UserId());
                            newUserType.setPreAerobic(userTypeDetail.getPreAerobic());
                            newUserType.setPreAnaerobic(userTypeDetail.getPreAnaerobic());
                            newUserType.setStaminaLevel(userTypeDetail.getStaminaLevel());
                            GMDBManager.insert(newUserType);
                        }

                    }

                    // getSummary looks up a type row for each id the server returns and uses it
                    // without a null check. It therefore depends on the rows created or updated
                    // above.
                    getSummary();

                } else {

                    // clear SUMMARY Task
                    Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                    LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);

                }

            }

            @Override
            public void onFailure(Exception errorResponse) {

                // clear SUMMARY Task
                Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);

            }
        });
    }

    /**
     * Fetches per-type summaries using the token kept in shared preferences. For each type it
     * replaces the 30-day stamina series and the pace list. It then branches to one of the two
     * history requests.
     */
    private void getSummary() {

        GoMoreUtils.PrintLog(DataTaskService.class, "getSummary");

        GMSHInterfaces.getSummary(GMSharedPreferences.getString("KEY_TOKEN"),
                "run,indoorrun,cycle,indoorcycle", true, new GMSHCallbacks<GMSHSummary>() {
                    @Override
                    public void onSuccess(GMSHSummary data) {

                        if (data.getStatus().equals("0")) {

//                            Get summary
                            for (GMSHSummaryDetail detail : data.getData()) {

                                // This row must already exist. The upsert in getUserType provides
                                // it for every type the server listed there.
                                GMUserType userType = GMDBManager.getUserTypeById(detail.getTypeId());
                                userType.update();

                                /**
                                 * add user stamina
                                 */
                                if (detail.getStaminaLevelList() != null
                                        && detail.getVO2MaxList() != null
                                        && detail.getLTHR2List() != null) {

                                    // Clears any earlier stamina rows for this type, so the loop
                                    // below leaves exactly one fresh set rather than adding to old
                                    // rows.
                                    if (GMDBManager.getUserStaminaLevel(detail.getTypeId()) != null) {
                                        GMDBManager.batchDeleteUserStaminaLevel(detail.getTypeId());
                                    }

                                    // Writes a fixed 30 rows, mapping list index 0..29 to day
                                    // 1..30; for example, index 0 becomes day 1. All three
                                    // required lists must hold at least 30 entries, or get throws
                                    // IndexOutOfBoundsException partway through the writes.
                                    for (int index = 0; index < 30;
                                         index++) {

                                        GMUserStaminaLevel userStaminaLevel = new GMUserStaminaLevel();

                                        userStaminaLevel.setDay(index + 1);
                                        userStaminaLevel.setStaminaLevel(detail.getStaminaLevelList().get(index));
                                        userStaminaLevel.setFK_TypeId(detail.getTypeId());
                                        userStaminaLevel.setVO2Max(detail.getVO2MaxList().get(index));
                                        userStaminaLevel.setLTHR2(detail.getLTHR2List().get(index));
                                        // The FTP power and LTSP2 lists are optional. When either
                                        // is null, that field is left unset on every row for the
                                        // type.
                                        if (detail.getFTPowerList() != null) {
                                            userStaminaLevel.setFTPPower(detail.getFTPowerList().get(index));
                                        }
                                        if (detail.getLTSP2List() != null) {
                                            userStaminaLevel.setLTSP2(detail.getLTSP2List().get(index));
                                        }

                                        GMDBManager.insert(userStaminaLevel);

                                    }
                                }

                                /**
                                 * save user pace
                                 */
                                if (detail.getPaceList() != null) {

                                    // Deletes all pace rows for the type whenever a list is
                                    // present. An empty list therefore leaves the type with no
                                    // pace rows, and a null list keeps the old ones.
                                    GMDBManager.batchDeleteUserPace(detail.getTypeId());
                                    for (GMSHPace pace : detail.getPaceList()) {

                                        GMUserPace userPace = new GMUserPace();
                                        userPace.setDistance(pace.getPaceDistance());
                                        userPace.setSecond(pace.getTimeSecond());
                                        userPace.setPace(pace.getPace());
                                        userPace.setFK_TypeId(detail.getTypeId());
                                        GMDBManager.insert(userPace);
                                    }
                                }

                            }

                            // Only one history request runs per intent, chosen by the "RANGE"
                            // extra stored in onHandleIntent.
                            if (mGetRange) {
                                getRangeHistory();
                            } else {
                                getHistory();
                            }

                        } else {

                            // clear SUMMARY Task
                            Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                            LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(Exception errorResponse) {

                        // clear SUMMARY Task
                        Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                        LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);
                    }
                });
    }

    /**
     * Requests the workouts between mStartDay and mEndDay for the four sport types. Each one is
     * saved through saveToWorkoutTable, and the chain then continues with missions.
     */
    private void getRangeHistory() {

        GoMoreUtils.PrintLog(DataTaskService.class, "getRangeHistory");

        GMSHInterfaces.getWorkoutHistoryRange(GMSharedPreferences.getString("KEY_TOKEN"),
                "run,indoorrun,cycle,indoorcycle", mStartDay, mEndDay, new GMSHCallbacks<GMSHWorkout>() {

                    @Override
                    public void onSuccess(GMSHWorkout data) {

                        if (data.getStatus().equals("0")) {

                            for(GMSHWorkoutDetail dataDetail : data.getDataList()) {

                                // The existence check decides the mode. A workout id already
                                // stored is updated in place, and an unknown id is inserted, so
                                // running the same range twice creates no duplicate workouts.
                                if(GMDBManager.getUserWorkoutById(dataDetail.getUserWorkoutId()) == null) {
//                            add user workout if we don't have it in DB
                                    saveToWorkoutTable(dataDetail, false);
                                } else {
                                    saveToWorkoutTable(dataDetail, true);
                                }

                            }
                            getUserMission();

                        } else {

                            // clear SUMMARY Task
                            Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                            LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);

                        }
                    }

                    @Override
                    public void onFailure(Exception errorResponse) {

                        // clear SUMMARY Task
                        Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                        LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);

                    }
                });
    }

    /**
     * Same handling as getRangeHistory, but the request carries no dates: it passes the fixed
     * arguments 1 and 100 instead of the stored day range.
     */
    private void getHistory(){

        GoMoreUtils.PrintLog(DataTaskService.class, "getHistory");

        GMSHInterfaces.getWorkoutHistory(GMSharedPreferences.getString("KEY_TOKEN"),
                "run,indoorrun,cycle,indoorcycle", 1, 100, new GMSHCallbacks<GMSHWorkout>() {

                    @Override
                    public void onSuccess(GMSHWorkout data) {

                        if (data.getStatus().equals("0")) {

                            for(GMSHWorkoutDetail dataDetail : data.getDataList()) {

                                if(GMDBManager.getUserWorkoutById(dataDetail.getUserWorkoutId()) == null) {
//                            add user workout if we don't have it in DB
                                    saveToWorkoutTable(dataDetail, false);
                                } else {
                                    saveToWorkoutTable(dataDetail, true);
                                }

                            }
                            getUserMission();

                        } else {

                            // clear SUMMARY Task
                            Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                            LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);

                        }
                    }

                    @Override
                    public void onFailure(Exception errorResponse) {

                        // clear SUMMARY Task
                        Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                        LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);

                    }
                });

    }

    /**
     * Builds or loads one workout row from a server detail. It clears that workout's
     * heart-rate-zone and power rows, replaces its awards when the server sends a list, and then
     * inserts or updates depending on exist. Callers pass exist as true only after
     * getUserWorkoutById found the id, so the lookup here returns a row.
     */
    private void saveToWorkoutTable(GMSHWorkoutDetail dataDetail, boolean exist) {

        GoMoreUtils.PrintLog(DataTaskService.class, "saveToWorkoutTable");

        GMUserWorkout userWorkout;

        if(exist) {
            userWorkout = GMDBManager.getUserWorkoutById(dataDetail.getUserWorkoutId());
        } else {
            userWorkout = new GMUserWorkout();
        }

        userWorkout.setCalculateStatus(dataDetail.getFlagCalc());
        // The calculation flag picks the local status. A flag of 0 gives WORKOUT_UPLOADED, and any
        // other value, for example 1, gives WORKOUT_SERVER_CALCULATED.
        if (dataDetail.getFlagCalc() == 0) {
            userWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_UPLOADED);
        } else {
            userWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED);
        }

//            if workout is exist in DB, first delete list data
        if (GMDBManager.getWorkoutHRZone(dataDetail.getUserWorkoutId()) != null) {
            // Heart-rate-zone and power rows for the workout are only removed here; this method
            // does not insert replacements.
            GMDBManager.batchDeleteWorkoutHRZone(dataDetail.getUserWorkoutId());
        }

        if (GMDBManager.getWorkoutPower(dataDetail.getUserWorkoutId()) != null) {
            GMDBManager.batchDeleteWorkoutPower(dataDetail.getUserWorkoutId());
        }

        // The row's primary key is the server's workout id, so later syncs find it through
        // getUserWorkoutById and take the update path.
        userWorkout.setPK_UserWorkoutId(dataDetail.getUserWorkoutId());
        userWorkout.setFK_TypeId(dataDetail.getTypeId());
        userWorkout.setTimeStart(dataDetail.getTimeStart());
        userWorkout.setTimeEnd(dataDetail.getTimeEnd());
        userWorkout.setTimeSeconds(dataDetail.getTimeSeconds());
        userWorkout.setStaminaLevel(dataDetail.getStaminaLevel());
        userWorkout.setStaminaEnd(dataDetail.getStaminaEnd());
        userWorkout.setCommentTitle(dataDetail.getCommentTitle());
        userWorkout.setDistanceKm(dataDetail.getDistanceKm());
        userWorkout.setKCal(dataDetail.getKcal());
        userWorkout.setStaminaAerobicEnd(dataDetail.getStaminaAerobicEnd());
        userWorkout.setStaminaAnaerobicEnd(dataDetail.getStaminaAnaerobicEnd());

        userWorkout.setLTHR2(dataDetail.getLTHR2());
        userWorkout.setVO2Max(dataDetail.getVO2Max());

        /**
         * add GMWorkout award and medal
         */
        List<GMSHAwardDetail> awardList = dataDetail.getAwardList();
        // Awards are replaced only when the server sends a list. A null list keeps whatever awards
        // are already stored for this workout.
        if(awardList != null) {

            if(GMDBManager.getWorkoutAward(dataDetail.getUserWorkoutId()) != null) {
                GMDBManager.batchDeleteWorkoutAward(dataDetail.getUserWorkoutId());
            }

            for(GMSHAwardDetail award : awardList) {

                GMWorkoutAward userAward = new GMWorkoutAward();

                // An award key that is not in the enum is stored as NONE. This avoids valueOf
                // throwing IllegalArgumentException for keys unknown to this build.
                if(!GMDBEnums.Award.contains(award.getKey())) {
                    userAward.setName(GMDBEnums.Award.NONE);
                } else {
                    userAward.setName(GMDBEnums.Award.valueOf(award.getKey()));
                }
                userAward.setValue(award.getValue());
                userAward.setFK_UserWorkoutId(dataDetail.getUserWorkoutId());

                GMDBManager.insert(userAward);
            }
        }

        // Both map detail objects must be non-null, because only their path strings are copied
        // onto the row.
        userWorkout.setURLMapBig(dataDetail.getMapDetailBig().getPath());
        userWorkout.setURLMapSmall(dataDetail.getMapDetailSmall().getPath());

        /**
         * set GMWorkout mission
         */
        if (dataDetail.getMissionName().equals(GMDBEnums.Mission.mission_hr_resting.toString())) {
            // Each branch compares the server's mission name with an enum constant's toString. A
            // name matching none of the five known missions falls through to NONE. Every branch
            // sets the mission status from the server and an empty error string in the same way.
            userWorkout.setMission(GMDBEnums.Mission.mission_hr_resting);
            userWorkout.setStatusMission(dataDetail.getMissionStatus());
            userWorkout.setMissionError("");
        } else if (dataDetail.getMissionName().equals(GMDBEnums.Mission.mission_30min_timetrial.toString())) {
            userWorkout.setMission(GMDBEnums.Mission.mission_30min_timetrial);
            userWorkout.setStatusMission(dataDetail.getMissionStatus());
            userWorkout.setMissionError("");
        } else if (dataDetail.getMissionName().equals(GMDBEnums.Mission.mission_cal_basic.toString())) {
            userWorkout.setMission(GMDBEnums.Mission.mission_cal_basic);
            userWorkout.setStatusMission(dataDetail.getMissionStatus());
            userWorkout.setMissionError("");
        } else if (dataDetail.getMissionName().equals(GMDBEnums.Mission.mission_20min_timetrial.toString())) {
            userWorkout.setMission(GMDBEnums.Mission.mission_20min_timetrial);
            userWorkout.setStatusMission(dataDetail.getMissionStatus());
            userWorkout.setMissionError("");
        } else if (dataDetail.getMissionName().equals(GMDBEnums.Mission.mission_power_incremental.toString())) {
            userWorkout.setMission(GMDBEnums.Mission.mission_power_incremental);
            userWorkout.setStatusMission(dataDetail.getMissionStatus());
            userWorkout.setMissionError("");
        } else {
            userWorkout.setMission(GMDBEnums.Mission.NONE);
            userWorkout.setStatusMission(dataDetail.getMissionStatus());
            userWorkout.setMissionError("");
        }

        userWorkout.setTETarget(dataDetail.getTeTarget());
        userWorkout.setTEAerobic(dataDetail.getTeAerobic());
        userWorkout.setTEAnaerobic(dataDetail.getTeAnaerobic());

        // The same exist flag that chose between loading and creating the row now chooses between
        // update and insert, so a loaded row is never inserted a second time.
        if(exist) {
            userWorkout.update();
        } else {
            GMDBManager.insert(userWorkout);
        }

    }

    /**
     * Deletes every local mission row before the request is sent. If the request then fails, the
     * mission table stays empty. On success it stores one row per recognised mission name and
     * continues with the run training status.
     */
    private void getUserMission() {
        GoMoreUtils.PrintLog(DataTaskService.class, "getUserMission");
        GMDBManager.batchDeleteUserMission();
        final long userId = GMDBManager.getUser().getPK_UserId();
        GMSHInterfaces.getMission(GMSharedPreferences.getString("KEY_TOKEN"),
                "run,indoorrun,cycle,indoorcycle", new GMSHCallbacks<GMSHWorkoutMission>() {
                    @Override
                    public void onSuccess(GMSHWorkoutMission data) {
                        // This response's status is not checked. Whatever list arrives is
                        // processed, and the chain then continues.
                        for (GMSHWorkoutMissionDetail dataDetail : data.getData()) {
                            GMDBEnums.Mission mission;
                            // A mission name with no matching enum constant makes valueOf throw
                            // IllegalArgumentException, and that entry is skipped.
                            try {
                                mission = GMDBEnums.Mission.valueOf(dataDetail.getMissionName());
                            } catch (IllegalArgumentException e) {
                                continue;
                            }
                            // Because the table was cleared just before, this check only removes
                            // duplicates within the same response. A name listed twice is inserted
                            // once.
                            if (GMDBManager.getMissionByName(mission) == null){
                                GMUserWorkoutMission userMission = new GMUserWorkoutMission();
                                userMission.setFK_UserId(userId);
                                userMission.setMission(mission);
                                GMDBManager.insert(userMission);
                            }
                        }
                        getTrainingStatusRun();
                    }

                    @Override
                    public void onFailure(Exception errorResponse) {
                        // clear SUMMARY Task
                        Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                        LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);
                    }
                });
    }

    /**
     * Fetches the training status for "run". Both the "0" status and any other status continue to
     * the cycle request; only a request failure ends the chain here.
     */
    private void getTrainingStatusRun() {
        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getTrainingStatusRun");
        GMSHInterfaces.requestTrainingStatus(GMSharedPreferences.getString("KEY_TOKEN"),
                "run", new GMSHCallbacks<GMSHTrainingStatus>() {
                    @Override
                    public void onSuccess(GMSHTrainingStatus data) {

                        if(data.getStatus().equals("0")) {
                            // Expects a "run" type row to exist, as created by getUserType when
                            // the server listed that type.
                            GMUserType userType = GMDBManager.getUserTypeById("run");
                            userType.setTrainingStatus(data.getTrainingStatus());
                            userType.update();
                            getTrainingStatusCycle();
                        } else {
                            getTrainingStatusCycle();
                        }
                    }

                    @Override
                    public void onFailure(Exception errorResponse) {
                        // clear SUMMARY Task
                        Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                        LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);
                    }
                });
    }

    /**
     * Same as the run step, but for "cycle". Every success response, whatever its status,
     * continues to clearWorkoutHR.
     */
    private void getTrainingStatusCycle() {
        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getTrainingStatusCycle");
        GMSHInterfaces.requestTrainingStatus(GMSharedPreferences.getString("KEY_TOKEN"),
                "cycle", new GMSHCallbacks<GMSHTrainingStatus>() {
                    @Override
                    public void onSuccess(GMSHTrainingStatus data) {

                        if(data.getStatus().equals("0")) {
                            GMUserType userType = GMDBManager.getUserTypeById("cycle");
                            userType.setTrainingStatus(data.getTrainingStatus());
                            userType.update();
//                            get training session
                            clearWorkoutHR();
                        } else {
//                            get training session
                            clearWorkoutHR();
                        }
                    }

                    @Override
                    public void onFailure(Exception errorResponse) {
                        // clear SUMMARY Task
                        Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                        LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);
                    }
                });
    }

    /**
     * Sends no request. For each workout that GMDBManager reports as clearable and that still has
     * stored workout data, it deletes that data, then moves on to the training sessions. A null
     * list skips the deletions but still continues the chain.
     */
    private void clearWorkoutHR() {
        GoMoreUtils.PrintLog(DataTaskService.class, "clearWorkoutHR");

        List<GMUserWorkout> userWorkouts = GMDBManager.getClearableUserWorkout();
        if (userWorkouts != null) {
            for (GMUserWorkout userWorkout : userWorkouts) {
                long workoutId = userWorkout.getPK_UserWorkoutId();
                if(GMDBManager.getWorkoutDataById(workoutId) != null) {
                    GMDBManager.batchDeleteWorkoutData(workoutId);
                }
            }
        }

        getTrainingSession();

    }

    /**
     * Replaces the stored training sessions. On status "0" it clears all session rows, then writes
     * one row per training description, flattening four nesting levels (type, session, detail,
     * description) into a single row that carries fields from each level. Every path of this step
     * ends with the done broadcast.
     */
    private void getTrainingSession() {
        GoMoreUtils.PrintLog(DataTaskService.class, "getTrainingSession");
        GMSHInterfaces.requestTrainingSession(GMSharedPreferences.getString("KEY_TOKEN"),
                new GMSHCallbacks<GMSHTrainingSession>() {
                    @Override
                    public void onSuccess(GMSHTrainingSession data) {

                        if (data.getStatus().equals("0")) {
                            // The full table is cleared before any insert, so this response
                            // becomes the complete local set of sessions.
                            GMDBManager.batchDeleteTrainingSession();
                            for (GMSHTrainingSession.TrainingType trainingType : data.getTrainingTypeList()) {
                                for (GMSHTrainingSessionDetail sessionDetail
                                        : trainingType.getTrainingSessionDetailList()) {
                                    for (GMSHTrainingSessionDetail.TrainingDetail trainingDetail
                                            : sessionDetail.getTrainingDetailList()) {
                                        for (GMSHTrainingSessionDetail.TrainingDetail.TrainingDescription
                                                trainingDescription : trainingDetail.getTrainingDescriptionList()) {
                                            GMUserTrainingSession userTrainingSession = new GMUserTrainingSession();
                                            userTrainingSession.setFK_TypeId(trainingType.getType());
                                            userTrainingSession.setSession(sessionDetail.getTrainingName());
                                            userTrainingSession.setTrainingEffect(trainingDetail.getTrainingEffect());
                                            userTrainingSession.setIndex(trainingDescription.getIndex());
                                            userTrainingSession.setType(trainingDescription.getType());
                                            userTrainingSession.setHRZone(trainingDescription.getHRZone());
                                            userTrainingSession.setDuration(trainingDescription.getDuration());
                                            // Pace is 3600 divided by the speed as a float, then
                                            // truncated to int. For example, speed 12.0 gives 300
                                            // and speed 7.0 gives 514. A speed of 0 gives
                                            // Infinity, which the int cast turns into
                                            // Integer.MAX_VALUE.
                                            userTrainingSession.setPace((int)(3600.0F / trainingDescription.getSpeed()));
                                            userTrainingSession.setPower(trainingDescription.getPower());

                                            GMDBManager.insert(userTrainingSession);
                                        }
                                    }
                                }
                            }

                            // clear SUMMARY Task
                            Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                            // End of the chain: listeners for this action learn the whole sync run
                            // has finished.
                            LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);

                        } else {
                            // clear SUMMARY Task
                            Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                            LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(Exception errorResponse) {
                        // clear SUMMARY Task
                        Intent intent = new Intent("gomore.intent.action.SUMMARY_TASK_DONE");
                        LocalBroadcastManager.getInstance(DataTaskService.this).sendBroadcast(intent);
                    }
                });
    }

}
