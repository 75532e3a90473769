/*
 * Maps GMWorkoutHRZone entities to rows of GMWORKOUT_HRZONE for greenDAO's AbstractDao, which
 * calls bindValues when writing and readEntity or readKey when loading. A column's position
 * appears in three places that must agree: the Property ordinal, the bind index (ordinal plus one)
 * and the cursor column (offset plus ordinal). Entities that pass through attachEntity receive the
 * session held here. A lookup by FK_UserWorkoutId runs through one lazily built query that all
 * threads share.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMWorkoutHRZone;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMWORKOUT_HRZONE".
*/
public class GMWorkoutHRZoneDao extends AbstractDao<GMWorkoutHRZone, Long> {

    public static final String TABLENAME = "GMWORKOUT_HRZONE";

    /**
     * Properties of entity GMWorkoutHRZone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and the only boxed, nullable property; every bind index and
         * cursor position below derives from these ordinals.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property HRMax = new Property(1, int.class, "HRMax", false, "HRMAX");
        public final static Property HRMin = new Property(2, int.class, "HRMin", false, "HRMIN");
        public final static Property HRZone = new Property(3, int.class, "HRZone", false, "HRZONE");
        public final static Property Percentage = new Property(4, double.class, "Percentage", false, "PERCENTAGE");
        public final static Property Seconds = new Property(5, long.class, "Seconds", false, "SECONDS");
        /**
         * The column carries two underscores, FK__USER_WORKOUT_ID, so queries should reference
         * this Property instead of spelling the name by hand.
         */
        public final static Property FK_UserWorkoutId = new Property(6, long.class, "FK_UserWorkoutId", false, "FK__USER_WORKOUT_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    private Query<GMWorkoutHRZone> gMUserWorkout_RelateToGMWorkoutHRZoneQuery;

    public GMWorkoutHRZoneDao(DaoConfig config) {
        super(config);
    }
    
    public GMWorkoutHRZoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals. _id is the only column allowing NULL, and
        // SQLite fills a NULL INTEGER PRIMARY KEY with a new rowid on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"GMWORKOUT_HRZONE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"HRMAX\" INTEGER NOT NULL ," + // 1: HRMax
                "\"HRMIN\" INTEGER NOT NULL ," + // 2: HRMin
                "\"HRZONE\" INTEGER NOT NULL ," + // 3: HRZone
                "\"PERCENTAGE\" REAL NOT NULL ," + // 4: Percentage
                "\"SECONDS\" INTEGER NOT NULL ," + // 5: Seconds
                "\"FK__USER_WORKOUT_ID\" INTEGER NOT NULL );"); // 6: FK_UserWorkoutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMWORKOUT_HRZONE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMWorkoutHRZone entity) {
        // The statement is reused, so clearing first keeps a previous entity's _id from staying
        // bound when this entity has none.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // The index is the ordinal plus one, so HRMax (ordinal 1) binds to 2. The int fields widen
        // to long through bindLong, and Percentage alone uses bindDouble.
        stmt.bindLong(2, entity.getHRMax());
        stmt.bindLong(3, entity.getHRMin());
        stmt.bindLong(4, entity.getHRZone());
        stmt.bindDouble(5, entity.getPercentage());
        stmt.bindLong(6, entity.getSeconds());
        stmt.bindLong(7, entity.getFK_UserWorkoutId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMWorkoutHRZone entity) {
        // Duplicates the DatabaseStatement overload for a raw Android SQLiteStatement; change both
        // together when columns change.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getHRMax());
        stmt.bindLong(3, entity.getHRMin());
        stmt.bindLong(4, entity.getHRZone());
        stmt.bindDouble(5, entity.getPercentage());
        stmt.bindLong(6, entity.getSeconds());
        stmt.bindLong(7, entity.getFK_UserWorkoutId());
    }

    @Override
    protected final void attachEntity(GMWorkoutHRZone entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor: 0 for a plain select, higher
        // when the row comes from a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMWorkoutHRZone readEntity(Cursor cursor, int offset) {
        // Only _id checks isNull, since every other column is NOT NULL.
        GMWorkoutHRZone entity = new GMWorkoutHRZone( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // HRMax
            cursor.getInt(offset + 2), // HRMin
            cursor.getInt(offset + 3), // HRZone
            cursor.getDouble(offset + 4), // Percentage
            cursor.getLong(offset + 5), // Seconds
            cursor.getLong(offset + 6) // FK_UserWorkoutId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMWorkoutHRZone entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHRMax(cursor.getInt(offset + 1));
        entity.setHRMin(cursor.getInt(offset + 2));
        entity.setHRZone(cursor.getInt(offset + 3));
        entity.setPercentage(cursor.getDouble(offset + 4));
        entity.setSeconds(cursor.getLong(offset + 5));
        entity.setFK_UserWorkoutId(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMWorkoutHRZone entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the rowid SQLite returns is the key itself.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMWorkoutHRZone entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMWorkoutHRZone entity) {
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUserWorkout. */
    public List<GMWorkoutHRZone> _queryGMUserWorkout_RelateToGMWorkoutHRZone(long FK_UserWorkoutId) {
        // The lock covers only the one-time build, so two threads cannot both create the query;
        // execution happens outside it.
        synchronized (this) {
            if (gMUserWorkout_RelateToGMWorkoutHRZoneQuery == null) {
                QueryBuilder<GMWorkoutHRZone> queryBuilder = queryBuilder();
                // eq(null) only reserves placeholder 0, which setParameter fills on each call.
                queryBuilder.where(Properties.FK_UserWorkoutId.eq(null));
                gMUserWorkout_RelateToGMWorkoutHRZoneQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own Query instance, so setting the
        // parameter does not race with other threads.
        Query<GMWorkoutHRZone> query = gMUserWorkout_RelateToGMWorkoutHRZoneQuery.forCurrentThread();
        query.setParameter(0, FK_UserWorkoutId);
        return query.list();
    }

}
