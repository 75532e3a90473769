/*
 * Maps GMWorkoutData objects to rows of the GMWORKOUT_DATA SQLite table for greenDAO, whose
 * AbstractDao calls these methods when it inserts, updates and loads entities. Properties fixes
 * each field's ordinal and column name. The CREATE TABLE statement, both bindValues overloads
 * (parameter index = ordinal + 1) and both readEntity methods (cursor column = offset + ordinal)
 * all follow that same order. Each row holds the id of a GMUserWorkout: a cached per-thread query
 * lists the rows of one workout, and the "deep" methods LEFT JOIN GMUSER_WORKOUT so each loaded
 * row also gets its workout from the same query.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMWorkoutData;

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
 * DAO for table "GMWORKOUT_DATA".
*/
public class GMWorkoutDataDao extends AbstractDao<GMWorkoutData, Long> {

    /**
     * Must equal the table name written literally in createTable, dropTable and the FROM clause of
     * getSelectDeep, since those strings do not read this constant.
     */
    public static final String TABLENAME = "GMWORKOUT_DATA";

    /**
     * Properties of entity GMWorkoutData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property is (ordinal, Java type, entity field name, primary-key flag, column name);
         * the ordinal is the column's position in every SELECT built from these properties, so
         * adding or reordering a field means changing createTable, both bindValues and both
         * readEntity methods together.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Altitude = new Property(1, double.class, "Altitude", false, "ALTITUDE");
        public final static Property Cadence = new Property(2, int.class, "Cadence", false, "CADENCE");
        public final static Property DebugCadence = new Property(3, boolean.class, "DebugCadence", false, "DEBUG_CADENCE");
        public final static Property DebugHR = new Property(4, boolean.class, "DebugHR", false, "DEBUG_HR");
        public final static Property DebugPower = new Property(5, boolean.class, "DebugPower", false, "DEBUG_POWER");
        public final static Property DistanceKm = new Property(6, double.class, "DistanceKm", false, "DISTANCE_KM");
        public final static Property DistanceKmMax = new Property(7, double.class, "DistanceKmMax", false, "DISTANCE_KM_MAX");
        public final static Property HorizontalAccuracy = new Property(8, double.class, "HorizontalAccuracy", false, "HORIZONTAL_ACCURACY");
        public final static Property HR = new Property(9, int.class, "HR", false, "HR");
        public final static Property HRFilter = new Property(10, int.class, "HRFilter", false, "HRFILTER");
        public final static Property HRZone = new Property(11, int.class, "HRZone", false, "HRZONE");
        public final static Property Kcal = new Property(12, double.class, "Kcal", false, "KCAL");
        public final static Property KcalMax = new Property(13, double.class, "KcalMax", false, "KCAL_MAX");
        public final static Property Latitude = new Property(14, double.class, "Latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(15, double.class, "Longitude", false, "LONGITUDE");
        public final static Property Power = new Property(16, int.class, "Power", false, "POWER");
        public final static Property Second = new Property(17, long.class, "Second", false, "SECOND");
        public final static Property Speed = new Property(18, double.class, "Speed", false, "SPEED");
        public final static Property Stamina = new Property(19, double.class, "Stamina", false, "STAMINA");
        public final static Property StaminaAerobic = new Property(20, double.class, "StaminaAerobic", false, "STAMINA_AEROBIC");
        public final static Property StaminaAnaerobic = new Property(21, double.class, "StaminaAnaerobic", false, "STAMINA_ANAEROBIC");
        public final static Property TimeDate = new Property(22, java.util.Date.class, "TimeDate", false, "TIME_DATE");
        public final static Property VerticalAccuracy = new Property(23, double.class, "VerticalAccuracy", false, "VERTICAL_ACCURACY");
        public final static Property FK_UserWorkoutId = new Property(24, long.class, "FK_UserWorkoutId", false, "FK__USER_WORKOUT_ID");
        public final static Property TEStaminaSpeed = new Property(25, int.class, "TEStaminaSpeed", false, "TESTAMINA_SPEED");
        public final static Property TEAerobicSpeed = new Property(26, int.class, "TEAerobicSpeed", false, "TEAEROBIC_SPEED");
        public final static Property TEAnaerobicSpeed = new Property(27, int.class, "TEAnaerobicSpeed", false, "TEANAEROBIC_SPEED");
        public final static Property TEStaminaSeconds = new Property(28, int.class, "TEStaminaSeconds", false, "TESTAMINA_SECONDS");
        public final static Property TEAerobicSeconds = new Property(29, int.class, "TEAerobicSeconds", false, "TEAEROBIC_SECONDS");
        public final static Property TEAnaerobicSeconds = new Property(30, int.class, "TEAnaerobicSeconds", false, "TEANAEROBIC_SECONDS");
        public final static Property TEStamina = new Property(31, double.class, "TEStamina", false, "TESTAMINA");
        public final static Property TEAerobic = new Property(32, double.class, "TEAerobic", false, "TEAEROBIC");
        public final static Property TEAnaerobic = new Property(33, double.class, "TEAnaerobic", false, "TEANAEROBIC");
        public final static Property TETarget = new Property(34, String.class, "TETarget", false, "TETARGET");
        public final static Property ElevationGain = new Property(35, double.class, "ElevationGain", false, "ELEVATION_GAIN");
        public final static Property GeoIncline = new Property(36, double.class, "GeoIncline", false, "GEO_INCLINE");
        public final static Property AccMobile = new Property(37, String.class, "AccMobile", false, "ACC_MOBILE");
        public final static Property SpeedSDK = new Property(38, double.class, "SpeedSDK", false, "SPEED_SDK");
        public final static Property CadenceStep = new Property(39, int.class, "CadenceStep", false, "CADENCE_STEP");
    }

    /**
     * Stays null when the one-argument constructor is used; getSelectDeep and loadCurrentDeep
     * dereference it, so the deep-loading methods need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use by _queryGMUserWorkout_RelateToGMWorkoutData and then reused for
     * every workout id, guarded by synchronized on this DAO.
     */
    private Query<GMWorkoutData> gMUserWorkout_RelateToGMWorkoutDataQuery;

    /**
     * Leaves daoSession null, so entities attached through attachEntity receive a null session.
     */
    public GMWorkoutDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session for attachEntity and for reaching GMUserWorkoutDao during joined loads.
     */
    public GMWorkoutDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is already there; false makes it fail in that case. Primitive fields are
        // NOT NULL, while TIME_DATE, TETARGET, ACC_MOBILE and the INTEGER PRIMARY KEY _id may hold
        // NULL, matching the null checks in bindValues and readEntity.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GMWORKOUT_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"ALTITUDE\" REAL NOT NULL ," + // 1: Altitude
                "\"CADENCE\" INTEGER NOT NULL ," + // 2: Cadence
                "\"DEBUG_CADENCE\" INTEGER NOT NULL ," + // 3: DebugCadence
                "\"DEBUG_HR\" INTEGER NOT NULL ," + // 4: DebugHR
                "\"DEBUG_POWER\" INTEGER NOT NULL ," + // 5: DebugPower
                "\"DISTANCE_KM\" REAL NOT NULL ," + // 6: DistanceKm
                "\"DISTANCE_KM_MAX\" REAL NOT NULL ," + // 7: DistanceKmMax
                "\"HORIZONTAL_ACCURACY\" REAL NOT NULL ," + // 8: HorizontalAccuracy
                "\"HR\" INTEGER NOT NULL ," + // 9: HR
                "\"HRFILTER\" INTEGER NOT NULL ," + // 10: HRFilter
                "\"HRZONE\" INTEGER NOT NULL ," + // 11: HRZone
                "\"KCAL\" REAL NOT NULL ," + // 12: Kcal
                "\"KCAL_MAX\" REAL NOT NULL ," + // 13: KcalMax
                "\"LATITUDE\" REAL NOT NULL ," + // 14: Latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 15: Longitude
                "\"POWER\" INTEGER NOT NULL ," + // 16: Power
                "\"SECOND\" INTEGER NOT NULL ," + // 17: Second
                "\"SPEED\" REAL NOT NULL ," + // 18: Speed
                "\"STAMINA\" REAL NOT NULL ," + // 19: Stamina
                "\"STAMINA_AEROBIC\" REAL NOT NULL ," + // 20: StaminaAerobic
                "\"STAMINA_ANAEROBIC\" REAL NOT NULL ," + // 21: StaminaAnaerobic
                "\"TIME_DATE\" INTEGER," + // 22: TimeDate
                "\"VERTICAL_ACCURACY\" REAL NOT NULL ," + // 23: VerticalAccuracy
                "\"FK__USER_WORKOUT_ID\" INTEGER NOT NULL ," + // 24: FK_UserWorkoutId
                "\"TESTAMINA_SPEED\" INTEGER NOT NULL ," + // 25: TEStaminaSpeed
                "\"TEAEROBIC_SPEED\" INTEGER NOT NULL ," + // 26: TEAerobicSpeed
                "\"TEANAEROBIC_SPEED\" INTEGER NOT NULL ," + // 27: TEAnaerobicSpeed
                "\"TESTAMINA_SECONDS\" INTEGER NOT NULL ," + // 28: TEStaminaSeconds
                "\"TEAEROBIC_SECONDS\" INTEGER NOT NULL ," + // 29: TEAerobicSeconds
                "\"TEANAEROBIC_SECONDS\" INTEGER NOT NULL ," + // 30: TEAnaerobicSeconds
                "\"TESTAMINA\" REAL NOT NULL ," + // 31: TEStamina
                "\"TEAEROBIC\" REAL NOT NULL ," + // 32: TEAerobic
                "\"TEANAEROBIC\" REAL NOT NULL ," + // 33: TEAnaerobic
                "\"TETARGET\" TEXT," + // 34: TETarget
                "\"ELEVATION_GAIN\" REAL NOT NULL ," + // 35: ElevationGain
                "\"GEO_INCLINE\" REAL NOT NULL ," + // 36: GeoIncline
                "\"ACC_MOBILE\" TEXT," + // 37: AccMobile
                "\"SPEED_SDK\" REAL NOT NULL ," + // 38: SpeedSDK
                "\"CADENCE_STEP\" INTEGER NOT NULL );"); // 39: CadenceStep
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMWORKOUT_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity for an insert or update through greenDAO's Database abstraction; the
     * SQLiteStatement overload below must stay identical, column for column.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMWorkoutData entity) {
        // Nullable values are skipped rather than bound, so clearing first makes every skipped
        // parameter NULL instead of a value left from the previous entity bound to this reused
        // statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which lets SQLite pick a new rowid for the INTEGER
        // PRIMARY KEY; updateKeyAfterInsert then writes that rowid back into the entity.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindDouble(2, entity.getAltitude());
        stmt.bindLong(3, entity.getCadence());
        // Booleans are stored as 1 or 0 in INTEGER columns, and readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(4, entity.getDebugCadence() ? 1L: 0L);
        stmt.bindLong(5, entity.getDebugHR() ? 1L: 0L);
        stmt.bindLong(6, entity.getDebugPower() ? 1L: 0L);
        stmt.bindDouble(7, entity.getDistanceKm());
        stmt.bindDouble(8, entity.getDistanceKmMax());
        stmt.bindDouble(9, entity.getHorizontalAccuracy());
        stmt.bindLong(10, entity.getHR());
        stmt.bindLong(11, entity.getHRFilter());
        stmt.bindLong(12, entity.getHRZone());
        stmt.bindDouble(13, entity.getKcal());
        stmt.bindDouble(14, entity.getKcalMax());
        stmt.bindDouble(15, entity.getLatitude());
        stmt.bindDouble(16, entity.getLongitude());
        stmt.bindLong(17, entity.getPower());
        stmt.bindLong(18, entity.getSecond());
        stmt.bindDouble(19, entity.getSpeed());
        stmt.bindDouble(20, entity.getStamina());
        stmt.bindDouble(21, entity.getStaminaAerobic());
        stmt.bindDouble(22, entity.getStaminaAnaerobic());
 
        // The date is stored as epoch milliseconds from getTime(), for example 1000 for one second
        // after the epoch, and left NULL when absent.
        java.util.Date TimeDate = entity.getTimeDate();
        if (TimeDate != null) {
            stmt.bindLong(23, TimeDate.getTime());
        }
        stmt.bindDouble(24, entity.getVerticalAccuracy());
        stmt.bindLong(25, entity.getFK_UserWorkoutId());
        stmt.bindLong(26, entity.getTEStaminaSpeed());
        stmt.bindLong(27, entity.getTEAerobicSpeed());
        stmt.bindLong(28, entity.getTEAnaerobicSpeed());
        stmt.bindLong(29, entity.getTEStaminaSeconds());
        stmt.bindLong(30, entity.getTEAerobicSeconds());
        stmt.bindLong(31, entity.getTEAnaerobicSeconds());
        stmt.bindDouble(32, entity.getTEStamina());
        stmt.bindDouble(33, entity.getTEAerobic());
        stmt.bindDouble(34, entity.getTEAnaerobic());
 
        // TETarget and AccMobile are the only String fields; each is left NULL in the TEXT column
        // when the entity holds null.
        String TETarget = entity.getTETarget();
        if (TETarget != null) {
            stmt.bindString(35, TETarget);
        }
        stmt.bindDouble(36, entity.getElevationGain());
        stmt.bindDouble(37, entity.getGeoIncline());
 
        String AccMobile = entity.getAccMobile();
        if (AccMobile != null) {
            stmt.bindString(38, AccMobile);
        }
        stmt.bindDouble(39, entity.getSpeedSDK());
        stmt.bindLong(40, entity.getCadenceStep());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for callers that hand over a raw Android
     * SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMWorkoutData entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindDouble(2, entity.getAltitude());
        stmt.bindLong(3, entity.getCadence());
        stmt.bindLong(4, entity.getDebugCadence() ? 1L: 0L);
        stmt.bindLong(5, entity.getDebugHR() ? 1L: 0L);
        stmt.bindLong(6, entity.getDebugPower() ? 1L: 0L);
        stmt.bindDouble(7, entity.getDistanceKm());
        stmt.bindDouble(8, entity.getDistanceKmMax());
        stmt.bindDouble(9, entity.getHorizontalAccuracy());
        stmt.bindLong(10, entity.getHR());
        stmt.bindLong(11, entity.getHRFilter());
        stmt.bindLong(12, entity.getHRZone());
        stmt.bindDouble(13, entity.getKcal());
        stmt.bindDouble(14, entity.getKcalMax());
        stmt.bindDouble(15, entity.getLatitude());
        stmt.bindDouble(16, entity.getLongitude());
        stmt.bindLong(17, entity.getPower());
        stmt.bindLong(18, entity.getSecond());
        stmt.bindDouble(19, entity.getSpeed());
        stmt.bindDouble(20, entity.getStamina());
        stmt.bindDouble(21, entity.getStaminaAerobic());
        stmt.bindDouble(22, entity.getStaminaAnaerobic());
 
        java.util.Date TimeDate = entity.getTimeDate();
        if (TimeDate != null) {
            stmt.bindLong(23, TimeDate.getTime());
        }
        stmt.bindDouble(24, entity.getVerticalAccuracy());
        stmt.bindLong(25, entity.getFK_UserWorkoutId());
        stmt.bindLong(26, entity.getTEStaminaSpeed());
        stmt.bindLong(27, entity.getTEAerobicSpeed());
        stmt.bindLong(28, entity.getTEAnaerobicSpeed());
        stmt.bindLong(29, entity.getTEStaminaSeconds());
        stmt.bindLong(30, entity.getTEAerobicSeconds());
        stmt.bindLong(31, entity.getTEAnaerobicSeconds());
        stmt.bindDouble(32, entity.getTEStamina());
        stmt.bindDouble(33, entity.getTEAerobic());
        stmt.bindDouble(34, entity.getTEAnaerobic());
 
        String TETarget = entity.getTETarget();
        if (TETarget != null) {
            stmt.bindString(35, TETarget);
        }
        stmt.bindDouble(36, entity.getElevationGain());
        stmt.bindDouble(37, entity.getGeoIncline());
 
        String AccMobile = entity.getAccMobile();
        if (AccMobile != null) {
            stmt.bindString(38, AccMobile);
        }
        stmt.bindDouble(39, entity.getSpeedSDK());
        stmt.bindLong(40, entity.getCadenceStep());
    }

    /**
     * Runs when greenDAO attaches a loaded or inserted entity; after the base attach it gives the
     * entity the daoSession held by this DAO.
     */
    @Override
    protected final void attachEntity(GMWorkoutData entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so reading at offset + 0 also works when
        // the row starts further right in a joined SELECT; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMWorkoutData readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset + 39, in ordinal order. Only the
        // four nullable columns are checked with isNull; the rest are NOT NULL in the schema and
        // are read directly as primitives.
        GMWorkoutData entity = new GMWorkoutData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getDouble(offset + 1), // Altitude
            cursor.getInt(offset + 2), // Cadence
            cursor.getShort(offset + 3) != 0, // DebugCadence
            cursor.getShort(offset + 4) != 0, // DebugHR
            cursor.getShort(offset + 5) != 0, // DebugPower
            cursor.getDouble(offset + 6), // DistanceKm
            cursor.getDouble(offset + 7), // DistanceKmMax
            cursor.getDouble(offset + 8), // HorizontalAccuracy
            cursor.getInt(offset + 9), // HR
            cursor.getInt(offset + 10), // HRFilter
            cursor.getInt(offset + 11), // HRZone
            cursor.getDouble(offset + 12), // Kcal
            cursor.getDouble(offset + 13), // KcalMax
            cursor.getDouble(offset + 14), // Latitude
            cursor.getDouble(offset + 15), // Longitude
            cursor.getInt(offset + 16), // Power
            cursor.getLong(offset + 17), // Second
            cursor.getDouble(offset + 18), // Speed
            cursor.getDouble(offset + 19), // Stamina
            cursor.getDouble(offset + 20), // StaminaAerobic
            cursor.getDouble(offset + 21), // StaminaAnaerobic
            cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)), // TimeDate
            cursor.getDouble(offset + 23), // VerticalAccuracy
            cursor.getLong(offset + 24), // FK_UserWorkoutId
            cursor.getInt(offset + 25), // TEStaminaSpeed
            cursor.getInt(offset + 26), // TEAerobicSpeed
            cursor.getInt(offset + 27), // TEAnaerobicSpeed
            cursor.getInt(offset + 28), // TEStaminaSeconds
            cursor.getInt(offset + 29), // TEAerobicSeconds
            cursor.getInt(offset + 30), // TEAnaerobicSeconds
            cursor.getDouble(offset + 31), // TEStamina
            cursor.getDouble(offset + 32), // TEAerobic
            cursor.getDouble(offset + 33), // TEAnaerobic
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // TETarget
            cursor.getDouble(offset + 35), // ElevationGain
            cursor.getDouble(offset + 36), // GeoIncline
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // AccMobile
            cursor.getDouble(offset + 38), // SpeedSDK
            cursor.getInt(offset + 39) // CadenceStep
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMWorkoutData entity, int offset) {
        // Refreshes an existing object in place from the same columns as the constructor-based
        // readEntity, so both methods must change together when a field changes.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAltitude(cursor.getDouble(offset + 1));
        entity.setCadence(cursor.getInt(offset + 2));
        entity.setDebugCadence(cursor.getShort(offset + 3) != 0);
        entity.setDebugHR(cursor.getShort(offset + 4) != 0);
        entity.setDebugPower(cursor.getShort(offset + 5) != 0);
        entity.setDistanceKm(cursor.getDouble(offset + 6));
        entity.setDistanceKmMax(cursor.getDouble(offset + 7));
        entity.setHorizontalAccuracy(cursor.getDouble(offset + 8));
        entity.setHR(cursor.getInt(offset + 9));
        entity.setHRFilter(cursor.getInt(offset + 10));
        entity.setHRZone(cursor.getInt(offset + 11));
        entity.setKcal(cursor.getDouble(offset + 12));
        entity.setKcalMax(cursor.getDouble(offset + 13));
        entity.setLatitude(cursor.getDouble(offset + 14));
        entity.setLongitude(cursor.getDouble(offset + 15));
        entity.setPower(cursor.getInt(offset + 16));
        entity.setSecond(cursor.getLong(offset + 17));
        entity.setSpeed(cursor.getDouble(offset + 18));
        entity.setStamina(cursor.getDouble(offset + 19));
        entity.setStaminaAerobic(cursor.getDouble(offset + 20));
        entity.setStaminaAnaerobic(cursor.getDouble(offset + 21));
        entity.setTimeDate(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
        entity.setVerticalAccuracy(cursor.getDouble(offset + 23));
        entity.setFK_UserWorkoutId(cursor.getLong(offset + 24));
        entity.setTEStaminaSpeed(cursor.getInt(offset + 25));
        entity.setTEAerobicSpeed(cursor.getInt(offset + 26));
        entity.setTEAnaerobicSpeed(cursor.getInt(offset + 27));
        entity.setTEStaminaSeconds(cursor.getInt(offset + 28));
        entity.setTEAerobicSeconds(cursor.getInt(offset + 29));
        entity.setTEAnaerobicSeconds(cursor.getInt(offset + 30));
        entity.setTEStamina(cursor.getDouble(offset + 31));
        entity.setTEAerobic(cursor.getDouble(offset + 32));
        entity.setTEAnaerobic(cursor.getDouble(offset + 33));
        entity.setTETarget(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setElevationGain(cursor.getDouble(offset + 35));
        entity.setGeoIncline(cursor.getDouble(offset + 36));
        entity.setAccMobile(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setSpeedSDK(cursor.getDouble(offset + 38));
        entity.setCadenceStep(cursor.getInt(offset + 39));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMWorkoutData entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned; storing it in the entity keeps
        // the object and its row linked for later update and delete calls.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMWorkoutData entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GMWorkoutData entity) {
        // True only once an id has been set, either by the caller or by updateKeyAfterInsert after
        // an insert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update calls for this entity, which is possible because
        // the table has a single primary key.
        return true;
    }
    
    /** Internal query to resolve the "gMUserWorkout_RelateToGMWorkoutData" to-many relationship of GMUserWorkout. */
    public List<GMWorkoutData> _queryGMUserWorkout_RelateToGMWorkoutData(long FK_UserWorkoutId) {
        // Building the query is synchronized so concurrent first calls create it once; later calls
        // only read the field.
        synchronized (this) {
            if (gMUserWorkout_RelateToGMWorkoutDataQuery == null) {
                QueryBuilder<GMWorkoutData> queryBuilder = queryBuilder();
                // The query is built once with eq(null) as its argument, and setParameter(0, ...)
                // below supplies the real workout id on each call.
                queryBuilder.where(Properties.FK_UserWorkoutId.eq(null));
                gMUserWorkout_RelateToGMWorkoutDataQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to the calling thread, so setting parameter 0 here
        // cannot change the id used by another thread. For FK_UserWorkoutId 7 the list holds every
        // row whose FK__USER_WORKOUT_ID is 7, or is empty if there are none.
        Query<GMWorkoutData> query = gMUserWorkout_RelateToGMWorkoutDataQuery.forCurrentThread();
        query.setParameter(0, FK_UserWorkoutId);
        return query.list();
    }

    /**
     * Cache of the joined SELECT text, filled on the first call to getSelectDeep.
     */
    private String selectDeep;

    /**
     * Builds "SELECT T.<all own columns>,T0.<all GMUserWorkout columns> FROM GMWORKOUT_DATA T LEFT
     * JOIN GMUSER_WORKOUT T0 ON T.FK__USER_WORKOUT_ID=T0._id " once. The trailing space lets
     * callers append a WHERE clause directly. The LEFT JOIN keeps data rows whose workout id
     * matches no GMUSER_WORKOUT row, with T0 columns NULL.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // GMUserWorkout's columns are listed right after this entity's 40 columns;
            // loadCurrentDeep depends on that order to find where they start.
            SqlUtils.appendColumns(builder, "T0", daoSession.getGMUserWorkoutDao().getAllColumns());
            builder.append(" FROM GMWORKOUT_DATA T");
            builder.append(" LEFT JOIN GMUSER_WORKOUT T0 ON T.\"FK__USER_WORKOUT_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row: this entity's columns from position 0, then its GMUserWorkout from the
     * columns after them.
     */
    protected GMWorkoutData loadCurrentDeep(Cursor cursor, boolean lock) {
        GMWorkoutData entity = loadCurrent(cursor, 0, lock);
        // The related columns begin right after this entity's own columns, at 40 with the current
        // Properties.
        int offset = getAllColumns().length;

        // A null result leaves the entity's relation as it was, since the setter is called only
        // for a non-null workout.
        GMUserWorkout relateToGMUserWorkout = loadCurrentOther(daoSession.getGMUserWorkoutDao(), cursor, offset);
        if(relateToGMUserWorkout != null) {
            entity.setRelateToGMUserWorkout(relateToGMUserWorkout);
        }

        return entity;    
    }

    /**
     * Loads one entity by primary key together with its GMUserWorkout; a null key returns null
     * without querying.
     */
    public GMWorkoutData loadDeep(Long key) {
        // assertSinglePk comes from greenDAO's AbstractDao and guards this method, which matches
        // the key against the primary-key column list.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the equality test for the primary key against a bound argument, so the final SQL
        // ends in WHERE T."_id"=?.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string selection argument; SQLite compares it with the INTEGER
        // _id column, for example "42" for key 42.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row yields null. A row that is not also the last one means the key matched more
            // than once, which ends in an IllegalStateException carrying the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not already hold the identity scope lock,
            // unlike loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GMWorkoutData objects. */
    public List<GMWorkoutData> loadAllDeepFromCursor(Cursor cursor) {
        // The count presizes the list and, when an identity scope exists, reserves room for that
        // many entities. An empty cursor skips the loop and the lock and returns an empty list.
        int count = cursor.getCount();
        List<GMWorkoutData> list = new ArrayList<GMWorkoutData>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, so each loadCurrentDeep call
            // passes lock = false. The finally block unlocks it even if reading a row throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // The cursor is not closed here; loadDeepAllAndCloseCursor closes it and this
                    // method leaves that to the caller.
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
     * Reads every joined row and always closes the cursor afterwards, including when reading
     * throws.
     */
    protected List<GMWorkoutData> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GMWorkoutData> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the trailing space of the joined SELECT, so it must
        // include its own keyword (for example "WHERE T.\"HR\" > ?") and refer to columns through
        // the aliases T and T0. selectionArg fills its ? markers in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
