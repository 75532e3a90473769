/*
 * Maps workout records between GMUserWorkout objects and the GMUSER_WORKOUT SQLite table on top of
 * greenDAO's AbstractDao, keyed by the nullable Long _id column. Writes go through the two
 * bindValues overloads, which put the 67 fields into statement parameters 1 to 67. Reads go
 * through readEntity, which takes the same fields from cursor columns offset+0 to offset+66. Both
 * follow the ordinals of the Properties constants and the column order of createTable, so all four
 * must change together. The deep-load methods LEFT JOIN GMUSER_TYPE and attach the matching type
 * row to each workout, which needs the DaoSession given to the two-argument constructor; enum
 * fields pass through the GMDBEnums converters held as fields.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMUserWorkout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "GMUSER_WORKOUT".
*/
public class GMUserWorkoutDao extends AbstractDao<GMUserWorkout, Long> {

    /**
     * Table name; createTable, dropTable and the deep-load join spell it out as literals rather
     * than reading this constant, so a rename has to touch each of them.
     */
    public static final String TABLENAME = "GMUSER_WORKOUT";

    /**
     * Properties of entity GMUserWorkout.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key,
         * and SQL column name. The ordinal is the cursor position readEntity reads and one less
         * than the parameter index bindValues binds, so _id at ordinal 0 is bound as parameter 1.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * The workout's own identifier, separate from the _id row key; its column is NOT NULL
         * UNIQUE, so inserting a second row with the same value violates the constraint. Its
         * column name has a doubled underscore that SQL text must use exactly.
         */
        public final static Property PK_UserWorkoutId = new Property(1, long.class, "PK_UserWorkoutId", false, "PK__USER_WORKOUT_ID");
        public final static Property CommentDescription = new Property(2, String.class, "CommentDescription", false, "COMMENT_DESCRIPTION");
        public final static Property CommentTitle = new Property(3, String.class, "CommentTitle", false, "COMMENT_TITLE");
        public final static Property DistanceKm = new Property(4, double.class, "DistanceKm", false, "DISTANCE_KM");
        public final static Property DistanceKmMax = new Property(5, double.class, "DistanceKmMax", false, "DISTANCE_KM_MAX");
        /**
         * Stored as BLOB; a null array is left unbound on write and comes back as null on read.
         */
        public final static Property FileMapBig = new Property(6, byte[].class, "FileMapBig", false, "FILE_MAP_BIG");
        public final static Property FileMapSmall = new Property(7, byte[].class, "FileMapSmall", false, "FILE_MAP_SMALL");
        public final static Property GeoElevationGain = new Property(8, double.class, "GeoElevationGain", false, "GEO_ELEVATION_GAIN");
        public final static Property GeoInclineAvg = new Property(9, double.class, "GeoInclineAvg", false, "GEO_INCLINE_AVG");
        public final static Property HRAvg = new Property(10, int.class, "HRAvg", false, "HRAVG");
        public final static Property HRMax = new Property(11, int.class, "HRMax", false, "HRMAX");
        public final static Property JsonWeather = new Property(12, String.class, "JsonWeather", false, "JSON_WEATHER");
        public final static Property KCal = new Property(13, double.class, "KCal", false, "KCAL");
        public final static Property KCalMax = new Property(14, double.class, "KCalMax", false, "KCAL_MAX");
        public final static Property Mission = new Property(15, String.class, "Mission", false, "MISSION");
        public final static Property MissionError = new Property(16, String.class, "MissionError", false, "MISSION_ERROR");
        public final static Property StatusMission = new Property(17, int.class, "StatusMission", false, "STATUS_MISSION");
        /**
         * Boolean flags are written as 1 or 0 and read back as true for any nonzero value.
         */
        public final static Property PairCadence = new Property(18, boolean.class, "PairCadence", false, "PAIR_CADENCE");
        public final static Property PairHR = new Property(19, boolean.class, "PairHR", false, "PAIR_HR");
        public final static Property PairPower = new Property(20, boolean.class, "PairPower", false, "PAIR_POWER");
        public final static Property PowerZoneValid = new Property(21, int.class, "PowerZoneValid", false, "POWER_ZONE_VALID");
        public final static Property PowerAvg = new Property(22, double.class, "PowerAvg", false, "POWER_AVG");
        public final static Property PowerMax = new Property(23, int.class, "PowerMax", false, "POWER_MAX");
        public final static Property QuestionBreath = new Property(24, String.class, "QuestionBreath", false, "QUESTION_BREATH");
        public final static Property QuestionMuscle = new Property(25, String.class, "QuestionMuscle", false, "QUESTION_MUSCLE");
        public final static Property QuestionRpe = new Property(26, String.class, "QuestionRpe", false, "QUESTION_RPE");
        public final static Property PaceAvg = new Property(27, double.class, "PaceAvg", false, "PACE_AVG");
        public final static Property PaceMileAvg = new Property(28, double.class, "PaceMileAvg", false, "PACE_MILE_AVG");
        public final static Property PaceMax = new Property(29, double.class, "PaceMax", false, "PACE_MAX");
        public final static Property PaceMileMax = new Property(30, double.class, "PaceMileMax", false, "PACE_MILE_MAX");
        public final static Property SpeedAvg = new Property(31, double.class, "SpeedAvg", false, "SPEED_AVG");
        public final static Property SpeedMileAvg = new Property(32, double.class, "SpeedMileAvg", false, "SPEED_MILE_AVG");
        public final static Property SpeedMax = new Property(33, double.class, "SpeedMax", false, "SPEED_MAX");
        public final static Property SpeedMileMax = new Property(34, double.class, "SpeedMileMax", false, "SPEED_MILE_MAX");
        public final static Property StaminaAerobicEnd = new Property(35, double.class, "StaminaAerobicEnd", false, "STAMINA_AEROBIC_END");
        public final static Property StaminaAerobicMaxUse = new Property(36, double.class, "StaminaAerobicMaxUse", false, "STAMINA_AEROBIC_MAX_USE");
        public final static Property StaminaAnaerobicEnd = new Property(37, double.class, "StaminaAnaerobicEnd", false, "STAMINA_ANAEROBIC_END");
        public final static Property StaminaAnaerobicMaxUse = new Property(38, double.class, "StaminaAnaerobicMaxUse", false, "STAMINA_ANAEROBIC_MAX_USE");
        public final static Property StaminaEnd = new Property(39, double.class, "StaminaEnd", false, "STAMINA_END");
        public final static Property StaminaLevel = new Property(40, double.class, "StaminaLevel", false, "STAMINA_LEVEL");
        public final static Property StaminaMaxUse = new Property(41, double.class, "StaminaMaxUse", false, "STAMINA_MAX_USE");
        /**
         * Boxed Integer, unlike the other numeric fields, because its column may hold NULL; the
         * value is a GMDBEnums.WorkoutStatus that StatusConverter maps to and from an integer.
         */
        public final static Property Status = new Property(42, Integer.class, "Status", false, "STATUS");
        public final static Property CalculateStatus = new Property(43, int.class, "CalculateStatus", false, "CALCULATE_STATUS");
        /**
         * Dates are kept in an INTEGER column as the millisecond value from Date.getTime, or NULL
         * when unset.
         */
        public final static Property TimeEnd = new Property(44, java.util.Date.class, "TimeEnd", false, "TIME_END");
        public final static Property TimeSeconds = new Property(45, long.class, "TimeSeconds", false, "TIME_SECONDS");
        public final static Property TimeSecondsRecovery = new Property(46, long.class, "TimeSecondsRecovery", false, "TIME_SECONDS_RECOVERY");
        public final static Property TimeSecondsRecoveryStamina60 = new Property(47, long.class, "TimeSecondsRecoveryStamina60", false, "TIME_SECONDS_RECOVERY_STAMINA60");
        public final static Property TimeStart = new Property(48, java.util.Date.class, "TimeStart", false, "TIME_START");
        public final static Property UploadCount = new Property(49, int.class, "UploadCount", false, "UPLOAD_COUNT");
        public final static Property URLHRVerified = new Property(50, String.class, "URLHRVerified", false, "URLHRVERIFIED");
        public final static Property URLMapBig = new Property(51, String.class, "URLMapBig", false, "URLMAP_BIG");
        public final static Property URLMapSmall = new Property(52, String.class, "URLMapSmall", false, "URLMAP_SMALL");
        public final static Property URLPaceKm = new Property(53, String.class, "URLPaceKm", false, "URLPACE_KM");
        public final static Property URLPaceMile = new Property(54, String.class, "URLPaceMile", false, "URLPACE_MILE");
        /**
         * Text foreign key, compared with GMUSER_TYPE.PK__TYPE_ID in the deep-load join and used
         * as the parameter of the to-many query at the end of this class.
         */
        public final static Property FK_TypeId = new Property(55, String.class, "FK_TypeId", false, "FK__TYPE_ID");
        public final static Property TEStaminaSeconds = new Property(56, int.class, "TEStaminaSeconds", false, "TESTAMINA_SECONDS");
        public final static Property TEAerobicSeconds = new Property(57, int.class, "TEAerobicSeconds", false, "TEAEROBIC_SECONDS");
        public final static Property TEAnaerobicSeconds = new Property(58, int.class, "TEAnaerobicSeconds", false, "TEANAEROBIC_SECONDS");
        public final static Property TEStamina = new Property(59, double.class, "TEStamina", false, "TESTAMINA");
        public final static Property TEAerobic = new Property(60, double.class, "TEAerobic", false, "TEAEROBIC");
        public final static Property TEAnaerobic = new Property(61, double.class, "TEAnaerobic", false, "TEANAEROBIC");
        public final static Property TETarget = new Property(62, String.class, "TETarget", false, "TETARGET");
        public final static Property VO2Max = new Property(63, double.class, "VO2Max", false, "VO2_MAX");
        public final static Property LTHR2 = new Property(64, double.class, "LTHR2", false, "LTHR2");
        public final static Property DistanceKmIndoor = new Property(65, double.class, "DistanceKmIndoor", false, "DISTANCE_KM_INDOOR");
        /**
         * The last ordinal is 66, so a row holds 67 columns, and that count is where the joined
         * type columns begin in a deep-load row.
         */
        public final static Property DistanceCadenceStep = new Property(66, int.class, "DistanceCadenceStep", false, "DISTANCE_CADENCE_STEP");
    }

    /**
     * Set only by the two-argument constructor. getSelectDeep, loadCurrentDeep and attachEntity
     * read it, so with the one-argument constructor those paths see null.
     */
    private DaoSession daoSession;

    /**
     * The Mission, Breath, Muscle and Rpe converters map to TEXT columns through bindString and
     * getString, while StatusConverter maps to an INTEGER through bindLong and getInt. Each is a
     * single instance per DAO, shared by both bindValues overloads and both readEntity methods.
     */
    private final GMDBEnums.MissionColumnConverter MissionConverter = new GMDBEnums.MissionColumnConverter();
    private final GMDBEnums.BreathColumnConverter QuestionBreathConverter = new GMDBEnums.BreathColumnConverter();
    private final GMDBEnums.MuscleColumnConverter QuestionMuscleConverter = new GMDBEnums.MuscleColumnConverter();
    private final GMDBEnums.RpeColumnConverter QuestionRpeConverter = new GMDBEnums.RpeColumnConverter();
    private final GMDBEnums.WorkoutStatusColumnConverter StatusConverter = new GMDBEnums.WorkoutStatusColumnConverter();

    /**
     * Built on the first call of the to-many query method and reused afterwards; its creation is
     * guarded by synchronizing on this DAO.
     */
    private Query<GMUserWorkout> gMUserType_RelateToGMUserWorkoutsQuery;
    /**
     * Cached SELECT prefix for deep loads; null until getSelectDeep first runs.
     */
    private String selectDeep;

    /**
     * Builds the SELECT once and caches it. It lists this table's columns under alias T, then the
     * GMUserType columns under alias T0. A LEFT JOIN keeps workouts with no matching type, and
     * their T0 columns come back NULL. The trailing space lets callers append a WHERE clause
     * straight after it.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Listing this table first puts the workout fields at cursor positions 0 to 66, the
            // layout loadCurrent expects at offset 0.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getGMUserTypeDao().getAllColumns());
            builder.append(" FROM GMUSER_WORKOUT T");
            // The ON clause names the columns as literals, so it must match FK_TypeId's column
            // name here and the key column of GMUSER_TYPE.
            builder.append(" LEFT JOIN GMUSER_TYPE T0 ON T.\"FK__TYPE_ID\"=T0.\"PK__TYPE_ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row in two steps: loadCurrent takes the workout fields starting at position
     * 0, and loadCurrentOther reads the type fields that follow. The lock flag is passed to
     * loadCurrent to say whether it should lock the identity scope itself.
     */
    protected GMUserWorkout loadCurrentDeep(Cursor cursor, boolean lock) {
        GMUserWorkout entity = loadCurrent(cursor, 0, lock);
        // getAllColumns().length is 67, so the type's first column is read from cursor position
        // 67.
        int offset = getAllColumns().length;

        // Attaches the type read from the trailing columns, so the workout carries its type
        // without a second query.
        entity.setRelateToGMUserType(loadCurrentOther(daoSession.getGMUserTypeDao(), cursor, offset));

        return entity;    
    }

    /**
     * Fetches one workout by _id together with its joined type. assertSinglePk rejects entities
     * with a composite key. A null key returns null without querying, and the finally block closes
     * the cursor on every path.
     */
    public GMUserWorkout loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test on T's primary-key column with one ? placeholder, which the single
        // key string binds to; for key 42 the argument is the string "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result makes moveToFirst false, and that is reported as null rather than as
            // an error.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no outer method has locked the identity scope for this single
            // read.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GMUserWorkout objects. */
    public List<GMUserWorkout> loadAllDeepFromCursor(Cursor cursor) {
        // count sizes the list and the identity-scope reservation up front; an empty cursor yields
        // an empty list without touching the scope.
        int count = cursor.getCount();
        List<GMUserWorkout> list = new ArrayList<GMUserWorkout>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop rather than per row, which is why each
            // row is read with lock false. The finally block releases the lock even if reading a
            // row throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether or not reading throws, so the caller hands over ownership of it.
     */
    protected List<GMUserWorkout> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GMUserWorkout> queryDeep(String where, String... selectionArg) {
        // where is appended word for word after the prefix, which ends in a space, so it must
        // begin with a clause keyword such as WHERE. Columns are reached through aliases T for
        // workouts and T0 for types, and values go in selectionArg for ? placeholders, for example
        // queryDeep("WHERE T.HRMAX > ?", "150").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    /**
     * Leaves daoSession null; deep loads need the two-argument constructor below.
     */
    public GMUserWorkoutDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session in the superclass and in the local field that deep loads and attachEntity
     * read.
     */
    public GMUserWorkoutDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid, so an insert
        // with _id unbound lets SQLite choose the key. NOT NULL columns back primitive Java fields
        // and nullable columns back object fields, matching the places where bindValues skips
        // nulls.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_WORKOUT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"PK__USER_WORKOUT_ID\" INTEGER NOT NULL UNIQUE ," + // 1: PK_UserWorkoutId
                "\"COMMENT_DESCRIPTION\" TEXT," + // 2: CommentDescription
                "\"COMMENT_TITLE\" TEXT," + // 3: CommentTitle
                "\"DISTANCE_KM\" REAL NOT NULL ," + // 4: DistanceKm
                "\"DISTANCE_KM_MAX\" REAL NOT NULL ," + // 5: DistanceKmMax
                "\"FILE_MAP_BIG\" BLOB," + // 6: FileMapBig
                "\"FILE_MAP_SMALL\" BLOB," + // 7: FileMapSmall
                "\"GEO_ELEVATION_GAIN\" REAL NOT NULL ," + // 8: GeoElevationGain
                "\"GEO_INCLINE_AVG\" REAL NOT NULL ," + // 9: GeoInclineAvg
                "\"HRAVG\" INTEGER NOT NULL ," + // 10: HRAvg
                "\"HRMAX\" INTEGER NOT NULL ," + // 11: HRMax
                "\"JSON_WEATHER\" TEXT," + // 12: JsonWeather
                "\"KCAL\" REAL NOT NULL ," + // 13: KCal
                "\"KCAL_MAX\" REAL NOT NULL ," + // 14: KCalMax
                "\"MISSION\" TEXT," + // 15: Mission
                "\"MISSION_ERROR\" TEXT," + // 16: MissionError
                "\"STATUS_MISSION\" INTEGER NOT NULL ," + // 17: StatusMission
                "\"PAIR_CADENCE\" INTEGER NOT NULL ," + // 18: PairCadence
                "\"PAIR_HR\" INTEGER NOT NULL ," + // 19: PairHR
                "\"PAIR_POWER\" INTEGER NOT NULL ," + // 20: PairPower
                "\"POWER_ZONE_VALID\" INTEGER NOT NULL ," + // 21: PowerZoneValid
                "\"POWER_AVG\" REAL NOT NULL ," + // 22: PowerAvg
                "\"POWER_MAX\" INTEGER NOT NULL ," + // 23: PowerMax
                "\"QUESTION_BREATH\" TEXT," + // 24: QuestionBreath
                "\"QUESTION_MUSCLE\" TEXT," + // 25: QuestionMuscle
                "\"QUESTION_RPE\" TEXT," + // 26: QuestionRpe
                "\"PACE_AVG\" REAL NOT NULL ," + // 27: PaceAvg
                "\"PACE_MILE_AVG\" REAL NOT NULL ," + // 28: PaceMileAvg
                "\"PACE_MAX\" REAL NOT NULL ," + // 29: PaceMax
                "\"PACE_MILE_MAX\" REAL NOT NULL ," + // 30: PaceMileMax
                "\"SPEED_AVG\" REAL NOT NULL ," + // 31: SpeedAvg
                "\"SPEED_MILE_AVG\" REAL NOT NULL ," + // 32: SpeedMileAvg
                "\"SPEED_MAX\" REAL NOT NULL ," + // 33: SpeedMax
                "\"SPEED_MILE_MAX\" REAL NOT NULL ," + // 34: SpeedMileMax
                "\"STAMINA_AEROBIC_END\" REAL NOT NULL ," + // 35: StaminaAerobicEnd
                "\"STAMINA_AEROBIC_MAX_USE\" REAL NOT NULL ," + // 36: StaminaAerobicMaxUse
                "\"STAMINA_ANAEROBIC_END\" REAL NOT NULL ," + // 37: StaminaAnaerobicEnd
                "\"STAMINA_ANAEROBIC_MAX_USE\" REAL NOT NULL ," + // 38: StaminaAnaerobicMaxUse
                "\"STAMINA_END\" REAL NOT NULL ," + // 39: StaminaEnd
                "\"STAMINA_LEVEL\" REAL NOT NULL ," + // 40: StaminaLevel
                "\"STAMINA_MAX_USE\" REAL NOT NULL ," + // 41: StaminaMaxUse
                "\"STATUS\" INTEGER," + // 42: Status
                "\"CALCULATE_STATUS\" INTEGER NOT NULL ," + // 43: CalculateStatus
                "\"TIME_END\" INTEGER," + // 44: TimeEnd
                "\"TIME_SECONDS\" INTEGER NOT NULL ," + // 45: TimeSeconds
                "\"TIME_SECONDS_RECOVERY\" INTEGER NOT NULL ," + // 46: TimeSecondsRecovery
                "\"TIME_SECONDS_RECOVERY_STAMINA60\" INTEGER NOT NULL ," + // 47: TimeSecondsRecoveryStamina60
                "\"TIME_START\" INTEGER," + // 48: TimeStart
                "\"UPLOAD_COUNT\" INTEGER NOT NULL ," + // 49: UploadCount
                "\"URLHRVERIFIED\" TEXT," + // 50: URLHRVerified
                "\"URLMAP_BIG\" TEXT," + // 51: URLMapBig
                "\"URLMAP_SMALL\" TEXT," + // 52: URLMapSmall
                "\"URLPACE_KM\" TEXT," + // 53: URLPaceKm
                "\"URLPACE_MILE\" TEXT," + // 54: URLPaceMile
                "\"FK__TYPE_ID\" TEXT," + // 55: FK_TypeId
                "\"TESTAMINA_SECONDS\" INTEGER NOT NULL ," + // 56: TEStaminaSeconds
                "\"TEAEROBIC_SECONDS\" INTEGER NOT NULL ," + // 57: TEAerobicSeconds
                "\"TEANAEROBIC_SECONDS\" INTEGER NOT NULL ," + // 58: TEAnaerobicSeconds
                "\"TESTAMINA\" REAL NOT NULL ," + // 59: TEStamina
                "\"TEAEROBIC\" REAL NOT NULL ," + // 60: TEAerobic
                "\"TEANAEROBIC\" REAL NOT NULL ," + // 61: TEAnaerobic
                "\"TETARGET\" TEXT," + // 62: TETarget
                "\"VO2_MAX\" REAL NOT NULL ," + // 63: VO2Max
                "\"LTHR2\" REAL NOT NULL ," + // 64: LTHR2
                "\"DISTANCE_KM_INDOOR\" REAL NOT NULL ," + // 65: DistanceKmIndoor
                "\"DISTANCE_CADENCE_STEP\" INTEGER NOT NULL );"); // 66: DistanceCadenceStep
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails; in either case every stored workout
        // row is removed with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_WORKOUT\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement using parameter index = Property ordinal + 1, so
     * DistanceKm at ordinal 4 goes to parameter 5. This overload serves greenDAO's Database
     * statement wrapper and the next one serves a raw SQLiteStatement; both must bind identically.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserWorkout entity) {
        // Clearing first matters because null fields are skipped below. Without it, a statement
        // reused from the previous entity would keep that entity's value where this entity should
        // write NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, so SQLite assigns a new row id on insert, and
        // updateKeyAfterInsert then stores it back on the entity.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bound unconditionally as a primitive; the UNIQUE constraint on its column is checked by
        // SQLite when the row is written.
        stmt.bindLong(2, entity.getPK_UserWorkoutId());
 
        String CommentDescription = entity.getCommentDescription();
        if (CommentDescription != null) {
            stmt.bindString(3, CommentDescription);
        }
 
        String CommentTitle = entity.getCommentTitle();
        if (CommentTitle != null) {
            stmt.bindString(4, CommentTitle);
        }
        // Primitive fields are bound without a null check, so an unset double is stored as 0, not
        // NULL.
        stmt.bindDouble(5, entity.getDistanceKm());
        stmt.bindDouble(6, entity.getDistanceKmMax());
 
        byte[] FileMapBig = entity.getFileMapBig();
        if (FileMapBig != null) {
            stmt.bindBlob(7, FileMapBig);
        }
 
        byte[] FileMapSmall = entity.getFileMapSmall();
        if (FileMapSmall != null) {
            stmt.bindBlob(8, FileMapSmall);
        }
        stmt.bindDouble(9, entity.getGeoElevationGain());
        stmt.bindDouble(10, entity.getGeoInclineAvg());
        stmt.bindLong(11, entity.getHRAvg());
        stmt.bindLong(12, entity.getHRMax());
 
        String JsonWeather = entity.getJsonWeather();
        if (JsonWeather != null) {
            stmt.bindString(13, JsonWeather);
        }
        stmt.bindDouble(14, entity.getKCal());
        stmt.bindDouble(15, entity.getKCalMax());
 
        GMDBEnums.Mission Mission = entity.getMission();
        if (Mission != null) {
            // The enum is stored as the converter's String, and only when it is non-null.
            stmt.bindString(16, MissionConverter.convertToDatabaseValue(Mission));
        }
 
        String MissionError = entity.getMissionError();
        if (MissionError != null) {
            stmt.bindString(17, MissionError);
        }
        stmt.bindLong(18, entity.getStatusMission());
        // true is written as 1 and false as 0 into the NOT NULL INTEGER column.
        stmt.bindLong(19, entity.getPairCadence() ? 1L: 0L);
        stmt.bindLong(20, entity.getPairHR() ? 1L: 0L);
        stmt.bindLong(21, entity.getPairPower() ? 1L: 0L);
        stmt.bindLong(22, entity.getPowerZoneValid());
        stmt.bindDouble(23, entity.getPowerAvg());
        stmt.bindLong(24, entity.getPowerMax());
 
        GMDBEnums.Breath QuestionBreath = entity.getQuestionBreath();
        if (QuestionBreath != null) {
            stmt.bindString(25, QuestionBreathConverter.convertToDatabaseValue(QuestionBreath));
        }
 
        GMDBEnums.Muscle QuestionMuscle = entity.getQuestionMuscle();
        if (QuestionMuscle != null) {
            stmt.bindString(26, QuestionMuscleConverter.convertToDatabaseValue(QuestionMuscle));
        }
 
        GMDBEnums.Rpe QuestionRpe = entity.getQuestionRpe();
        if (QuestionRpe != null) {
            stmt.bindString(27, QuestionRpeConverter.convertToDatabaseValue(QuestionRpe));
        }
        stmt.bindDouble(28, entity.getPaceAvg());
        stmt.bindDouble(29, entity.getPaceMileAvg());
        stmt.bindDouble(30, entity.getPaceMax());
        stmt.bindDouble(31, entity.getPaceMileMax());
        stmt.bindDouble(32, entity.getSpeedAvg());
        stmt.bindDouble(33, entity.getSpeedMileAvg());
        stmt.bindDouble(34, entity.getSpeedMax());
        stmt.bindDouble(35, entity.getSpeedMileMax());
        stmt.bindDouble(36, entity.getStaminaAerobicEnd());
        stmt.bindDouble(37, entity.getStaminaAerobicMaxUse());
        stmt.bindDouble(38, entity.getStaminaAnaerobicEnd());
        stmt.bindDouble(39, entity.getStaminaAnaerobicMaxUse());
        stmt.bindDouble(40, entity.getStaminaEnd());
        stmt.bindDouble(41, entity.getStaminaLevel());
        stmt.bindDouble(42, entity.getStaminaMaxUse());
 
        GMDBEnums.WorkoutStatus Status = entity.getStatus();
        if (Status != null) {
            // StatusConverter yields a number, so this enum goes to an INTEGER column through
            // bindLong rather than as text.
            stmt.bindLong(43, StatusConverter.convertToDatabaseValue(Status));
        }
        stmt.bindLong(44, entity.getCalculateStatus());
 
        java.util.Date TimeEnd = entity.getTimeEnd();
        if (TimeEnd != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from the same
            // number.
            stmt.bindLong(45, TimeEnd.getTime());
        }
        stmt.bindLong(46, entity.getTimeSeconds());
        stmt.bindLong(47, entity.getTimeSecondsRecovery());
        stmt.bindLong(48, entity.getTimeSecondsRecoveryStamina60());
 
        java.util.Date TimeStart = entity.getTimeStart();
        if (TimeStart != null) {
            stmt.bindLong(49, TimeStart.getTime());
        }
        stmt.bindLong(50, entity.getUploadCount());
 
        String URLHRVerified = entity.getURLHRVerified();
        if (URLHRVerified != null) {
            stmt.bindString(51, URLHRVerified);
        }
 
        String URLMapBig = entity.getURLMapBig();
        if (URLMapBig != null) {
            stmt.bindString(52, URLMapBig);
        }
 
        String URLMapSmall = entity.getURLMapSmall();
        if (URLMapSmall != null) {
            stmt.bindString(53, URLMapSmall);
        }
 
        String URLPaceKm = entity.getURLPaceKm();
        if (URLPaceKm != null) {
            stmt.bindString(54, URLPaceKm);
        }
 
        String URLPaceMile = entity.getURLPaceMile();
        if (URLPaceMile != null) {
            stmt.bindString(55, URLPaceMile);
        }
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            // A null key leaves the row with no type, which the deep join pairs with NULL type
            // columns.
            stmt.bindString(56, FK_TypeId);
        }
        stmt.bindLong(57, entity.getTEStaminaSeconds());
        stmt.bindLong(58, entity.getTEAerobicSeconds());
        stmt.bindLong(59, entity.getTEAnaerobicSeconds());
        stmt.bindDouble(60, entity.getTEStamina());
        stmt.bindDouble(61, entity.getTEAerobic());
        stmt.bindDouble(62, entity.getTEAnaerobic());
 
        String TETarget = entity.getTETarget();
        if (TETarget != null) {
            stmt.bindString(63, TETarget);
        }
        stmt.bindDouble(64, entity.getVO2Max());
        stmt.bindDouble(65, entity.getLTHR2());
        stmt.bindDouble(66, entity.getDistanceKmIndoor());
        // Parameter 67 is the last one; it must stay in step with ordinal 66 and the final column
        // in createTable.
        stmt.bindLong(67, entity.getDistanceCadenceStep());
    }

    /**
     * Same binding as the overload above, parameter for parameter, for callers that hold an
     * Android SQLiteStatement; any column change must be repeated here.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserWorkout entity) {
        // Cleared for the same reason as above: skipped null fields must be written as NULL, not
        // as leftovers from the previous entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getPK_UserWorkoutId());
 
        String CommentDescription = entity.getCommentDescription();
        if (CommentDescription != null) {
            stmt.bindString(3, CommentDescription);
        }
 
        String CommentTitle = entity.getCommentTitle();
        if (CommentTitle != null) {
            stmt.bindString(4, CommentTitle);
        }
        stmt.bindDouble(5, entity.getDistanceKm());
        stmt.bindDouble(6, entity.getDistanceKmMax());
 
        byte[] FileMapBig = entity.getFileMapBig();
        if (FileMapBig != null) {
            stmt.bindBlob(7, FileMapBig);
        }
 
        byte[] FileMapSmall = entity.getFileMapSmall();
        if (FileMapSmall != null) {
            stmt.bindBlob(8, FileMapSmall);
        }
        stmt.bindDouble(9, entity.getGeoElevationGain());
        stmt.bindDouble(10, entity.getGeoInclineAvg());
        stmt.bindLong(11, entity.getHRAvg());
        stmt.bindLong(12, entity.getHRMax());
 
        String JsonWeather = entity.getJsonWeather();
        if (JsonWeather != null) {
            stmt.bindString(13, JsonWeather);
        }
        stmt.bindDouble(14, entity.getKCal());
        stmt.bindDouble(15, entity.getKCalMax());
 
        GMDBEnums.Mission Mission = entity.getMission();
        if (Mission != null) {
            stmt.bindString(16, MissionConverter.convertToDatabaseValue(Mission));
        }
 
        String MissionError = entity.getMissionError();
        if (MissionError != null) {
            stmt.bindString(17, MissionError);
        }
        stmt.bindLong(18, entity.getStatusMission());
        stmt.bindLong(19, entity.getPairCadence() ? 1L: 0L);
        stmt.bindLong(20, entity.getPairHR() ? 1L: 0L);
        stmt.bindLong(21, entity.getPairPower() ? 1L: 0L);
        stmt.bindLong(22, entity.getPowerZoneValid());
        stmt.bindDouble(23, entity.getPowerAvg());
        stmt.bindLong(24, entity.getPowerMax());
 
        GMDBEnums.Breath QuestionBreath = entity.getQuestionBreath();
        if (QuestionBreath != null) {
            stmt.bindString(25, QuestionBreathConverter.convertToDatabaseValue(QuestionBreath));
        }
 
        GMDBEnums.Muscle QuestionMuscle = entity.getQuestionMuscle();
        if (QuestionMuscle != null) {
            stmt.bindString(26, QuestionMuscleConverter.convertToDatabaseValue(QuestionMuscle));
        }
 
        GMDBEnums.Rpe QuestionRpe = entity.getQuestionRpe();
        if (QuestionRpe != null) {
            stmt.bindString(27, QuestionRpeConverter.convertToDatabaseValue(QuestionRpe));
        }
        stmt.bindDouble(28, entity.getPaceAvg());
        stmt.bindDouble(29, entity.getPaceMileAvg());
        stmt.bindDouble(30, entity.getPaceMax());
        stmt.bindDouble(31, entity.getPaceMileMax());
        stmt.bindDouble(32, entity.getSpeedAvg());
        stmt.bindDouble(33, entity.getSpeedMileAvg());
        stmt.bindDouble(34, entity.getSpeedMax());
        stmt.bindDouble(35, entity.getSpeedMileMax());
        stmt.bindDouble(36, entity.getStaminaAerobicEnd());
        stmt.bindDouble(37, entity.getStaminaAerobicMaxUse());
        stmt.bindDouble(38, entity.getStaminaAnaerobicEnd());
        stmt.bindDouble(39, entity.getStaminaAnaerobicMaxUse());
        stmt.bindDouble(40, entity.getStaminaEnd());
        stmt.bindDouble(41, entity.getStaminaLevel());
        stmt.bindDouble(42, entity.getStaminaMaxUse());
 
        GMDBEnums.WorkoutStatus Status = entity.getStatus();
        if (Status != null) {
            stmt.bindLong(43, StatusConverter.convertToDatabaseValue(Status));
        }
        stmt.bindLong(44, entity.getCalculateStatus());
 
        java.util.Date TimeEnd = entity.getTimeEnd();
        if (TimeEnd != null) {
            stmt.bindLong(45, TimeEnd.getTime());
        }
        stmt.bindLong(46, entity.getTimeSeconds());
        stmt.bindLong(47, entity.getTimeSecondsRecovery());
        stmt.bindLong(48, entity.getTimeSecondsRecoveryStamina60());
 
        java.util.Date TimeStart = entity.getTimeStart();
        if (TimeStart != null) {
            stmt.bindLong(49, TimeStart.getTime());
        }
        stmt.bindLong(50, entity.getUploadCount());
 
        String URLHRVerified = entity.getURLHRVerified();
        if (URLHRVerified != null) {
            stmt.bindString(51, URLHRVerified);
        }
 
        String URLMapBig = entity.getURLMapBig();
        if (URLMapBig != null) {
            stmt.bindString(52, URLMapBig);
        }
 
        String URLMapSmall = entity.getURLMapSmall();
        if (URLMapSmall != null) {
            stmt.bindString(53, URLMapSmall);
        }
 
        String URLPaceKm = entity.getURLPaceKm();
        if (URLPaceKm != null) {
            stmt.bindString(54, URLPaceKm);
        }
 
        String URLPaceMile = entity.getURLPaceMile();
        if (URLPaceMile != null) {
            stmt.bindString(55, URLPaceMile);
        }
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            stmt.bindString(56, FK_TypeId);
        }
        stmt.bindLong(57, entity.getTEStaminaSeconds());
        stmt.bindLong(58, entity.getTEAerobicSeconds());
        stmt.bindLong(59, entity.getTEAnaerobicSeconds());
        stmt.bindDouble(60, entity.getTEStamina());
        stmt.bindDouble(61, entity.getTEAerobic());
        stmt.bindDouble(62, entity.getTEAnaerobic());
 
        String TETarget = entity.getTETarget();
        if (TETarget != null) {
            stmt.bindString(63, TETarget);
        }
        stmt.bindDouble(64, entity.getVO2Max());
        stmt.bindDouble(65, entity.getLTHR2());
        stmt.bindDouble(66, entity.getDistanceKmIndoor());
        // Last parameter, matching index 67 in the other overload.
        stmt.bindLong(67, entity.getDistanceCadenceStep());
    }

    /**
     * After the standard attach, passes this DAO's session to the entity; if the one-argument
     * constructor was used, that session is null.
     */
    @Override
    protected final void attachEntity(GMUserWorkout entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is the _id column at the row's starting offset; a NULL there gives null rather than
     * 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMUserWorkout readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+66, passing them as constructor
        // arguments in ordinal order. offset is nonzero when these columns follow others in a
        // joined row. Nullable columns are checked with isNull first so that NULL becomes null,
        // and NOT NULL columns are read directly. Booleans come from getShort != 0, enums come
        // through the converters, and dates come from millisecond longs.
        GMUserWorkout entity = new GMUserWorkout( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // PK_UserWorkoutId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CommentDescription
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CommentTitle
            cursor.getDouble(offset + 4), // DistanceKm
            cursor.getDouble(offset + 5), // DistanceKmMax
            cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // FileMapBig
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // FileMapSmall
            cursor.getDouble(offset + 8), // GeoElevationGain
            cursor.getDouble(offset + 9), // GeoInclineAvg
            cursor.getInt(offset + 10), // HRAvg
            cursor.getInt(offset + 11), // HRMax
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // JsonWeather
            cursor.getDouble(offset + 13), // KCal
            cursor.getDouble(offset + 14), // KCalMax
            cursor.isNull(offset + 15) ? null : MissionConverter.convertToEntityProperty(cursor.getString(offset + 15)), // Mission
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // MissionError
            cursor.getInt(offset + 17), // StatusMission
            cursor.getShort(offset + 18) != 0, // PairCadence
            cursor.getShort(offset + 19) != 0, // PairHR
            cursor.getShort(offset + 20) != 0, // PairPower
            cursor.getInt(offset + 21), // PowerZoneValid
            cursor.getDouble(offset + 22), // PowerAvg
            cursor.getInt(offset + 23), // PowerMax
            cursor.isNull(offset + 24) ? null : QuestionBreathConverter.convertToEntityProperty(cursor.getString(offset + 24)), // QuestionBreath
            cursor.isNull(offset + 25) ? null : QuestionMuscleConverter.convertToEntityProperty(cursor.getString(offset + 25)), // QuestionMuscle
            cursor.isNull(offset + 26) ? null : QuestionRpeConverter.convertToEntityProperty(cursor.getString(offset + 26)), // QuestionRpe
            cursor.getDouble(offset + 27), // PaceAvg
            cursor.getDouble(offset + 28), // PaceMileAvg
            cursor.getDouble(offset + 29), // PaceMax
            cursor.getDouble(offset + 30), // PaceMileMax
            cursor.getDouble(offset + 31), // SpeedAvg
            cursor.getDouble(offset + 32), // SpeedMileAvg
            cursor.getDouble(offset + 33), // SpeedMax
            cursor.getDouble(offset + 34), // SpeedMileMax
            cursor.getDouble(offset + 35), // StaminaAerobicEnd
            cursor.getDouble(offset + 36), // StaminaAerobicMaxUse
            cursor.getDouble(offset + 37), // StaminaAnaerobicEnd
            cursor.getDouble(offset + 38), // StaminaAnaerobicMaxUse
            cursor.getDouble(offset + 39), // StaminaEnd
            cursor.getDouble(offset + 40), // StaminaLevel
            cursor.getDouble(offset + 41), // StaminaMaxUse
            cursor.isNull(offset + 42) ? null : StatusConverter.convertToEntityProperty(cursor.getInt(offset + 42)), // Status
            cursor.getInt(offset + 43), // CalculateStatus
            cursor.isNull(offset + 44) ? null : new java.util.Date(cursor.getLong(offset + 44)), // TimeEnd
            cursor.getLong(offset + 45), // TimeSeconds
            cursor.getLong(offset + 46), // TimeSecondsRecovery
            cursor.getLong(offset + 47), // TimeSecondsRecoveryStamina60
            cursor.isNull(offset + 48) ? null : new java.util.Date(cursor.getLong(offset + 48)), // TimeStart
            cursor.getInt(offset + 49), // UploadCount
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // URLHRVerified
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // URLMapBig
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // URLMapSmall
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // URLPaceKm
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // URLPaceMile
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // FK_TypeId
            cursor.getInt(offset + 56), // TEStaminaSeconds
            cursor.getInt(offset + 57), // TEAerobicSeconds
            cursor.getInt(offset + 58), // TEAnaerobicSeconds
            cursor.getDouble(offset + 59), // TEStamina
            cursor.getDouble(offset + 60), // TEAerobic
            cursor.getDouble(offset + 61), // TEAnaerobic
            cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62), // TETarget
            cursor.getDouble(offset + 63), // VO2Max
            cursor.getDouble(offset + 64), // LTHR2
            cursor.getDouble(offset + 65), // DistanceKmIndoor
            cursor.getInt(offset + 66) // DistanceCadenceStep
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserWorkout entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column layout and
        // conversions as the constructor path above, so a cached instance can be refreshed without
        // being replaced. The two read paths must be changed together.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPK_UserWorkoutId(cursor.getLong(offset + 1));
        entity.setCommentDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCommentTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDistanceKm(cursor.getDouble(offset + 4));
        entity.setDistanceKmMax(cursor.getDouble(offset + 5));
        entity.setFileMapBig(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setFileMapSmall(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setGeoElevationGain(cursor.getDouble(offset + 8));
        entity.setGeoInclineAvg(cursor.getDouble(offset + 9));
        entity.setHRAvg(cursor.getInt(offset + 10));
        entity.setHRMax(cursor.getInt(offset + 11));
        entity.setJsonWeather(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setKCal(cursor.getDouble(offset + 13));
        entity.setKCalMax(cursor.getDouble(offset + 14));
        entity.setMission(cursor.isNull(offset + 15) ? null : MissionConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setMissionError(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStatusMission(cursor.getInt(offset + 17));
        // Any nonzero stored value reads as true, matching the 1 written for true.
        entity.setPairCadence(cursor.getShort(offset + 18) != 0);
        entity.setPairHR(cursor.getShort(offset + 19) != 0);
        entity.setPairPower(cursor.getShort(offset + 20) != 0);
        entity.setPowerZoneValid(cursor.getInt(offset + 21));
        entity.setPowerAvg(cursor.getDouble(offset + 22));
        entity.setPowerMax(cursor.getInt(offset + 23));
        entity.setQuestionBreath(cursor.isNull(offset + 24) ? null : QuestionBreathConverter.convertToEntityProperty(cursor.getString(offset + 24)));
        entity.setQuestionMuscle(cursor.isNull(offset + 25) ? null : QuestionMuscleConverter.convertToEntityProperty(cursor.getString(offset + 25)));
        entity.setQuestionRpe(cursor.isNull(offset + 26) ? null : QuestionRpeConverter.convertToEntityProperty(cursor.getString(offset + 26)));
        entity.setPaceAvg(cursor.getDouble(offset + 27));
        entity.setPaceMileAvg(cursor.getDouble(offset + 28));
        entity.setPaceMax(cursor.getDouble(offset + 29));
        entity.setPaceMileMax(cursor.getDouble(offset + 30));
        entity.setSpeedAvg(cursor.getDouble(offset + 31));
        entity.setSpeedMileAvg(cursor.getDouble(offset + 32));
        entity.setSpeedMax(cursor.getDouble(offset + 33));
        entity.setSpeedMileMax(cursor.getDouble(offset + 34));
        entity.setStaminaAerobicEnd(cursor.getDouble(offset + 35));
        entity.setStaminaAerobicMaxUse(cursor.getDouble(offset + 36));
        entity.setStaminaAnaerobicEnd(cursor.getDouble(offset + 37));
        entity.setStaminaAnaerobicMaxUse(cursor.getDouble(offset + 38));
        entity.setStaminaEnd(cursor.getDouble(offset + 39));
        entity.setStaminaLevel(cursor.getDouble(offset + 40));
        entity.setStaminaMaxUse(cursor.getDouble(offset + 41));
        // Read as an int and mapped back through StatusConverter, the reverse of the bindLong in
        // bindValues.
        entity.setStatus(cursor.isNull(offset + 42) ? null : StatusConverter.convertToEntityProperty(cursor.getInt(offset + 42)));
        entity.setCalculateStatus(cursor.getInt(offset + 43));
        // A NULL time stays null instead of becoming a Date at the epoch.
        entity.setTimeEnd(cursor.isNull(offset + 44) ? null : new java.util.Date(cursor.getLong(offset + 44)));
        entity.setTimeSeconds(cursor.getLong(offset + 45));
        entity.setTimeSecondsRecovery(cursor.getLong(offset + 46));
        entity.setTimeSecondsRecoveryStamina60(cursor.getLong(offset + 47));
        entity.setTimeStart(cursor.isNull(offset + 48) ? null : new java.util.Date(cursor.getLong(offset + 48)));
        entity.setUploadCount(cursor.getInt(offset + 49));
        entity.setURLHRVerified(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setURLMapBig(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setURLMapSmall(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setURLPaceKm(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setURLPaceMile(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setFK_TypeId(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setTEStaminaSeconds(cursor.getInt(offset + 56));
        entity.setTEAerobicSeconds(cursor.getInt(offset + 57));
        entity.setTEAnaerobicSeconds(cursor.getInt(offset + 58));
        entity.setTEStamina(cursor.getDouble(offset + 59));
        entity.setTEAerobic(cursor.getDouble(offset + 60));
        entity.setTEAnaerobic(cursor.getDouble(offset + 61));
        entity.setTETarget(cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62));
        entity.setVO2Max(cursor.getDouble(offset + 63));
        entity.setLTHR2(cursor.getDouble(offset + 64));
        entity.setDistanceKmIndoor(cursor.getDouble(offset + 65));
        entity.setDistanceCadenceStep(cursor.getInt(offset + 66));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMUserWorkout entity, long rowId) {
        // Copies the row id that SQLite assigned into _id, so after an insert that left _id
        // unbound the in-memory entity matches its row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMUserWorkout entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GMUserWorkout entity) {
        // True once the entity has an _id, whether the caller set it or updateKeyAfterInsert did.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the superclass run updates on rows of this table.
        return true;
    }
    
    /** Internal query to resolve the "gMUserWorkouts" to-many relationship of GMUserType. */
    public List<GMUserWorkout> _queryGMUserType_RelateToGMUserWorkouts(String FK_TypeId) {
        // Returns the workouts whose FK_TypeId equals the argument. The query is built once with
        // an eq(null) placeholder whose value is replaced on each call, and the synchronized block
        // keeps two threads from building it at the same time.
        synchronized (this) {
            if (gMUserType_RelateToGMUserWorkoutsQuery == null) {
                QueryBuilder<GMUserWorkout> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FK_TypeId.eq(null));
                gMUserType_RelateToGMUserWorkoutsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so the parameter set here
        // does not disturb a call running on another thread.
        Query<GMUserWorkout> query = gMUserType_RelateToGMUserWorkoutsQuery.forCurrentThread();
        // Index 0 is the single placeholder created by the eq condition above.
        query.setParameter(0, FK_TypeId);
        // Runs the query and returns every matching workout as a new list, which is empty when no
        // row matches.
        return query.list();
    }

}
