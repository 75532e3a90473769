/*
 * Maps GMWorkoutPaceMile entities to rows of GMWORKOUT_PACE_MILE, a four-column table holding
 * distance, seconds and an owning workout id. greenDAO's AbstractDao drives it, binding entity
 * fields into insert and update statements and reading cursors back into entities. The three
 * places a column's position is fixed must agree: Property ordinal, bind index (ordinal plus one)
 * and cursor column (offset plus ordinal). A lazily built query, shared across threads and given a
 * per-thread copy for each call, returns all rows that carry a given FK_UserWorkoutId.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMWorkoutPaceMile;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMWORKOUT_PACE_MILE".
*/
public class GMWorkoutPaceMileDao extends AbstractDao<GMWorkoutPaceMile, Long> {

    public static final String TABLENAME = "GMWORKOUT_PACE_MILE";

    /**
     * Properties of entity GMWorkoutPaceMile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only _id is boxed, so it alone can be null before the first insert.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Distance = new Property(1, int.class, "Distance", false, "DISTANCE");
        public final static Property Seconds = new Property(2, long.class, "Seconds", false, "SECONDS");
        /**
         * Ordinal 3 gives bind index 4 and cursor column offset + 3.
         */
        public final static Property FK_UserWorkoutId = new Property(3, long.class, "FK_UserWorkoutId", false, "FK__USER_WORKOUT_ID");
    }

    /**
     * Null when the single-argument constructor is used, and that null then reaches each entity in
     * attachEntity.
     */
    private DaoSession daoSession;

    private Query<GMWorkoutPaceMile> gMUserWorkout_RelateToGMWorkoutPaceMileQuery;

    public GMWorkoutPaceMileDao(DaoConfig config) {
        super(config);
    }
    
    public GMWorkoutPaceMileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Order here must match the ordinals. Leaving _id NULL on insert lets SQLite pick the
        // rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"GMWORKOUT_PACE_MILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"DISTANCE\" INTEGER NOT NULL ," + // 1: Distance
                "\"SECONDS\" INTEGER NOT NULL ," + // 2: Seconds
                "\"FK__USER_WORKOUT_ID\" INTEGER NOT NULL );"); // 3: FK_UserWorkoutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMWORKOUT_PACE_MILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMWorkoutPaceMile entity) {
        // Without clearing, a reused statement could keep the previous entity's id in slot 1.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // Skipping the bind leaves slot 1 NULL, which makes the insert generate a key that
        // updateKeyAfterInsert writes back.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDistance());
        stmt.bindLong(3, entity.getSeconds());
        stmt.bindLong(4, entity.getFK_UserWorkoutId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMWorkoutPaceMile entity) {
        // Same bindings as the DatabaseStatement overload; both must change together.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDistance());
        stmt.bindLong(3, entity.getSeconds());
        stmt.bindLong(4, entity.getFK_UserWorkoutId());
    }

    @Override
    protected final void attachEntity(GMWorkoutPaceMile entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMWorkoutPaceMile readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so in a join starting at offset 10 Seconds
        // comes from column 12.
        GMWorkoutPaceMile entity = new GMWorkoutPaceMile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // Distance
            cursor.getLong(offset + 2), // Seconds
            cursor.getLong(offset + 3) // FK_UserWorkoutId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMWorkoutPaceMile entity, int offset) {
        // Refills an existing instance in place instead of building a new one.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDistance(cursor.getInt(offset + 1));
        entity.setSeconds(cursor.getLong(offset + 2));
        entity.setFK_UserWorkoutId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMWorkoutPaceMile entity, long rowId) {
        // The rowid equals the INTEGER PRIMARY KEY, so it becomes the entity's id directly.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMWorkoutPaceMile entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMWorkoutPaceMile entity) {
        // A null id means the entity has not been stored yet.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUserWorkout. */
    public List<GMWorkoutPaceMile> _queryGMUserWorkout_RelateToGMWorkoutPaceMile(long FK_UserWorkoutId) {
        // Synchronizing on this means only one thread builds the query; later calls skip the
        // block's work.
        synchronized (this) {
            if (gMUserWorkout_RelateToGMWorkoutPaceMileQuery == null) {
                QueryBuilder<GMWorkoutPaceMile> queryBuilder = queryBuilder();
                // The null value is a placeholder, replaced per call by setParameter(0, ...).
                queryBuilder.where(Properties.FK_UserWorkoutId.eq(null));
                gMUserWorkout_RelateToGMWorkoutPaceMileQuery = queryBuilder.build();
            }
        }
        Query<GMWorkoutPaceMile> query = gMUserWorkout_RelateToGMWorkoutPaceMileQuery.forCurrentThread();
        query.setParameter(0, FK_UserWorkoutId);
        // Gives an empty list when no row holds that workout id.
        return query.list();
    }

}
