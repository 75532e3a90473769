/*
 * Pulls the server-calculated results for one workout into the local database and holds the
 * service's worker thread until that work ends. onHandleIntent reads the workout id into
 * mWorkoutId and starts an asynchronous chain in which each callback starts the next step. The
 * chain fetches the workout detail and copies its summary, heart-rate zones and power zones onto
 * the stored workout. It then downloads and unzips the verified data file, the per-kilometre pace
 * file and the per-mile pace file, replacing the matching rows. Each failure branch, and the end
 * of the chain, sends the WORKOUT_DETAIL_DOWNLOADED local broadcast, whose receiver releases the
 * latch.
 */
package com.belbemex.gomorerunner.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmdbsdk.GMWorkoutHRZone;
import com.belbemex.gmdbsdk.GMWorkoutPaceKm;
import com.belbemex.gmdbsdk.GMWorkoutPaceMile;
import com.belbemex.gmdbsdk.GMWorkoutPower;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHHRZoneDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHPace;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHPowerZone;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHPowerZoneDetail;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkout;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutData;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutDetail;
import com.belbemex.gmserverhttpsdk.GMSHCallbacks;
import com.belbemex.gmserverhttpsdk.GMSHFileDownloader;
import com.belbemex.gmserverhttpsdk.GMSHInterfaces;
import com.belbemex.gmserverhttpsdk.GMSHUnZiper;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DownloadTaskService extends IntentService {

    public static final int TYPE_FILE = 0;
    /**
     * Stage codes handed to unZip; each picks the table reader that runs once the archive is
     * unzipped, so the value decides where the chain goes next.
     */
    private static final int TYPE_PACE_KM = 1;
    private static final int TYPE_PACE_MILE = 2;

    /**
     * Stage code for the first archive in the chain, the verified per-second data, which leads to
     * updateWorkoutDataTable.
     */
    private static final int TYPE_VERIFIED = 0;

    /**
     * Id of the workout being handled, set once per intent and read by every later callback.
     * Because onHandleIntent waits on the latch, the next queued intent cannot overwrite it while
     * a chain is still running, unless the wait is interrupted.
     */
    private long mWorkoutId;

    public DownloadTaskService() {
        super("DownloadTaskService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the IntentService default, null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // getExtras() must be non-null here; Bundle.getLong yields 0 when the ID key is absent.
        mWorkoutId = intent.getExtras().getLong("ID");
        // A count of 1 means the first WORKOUT_DETAIL_DOWNLOADED broadcast, from whichever branch
        // ends the chain, is enough to release the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // Any broadcast matching the filter counts; the received intent's contents are not
                // checked.
                latch.countDown();
            }
        };
        // Registered before the chain starts so that a broadcast sent quickly, such as one from an
        // empty-URL branch, cannot go out before anyone listens. Other receivers in the process
        // registered for this action get the same broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
        // Returns at once; the server call and every later step report back through callbacks.
        getCalculatedWorkout();
        try {
            // Holding the worker thread here keeps IntentService from handling the next intent, or
            // stopping itself, until this workout's chain has finished.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns without waiting for the chain
            // to finish.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on both the normal and the interrupted path, so the receiver does not stay
            // registered after this intent.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * First step: asks the server for the calculated detail, using the token stored under
     * KEY_TOKEN. It copies the detail onto the local workout row, then hands the verified-file URL
     * to downloadVerifiedFile.
     */
    private void getCalculatedWorkout() {
        GoMoreUtils.PrintLog(WorkoutFinishTaskService.class, "getCalculatedWorkout");
        String token = GMSharedPreferences.getString("KEY_TOKEN");
        GMSHInterfaces.getCalculatedWorkout(token, String.valueOf(mWorkoutId), new GMSHCallbacks<GMSHWorkout>() {
            @Override
            public void onSuccess(GMSHWorkout result) {
                // Only status "0" counts as success; any other status leaves the database
                // untouched and ends the chain with the broadcast.
                if (result.getStatus().equals("0")) {
                    GMSHWorkoutDetail mSHWorkoutDetail = result.getSingleData();
                    // The workout must already exist locally; every field set below lives only on
                    // this object until update() saves it further down.
                    GMUserWorkout userWorkout = GMDBManager.getUserWorkoutById(mWorkoutId);
                    userWorkout.setTimeSecondsRecovery(mSHWorkoutDetail.getRecoveryTime());
                    userWorkout.setTETarget(mSHWorkoutDetail.getTeTarget());
                    userWorkout.setCommentDescription(mSHWorkoutDetail.getCommentDescription());
                    userWorkout.setHRMax(mSHWorkoutDetail.getHrMax());
                    userWorkout.setHRAvg(mSHWorkoutDetail.getHrAvg());
                    userWorkout.setURLHRVerified(mSHWorkoutDetail.getFileRouteHRVerified());
                    userWorkout.setStaminaMaxUse(mSHWorkoutDetail.getStaminaMaxUse());
                    userWorkout.setStaminaAerobicMaxUse(mSHWorkoutDetail.getStaminaAerobicMaxUse());
                    userWorkout.setStaminaAnaerobicMaxUse(mSHWorkoutDetail.getStaminaAnaerobicMaxUse());
                    userWorkout.setKCalMax(mSHWorkoutDetail.getKcalMax());
                    userWorkout.setDistanceKmMax(mSHWorkoutDetail.getDistanceKmMax());
                    userWorkout.setURLPaceKm(mSHWorkoutDetail.getFilePaceKm());
                    userWorkout.setURLPaceMile(mSHWorkoutDetail.getFilePaceMile());
                    // A blank answer falls back to a default constant. A non-blank one goes to
                    // Enum.valueOf, which needs the exact constant name and throws
                    // IllegalArgumentException otherwise.
                    if (mSHWorkoutDetail.getQuestionBreath().trim().length() > 0) {
                        userWorkout.setQuestionBreath(GMDBEnums.Breath.valueOf(mSHWorkoutDetail.getQuestionBreath()));
                    } else {
                        userWorkout.setQuestionBreath(GMDBEnums.Breath.BREATH_EASY);
                    }
                    if (mSHWorkoutDetail.getQuestionMuscle().trim().length() > 0) {
                        // The server string "MUSCLE_SCORENESS" does not match the constant name
                        // MUSCLE_SORENESS, so it is mapped by hand before valueOf is tried.
                        if (mSHWorkoutDetail.getQuestionMuscle().equals("MUSCLE_SCORENESS")) {
                            userWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_SORENESS);
                        } else {
                            userWorkout.setQuestionMuscle(GMDBEnums.Muscle.valueOf(mSHWorkoutDetail.getQuestionMuscle()));
                        }
                    } else {
                        userWorkout.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_FINE);
                    }
                    if (mSHWorkoutDetail.getQuestionRpe().trim().length() > 0) {
                        userWorkout.setQuestionRpe(GMDBEnums.Rpe.valueOf(mSHWorkoutDetail.getQuestionRpe()));
                    } else {
                        userWorkout.setQuestionRpe(GMDBEnums.Rpe.RPE_L_EASY);
                    }
                    userWorkout.setPaceAvg(mSHWorkoutDetail.getPaceAvgKmh());
                    userWorkout.setPaceMileAvg(mSHWorkoutDetail.getPaceAvgMile());
                    userWorkout.setPaceMax(mSHWorkoutDetail.getPaceMaxKmh());
                    userWorkout.setPaceMileMax(mSHWorkoutDetail.getPaceMaxMile());
                    userWorkout.setGeoElevationGain(mSHWorkoutDetail.getGeoElevationGain());
                    userWorkout.setGeoInclineAvg(mSHWorkoutDetail.getGeoInclineAvg());
                    userWorkout.setSpeedAvg(mSHWorkoutDetail.getSpeedAvgKmh());
                    userWorkout.setSpeedMax(mSHWorkoutDetail.getSpeedMaxKmh());
                    userWorkout.setSpeedMileAvg(mSHWorkoutDetail.getSpeedAvgMile());
                    userWorkout.setSpeedMileMax(mSHWorkoutDetail.getSpeedMaxMile());
                    userWorkout.setPowerAvg(mSHWorkoutDetail.getPowerAvg());
                    userWorkout.setPowerMax(mSHWorkoutDetail.getPowerMax());
                    // These pairing flags are read back later by updateWorkoutDataTable to choose
                    // between measured and predicted power.
                    userWorkout.setPairHR(mSHWorkoutDetail.isHRSensorPaired());
                    userWorkout.setPairCadence(mSHWorkoutDetail.isCadenceSensorPaired());
                    userWorkout.setPairPower(mSHWorkoutDetail.isPowerSensorPaired());
                    userWorkout.setLTHR2(mSHWorkoutDetail.getLTHR2());
                    userWorkout.setVO2Max(mSHWorkoutDetail.getVO2Max());

                    // Old zone rows are removed first so that a repeated download replaces them
                    // rather than adding a second set.
                    if (GMDBManager.getWorkoutHRZone(mWorkoutId) != null) {
                        GMDBManager.batchDeleteWorkoutHRZone(mWorkoutId);
                    }

                    SparseArray<GMSHHRZoneDetail> mList = mSHWorkoutDetail.getHRZoneList();
                    GMSHHRZoneDetail gmshhrZoneDetail;
                    if (mList != null) {
                        // Reads SparseArray keys 1 through size(), so zones are expected to be
                        // keyed from 1 with no gaps. For example, five zones keyed 1 to 5 give
                        // rows with HRZone 1 to 5.
                        for (int i = 1; i <= mList.size(); i++) {

                            gmshhrZoneDetail = mList.get(i);
                            GMWorkoutHRZone gmWorkoutHRZone = new
                                    GMWorkoutHRZone();
                            gmWorkoutHRZone.setHRZone(i);
                            gmWorkoutHRZone.setHRMax(gmshhrZoneDetail.getMax());
                            gmWorkoutHRZone.setHRMin(gmshhrZoneDetail.getMin());
                            gmWorkoutHRZone.setPercentage(gmshhrZoneDetail.getPercentage());
                            gmWorkoutHRZone.setSeconds(gmshhrZoneDetail.getSeconds());
                            gmWorkoutHRZone.setFK_UserWorkoutId(mWorkoutId);
                            GMDBManager.insert(gmWorkoutHRZone);
                        }
                    }

                    if (GMDBManager.getWorkoutPower(mWorkoutId) != null) {
                        GMDBManager.batchDeleteWorkoutPower(mWorkoutId);
                    }

                    GMSHPowerZone mPowerZone = mSHWorkoutDetail.getPowerZone();
                    // Without a power-zone object, PowerZoneValid keeps its old value and no power
                    // rows are written, although the old rows were already deleted above.
                    if (mPowerZone != null) {
                        userWorkout.setPowerZoneValid(mPowerZone.getValid());
                        SparseArray<GMSHPowerZoneDetail> mListPowerZone = mPowerZone.getPowerZoneList();
                        if (mListPowerZone != null) {
                            GMSHPowerZoneDetail gmshPowerZoneDetail;
                            for (int i = 1; i <= mListPowerZone.size(); i++) {
                                gmshPowerZoneDetail = mListPowerZone.get(i);
                                GMWorkoutPower gmWorkoutPower = new GMWorkoutPower();
                                gmWorkoutPower.setPowerZone(i);
                                gmWorkoutPower.setPowerSec(gmshPowerZoneDetail.getSeconds());
                                gmWorkoutPower.setPowerMax(gmshPowerZoneDetail.getMax());
                                gmWorkoutPower.setPowerMin(gmshPowerZoneDetail.getMin());
                                gmWorkoutPower.setFK_UserWorkoutId(mWorkoutId);
                                GMDBManager.insert(gmWorkoutPower);
                            }
                        }
                    }

                    // Must be saved before the next steps. downloadPaceKmFile and
                    // downloadPaceMileFile read the pace URLs back from the database, and
                    // updateWorkoutDataTable reads the pairing flags back from it, rather than
                    // from this object.
                    userWorkout.update();

                    // Same value that was stored above as URLHRVerified.
                    downloadVerifiedFile(result.getSingleData().getFileRouteHRVerified());
                } else {
                    LocalBroadcastManager.getInstance(DownloadTaskService.this)
                        .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                LocalBroadcastManager.getInstance(DownloadTaskService.this)
                    .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
            }
        });
    }

    /**
     * Downloads the verified data archive. A blank URL ends the chain at once, so no pace files
     * are fetched either. A false result or a failure also ends it with the broadcast.
     */
    private void downloadVerifiedFile(final String url) {
        if (url.trim().length() > 0) {
            GMSHFileDownloader.getFile(url, new GMSHCallbacks<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        // The download reported success, so the archive is unzipped and the chain
                        // continues to updateWorkoutDataTable.
                        unZip(TYPE_VERIFIED);
                    } else {
                        LocalBroadcastManager.getInstance(DownloadTaskService.this)
                            .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LocalBroadcastManager.getInstance(DownloadTaskService.this)
                        .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                }
            });
        } else {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
        }
    }

    /**
     * Unzips through GMSHUnZiper and, on success, dispatches on the stage code: TYPE_VERIFIED to
     * updateWorkoutDataTable, TYPE_PACE_KM to updatePaceKmTable, TYPE_PACE_MILE to
     * updatePaceMileTable. A false result or a failure sends the broadcast instead.
     */
    private void unZip(final int type) {
        GMSHUnZiper.unZip(new GMSHCallbacks<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    switch (type) {
                        case TYPE_VERIFIED:
                            updateWorkoutDataTable();
                            break;
                        case TYPE_PACE_KM:
                            updatePaceKmTable();
                            break;
                        case TYPE_PACE_MILE:
                            updatePaceMileTable();
                            break;
                        default:
                            break;
                    }
                } else {
                    LocalBroadcastManager.getInstance(DownloadTaskService.this)
                        .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                LocalBroadcastManager.getInstance(DownloadTaskService.this)
                    .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
            }
        });
    }

    /**
     * Replaces the workout's per-second data rows with the entries from the unzipped JSON, then
     * moves on to the kilometre pace file.
     */
    private void updateWorkoutDataTable() {
        GoMoreUtils.PrintLog(DownloadTaskService.class, "updateWorkoutHRTable");
        GMSHUnZiper.readDataJsonFile(new GMSHCallbacks<List<GMSHWorkoutData>>() {
            @Override
            public void onSuccess(List<GMSHWorkoutData> result) {
                boolean isUsePredictedPower = false;
                // Predicted power is used only when no power sensor was paired but a cadence
                // sensor was. For example, PairPower false with PairCadence true stores
                // getPowerPredit in every row, while PairPower true keeps measured power whatever
                // the cadence flag says.
                if (!GMDBManager.getUserWorkoutById(mWorkoutId).getPairPower() &&
                    GMDBManager.getUserWorkoutById(mWorkoutId).getPairCadence()) {
                    isUsePredictedPower = true;
                }
                // Existing rows are cleared first so that a repeated download does not duplicate
                // seconds.
                if (GMDBManager.getWorkoutDataById(mWorkoutId) != null) {
                    GMDBManager.batchDeleteWorkoutData(mWorkoutId);
                }

                GMWorkoutData gmWorkoutData;
                // One GMWorkoutData row is inserted per entry, in list order; an empty list leaves
                // the workout with no data rows.
                for (GMSHWorkoutData workoutData : result) {
                    gmWorkoutData = new GMWorkoutData();
                    gmWorkoutData.setFK_UserWorkoutId(mWorkoutId);
                    gmWorkoutData.setSecond(workoutData.getSecond());
                    gmWorkoutData.setHR(workoutData.getHeartRate());
                    gmWorkoutData.setCadence(workoutData.getCadence());
                    if (isUsePredictedPower) {
                        gmWorkoutData.setPower(workoutData.getPowerPredit());
                    } else {
                        gmWorkoutData.setPower(workoutData.getPower());
                    }
                    gmWorkoutData.setSpeed(workoutData.getSpeed());
                    gmWorkoutData.setLongitude(workoutData.getLongitude());
                    gmWorkoutData.setLatitude(workoutData.getLatitude());
                    gmWorkoutData.setAltitude(workoutData.getAltitude());
                    gmWorkoutData.setGeoIncline(workoutData.getGeoIncline());
                    gmWorkoutData.setDistanceKm(workoutData.getDistanceKm());
                    gmWorkoutData.setElevationGain(workoutData.getElevationGain());
                    gmWorkoutData.setStamina(workoutData.getStamina());
                    gmWorkoutData.setStaminaAerobic(workoutData.getStaminaAerobic());
                    gmWorkoutData.setStaminaAnaerobic(workoutData.getStaminaAnaerobic());
                    GMDBManager.insert(gmWorkoutData);
                }

                // Runs only after every data row is inserted, passing the shared id on explicitly.
                downloadPaceKmFile(mWorkoutId);
            }

            @Override
            public void onFailure(Exception e) {
                LocalBroadcastManager.getInstance(DownloadTaskService.this)
                    .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
            }
        });
    }

    /**
     * Reads the pace-km URL back from the saved workout row. A blank URL ends the chain here with
     * the broadcast, so the mile file is skipped.
     */
    private void downloadPaceKmFile(final long workoutId) {
        GoMoreUtils.PrintLog(DownloadTaskService.class, "downloadPaceKmFile");
        String url = GMDBManager.getUserWorkoutById(workoutId).getURLPaceKm();
        if (url.trim().length() > 0) {
            GMSHFileDownloader.getFile(url, new GMSHCallbacks<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        unZip(TYPE_PACE_KM);
                    } else {
                        LocalBroadcastManager.getInstance(DownloadTaskService.this)
                            .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LocalBroadcastManager.getInstance(DownloadTaskService.this)
                        .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                }
            });
        } else {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
        }
    }

    private void updatePaceKmTable() {
        GoMoreUtils.PrintLog(DownloadTaskService.class, "updatePaceKmTable");
        GMSHUnZiper.readPaceFile(new GMSHCallbacks<List<GMSHPace>>() {
            @Override
            public void onSuccess(List<GMSHPace> result) {
                // A null list skips both the delete and the inserts, so any old rows stay, but the
                // chain still goes on to the mile file.
                if (result != null) {
                    // batchDeletePace is called only when kilometre pace rows already exist for
                    // this workout.
                    if (GMDBManager.getPaceKm(mWorkoutId) != null) {
                        GMDBManager.batchDeletePace(mWorkoutId);
                    }

                    for (GMSHPace mPace : result) {
                        GMWorkoutPaceKm workoutPaceKm = new GMWorkoutPaceKm();
                        workoutPaceKm.setDistance(mPace.getDistance());
                        // Each row keeps the distance and the seconds for one kilometre, as given
                        // by getSecondOneKm.
                        workoutPaceKm.setSeconds(mPace.getSecondOneKm());
                        workoutPaceKm.setFK_UserWorkoutId(mWorkoutId);
                        GMDBManager.insert(workoutPaceKm);
                    }
                }
                downloadPaceMileFile(mWorkoutId);
            }

            @Override
            public void onFailure(Exception e) {
                LocalBroadcastManager.getInstance(DownloadTaskService.this)
                    .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
            }
        });
    }

    /**
     * Same pattern as downloadPaceKmFile, but for the mile URL; this is the last download in the
     * chain.
     */
    private void downloadPaceMileFile(final long workoutId) {
        GoMoreUtils.PrintLog(DownloadTaskService.class, "downloadPaceMileFile");
        String url = GMDBManager.getUserWorkoutById(workoutId).getURLPaceMile();
        if (url.trim().length() > 0) {
            GMSHFileDownloader.getFile(url, new GMSHCallbacks<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        unZip(TYPE_PACE_MILE);
                    } else {
                        LocalBroadcastManager.getInstance(DownloadTaskService.this)
                            .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LocalBroadcastManager.getInstance(DownloadTaskService.this)
                        .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
                }
            });
        } else {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
        }
    }

    /**
     * Last step: inserts the mile pace rows and, only when the list is non-null, marks the workout
     * WORKOUT_SERVER_DOWNLOADED. The broadcast that ends the wait is sent on every path through
     * this method.
     */
    private void updatePaceMileTable() {
        GoMoreUtils.PrintLog(DownloadTaskService.class, "updatePaceMileTable");
        // Uses the same readPaceFile reader as the kilometre step, but takes getSecondOneMile from
        // each entry.
        GMSHUnZiper.readPaceFile(new GMSHCallbacks<List<GMSHPace>>() {
            @Override
            public void onSuccess(List<GMSHPace> result) {
                if (result != null) {
                    for (GMSHPace mPace : result) {
                        GMWorkoutPaceMile workoutPaceMile = new GMWorkoutPaceMile();
                        workoutPaceMile.setDistance(mPace.getDistance());
                        workoutPaceMile.setSeconds(mPace.getSecondOneMile());
                        workoutPaceMile.setFK_UserWorkoutId(mWorkoutId);
                        GMDBManager.insert(workoutPaceMile);
                    }
                    // Reloaded from the database rather than reusing an earlier object, so the
                    // status change is applied to the row as it is currently stored.
                    GMUserWorkout gmUserWorkout = GMDBManager.getUserWorkoutById(mWorkoutId);
                    gmUserWorkout.setStatus(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_DOWNLOADED);
                    gmUserWorkout.update();
                }
                // Sent whether or not the list was null, which releases the latch in
                // onHandleIntent.
                LocalBroadcastManager.getInstance(DownloadTaskService.this)
                    .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
            }

            @Override
            public void onFailure(Exception e) {
                LocalBroadcastManager.getInstance(DownloadTaskService.this)
                    .sendBroadcast(new Intent().setAction("gomore.intent.action.WORKOUT_DETAIL_DOWNLOADED"));
            }
        });
    }
}
