/*
 * Migrates the app's greenDAO SQLite schema one version at a time, with one static method for each
 * target version that runs raw SQL through the given Database and logs before and after. The steps
 * for versions 4 through 8 first call the previous step when oldVersion is below it, so one call
 * such as upgradeTo8(db, 3) runs every missing step from the lowest up. upgradeTo9 and upgradeTo10
 * run only their own changes. Column changes that SQLite cannot make in place are done by renaming
 * the table, recreating it through its DAO's createTable, copying rows with a positional INSERT
 * ... SELECT and dropping the renamed copy.
 */
package com.belbemex.gmdbsdk;

import android.util.Log;

import com.belbemex.gmdbsdk.Dao.GMUserDao;
import com.belbemex.gmdbsdk.Dao.GMUserTLLegacyDao;
import com.belbemex.gmdbsdk.Dao.GMUserTLWorkDao;
import com.belbemex.gmdbsdk.Dao.GMUserTrainingSessionDao;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutDataDao;

import org.greenrobot.greendao.database.Database;

/**
 * Holds no state and only static, package-private methods, so only code in com.belbemex.gmdbsdk
 * can run a step.
 */
class GMDBUpgrade {
    static void upgradeTo2(Database db, int oldVersion) {
        Log.d("GMDBManager", "BelbemexDB onUpgrade from : " + oldVersion);
        // Existing rows read 0 for the new column; oldVersion is only logged. If the column
        // already exists, SQLite rejects the ALTER and execSQL throws, so this must run at most
        // once per database.
        String alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'UPLOAD_COUNT' INTEGER DEFAULT 0;";
        db.execSQL(alterSql);
        Log.d("GMDBManager", "BelbemexDB onUpgraded to 2");
    }

    static void upgradeTo4(Database db, int oldVersion) {
        String alterSql;
        Log.d("GMDBManager", "BelbemexDB onUpgrade from : " + oldVersion);

        // From oldVersion 3 this is skipped because UPLOAD_COUNT already exists; from 1 it runs,
        // which matters because upgradeTo7 later copies UPLOAD_COUNT by name.
        if (oldVersion < 2) {
            upgradeTo2(db, oldVersion);
        }

        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'JSON_WEATHER' TEXT DEFAULT NULL;";
        db.execSQL(alterSql);

        // Passing true makes greenDAO issue CREATE TABLE IF NOT EXISTS, and the table is built
        // with the DAO's current columns, which is why later steps guard their GMWORKOUT_DATA
        // ALTERs on oldVersion.
        GMWorkoutDataDao.createTable(db, true);

        Log.d("GMDBManager", "BelbemexDB onUpgraded to 4");
    }

    static void upgradeTo5(Database db, int oldVersion) {
        String alterSql;
        Log.d("GMDBManager", "BelbemexDB onUpgraded from : " + oldVersion);

        // For oldVersion 1 this leads to upgradeTo4 and then upgradeTo2, so the changes apply in
        // the order 2, 4, 5.
        if (oldVersion < 4) {
            upgradeTo4(db, oldVersion);
        }

        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TIME_SECONDS_RECOVERY_STAMINA60' INTEGER DEFAULT 0;";
        db.execSQL(alterSql);

        Log.d("GMDBManager", "BelbemexDB onUpgraded to 5");
    }

    static void upgradeTo6(Database db, int oldVersion) {
        String alterSql;
        Log.d("GMDBManager", "BelbemexDB onUpgrade from : " + oldVersion);

        // Example: from oldVersion 3, upgradeTo5 runs upgradeTo4, which creates GMWORKOUT_DATA
        // here, so the block below is skipped.
        if (oldVersion < 5) {
            upgradeTo5(db, oldVersion);
        }
        if (oldVersion >= 4) { // Only when the table was not created by upgradeTo4
            // From oldVersion 4 or 5 the table already existed with its older columns, so these 21
            // columns are added one ALTER at a time, since SQLite adds only one column per
            // statement.
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TESTAMINA_SPEED' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TEAEROBIC_SPEED' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TEANAEROBIC_SPEED' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TESTAMINA_SECONDS' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TEAEROBIC_SECONDS' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TEANAEROBIC_SECONDS' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TESTAMINA' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TEAEROBIC' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TEANAEROBIC' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'ACC' TEXT DEFAULT NULL;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'ALTIMETER' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'ALTIMETER_ALTITUDE' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'ECG' TEXT DEFAULT NULL;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'ELEVATION_GAIN' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'GEO_INCLINE' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'GYR' TEXT DEFAULT NULL;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'RELATIVE_ALTITUDE' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'BREATH' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'RRI' TEXT DEFAULT NULL;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'HRZone' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'TETARGET' TEXT DEFAULT NULL;";
            db.execSQL(alterSql);
        }

        // Runs for every oldVersion, because no earlier step touches GMUSER_TYPE.
        alterSql = "ALTER TABLE 'GMUSER_TYPE' ADD 'TRAINING_STATUS' INTEGER DEFAULT 0;";
        db.execSQL(alterSql);

        // No IF EXISTS here: each of these three tables must exist at this point, or execSQL
        // throws and the rest of the step does not run.
        alterSql = "DROP TABLE \"GMUSER_HRZONE\"";
        db.execSQL(alterSql);

        alterSql = "DROP TABLE \"GMWORKOUT_HR\"";
        db.execSQL(alterSql);

        alterSql = "DROP TABLE \"GMWORKOUT_ROUTE\"";
        db.execSQL(alterSql);

        // upgradeTo7 copies these seven columns by name into the rebuilt GMUSER_WORKOUT, so they
        // must exist before that step.
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TESTAMINA_SECONDS' INTEGER DEFAULT 0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TEAEROBIC_SECONDS' INTEGER DEFAULT 0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TEANAEROBIC_SECONDS' INTEGER DEFAULT 0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TESTAMINA' REAL DEFAULT 0.0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TEAEROBIC' REAL DEFAULT 0.0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TEANAEROBIC' REAL DEFAULT 0.0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' ADD 'TETARGET' TEXT DEFAULT NULL;";
        db.execSQL(alterSql);

        Log.d("GMDBManager", "BelbemexDB onUpgraded to 6");
    }

    static void upgradeTo7(Database db, int oldVersion) {
        String alterSql;

        Log.d("GMDBManager", "BelbemexDB onUpgrade from : " + oldVersion);

        // Every lower version goes through upgradeTo6 first, so the rebuild below can rely on all
        // columns added in versions 2 to 6.
        if (oldVersion < 6) {
            upgradeTo6(db, oldVersion);
        }
        // This is the same guard as in upgradeTo6. Below version 4 the table came from
        // upgradeTo4's createTable, and these seven columns are not added again.
        if (oldVersion >= 4) {
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'ACC_MOBILE' TEXT DEFAULT NULL;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'DISTANCE_CADENCE_STATE' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'DISTANCE_CADENCE_STEP' INTEGER DEFAULT 0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'DISTANCE_KMINDOOR' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'DISTANCE_CADENCE' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'DISTANCE_SPEED' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE 'GMWORKOUT_DATA' ADD 'DISTANCE_CADENCE_HR' REAL DEFAULT 0.0;";
            db.execSQL(alterSql);
        }

        // -- Stamina Level --
        alterSql = "ALTER TABLE 'GMUSER_STAMINA_LEVEL' ADD 'VO2_MAX' REAL DEFAULT 0.0;";
        // The stamina-level table only gains columns, so it is altered in place; the two tables
        // below need a full rebuild.
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_STAMINA_LEVEL' ADD 'LTHR2' REAL DEFAULT 0.0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_STAMINA_LEVEL' ADD 'FTPPOWER' REAL DEFAULT 0.0;";
        db.execSQL(alterSql);
        alterSql = "ALTER TABLE 'GMUSER_STAMINA_LEVEL' ADD 'LTSP2' REAL DEFAULT 0.0;";
        db.execSQL(alterSql);
        ///> Can't change a table column type in sqlite. It is also impossible to change unique
        ///> and column constraint by alter statements.
        ///> We need to rename table and create new table & migrate table.
        ///> 1. Rename table
        alterSql = "ALTER TABLE 'GMUSER_TYPE' RENAME TO GMUSER_TYPE_TEMP;";
        // Renaming first frees the name, so the createTable(db, true) that follows really creates
        // the new table instead of skipping it because the old one still exists.
        db.execSQL(alterSql);
        ///> 2. Create new table with changed data types
        GMUserTypeDao.createTable(db, true);
        ///> 3. Migrate data using select statement
        alterSql = "INSERT INTO 'GMUSER_TYPE' " +
                "SELECT " +
                "PK__TYPE_ID, " +
                "HRAVG, " +
                "HRMAX, " +
                "CHECK_SUM, " +
                "TRAINING_STATUS, " +
                "0,0,0," +
                "FK__USER_ID " +
                "FROM 'GMUSER_TYPE_TEMP';";
        // INSERT ... SELECT matches columns by position, not by name. The five copied values,
        // three literal 0s and FK__USER_ID make nine values, which must line up with the new
        // table's column count and order, so changing the entity's properties means editing this
        // list.
        db.execSQL(alterSql);
        ///> 4. Drop temporary table
        alterSql = "DROP TABLE 'GMUSER_TYPE_TEMP';";
        // This is reached only after the copy succeeds. If the INSERT throws, GMUSER_TYPE_TEMP
        // still holds the old rows.
        db.execSQL(alterSql);

        // -- User Workout --
        ///> 1. Rename table
        alterSql = "ALTER TABLE 'GMUSER_WORKOUT' RENAME TO GMUSER_WORKOUT_TEMP;";
        // The same rename, create, copy and drop sequence as for GMUSER_TYPE, so the old rows
        // survive the schema change.
        db.execSQL(alterSql);
        ///> 2. Create new table with changed data types
        GMUserWorkoutDao.createTable(db, true);
        ///> 3. Migrate data using select statement
        alterSql = "INSERT INTO 'GMUSER_WORKOUT' " +
                "SELECT " +
                "_id, PK__USER_WORKOUT_ID, " +
                "COMMENT_DESCRIPTION, " +
                "COMMENT_TITLE, " +
                "DISTANCE_KM, " +
                "DISTANCE_KM_MAX, " +
                "FILE_MAP_BIG, " +
                "FILE_MAP_SMALL, " +
                "GEO_ELEVATION_GAIN, " +
                "GEO_INCLINE_AVG, " +
                "HRAVG, " +
                "HRMAX, " +
                "JSON_WEATHER, " +
                "KCAL, " +
                "KCAL_MAX, " +
                "MISSION, " +
                "MISSION_ERROR, " +
                "STATUS_MISSION, " +
                "PAIR_CADENCE, " +
                "PAIR_HR, " +
                "PAIR_POWER, " +
                "POWER_ZONE_VALID, " +
                "POWER_AVG, " +
                "POWER_MAX, " +
                "QUESTION_BREATH, " +
                "QUESTION_MUSCLE, " +
                "QUESTION_RPE, " +
                "PACE_AVG, " +
                "PACE_MILE_AVG, " +
                "PACE_MAX, " +
                "PACE_MILE_MAX, " +
                "SPEED_AVG, " +
                "SPEED_MILE_AVG, " +
                "SPEED_MAX, " +
                "SPEED_MILE_MAX, " +
                "STAMINA_AEROBIC_END, " +
                "STAMINA_AEROBIC_MAX_USE, " +
                "STAMINA_ANAEROBIC_END, " +
                "STAMINA_ANAEROBIC_MAX_USE, " +
                "STAMINA_END, " +
                "STAMINA_LEVEL, " +
                "STAMINA_MAX_USE, " +
                "STATUS, " +
                "CALCULATE_STATUS, " +
                "TIME_END, " +
                "TIME_SECONDS, " +
                "TIME_SECONDS_RECOVERY, " +
                "TIME_SECONDS_RECOVERY_STAMINA60, " +
                "TIME_START, " +
                "UPLOAD_COUNT, " +
                "URLHRVERIFIED, " +
                "URLMAP_BIG, " +
                "URLMAP_SMALL, " +
                "URLPACE_KM, " +
                "URLPACE_MILE, " +
                "FK__TYPE_ID, " +
                "TESTAMINA_SECONDS, " +
                "TEAEROBIC_SECONDS, " +
                "TEANAEROBIC_SECONDS, " +
                "TESTAMINA, " +
                "TEAEROBIC, " +
                "TEANAEROBIC, " +
                "TETARGET, " +
                "0, 0, 0, 0 " +
                "FROM 'GMUSER_WORKOUT_TEMP';";
        // There are 63 named columns plus four literal 0s, 67 values in all, matched by position
        // to the new GMUSER_WORKOUT. The 0s fill the last four positions, and JSON_WEATHER,
        // UPLOAD_COUNT, TIME_SECONDS_RECOVERY_STAMINA60 and the TE columns must already exist,
        // which the chained steps ensure.
        db.execSQL(alterSql);
        ///> 4. Drop temporary table
        alterSql = "DROP TABLE 'GMUSER_WORKOUT_TEMP';";
        db.execSQL(alterSql);

        Log.d("GMDBManager", "BelbemexDB onUpgraded to 7");
    }

    static void upgradeTo8(Database db, int oldVersion) {
        String alterSql;

        Log.d("GMDBManager", "BelbemexDB onUpgrade from : " + oldVersion);

        // Runs the whole chain from versions 2 to 7 when needed, since the GMUSER rebuild below
        // assumes the earlier schema.
        if (oldVersion < 7) {
            upgradeTo7(db, oldVersion);
        }

        // Remove previous table and create renewed tables
        alterSql = "DROP TABLE \"GMUSER_TRAINING_LOAD\"";
        // Training-load data is not migrated: the old table and its rows are dropped, and the two
        // tables created next start empty.
        db.execSQL(alterSql);
        GMUserTLLegacyDao.createTable(db, true);
        GMUserTLWorkDao.createTable(db, true);

        ///> Can't change a table column type in sqlite. It is also impossible to change unique
        ///> and column constraint by alter statements.
        ///> We need to rename table and create new table & migrate table.
        ///> 1. Rename table
        alterSql = "ALTER TABLE 'GMUSER' RENAME TO GMUSER_TEMP;";
        // GMUSER goes through the same rename, create, copy and drop sequence, so existing user
        // rows are kept.
        db.execSQL(alterSql);
        ///> 2. Create new table with changed data types
        GMUserDao.createTable(db, true);
        ///> 3. Migrate data using select statement
        alterSql = "INSERT INTO 'GMUSER' " +
                "SELECT " +
                "_id, " +
                "USER_NAME," +
                "GENDER, " +
                "HEIGHT_CM, " +
                "WEIGHT_KG, " +
                "BIRTHDAY, " +
                "COUNTRY_CODE, " +
                "EMAIL, " +
                "FILE_AVATAR, " +
                "RESTING_HEART_RATE, " +
                "TOKEN, " +
                "UNIT, " +
                "0, 0, 0 " +
                "FROM 'GMUSER_TEMP';";
        // GMUser declares 15 fields, and here twelve named columns are followed by three 0s. If
        // the table keeps the entity's field order, migrated users get 0 for PreAerobic,
        // PreAnaerobic and LastTimeEnd.
        db.execSQL(alterSql);
        ///> 4. Drop temporary table
        alterSql = "DROP TABLE 'GMUSER_TEMP';";
        db.execSQL(alterSql);

        Log.d("GMDBManager", "BelbemexDB onUpgraded to 8");
    }

    /**
     * Unlike the steps before it, this one does not call upgradeTo8, so the schema must already be
     * at version 8 when it runs.
     */
    static void upgradeTo9(Database db, int oldVersion) {
        String alterSql;
        Log.d("GMDBManager", "BelbemexDB onUpgrade from : " + oldVersion);

        // Create training session table
        GMUserTrainingSessionDao.createTable(db, true);

        // The table must exist, since there is no IF EXISTS; the session table above is created
        // with IF NOT EXISTS, so a rerun would not fail there.
        alterSql = "DROP TABLE \"GMUSER_SENSOR\"";
        db.execSQL(alterSql);

        Log.d("GMDBManager", "BelbemexDB onUpgraded to 9");
    }

    static void upgradeTo10(Database db, int oldVersion) {
        String alterSql;
        Log.d("GMDBManager", "BelbemexDB onUpgrade from : " + oldVersion);

        ///> Rename table
        alterSql = "ALTER TABLE 'GMWORKOUT_DATA' RENAME TO GMWORKOUT_DATA_TEMP;";
        // This step also does not chain down. GMWORKOUT_DATA must already have the columns added
        // in upgradeTo6 and upgradeTo7 that the SELECT below names, such as TETARGET and
        // ACC_MOBILE.
        db.execSQL(alterSql);
        ///> Create new table with changed data types
        GMWorkoutDataDao.createTable(db, true);
        ///> Migrate data using select statement
        alterSql = "INSERT INTO 'GMWORKOUT_DATA' " +
                "SELECT " +
                "_id, " +
                "ALTITUDE, " +
                "CADENCE, " +
                "DEBUG_CADENCE, " +
                "DEBUG_HR, " +
                "DEBUG_POWER, " +
                "DISTANCE_KM, " +
                "DISTANCE_KM_MAX, " +
                "HORIZONTAL_ACCURACY, " +
                "HR, " +
                "HRFILTER, " +
                "HRZONE, " +
                "KCAL, " +
                "KCAL_MAX, " +
                "LATITUDE, " +
                "LONGITUDE, " +
                "POWER, " +
                "SECOND, " +
                "SPEED, " +
                "STAMINA, " +
                "STAMINA_AEROBIC, " +
                "STAMINA_ANAEROBIC, " +
                "TIME_DATE, " +
                "VERTICAL_ACCURACY, " +
                "FK__USER_WORKOUT_ID, " +
                "TESTAMINA_SPEED, " +
                "TEAEROBIC_SPEED, " +
                "TEANAEROBIC_SPEED, " +
                "TESTAMINA_SECONDS, " +
                "TEAEROBIC_SECONDS, " +
                "TEANAEROBIC_SECONDS, " +
                "TESTAMINA, " +
                "TEAEROBIC, " +
                "TEANAEROBIC, " +
                "TETARGET, " +
                "ELEVATION_GAIN, " +
                "GEO_INCLINE, " +
                "ACC_MOBILE, " +
                "0, 0 " +
                "FROM 'GMWORKOUT_DATA_TEMP';";
        // There are 38 named columns plus two 0s, 40 values, matched by position to the new table.
        // HRZONE finds the column added as HRZone because SQLite identifiers ignore case.
        db.execSQL(alterSql);
        ///> Drop temporary table
        alterSql = "DROP TABLE 'GMWORKOUT_DATA_TEMP';";
        // Columns of the old table that the SELECT does not name, such as ACC, ECG, RRI and the
        // DISTANCE_CADENCE ones, are not carried over, and their data goes away with this drop.
        db.execSQL(alterSql);

        Log.d("GMDBManager", "BelbemexDB onUpgraded to 10");
    }
}
