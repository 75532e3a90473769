/*
 * Robolectric tests for GMDBManager's local store. They cover round trips of user, type, mission
 * and workout rows with their related rows, the uploadable-workout query, deleteAllData, and
 * upgrading a schema-version-6 database. setUp clears the manager's static open-helper field
 * through reflection, so each test's initialize call opens the store anew. The upgrade test
 * depends on this, because it builds the old database before initialize runs. Helpers build a
 * user, a workout with a chosen key, status and start time, and a heart-rate/altitude sample.
 */
package com.belbemex.gmdbsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belbemex.gmdbsdk.Dao.DaoMaster;
import com.belbemex.gmdbsdk.Dao.DaoSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GMDBManagerTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // each test starts the store the way a fresh app start does
        Field helper = GMDBManager.class.getDeclaredField("GMDBDevOpenHelper");
        helper.setAccessible(true);
        // The target is null because the field is static.
        helper.set(null, null);
    }

    /**
     * A fixed user whose avatar bytes, mile unit and 5000 ms last end time are checked after the
     * read-back.
     */
    private static GMUser user() {
        return new GMUser(null, "Ann", GMDBEnums.Gender.female, 168, 57.5, "1990-04-02", "TW", "ann@example.com",
                new byte[]{1, 2, 3}, 52, "token-1", GMDBEnums.Unit.mile, 0.4, 0.1, new Date(5000L));
    }

    /**
     * Every workout gets type "run", so it links to a stored "run" user type when one exists.
     */
    private static GMUserWorkout workout(long pk, GMDBEnums.WorkoutStatus status, long start) {
        GMUserWorkout workout = new GMUserWorkout();
        workout.setPK_UserWorkoutId(pk);
        workout.setStatus(status);
        workout.setTimeStart(new Date(start));
        workout.setFK_TypeId("run");
        return workout;
    }

    private static GMWorkoutData data(long workoutId, int hr, double altitude) {
        GMWorkoutData data = new GMWorkoutData();
        data.setHR(hr);
        data.setAltitude(altitude);
        data.setFK_UserWorkoutId(workoutId);
        return data;
    }

    @Test
    public void userWithTypesAndMissionsIsReadBack() {
        GMDBManager.initialize(mContext);
        // An empty store returns null from getUser rather than throwing.
        assertNull(GMDBManager.getUser());
        GMDBManager.insert(user());
        // The user key is assigned on insert and read back so that types and missions can
        // reference it.
        long userId = GMDBManager.getUser().getPK_UserId();
        GMDBManager.insert(new GMUserType("run", 150, 192, "abc", 2, 0.5, 0.2, 41.5, userId));
        GMDBManager.insert(new GMUserType("cycle", 140, 185, "def", 1, 0, 0, 38, userId));
        GMDBManager.insert(new GMUserWorkoutMission(null, GMDBEnums.Mission.mission_3km, userId));

        GMUser user = GMDBManager.getUser();
        assertEquals("Ann", user.getUserName());
        assertEquals(GMDBEnums.Gender.female, user.getGender());
        assertEquals(GMDBEnums.Unit.mile, user.getUnit());
        assertArrayEquals(new byte[]{1, 2, 3}, user.getFileAvatar());
        assertEquals(new Date(5000L), user.getLastTimeEnd());
        assertEquals(2, user.getRelateToGMUserTypes().size());
        assertEquals(GMDBEnums.Mission.mission_3km, user.getRelateToGMUserWorkoutMission().get(0).getMission());

        GMUserType run = GMDBManager.getUserTypeById("run");
        assertEquals(192, run.getHRMax());
        assertEquals(41.5, run.getStaminaLevel(), 0);
        assertEquals("Ann", run.getRelateToGMUser().getUserName());
        // Lookups with keys that are not stored return null.
        assertNull(GMDBManager.getUserTypeById("swim"));

        assertNotNull(GMDBManager.getMissionByName(GMDBEnums.Mission.mission_3km));
        assertNull(GMDBManager.getMissionByName(GMDBEnums.Mission.mission_15km));
    }

    @Test
    public void workoutResolvesItsRows() {
        GMDBManager.initialize(mContext);
        GMDBManager.insert(user());
        GMDBManager.insert(new GMUserType("run", 150, 192, null, 0, 0, 0, 0, GMDBManager.getUser().getPK_UserId()));
        GMUserWorkout stored = workout(1, GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, 1000);
        stored.setMission(GMDBEnums.Mission.mission_hr_resting);
        stored.setQuestionBreath(GMDBEnums.Breath.BREATH_HARD);
        stored.setQuestionMuscle(GMDBEnums.Muscle.MUSCLE_CRAMP);
        stored.setQuestionRpe(GMDBEnums.Rpe.RPE_L_VERYHARD);
        GMDBManager.insert(stored);
        // id is the row id assigned on insert, and the related rows below are keyed by it.
        // getUserWorkoutById is given the workout key 1 instead.
        long id = stored.get_id();
        GMDBManager.insert(data(id, 120, 30));
        GMDBManager.insert(data(id, 150, 80));
        // A sample for another id. The counts and the altitude maximum below show that it is
        // excluded.
        GMDBManager.insert(data(id + 1, 99, 500));
        GMDBManager.insert(new GMWorkoutHRZone(null, 160, 140, 3, 0.25, 300, id));
        GMDBManager.insert(new GMWorkoutPower(null, 250, 200, 120, 4, id));
        GMDBManager.insert(new GMWorkoutPower(null, 200, 150, 480, 3, id));
        GMDBManager.insert(new GMWorkoutPaceKm(null, 2, 290, id));
        GMDBManager.insert(new GMWorkoutPaceKm(null, 1, 310, id));
        GMDBManager.insert(new GMWorkoutPaceMile(null, 1, 480, id));
        GMDBManager.insert(new GMWorkoutAward(null, GMDBEnums.Award.MAX_DISTANCE, 5.2, id));

        GMUserWorkout workout = GMDBManager.getUserWorkoutById(1);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED, workout.getStatus());
        assertEquals(GMDBEnums.Mission.mission_hr_resting, workout.getMission());
        assertEquals(GMDBEnums.Breath.BREATH_HARD, workout.getQuestionBreath());
        assertEquals(GMDBEnums.Muscle.MUSCLE_CRAMP, workout.getQuestionMuscle());
        assertEquals(GMDBEnums.Rpe.RPE_L_VERYHARD, workout.getQuestionRpe());
        assertEquals(192, workout.getRelateToGMUserType().getHRMax());
        assertEquals(2, workout.getRelateToGMWorkoutData().size());
        assertEquals(3, workout.getRelateToGMWorkoutHRZone().get(0).getHRZone());
        assertEquals(2, workout.getRelateToGMWorkoutPower().size());
        assertEquals(2, workout.getRelateToGMWorkoutPaceKm().size());
        assertEquals(480, workout.getRelateToGMWorkoutPaceMile().get(0).getSeconds());
        assertEquals(GMDBEnums.Award.MAX_DISTANCE, workout.getRelateToGMWorkoutAward().get(0).getName());
        // a sample leads back to its workout
        assertEquals(1, GMDBManager.getWorkoutDataById(id).get(0).getRelateToGMUserWorkout().getPK_UserWorkoutId());

        assertEquals(2, GMDBManager.getWorkoutDataById(id).size());
        // The maximum over the two samples 30 and 80 is 80; the 500 belongs to the other id.
        assertEquals(80, GMDBManager.getAltitudeMax(id), 0);
        // Pace rows are inserted with distances 2 then 1, yet distance 1 comes first. 310 is the
        // larger of 290 and 310.
        assertEquals(1, GMDBManager.getPaceKm(id).get(0).getDistance());
        assertEquals(310, GMDBManager.getPaceKmSecondMax(id));
        // Power zones are inserted as 4 then 3, yet 3 comes first. 480 is the larger of the two
        // second values.
        assertEquals(3, GMDBManager.getWorkoutPower(id).get(0).getPowerZone());
        assertEquals(480, GMDBManager.getWorkoutPowerMaxSecond(id));

        workout.setCommentTitle("Evening run");
        // update writes the changed title back, and a fresh read confirms it.
        workout.update();
        assertEquals("Evening run", GMDBManager.getUserWorkoutById(1).getCommentTitle());
    }

    @Test
    public void uploadableWorkoutsAreFinishedOrBeingUploaded() {
        GMDBManager.initialize(mContext);
        // An empty store returns null here, not an empty list.
        assertNull(GMDBManager.getUploadableUserWorkout());
        long pk = 0;
        for (GMDBEnums.WorkoutStatus status : GMDBEnums.WorkoutStatus.values()) {
            // Inserts one workout per status with keys 0, 1, 2 and so on. Start times drop by 1000
            // ms per key: key 0 starts at 10000 and key 1 at 9000.
            GMDBManager.insert(workout(pk, status, 10000 - pk * 1000));
            pk++;
        }
        List<GMDBEnums.WorkoutStatus> uploadable = new ArrayList<>();
        for (GMUserWorkout workout : GMDBManager.getUploadableUserWorkout()) {
            uploadable.add(workout.getStatus());
        }
        // Exactly these three statuses are expected, in this order; every other status is left
        // out.
        assertEquals(Arrays.asList(GMDBEnums.WorkoutStatus.WORKOUT_UPLOADED,
                GMDBEnums.WorkoutStatus.WORKOUT_UPLOADING, GMDBEnums.WorkoutStatus.WORKOUT_FINISHED), uploadable);
        // With take 10 and offset 0, only two of the inserted workouts come back.
        assertEquals(2, GMDBManager.getUserWorkout(10, 0).size());
    }

    @Test
    public void deleteAllDataEmptiesTheStore() {
        GMDBManager.initialize(mContext);
        GMDBManager.insert(user());
        GMDBManager.insert(new GMUserType("run", 150, 192, null, 0, 0, 0, 0, 1));
        GMDBManager.insert(new GMUserStaminaLevel(null, 1, 40, 50, 170, 0, 0, "run"));
        GMDBManager.insert(new GMUserPace(null, "10km", 3000, 300, "run"));
        GMDBManager.insert(new GMUserTLLegacy(new Date(1000), 12, 1));
        GMDBManager.insert(new GMUserTLWork(new Date(1000), 30, 1));
        GMDBManager.insert(new GMUserTrainingSession("s1", 0, 3.0, "hr", 0, 0, 2, 600, "run"));
        GMDBManager.insert(new GMUserWorkoutMission(null, GMDBEnums.Mission.mission_15km, 1));
        GMDBManager.insert(workout(1, GMDBEnums.WorkoutStatus.WORKOUT_FINISHED, 1000));
        GMDBManager.insert(data(1, 120, 30));
        GMDBManager.insert(new GMWorkoutPower(null, 250, 200, 120, 4, 1));
        GMDBManager.insert(new GMWorkoutPaceKm(null, 1, 310, 1));
        GMDBManager.insert(new GMWorkoutPaceMile(null, 1, 480, 1));
        GMDBManager.insert(new GMWorkoutAward(null, GMDBEnums.Award.PEAK_SLOPE, 7, 1));
        // The single session row for "s1" with effect 3.0 gives a total of 600.
        assertEquals(600, GMDBManager.getTotoalTrainingTimeBySessionAndEffect("run", "s1", 3.0));
        // The one work-load row, at 1000 ms, lies inside the 0 to 2000 ms range.
        assertEquals(1, GMDBManager.getWorkTrainingLoad(new Date(0), new Date(2000)).size());

        GMDBManager.deleteAllData();

        assertNull(GMDBManager.getUser());
        assertNull(GMDBManager.getUserTypeById("run"));
        assertNull(GMDBManager.getUserStaminaLevel("run"));
        assertNull(GMDBManager.getUserPace("run"));
        // After deletion some queries return empty lists and others return null, and each
        // assertion follows its method's own convention.
        assertTrue(GMDBManager.getLegacyTrainingLoad(new Date(0), new Date(2000)).isEmpty());
        assertTrue(GMDBManager.getWorkTrainingLoad(new Date(0), new Date(2000)).isEmpty());
        assertTrue(GMDBManager.getTrainingSessionBySessionAndEffect("run", "s1", 3.0).isEmpty());
        assertEquals(0, GMDBManager.getCompleteMissionNum());
        assertNull(GMDBManager.getShownUserWorkout());
        assertNull(GMDBManager.getWorkoutDataById(1));
        assertNull(GMDBManager.getWorkoutPower(1));
        assertNull(GMDBManager.getPaceKm(1));
        assertNull(GMDBManager.getPaceMile(1));
        assertNull(GMDBManager.getWorkoutAward(1));
    }

    @Test
    public void version6StoreIsUpgradedKeepingItsRows() {
        // Opened directly, without GMDBManager, under the database name the manager opens.
        SQLiteDatabase db = mContext.openOrCreateDatabase("BelbemexDB", Context.MODE_PRIVATE, null);
        DaoMaster master = new DaoMaster(db);
        // The file is fresh, so all tables are created at the current schema.
        DaoMaster.createAllTables(master.getDatabase(), false);
        DaoSession session = master.newSession();
        session.insert(user());
        session.insert(new GMUserType("run", 150, 192, "abc", 2, 0.5, 0.2, 41.5, 1));
        session.insert(workout(7, GMDBEnums.WorkoutStatus.WORKOUT_UPLOADED, 1000));
        // This sample is keyed 1, while the workout itself has key 7.
        session.insert(data(1, 133, 30));
        // the tables as they stood in schema version 6
        String[][] dropped = {
                {"GMUSER", "PRE_AEROBIC", "PRE_ANAEROBIC", "LAST_TIME_END"},
                {"GMUSER_TYPE", "PRE_AEROBIC", "PRE_ANAEROBIC", "STAMINA_LEVEL"},
                {"GMUSER_STAMINA_LEVEL", "VO2_MAX", "LTHR2", "FTPPOWER", "LTSP2"},
                {"GMUSER_WORKOUT", "VO2_MAX", "LTHR2", "DISTANCE_KM_INDOOR", "DISTANCE_CADENCE_STEP"},
                {"GMWORKOUT_DATA", "ACC_MOBILE", "SPEED_SDK", "CADENCE_STEP"}};
        // table[0] is the table name and every later entry is a column dropped from it, taking the
        // schema back to its version-6 shape.
        for (String[] table : dropped) {
            for (int i = 1; i < table.length; i++) {
                db.execSQL("ALTER TABLE " + table[0] + " DROP COLUMN " + table[i]);
            }
        }
        // Drops the newer load and session tables and adds the two tables the version-6 schema
        // had.
        db.execSQL("DROP TABLE GMUSER_TLLEGACY");
        db.execSQL("DROP TABLE GMUSER_TLWORK");
        db.execSQL("DROP TABLE GMUSER_TRAINING_SESSION");
        db.execSQL("CREATE TABLE GMUSER_TRAINING_LOAD (_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE GMUSER_SENSOR (_id INTEGER PRIMARY KEY)");
        // Stamping version 6 makes initialize see an older schema and run its upgrade path.
        db.setVersion(6);
        // Closed before initialize reopens the same file.
        db.close();

        GMDBManager.initialize(mContext);

        GMUser user = GMDBManager.getUser();
        assertEquals("Ann", user.getUserName());
        assertEquals(GMDBEnums.Unit.mile, user.getUnit());
        // A column that was re-added reads as 0 for the kept row.
        assertEquals(0, user.getPreAerobic(), 0);
        GMUserType run = GMDBManager.getUserTypeById("run");
        assertEquals(192, run.getHRMax());
        // The stamina level was 41.5 before its column was dropped. It now reads 0, so the dropped
        // value is not restored.
        assertEquals(0, run.getStaminaLevel(), 0);
        assertEquals(GMDBEnums.WorkoutStatus.WORKOUT_UPLOADED, GMDBManager.getUserWorkoutById(7).getStatus());
        assertEquals(133, GMDBManager.getWorkoutDataById(1).get(0).getHR());
        // These inserts and the query succeed only if the upgrade recreated the dropped tables.
        GMDBManager.insert(new GMUserTLWork(new Date(1000), 30, 1));
        GMDBManager.insert(new GMUserTrainingSession("s1", 0, 3.0, "hr", 0, 0, 2, 600, "run"));
        assertEquals(1, GMDBManager.getWorkTrainingLoad(new Date(0), new Date(2000)).size());
    }
}
