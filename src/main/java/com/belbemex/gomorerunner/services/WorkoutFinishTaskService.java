/*
 * Runs the post-workout pipeline for one stored workout whose local row id arrives in the "ID"
 * extra. It packs the workout's samples into an archive, uploads the summary, has the server
 * calculate it, and pulls the result and a verified-data file back. It then refreshes the user,
 * sport-type, mission, training-status, resting-HR, summary and training-session tables. Each step
 * is a private method started from the success callback of the one before, so the order is fixed,
 * and a failure in most steps ends the chain with a FAIL broadcast. The two id fields are the
 * shared state: the local id selects rows before upload and the server id after it. Every step
 * reports to local listeners with the "gomore.intent.action.WORKOUT_UPLOADED" broadcast, whose
 * DONE and FAIL booleans separate progress, failure and completion.
 */
package com.belbemex.gomorerunner.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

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
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHAwardDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHPace;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHSummary;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHSummaryDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSession;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSessionDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingStatus;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUser;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserType;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserTypeDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkout;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutData;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutDebug;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutMission;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutMissionDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutUploadResponse;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHFileDownloader;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gmserverhttpsdk.GMSHUnZiper;
import com.belbemex.gmserverhttpsdk.GMSHZiper;
import com.belbemex.gomorekit.GoMoreKit;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * As an IntentService it handles one intent at a time on a single worker thread, so a second start
 * waits behind the first. Both id fields are overwritten at the start of each intent.
 */
public class WorkoutFinishTaskService extends IntentService {

    /**
     * Local row id read from the intent. It finds the workout, its samples and its upload counter
     * until the server returns its own id.
     */
    private long mUploadingWorkoutId;
    /**
     * Server-side workout id. It is set from the intent when the row is already uploaded, or from
     * the upload response otherwise. Every step from calculateWorkout on uses it, including the
     * UPLOADED extra of the closing broadcast.
     */
    private long mUploadedWorkoutId;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public WorkoutFinishTaskService() {
        super("WorkoutFinishTaskService");
    }

    /**
     * Picks the entry point from the stored status. A row already marked WORKOUT_UPLOADED skips
     * packing and upload and restarts at server calculation. Any other status, including
     * WORKOUT_UPLOADING, starts the full pipeline at packageData. The intent, its extras and the
     * stored row are dereferenced without checks, so all must be non-null.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        mUploadingWorkoutId = intent.getExtras().getLong("ID");
        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "Uploading = "+mUploadingWorkoutId);

        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadingWorkoutId);

        if (gmUserWorkout.getStatus() == (GMDBEnums.WorkoutStatus.WORKOUT_UPLOADED)) {

            // Rows reach WORKOUT_UPLOADED in uploadData together with a primary key rewritten to
            // the server id, so the intent's id doubles as the server id here.
            mUploadedWorkoutId = intent.getExtras().getLong("ID");
            GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "Re-calc = "+mUploadedWorkoutId);
            calculateWorkout();

        } else {
            packageData();
        }
    }

    /**
     * Converts every stored sample into two parallel records, an upload record and a debug record.
     * Both lists, plus the workout's weather JSON, go to GMSHZiper. The zip callback either marks
     * the row WORKOUT_UPLOADING and continues with uploadData, or broadcasts FAIL. If the sample
     * list is null nothing is zipped and no broadcast is sent, so listeners hear nothing for this
     * intent. An empty list still reaches the zipper as two empty lists.
     */
    private void packageData() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "packageData");

        // Each sample's time is sent as text in this 24-hour pattern, formatted with the device's
        // default locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        List<GMSHWorkoutData> gmshWorkoutDataList = new ArrayList<>();
        List<GMSHWorkoutDebug> gmshWorkoutDebugList = new ArrayList<>();
        List<GMWorkoutData> gmWorkoutDataList = GMDBManager.getWorkoutDataById(mUploadingWorkoutId);
        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadingWorkoutId);

        if (gmWorkoutDataList != null) {

            // Guards the checksum so it is fetched and set on the first debug record only; later
            // records leave it unset.
            boolean runOnce = false;

            // Both lists are filled in the same order, one entry each per sample, so index n in
            // both lists describes the same sample.
            for (GMWorkoutData gmWorkoutData : gmWorkoutDataList) {

                GMSHWorkoutData gmshWorkoutData = new GMSHWorkoutData();

                gmshWorkoutData.setDistanceKm(gmWorkoutData.getDistanceKm());
                gmshWorkoutData.setAltitude(gmWorkoutData.getAltitude());
                gmshWorkoutData.setCadence(gmWorkoutData.getCadence());
                gmshWorkoutData.setHeartRate(gmWorkoutData.getHR());
                gmshWorkoutData.setLatitude(gmWorkoutData.getLatitude());
                gmshWorkoutData.setLongitude(gmWorkoutData.getLongitude());
                gmshWorkoutData.setPower(gmWorkoutData.getPower());
                gmshWorkoutData.setSecond(gmWorkoutData.getSecond());
                gmshWorkoutData.setSpeed(gmWorkoutData.getSpeed());
                gmshWorkoutData.setTimeDate(dateFormatter.format(gmWorkoutData.getTimeDate()));

                gmshWorkoutData.setGeoIncline(gmWorkoutData.getGeoIncline());
                gmshWorkoutData.setStamina(gmWorkoutData.getStamina());
                gmshWorkoutData.setStaminaAerobic(gmWorkoutData.getStaminaAerobic());
                gmshWorkoutData.setStaminaAnaerobic(gmWorkoutData.getStaminaAnaerobic());
                gmshWorkoutData.setElevationGain(gmWorkoutData.getElevationGain());
                gmshWorkoutData.setPowerPredit("");

                gmshWorkoutDataList.add(gmshWorkoutData);

                GMSHWorkoutDebug gmshWorkoutDebug = new GMSHWorkoutDebug();

                // Only the first debug record carries the checksum
                if (!runOnce) {

                    // The checksum comes from the stored user type of this workout's type id. That
                    // type row must exist, because the lookup result is dereferenced directly.
                    // getUserType refreshes this checksum at the end of each successful run.
                    gmshWorkoutDebug.setChecksum(GMDBManager.getUserTypeById(gmUserWorkout.getFK_TypeId()).getCheckSum());

                    runOnce = true;
                }

                gmshWorkoutDebug.setSecond(gmWorkoutData.getSecond());
                gmshWorkoutDebug.setStamina(gmWorkoutData.getStamina());
                gmshWorkoutDebug.setStaminaAerobic(gmWorkoutData.getStaminaAerobic());
                gmshWorkoutDebug.setStaminaAnaerobic(gmWorkoutData.getStaminaAnaerobic());
                gmshWorkoutDebug.setTeStamina(gmWorkoutData.getTEStamina());
                gmshWorkoutDebug.setTeAerobic(gmWorkoutData.getTEAerobic());
                gmshWorkoutDebug.setTeAnaerobic(gmWorkoutData.getTEAnaerobic());
                gmshWorkoutDebug.setHrFilter(gmWorkoutData.getHRFilter());
                gmshWorkoutDebug.setHeartRate(gmWorkoutData.getHR());
                gmshWorkoutDebug.setLongitude(gmWorkoutData.getLongitude());
                gmshWorkoutDebug.setLatitude(gmWorkoutData.getLatitude());
                gmshWorkoutDebug.setAcc(gmWorkoutData.getAccMobile());
                gmshWorkoutDebug.setBluetoothHR(gmWorkoutData.getDebugHR());
                gmshWorkoutDebug.setBluetoothCadence(gmWorkoutData.getDebugCadence());
                gmshWorkoutDebug.setBluetoothPower(gmWorkoutData.getDebugPower());

                gmshWorkoutDebug.setKcal(gmWorkoutData.getKcal());

                gmshWorkoutDebug.setTeStaminaSecond(gmWorkoutData.getTEStaminaSeconds());
                gmshWorkoutDebug.setTeAerobicSecond(gmWorkoutData.getTEAerobicSeconds());
                gmshWorkoutDebug.setTeAnaerobicSecond(gmWorkoutData.getTEAnaerobicSeconds());

                gmshWorkoutDebug.setTeStaminaSpeed(gmWorkoutData.getTEStaminaSpeed());
                gmshWorkoutDebug.setTeAerobicSpeed(gmWorkoutData.getTEAerobicSpeed());
                gmshWorkoutDebug.setTeAnaerobicSpeed(gmWorkoutData.getTEAnaerobicSpeed());

                gmshWorkoutDebug.setHrZone(gmWorkoutData.getHRZone());

                gmshWorkoutDebug.setCadenceSpeed(gmWorkoutData.getSpeedSDK());
                gmshWorkoutDebug.setCadenceDistance(gmWorkoutData.getDistanceKm());
                gmshWorkoutDebug.setCadenceStep(gmWorkoutData.getCadenceStep());

                gmshWorkoutDebugList.add(gmshWorkoutDebug);
            }

            // The weather JSON is read from a fresh lookup of the workout row by the same local
            // id, not from the gmUserWorkout read above.
            GMSHZiper.zip(gmshWorkoutDataList, gmshWorkoutDebugList,
                    GMDBManager.getUserWorkoutById(mUploadingWorkoutId).getJsonWeather(), new GMSHCallbacks<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {

                    if (result) {

                        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadingWorkoutId);
                        // The row is marked WORKOUT_UPLOADING before the upload is sent. If the
                        // chain stops after this, the next intent for this id still sees a status
                        // other than WORKOUT_UPLOADED and repacks from the samples.
                        gmUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_UPLOADING);
                        gmUserWorkout.update();

                        // Progress broadcast: DONE false with FAIL false tells listeners that a
                        // step finished and the chain goes on. Every later step uses the same pair
                        // for progress.
                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        uploadData();

                    } else {

                        // A false zipper result is handled like an exception. FAIL is broadcast,
                        // the status is left unchanged and the chain stops here.
                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }

                }

                // An exception from the zipper ends the chain exactly as a false result does.
                @Override
                public void onFailure(Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
        }
    }

    /**
     * Sends the workout summary with the token from shared preferences. Optional text fields
     * become empty strings, and the mission status becomes -1 when no mission is set. On a "0"
     * status it adopts the server's workout id, marks the row WORKOUT_UPLOADED and moves on to
     * cleanDBTables. Any other status, or an exception, increments the row's upload count and
     * broadcasts FAIL.
     */
    private void uploadData() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "uploadData");

        // Defaults sent when the workout has no mission, no paired sensor or no comment: empty
        // strings, and -1 for the mission status.
        String mMission = "";
        String mMissionError = "";
        int mStatusMission = -1;
        String mHR = "";
        String mCadence = "";
        String mPower = "";
        String mCommentTitle = "";
        String mCommentDescription = "";

        final GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadingWorkoutId);

        // Mission status and error are read only when a mission is set. A mission without an error
        // still sends an empty error string.
        if (gmUserWorkout.getMission() != null) {

            mMission = gmUserWorkout.getMission().toString();
            mStatusMission = gmUserWorkout.getStatusMission();

            if (gmUserWorkout.getMissionError() != null)
                mMissionError = gmUserWorkout.getMissionError();
        }

        // Each paired sensor is sent as its stored name and MAC address joined by one space, so
        // name "Strap" and address "AA:BB" give "Strap AA:BB". Both values come from shared
        // preferences at upload time, not from the workout row.
        if (gmUserWorkout.getPairHR())
            mHR = GMSharedPreferences.getString("KEY_HR_SENSOR_NAME") + " " + GMSharedPreferences.getString("KEY_HR_SENSOR_MAC");

        if (gmUserWorkout.getPairCadence())
            mCadence = GMSharedPreferences.getString("KEY_CADENCE_SENSOR_NAME") + " " + GMSharedPreferences.getString("KEY_CADENCE_SENSOR_MAC");

        if (gmUserWorkout.getPairPower())
            mPower = GMSharedPreferences.getString("KEY_POWER_SENSOR_NAME") + " " + GMSharedPreferences.getString("KEY_POWER_SENSOR_MAC");

        if (gmUserWorkout.getCommentTitle() != null)
            mCommentTitle = gmUserWorkout.getCommentTitle();

        if (gmUserWorkout.getCommentDescription() != null)
            mCommentDescription = gmUserWorkout.getCommentDescription();

        // The three questionnaire answers are converted with toString, so they must be non-null.
        // The device model and OS release come from android.os.Build, and the SDK version from
        // GoMoreKit.
        GMSHInterfaces.uploadWorkout(
                GMSharedPreferences.getString("KEY_TOKEN"),
                gmUserWorkout.getFK_TypeId(),
                gmUserWorkout.getTimeStart(),
                gmUserWorkout.getTimeEnd(),
                gmUserWorkout.getTimeSeconds(),
                gmUserWorkout.getTimeSecondsRecovery(),
                mCommentTitle,
                mCommentDescription,
                gmUserWorkout.getKCal(),
                gmUserWorkout.getKCalMax(),
                gmUserWorkout.getDistanceKm(),
                gmUserWorkout.getDistanceKmMax(),
                gmUserWorkout.getQuestionBreath().toString(),
                gmUserWorkout.getQuestionMuscle().toString(),
                gmUserWorkout.getQuestionRpe().toString(),
                Build.MODEL,
                Build.VERSION.RELEASE,
                "2.4.7_02",
                mMission,
                mStatusMission,
                mMissionError,
                mHR,
                mCadence,
                mPower,
                gmUserWorkout.getTEStamina(),
                gmUserWorkout.getTEAerobic(),
                gmUserWorkout.getTEAnaerobic(),
                gmUserWorkout.getTETarget(),
                GoMoreKit.SDK.version(),
                new GMSHCallbacks<GMSHWorkoutUploadResponse>() {
                @Override
                public void onSuccess(GMSHWorkoutUploadResponse response) {

                    // The status is compared as the string "0"; only that exact value counts as an
                    // accepted upload.
                    if (response.getStatus().equals("0")) {

                        // From here the server id identifies the workout. Making it the row's
                        // primary key lets calculateWorkout, and later intents for this workout,
                        // find the row by that id.
                        mUploadedWorkoutId = response.getUserWorkoutId();
                        gmUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_UPLOADED);
                        gmUserWorkout.setPK_UserWorkoutId(mUploadedWorkoutId);
                        gmUserWorkout.update();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        // Raw samples are deleted only after the server accepted the upload, so a
                        // failed upload keeps them for the next attempt.
                        cleanDBTables();

                    } else {

                        // A rejected upload leaves the status at WORKOUT_UPLOADING and bumps the
                        // upload count, so the next intent for this id goes through packageData
                        // again.
                        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadingWorkoutId);
                        gmUserWorkout.setUploadCount(gmUserWorkout.getUploadCount() + 1);
                        gmUserWorkout.update();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    // An exception from the upload call is counted and reported the same way as a
                    // rejected status.
                    GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadingWorkoutId);
                    gmUserWorkout.setUploadCount(gmUserWorkout.getUploadCount() + 1);
                    gmUserWorkout.update();

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Deletes the uploaded samples by the local id, then continues to server calculation. It is
     * called only from the accepted-upload branch of uploadData.
     */
    private void cleanDBTables() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "cleanDBTable");
        GMDBManager.batchDeleteWorkoutData(mUploadingWorkoutId);
        calculateWorkout();
    }

    /**
     * Asks the server to calculate the workout identified by mUploadedWorkoutId, sent as a decimal
     * string (1234 becomes "1234"). On an accepted status the row is set to
     * WORKOUT_SERVER_CALCULATED, and getCalculatedWorkout fetches the result. Otherwise the upload
     * count of the row found by the server id is incremented and FAIL is broadcast. It is entered
     * after cleanDBTables, or directly from onHandleIntent for rows already uploaded.
     */
    private void calculateWorkout() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "calculateWorkout");

        GMSHInterfaces.calcWorkout(GMSharedPreferences.getString("KEY_TOKEN"), String.valueOf(mUploadedWorkoutId),
                new GMSHCallbacks<GMSHNormalResponse>() {
                @Override
                public void onSuccess(GMSHNormalResponse response) {

                    // Status 0 and 70001 both count as calculated
                    if (!response.getStatus().equals("0") && !response.getStatus().equals("70001")) {

                        // The failure is counted on the row looked up by the server id, which is
                        // the row's primary key after a successful upload.
                        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadedWorkoutId);
                        gmUserWorkout.setUploadCount(gmUserWorkout.getUploadCount() + 1);
                        gmUserWorkout.update();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                    } else {

                        // The status is set here and again in getCalculatedWorkout, so the row is
                        // already marked calculated even if fetching the result fails afterwards.
                        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadedWorkoutId);
                        gmUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED);
                        gmUserWorkout.update();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getCalculatedWorkout();
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mUploadedWorkoutId);
                    gmUserWorkout.setUploadCount(gmUserWorkout.getUploadCount() + 1);
                    gmUserWorkout.update();

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
        });
    }

    /**
     * Fetches the server's calculated workout and copies it into the local row found by the id in
     * the response. It replaces that workout's HR-zone, power and award rows, then passes the
     * verified-data file route to downloadVerifiedData. The response detail, both map details and
     * the mission name are dereferenced without checks, so each must be non-null.
     */
    private void getCalculatedWorkout() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getCalculatedWorkout");

        GMSHInterfaces.getCalculatedWorkout(GMSharedPreferences.getString("KEY_TOKEN"), String.valueOf(mUploadedWorkoutId),
                new GMSHCallbacks<GMSHWorkout>() {
                @Override
                public void onSuccess(GMSHWorkout response) {

                    if (response.getStatus().equals("0")) {

                        GMSHWorkoutDetail gmshWorkoutDetail = response.getSingleData();

                        // The row is looked up by the id carried in the response and must exist
                        // locally, because the result is used without a null check.
                        GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(gmshWorkoutDetail.getUserWorkoutId());

                        gmUserWorkout.setCalculateStatus(gmshWorkoutDetail.getFlagCalc());

                        gmUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED);

                        // Stored HR-zone and power rows of this workout are cleared here, and this
                        // method inserts none back.
                        if (GMDBManager.getWorkoutHRZone(gmshWorkoutDetail.getUserWorkoutId()) != null) {

                            GMDBManager.batchDeleteWorkoutHRZone(gmshWorkoutDetail.getUserWorkoutId());
                        }

                        if (GMDBManager.getWorkoutPower(gmshWorkoutDetail.getUserWorkoutId()) != null) {

                            GMDBManager.batchDeleteWorkoutPower(gmshWorkoutDetail.getUserWorkoutId());
                        }

                        gmUserWorkout.setPK_UserWorkoutId(gmshWorkoutDetail.getUserWorkoutId());
                        gmUserWorkout.setFK_TypeId(gmshWorkoutDetail.getTypeId());
                        gmUserWorkout.setCalculateStatus(gmshWorkoutDetail.getFlagCalc());
                        gmUserWorkout.setTimeStart(gmshWorkoutDetail.getTimeStart());
                        gmUserWorkout.setTimeEnd(gmshWorkoutDetail.getTimeEnd());
                        gmUserWorkout.setTimeSeconds(gmshWorkoutDetail.getTimeSeconds());
                        gmUserWorkout.setStaminaLevel(gmshWorkoutDetail.getStaminaLevel());
                        gmUserWorkout.setStaminaEnd(gmshWorkoutDetail.getStaminaEnd());
                        gmUserWorkout.setCommentTitle(gmshWorkoutDetail.getCommentTitle());
                        gmUserWorkout.setDistanceKm(gmshWorkoutDetail.getDistanceKm());
                        gmUserWorkout.setKCal(gmshWorkoutDetail.getKcal());
                        gmUserWorkout.setStaminaAerobicEnd(gmshWorkoutDetail.getStaminaAerobicEnd());
                        gmUserWorkout.setStaminaAnaerobicEnd(gmshWorkoutDetail.getStaminaAnaerobicEnd());
                        gmUserWorkout.setLTHR2(gmshWorkoutDetail.getLTHR2());
                        gmUserWorkout.setVO2Max(gmshWorkoutDetail.getVO2Max());


                        List<GMSHAwardDetail> mGMSHAwardDetailList = gmshWorkoutDetail.getAwardList();

                        // Awards are replaced only when the response carries a list. A null list
                        // keeps the stored awards, while an empty list clears them and inserts
                        // none.
                        if (mGMSHAwardDetailList!= null) {

                            if (GMDBManager.getWorkoutAward(gmshWorkoutDetail.getUserWorkoutId()) != null) {

                                GMDBManager.batchDeleteWorkoutAward(gmshWorkoutDetail.getUserWorkoutId());
                            }

                            for (GMSHAwardDetail gmshAwardDetail : mGMSHAwardDetailList) {

                                GMWorkoutAward mGMWorkoutAward = new GMWorkoutAward();

                                // Checking contains first keeps valueOf from throwing on an
                                // unknown key. Such a key is stored as Award.NONE, with its value
                                // still kept.
                                if (!GMDBEnums.Award.contains(gmshAwardDetail.getKey())) {

                                    mGMWorkoutAward.setName(GMDBEnums.Award.NONE);
                                } else {

                                    mGMWorkoutAward.setName(GMDBEnums.Award.valueOf(gmshAwardDetail.getKey()));
                                }

                                mGMWorkoutAward.setValue(gmshAwardDetail.getValue());
                                mGMWorkoutAward.setFK_UserWorkoutId(gmshWorkoutDetail.getUserWorkoutId());
                                GMDBManager.insert(mGMWorkoutAward);
                            }
                        }

                        gmUserWorkout.setURLMapBig(gmshWorkoutDetail.getMapDetailBig().getPath());
                        gmUserWorkout.setURLMapSmall(gmshWorkoutDetail.getMapDetailSmall().getPath());

                        // The mission name is matched against five Mission constants by their
                        // toString text. Any other name, including an empty one, stores
                        // Mission.NONE. Every branch keeps the server's mission status and clears
                        // the mission error.
                        if (gmshWorkoutDetail.getMissionName().equals(GMDBEnums.Mission.mission_hr_resting.toString())) {

                            gmUserWorkout.setMission(GMDBEnums.Mission.mission_hr_resting);
                            gmUserWorkout.setStatusMission(gmshWorkoutDetail.getMissionStatus());
                            gmUserWorkout.setMissionError("");

                        } else if (gmshWorkoutDetail.getMissionName().equals(GMDBEnums.Mission.mission_30min_timetrial.toString())) {

                            gmUserWorkout.setMission(GMDBEnums.Mission.mission_30min_timetrial);
                            gmUserWorkout.setStatusMission(gmshWorkoutDetail.getMissionStatus());
                            gmUserWorkout.setMissionError("");

                        } else if (gmshWorkoutDetail.getMissionName().equals(GMDBEnums.Mission.mission_cal_basic.toString())) {

                            gmUserWorkout.setMission(GMDBEnums.Mission.mission_cal_basic);
                            gmUserWorkout.setStatusMission(gmshWorkoutDetail.getMissionStatus());
                            gmUserWorkout.setMissionError("");

                        } else if (gmshWorkoutDetail.getMissionName().equals(GMDBEnums.Mission.mission_20min_timetrial.toString())) {

                            gmUserWorkout.setMission(GMDBEnums.Mission.mission_20min_timetrial);
                            gmUserWorkout.setStatusMission(gmshWorkoutDetail.getMissionStatus());
                            gmUserWorkout.setMissionError("");

                        } else if (gmshWorkoutDetail.getMissionName().equals(GMDBEnums.Mission.mission_power_incremental.toString())) {

                            gmUserWorkout.setMission(GMDBEnums.Mission.mission_power_incremental);
                            gmUserWorkout.setStatusMission(gmshWorkoutDetail.getMissionStatus());
                            gmUserWorkout.setMissionError("");

                        } else {

                            gmUserWorkout.setMission(GMDBEnums.Mission.NONE);
                            gmUserWorkout.setStatusMission(gmshWorkoutDetail.getMissionStatus());
                            gmUserWorkout.setMissionError("");
                        }

                        gmUserWorkout.setTETarget(gmshWorkoutDetail.getTeTarget());
                        gmUserWorkout.setTEAerobic(gmshWorkoutDetail.getTeAerobic());
                        gmUserWorkout.setTEAnaerobic(gmshWorkoutDetail.getTeAnaerobic());

                        // All copied fields, including the new primary key and status, are written
                        // in this single update, after the award rows are already inserted.
                        gmUserWorkout.update();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        // The file route is read again from the same response detail object used
                        // above.
                        downloadVerifiedData(response.getSingleData().getFileRouteHRVerified());

                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Downloads the file at the route given by the calculated workout. Only a true result
     * continues to extractVerifiedData; false or an exception broadcasts FAIL and ends the chain.
     */
    private void downloadVerifiedData(String fileName) {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "downloadVerifiedData");

        GMSHFileDownloader.getFile(fileName, new GMSHCallbacks<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {

                    if (response) {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        extractVerifiedData();
                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }

                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Unpacks the downloaded file. unZip takes no path, and it is started only after the download
     * reported true. A true result continues with getUserType; false or an exception broadcasts
     * FAIL.
     */
    private void extractVerifiedData() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "extractVerifiedData");

        GMSHUnZiper.unZip(new GMSHCallbacks<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {

                    if (response) {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getUserType();
                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Refreshes the user's pre-aerobic and pre-anaerobic values and last end time for the four
     * listed sport types. It then upserts one user-type row per type in the response: existing
     * rows are updated, and missing ones are inserted under the current user. The checksum stored
     * here is the one packageData attaches to the first debug record of the next upload.
     */
    private void getUserType() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getUserType");

        // This request takes its token from the stored user, while the other requests here read it
        // from shared preferences.
        GMSHInterfaces.getUserType("run,indoorrun,cycle,indoorcycle", GMDBManager.getUser().getToken(),
                GoMoreKit.SDK.version(),
                new GMSHCallbacks<GMSHUserType>() {
                @Override
                public void onSuccess(GMSHUserType response) {

                    if (response.getStatus().equals("0")) {

                        GMUser gmUser = GMDBManager.getUser();
                        gmUser.setPreAerobic(response.getPreAerobic());
                        gmUser.setPreAnaerobic(response.getPreAnaerobic());
                        gmUser.setLastTimeEnd(response.getLastTimeEnd());
                        // User-level values are saved before the per-type loop, so they persist
                        // even if the loop throws on a later entry.
                        gmUser.update();

                        GMUserType gmUserType;

                        for (GMSHUserTypeDetail gmshUserTypeDetail : response.getData()) {

                            gmUserType = GMDBManager.getUserTypeById(gmshUserTypeDetail.getTypeId());

                            if (gmUserType!= null) {

                                gmUserType.setHRAvg(gmshUserTypeDetail.getHRAvg());
                                gmUserType.setHRMax(gmshUserTypeDetail.getHRMax());
                                gmUserType.setCheckSum(gmshUserTypeDetail.getChecksum());
                                gmUserType.setPreAerobic(gmshUserTypeDetail.getPreAerobic());
                                gmUserType.setPreAnaerobic(gmshUserTypeDetail.getPreAnaerobic());
                                gmUserType.setStaminaLevel(gmshUserTypeDetail.getStaminaLevel());
                                gmUserType.update();

                            } else {

                                // A new type row needs its primary key and owning user set
                                // explicitly; the update branch leaves both unchanged.
                                gmUserType = new GMUserType();
                                gmUserType.setPK_TypeId(gmshUserTypeDetail.getTypeId());
                                gmUserType.setHRAvg(gmshUserTypeDetail.getHRAvg());
                                gmUserType.setHRMax(gmshUserTypeDetail.getHRMax());
                                gmUserType.setCheckSum(gmshUserTypeDetail.getChecksum());
                                gmUserType.setFK_UserId(GMDBManager.getUser().getPK_UserId());
                                gmUserType.setPreAerobic(gmshUserTypeDetail.getPreAerobic());
                                gmUserType.setPreAnaerobic(gmshUserTypeDetail.getPreAnaerobic());
                                gmUserType.setStaminaLevel(gmshUserTypeDetail.getStaminaLevel());
                                GMDBManager.insert(gmUserType);
                            }
                        }

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getUserMission();

                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Rebuilds the user's mission table from the server's list. The table is emptied before the
     * request is sent, so an exception or a non-"0" status leaves it empty until a later run
     * succeeds.
     */
    private void getUserMission() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getUserMission");

        GMDBManager.batchDeleteUserMission();
        // The user id is read once, before the request, and every inserted mission takes it from
        // the callback's captured copy.
        final long userId = GMDBManager.getUser().getPK_UserId();

        GMSHInterfaces.getMission(GMSharedPreferences.getString("KEY_TOKEN"), "run,indoorrun,cycle,indoorcycle",
                new GMSHCallbacks<GMSHWorkoutMission>() {
                @Override
                public void onSuccess(GMSHWorkoutMission response) {

                    if (response.getStatus().equals("0")) {

                        for (GMSHWorkoutMissionDetail gmshWorkoutMissionDetail : response.getData()) {

                            GMDBEnums.Mission mission;
                            // A name without a matching Mission constant makes valueOf throw
                            // IllegalArgumentException. That entry is skipped, and the loop goes
                            // on.
                            try {
                                mission = GMDBEnums.Mission.valueOf(gmshWorkoutMissionDetail.getMissionName());
                            } catch (IllegalArgumentException e) {
                                continue;
                            }

                            // Because the table was just cleared, this check only keeps a name
                            // repeated within the same response from being inserted twice.
                            if (GMDBManager.getMissionByName(mission) == null) {

                                GMUserWorkoutMission mGMUserWorkoutMission = new GMUserWorkoutMission();
                                mGMUserWorkoutMission.setFK_UserId(userId);
                                mGMUserWorkoutMission.setMission(mission);
                                GMDBManager.insert(mGMUserWorkoutMission);
                            }
                        }

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getTrainingStatusRun();

                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Stores the run training status. Unlike earlier steps, a non-"0" status still broadcasts
     * progress and goes on to the cycle step; only an exception stops the chain with FAIL. The
     * stored "run" type row must exist, because it is updated without a null check.
     */
    private void getTrainingStatusRun() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getTrainingStatusRun");

        GMSHInterfaces.requestTrainingStatus(GMSharedPreferences.getString("KEY_TOKEN"), "run",
                new GMSHCallbacks<GMSHTrainingStatus>() {
                @Override
                public void onSuccess(GMSHTrainingStatus response) {

                    if (response.getStatus().equals("0")) {

                        GMUserType gmUserType = GMDBManager.getUserTypeById("run");
                        gmUserType.setTrainingStatus(response.getTrainingStatus());
                        gmUserType.update();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getTrainingStatusCycle();

                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getTrainingStatusCycle();
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Works like the run step for the "cycle" type row, continuing to getUserRestingHR in both
     * status cases.
     */
    private void getTrainingStatusCycle() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getTrainingStatusCycle");

        GMSHInterfaces.requestTrainingStatus(GMSharedPreferences.getString("KEY_TOKEN"), "cycle",
                new GMSHCallbacks<GMSHTrainingStatus>() {
                @Override
                public void onSuccess(GMSHTrainingStatus response) {

                    if (response.getStatus().equals("0")) {

                        GMUserType gmUserType = GMDBManager.getUserTypeById("cycle");
                        gmUserType.setTrainingStatus(response.getTrainingStatus());
                        gmUserType.update();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getUserRestingHR();

                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                        getUserRestingHR();
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Copies the server's resting heart rate to the local user and continues to getSummary. A
     * non-"0" status or an exception broadcasts FAIL and ends the chain.
     */
    private void getUserRestingHR() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getUserRestingHR");

        GMSHInterfaces.getUser(GMSharedPreferences.getString("KEY_TOKEN"),
                new GMSHCallbacks<GMSHUser>() {
                @Override
                public void onSuccess(GMSHUser response) {

                    if (response.getStatus().equals("0")) {

                        GMUser gmUser = GMDBManager.getUser();
                        gmUser.setRestingHeartRate(response.getData().getHeartRate());
                        gmUser.update();

                        // Unlike the other steps, the next step is started here before this step's
                        // progress broadcast is sent.
                        getSummary();

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", false);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", false);
                        b.putBoolean("FAIL", true);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    Bundle b = new Bundle();
                    b.putBoolean("DONE", false);
                    b.putBoolean("FAIL", true);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Refreshes the 30-day stamina history and the pace table of each sport type returned. With
     * either status it continues to getTrainingSession. Only an exception ends the chain here.
     */
    private void getSummary() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getSummary");

        GMSHInterfaces.getSummary(GMSharedPreferences.getString("KEY_TOKEN"), "run,indoorrun,cycle,indoorcycle",
                true,
                new GMSHCallbacks<GMSHSummary>() {
                @Override
                public void onSuccess(GMSHSummary response) {

                    if (response.getStatus().equals("0")) {

                        for (GMSHSummaryDetail gmshSummaryDetail : response.getData()) {

                            // Each returned type must already have a local type row, because the
                            // lookup result is dereferenced; getUserType has upserted the rows it
                            // received.
                            GMUserType gmUserType = GMDBManager.getUserTypeById(gmshSummaryDetail.getTypeId());
                            gmUserType.update();

                            // The 30-day history of a type is rebuilt only when all three core
                            // lists are present; otherwise that type's stored history is kept.
                            if (gmshSummaryDetail.getStaminaLevelList() != null &&
                                    gmshSummaryDetail.getVO2MaxList() != null &&
                                    gmshSummaryDetail.getLTHR2List() != null){

                                if (GMDBManager.getUserStaminaLevel(gmshSummaryDetail.getTypeId()) != null) {

                                    GMDBManager.batchDeleteUserStaminaLevel(gmshSummaryDetail.getTypeId());
                                }

                                // Exactly 30 days are written, numbered 1 to 30 from list indexes
                                // 0 to 29. Each list read here must hold at least 30 entries or
                                // get(i) throws, and extra entries are ignored.
                                for (int i=0; i<30; i++) {

                                    GMUserStaminaLevel gmUserStaminaLevel = new GMUserStaminaLevel();
                                    gmUserStaminaLevel.setDay(i+1);
                                    gmUserStaminaLevel.setStaminaLevel(gmshSummaryDetail.getStaminaLevelList().get(i));
                                    gmUserStaminaLevel.setFK_TypeId(gmshSummaryDetail.getTypeId());
                                    gmUserStaminaLevel.setVO2Max(gmshSummaryDetail.getVO2MaxList().get(i));
                                    gmUserStaminaLevel.setLTHR2(gmshSummaryDetail.getLTHR2List().get(i));

                                    // The FTP power and LTSP2 lists are optional per type; when
                                    // one is absent, that field of the new row is left unset.
                                    if (gmshSummaryDetail.getFTPowerList() != null) {

                                        gmUserStaminaLevel.setFTPPower(gmshSummaryDetail.getFTPowerList().get(i));
                                    }

                                    if (gmshSummaryDetail.getLTSP2List() != null) {

                                        gmUserStaminaLevel.setLTSP2(gmshSummaryDetail.getLTSP2List().get(i));
                                    }

                                    GMDBManager.insert(gmUserStaminaLevel);
                                }
                            }

                            // Paces are replaced as a whole per type whenever a list is present,
                            // so an empty list clears them.
                            if (gmshSummaryDetail.getPaceList() != null) {

                                GMDBManager.batchDeleteUserPace(gmshSummaryDetail.getTypeId());
                                for (GMSHPace gmshPace : gmshSummaryDetail.getPaceList()) {

                                    GMUserPace gmUserPace = new GMUserPace();
                                    gmUserPace.setDistance(gmshPace.getPaceDistance());
                                    gmUserPace.setSecond(gmshPace.getTimeSecond());
                                    gmUserPace.setPace(gmshPace.getPace());
                                    gmUserPace.setFK_TypeId(gmshSummaryDetail.getTypeId());
                                    GMDBManager.insert(gmUserPace);
                                }
                            }
                        }

                        getTrainingSession();

                    } else {

                        getTrainingSession();
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    // An exception here skips getTrainingSession and closes the chain at once,
                    // with the same DONE broadcast the last step sends.
                    Bundle b = new Bundle();
                    b.putBoolean("DONE", true);
                    b.putBoolean("FAIL", false);
                    b.putLong("UPLOADED", mUploadedWorkoutId);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

    /**
     * Final step: on a "0" status it replaces the stored training sessions. Every outcome,
     * including a non-"0" status or an exception, sends the closing broadcast with DONE true, FAIL
     * false and the server id under UPLOADED.
     */
    private void getTrainingSession() {

        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getTrainingSession");
        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "Finished = "+mUploadedWorkoutId);

        GMSHInterfaces.requestTrainingSession(GMSharedPreferences.getString("KEY_TOKEN"),
                new GMSHCallbacks<GMSHTrainingSession>() {
                @Override
                public void onSuccess(GMSHTrainingSession response) {

                    if (response.getStatus().equals("0")) {

                        // Sessions are cleared only once the response is accepted, so a rejected
                        // or failed request keeps the previous plan.
                        GMDBManager.batchDeleteTrainingSession();

                        // The nested lists flatten into one row per description, each tagged with
                        // its type, session name and training effect. A type with 2 sessions of 3
                        // details, each holding 4 descriptions, gives 2 × 3 × 4 = 24 rows.
                        for (GMSHTrainingSession.TrainingType trainingType : response.getTrainingTypeList()) {

                            for (GMSHTrainingSessionDetail gmshSessionDetail: trainingType.getTrainingSessionDetailList()) {

                                for (GMSHTrainingSessionDetail.TrainingDetail trainingDetail: gmshSessionDetail.getTrainingDetailList()) {

                                    for (GMSHTrainingSessionDetail.TrainingDetail.TrainingDescription trainingDescription: trainingDetail.getTrainingDescriptionList()) {

                                        GMUserTrainingSession gmUserTrainingSession = new GMUserTrainingSession();

                                        gmUserTrainingSession.setFK_TypeId(trainingType.getType());
                                        gmUserTrainingSession.setSession(gmshSessionDetail.getTrainingName());
                                        gmUserTrainingSession.setTrainingEffect(trainingDetail.getTrainingEffect());
                                        gmUserTrainingSession.setIndex(trainingDescription.getIndex());
                                        gmUserTrainingSession.setType(trainingDescription.getType());
                                        gmUserTrainingSession.setHRZone(trainingDescription.getHRZone());
                                        gmUserTrainingSession.setDuration(trainingDescription.getDuration());

                                        // Speed is inverted into pace as 3600 divided by it,
                                        // truncated to int. A speed of 12 gives 300, and 10.5
                                        // gives 342 (342.857 truncated). A speed of 0 gives float
                                        // infinity, which the cast turns into Integer.MAX_VALUE.
                                        int speedValue = (int) (3600.0F / trainingDescription.getSpeed());
                                        gmUserTrainingSession.setPace(speedValue);
                                        gmUserTrainingSession.setPower(trainingDescription.getPower());

                                        GMDBManager.insert(gmUserTrainingSession);
                                    }
                                }
                            }
                        }

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", true);
                        b.putBoolean("FAIL", false);
                        b.putLong("UPLOADED", mUploadedWorkoutId);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));

                    } else {

                        Bundle b = new Bundle();
                        b.putBoolean("DONE", true);
                        b.putBoolean("FAIL", false);
                        b.putLong("UPLOADED", mUploadedWorkoutId);
                        LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                    }
                }

                @Override
                public void onFailure(final Exception e) {

                    // Even when this request throws, listeners get DONE with FAIL false, because
                    // reaching this step requires the server calculation to have succeeded.
                    Bundle b = new Bundle();
                    b.putBoolean("DONE", true);
                    b.putBoolean("FAIL", false);
                    b.putLong("UPLOADED", mUploadedWorkoutId);
                    LocalBroadcastManager.getInstance(WorkoutFinishTaskService.this).sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_UPLOADED").putExtras(b));
                }
            });
    }

}
