/*
 * Maps GMUserWorkoutMission objects to rows of an SQLite table through greenDAO's AbstractDao,
 * keyed by a nullable Long _id that SQLite fills in on insert. The Mission enum is stored as TEXT,
 * with GMDBEnums.MissionColumnConverter translating it on both write and read, and NULL standing
 * for no mission. bindValues and the readEntity pair follow the same column order as the
 * Properties ordinals and the CREATE TABLE list. Attached entities receive the session, and a
 * cached, parameterised query lists the missions for one FK_UserId.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMUserWorkoutMission;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMUSER_WORKOUT_MISSION".
*/
public class GMUserWorkoutMissionDao extends AbstractDao<GMUserWorkoutMission, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "GMUSER_WORKOUT_MISSION";

    /**
     * Properties of entity GMUserWorkoutMission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * _id has ordinal 0 and is flagged as the primary key; the Property type is the boxed
         * Long, so it can be null before an insert.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * The Property type is String because the column stores the converted text, while the
         * entity holds a GMDBEnums.Mission.
         */
        public final static Property Mission = new Property(1, String.class, "Mission", false, "MISSION");
        public final static Property FK_UserId = new Property(2, long.class, "FK_UserId", false, "FK__USER_ID");
    }

    /**
     * Set only by the two-argument constructor; it is null otherwise.
     */
    private DaoSession daoSession;

    /**
     * One converter per DAO, used on every write and read of MISSION. It is only ever given
     * non-null values, because null is handled before each call.
     */
    private final GMDBEnums.MissionColumnConverter MissionConverter = new GMDBEnums.MissionColumnConverter();

    /**
     * Built on the first lookup under synchronized(this), then reused.
     */
    private Query<GMUserWorkoutMission> gMUser_RelateToGMUserWorkoutMissionQuery;

    public GMUserWorkoutMissionDao(DaoConfig config) {
        super(config);
    }
    
    public GMUserWorkoutMissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite row id, so an insert without it gets a new id.
        // MISSION has no NOT NULL and may be empty.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_WORKOUT_MISSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"MISSION\" TEXT," + // 1: Mission
                "\"FK__USER_ID\" INTEGER NOT NULL );"); // 2: FK_UserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_WORKOUT_MISSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserWorkoutMission entity) {
        // A reused statement keeps old bindings until cleared; without this, a null _id or Mission
        // would be written as the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            // A null id stays unbound, so SQLite assigns one and updateKeyAfterInsert stores it
            // back.
            stmt.bindLong(1, _id);
        }
 
        GMDBEnums.Mission Mission = entity.getMission();
        if (Mission != null) {
            // The enum is converted to text only when present; a null Mission leaves parameter 2
            // unbound, so the stored value is NULL.
            stmt.bindString(2, MissionConverter.convertToDatabaseValue(Mission));
        }
        stmt.bindLong(3, entity.getFK_UserId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserWorkoutMission entity) {
        // Same bindings as the DatabaseStatement overload for the Android statement type; keep the
        // two identical.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        GMDBEnums.Mission Mission = entity.getMission();
        if (Mission != null) {
            stmt.bindString(2, MissionConverter.convertToDatabaseValue(Mission));
        }
        stmt.bindLong(3, entity.getFK_UserId());
    }

    @Override
    protected final void attachEntity(GMUserWorkoutMission entity) {
        super.attachEntity(entity);
        // Gives each attached entity the session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at this entity's starting column; NULL gives a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMUserWorkoutMission readEntity(Cursor cursor, int offset) {
        // The isNull check runs before the converter, so a NULL MISSION becomes a null enum
        // without the converter ever seeing null.
        GMUserWorkoutMission entity = new GMUserWorkoutMission( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : MissionConverter.convertToEntityProperty(cursor.getString(offset + 1)), // Mission
            cursor.getLong(offset + 2) // FK_UserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserWorkoutMission entity, int offset) {
        // Refreshes all three fields of an existing object with the same null handling as the
        // constructor call above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMission(cursor.isNull(offset + 1) ? null : MissionConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setFK_UserId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMUserWorkoutMission entity, long rowId) {
        // Example: an insert for which SQLite reports rowId 7 sets _id to 7 and returns 7 as the
        // key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMUserWorkoutMission entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUserWorkoutMission entity) {
        // True only after an id has been set or assigned by an insert; the entity must not be
        // null.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUser. */
    public List<GMUserWorkoutMission> _queryGMUser_RelateToGMUserWorkoutMission(long FK_UserId) {
        // Serialises the first build so only one shared query is created.
        synchronized (this) {
            if (gMUser_RelateToGMUserWorkoutMissionQuery == null) {
                QueryBuilder<GMUserWorkoutMission> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 for the user id.
                queryBuilder.where(Properties.FK_UserId.eq(null));
                gMUser_RelateToGMUserWorkoutMissionQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps this call's parameter separate from other threads' lookups.
        Query<GMUserWorkoutMission> query = gMUser_RelateToGMUserWorkoutMissionQuery.forCurrentThread();
        query.setParameter(0, FK_UserId);
        // Every mission row for the given user, or an empty list.
        return query.list();
    }

}
