/*
 * Maps GMWorkoutPower entities to rows of GMWORKOUT_POWER, which holds a minimum, maximum, seconds
 * and zone value plus an owning workout id. greenDAO's AbstractDao calls the bind methods to write
 * entities and the read methods to turn cursor rows back into them. Positions are tied together:
 * Property ordinal N binds at index N + 1 and reads from cursor column offset + N. attachEntity
 * gives each entity it handles the session held here. A shared query built on first use, run
 * through a per-thread copy, fetches the rows for one FK_UserWorkoutId.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMWorkoutPower;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMWORKOUT_POWER".
*/
public class GMWorkoutPowerDao extends AbstractDao<GMWorkoutPower, Long> {

    public static final String TABLENAME = "GMWORKOUT_POWER";

    /**
     * Properties of entity GMWorkoutPower.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key and the only nullable property; its Long type lets a not-yet-inserted
         * entity have no id.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property PowerMax = new Property(1, int.class, "PowerMax", false, "POWER_MAX");
        public final static Property PowerMin = new Property(2, int.class, "PowerMin", false, "POWER_MIN");
        /**
         * PowerSec is the one long among int columns, so it is bound with bindLong and read with
         * getLong at ordinal 3.
         */
        public final static Property PowerSec = new Property(3, long.class, "PowerSec", false, "POWER_SEC");
        public final static Property PowerZone = new Property(4, int.class, "PowerZone", false, "POWER_ZONE");
        /**
         * Ordinal 5 gives bind index 6 and cursor column offset + 5; the name has two underscores
         * after FK.
         */
        public final static Property FK_UserWorkoutId = new Property(5, long.class, "FK_UserWorkoutId", false, "FK__USER_WORKOUT_ID");
    }

    /**
     * Stays null after the one-argument constructor, so attachEntity then hands null to entities.
     */
    private DaoSession daoSession;

    private Query<GMWorkoutPower> gMUserWorkout_RelateToGMWorkoutPowerQuery;

    public GMWorkoutPowerDao(DaoConfig config) {
        super(config);
    }
    
    public GMWorkoutPowerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the ordinals above. A NULL _id on insert makes SQLite assign the
        // next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"GMWORKOUT_POWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"POWER_MAX\" INTEGER NOT NULL ," + // 1: PowerMax
                "\"POWER_MIN\" INTEGER NOT NULL ," + // 2: PowerMin
                "\"POWER_SEC\" INTEGER NOT NULL ," + // 3: PowerSec
                "\"POWER_ZONE\" INTEGER NOT NULL ," + // 4: PowerZone
                "\"FK__USER_WORKOUT_ID\" INTEGER NOT NULL );"); // 5: FK_UserWorkoutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMWORKOUT_POWER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMWorkoutPower entity) {
        // Clearing ensures slot 1 holds NULL rather than the previous entity's id when this one
        // has none.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // Binding only a present id is what lets inserts of new entities receive a generated key.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getPowerMax());
        stmt.bindLong(3, entity.getPowerMin());
        stmt.bindLong(4, entity.getPowerSec());
        stmt.bindLong(5, entity.getPowerZone());
        stmt.bindLong(6, entity.getFK_UserWorkoutId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMWorkoutPower entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; keep the two in step.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getPowerMax());
        stmt.bindLong(3, entity.getPowerMin());
        stmt.bindLong(4, entity.getPowerSec());
        stmt.bindLong(5, entity.getPowerZone());
        stmt.bindLong(6, entity.getFK_UserWorkoutId());
    }

    @Override
    protected final void attachEntity(GMWorkoutPower entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, so joins can place it after
        // other tables' columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMWorkoutPower readEntity(Cursor cursor, int offset) {
        // Argument order follows the constructor, which matches the column order; only _id can be
        // NULL.
        GMWorkoutPower entity = new GMWorkoutPower( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // PowerMax
            cursor.getInt(offset + 2), // PowerMin
            cursor.getLong(offset + 3), // PowerSec
            cursor.getInt(offset + 4), // PowerZone
            cursor.getLong(offset + 5) // FK_UserWorkoutId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMWorkoutPower entity, int offset) {
        // Overwrites all fields of an existing instance, as a refresh does.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPowerMax(cursor.getInt(offset + 1));
        entity.setPowerMin(cursor.getInt(offset + 2));
        entity.setPowerSec(cursor.getLong(offset + 3));
        entity.setPowerZone(cursor.getInt(offset + 4));
        entity.setFK_UserWorkoutId(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMWorkoutPower entity, long rowId) {
        // The returned rowid is the INTEGER PRIMARY KEY value, so the entity and the row now share
        // an id.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMWorkoutPower entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMWorkoutPower entity) {
        // True only once the entity has an id, from an insert or set by hand.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUserWorkout. */
    public List<GMWorkoutPower> _queryGMUserWorkout_RelateToGMWorkoutPower(long FK_UserWorkoutId) {
        // Guards only the lazy build, so the query is created once even when threads call this at
        // the same time.
        synchronized (this) {
            if (gMUserWorkout_RelateToGMWorkoutPowerQuery == null) {
                QueryBuilder<GMWorkoutPower> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder; each call sets the real id.
                queryBuilder.where(Properties.FK_UserWorkoutId.eq(null));
                gMUserWorkout_RelateToGMWorkoutPowerQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps setParameter from interfering with another thread's call.
        Query<GMWorkoutPower> query = gMUserWorkout_RelateToGMWorkoutPowerQuery.forCurrentThread();
        query.setParameter(0, FK_UserWorkoutId);
        return query.list();
    }

}
