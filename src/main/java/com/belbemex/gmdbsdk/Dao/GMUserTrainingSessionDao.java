/*
 * Maps GMUserTrainingSession objects to the GMUSER_TRAINING_SESSION table, which has no primary
 * key, so the key methods return null or false. bindValues writes the nine columns by index, and
 * readEntity reads them back from a cursor offset in the same order. When the DAO is built with a
 * DaoSession, attachEntity passes that session to each entity. The "deep" methods use one SELECT
 * that LEFT JOINs GMUSER_TYPE on the type foreign key, so a single cursor pass fills each session
 * and its related type. _queryGMUserType_RelateToGMUserTrainingSession builds a shared
 * parameterised query on FK__TYPE_ID the first time it is called.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMUserTrainingSession;

import java.util.ArrayList;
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
 * DAO for table "GMUSER_TRAINING_SESSION".
*/
public class GMUserTrainingSessionDao extends AbstractDao<GMUserTrainingSession, Void> {

    public static final String TABLENAME = "GMUSER_TRAINING_SESSION";

    /**
     * Properties of entity GMUserTrainingSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 8 match the column order, the bind indexes (ordinal + 1) and the cursor
         * offsets; none is flagged as primary key, which is why the key type is Void.
         */
        public final static Property Session = new Property(0, String.class, "Session", false, "SESSION");
        public final static Property Index = new Property(1, int.class, "Index", false, "INDEX");
        public final static Property TrainingEffect = new Property(2, double.class, "TrainingEffect", false, "TRAINING_EFFECT");
        public final static Property Type = new Property(3, String.class, "Type", false, "TYPE");
        public final static Property Power = new Property(4, int.class, "Power", false, "POWER");
        public final static Property Pace = new Property(5, int.class, "Pace", false, "PACE");
        public final static Property HRZone = new Property(6, int.class, "HRZone", false, "HRZONE");
        public final static Property Duration = new Property(7, int.class, "Duration", false, "DURATION");
        public final static Property FK_TypeId = new Property(8, String.class, "FK_TypeId", false, "FK__TYPE_ID");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * yet attachEntity, getSelectDeep and loadCurrentDeep all use it.
     */
    private DaoSession daoSession;

    /**
     * Built on the first relation lookup and reused after that.
     */
    private Query<GMUserTrainingSession> gMUserType_RelateToGMUserTrainingSessionQuery;
    /**
     * SQL prefix for the deep queries, built on first use by getSelectDeep and cached.
     */
    private String selectDeep;

    public GMUserTrainingSessionDao(DaoConfig config) {
        super(config);
    }
    
    public GMUserTrainingSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no PRIMARY KEY column, so identical rows can be stored twice; INDEX is quoted
        // because it is an SQL keyword.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_TRAINING_SESSION\" (" + //
                "\"SESSION\" TEXT," + // 0: session
                "\"INDEX\" INTEGER NOT NULL ," + // 1: index
                "\"TRAINING_EFFECT\" REAL NOT NULL ," + // 2: trainingEffect
                "\"TYPE\" TEXT," + // 3: type
                "\"POWER\" INTEGER NOT NULL ," + // 4: power
                "\"PACE\" INTEGER NOT NULL ," + // 5: pace
                "\"HRZONE\" INTEGER NOT NULL ," + // 6: HRZone
                "\"DURATION\" INTEGER NOT NULL ," + // 7: duration
                "\"FK__TYPE_ID\" TEXT);"); // 8: FK_TypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_TRAINING_SESSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserTrainingSession entity) {
        // Clearing first keeps each unset string parameter NULL instead of holding the previous
        // entity's value.
        stmt.clearBindings();
 
        String session = entity.getSession();
        if (session != null) {
            // SESSION, TYPE and FK__TYPE_ID are nullable TEXT, so they are bound only when
            // non-null.
            stmt.bindString(1, session);
        }
        // int fields are widened to long for bindLong.
        stmt.bindLong(2, entity.getIndex());
        stmt.bindDouble(3, entity.getTrainingEffect());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        stmt.bindLong(5, entity.getPower());
        stmt.bindLong(6, entity.getPace());
        stmt.bindLong(7, entity.getHRZone());
        stmt.bindLong(8, entity.getDuration());
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            stmt.bindString(9, FK_TypeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserTrainingSession entity) {
        // Same bindings as the DatabaseStatement overload, for Android's own statement type.
        stmt.clearBindings();
 
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(1, session);
        }
        stmt.bindLong(2, entity.getIndex());
        stmt.bindDouble(3, entity.getTrainingEffect());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        stmt.bindLong(5, entity.getPower());
        stmt.bindLong(6, entity.getPace());
        stmt.bindLong(7, entity.getHRZone());
        stmt.bindLong(8, entity.getDuration());
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            stmt.bindString(9, FK_TypeId);
        }
    }

    @Override
    protected final void attachEntity(GMUserTrainingSession entity) {
        super.attachEntity(entity);
        // Stores this DAO's session on each attached entity; it is null if the DAO came from the
        // one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public GMUserTrainingSession readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; nullable text columns become null instead of being
        // read as strings.
        GMUserTrainingSession entity = new GMUserTrainingSession( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // session
            cursor.getInt(offset + 1), // index
            cursor.getDouble(offset + 2), // trainingEffect
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getInt(offset + 4), // power
            cursor.getInt(offset + 5), // pace
            cursor.getInt(offset + 6), // HRZone
            cursor.getInt(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // FK_TypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserTrainingSession entity, int offset) {
        entity.setSession(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setTrainingEffect(cursor.getDouble(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPower(cursor.getInt(offset + 4));
        entity.setPace(cursor.getInt(offset + 5));
        entity.setHRZone(cursor.getInt(offset + 6));
        entity.setDuration(cursor.getInt(offset + 7));
        entity.setFK_TypeId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(GMUserTrainingSession entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(GMUserTrainingSession entity) {
        // No entity has a key value.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUserTrainingSession entity) {
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUserType. */
    public List<GMUserTrainingSession> _queryGMUserType_RelateToGMUserTrainingSession(String FK_TypeId) {
        synchronized (this) {
            if (gMUserType_RelateToGMUserTrainingSessionQuery == null) {
                QueryBuilder<GMUserTrainingSession> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder parameter at index 0, which setParameter fills on
                // each call.
                queryBuilder.where(Properties.FK_TypeId.eq(null));
                gMUserType_RelateToGMUserTrainingSessionQuery = queryBuilder.build();
            }
        }
        // Gives each thread its own query instance, so the parameter set here does not clash with
        // other threads.
        Query<GMUserTrainingSession> query = gMUserType_RelateToGMUserTrainingSessionQuery.forCurrentThread();
        query.setParameter(0, FK_TypeId);
        return query.list();
    }

    /** Begin complex loading methods, only available if DaoSession is set. */
    protected String getSelectDeep() {
        // Built once; every later deep query reuses the same string.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns, aliased T, come first and the type table's columns, aliased
            // T0, follow; loadCurrentDeep depends on that order when it splits the row.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getGMUserTypeDao().getAllColumns());
            builder.append(" FROM GMUSER_TRAINING_SESSION T");

            // LEFT JOIN keeps sessions that have no matching type or a null FK__TYPE_ID; for those
            // rows the T0 columns are NULL.
            builder.append(" LEFT JOIN GMUSER_TYPE T0 ON T.\"FK__TYPE_ID\"=T0.\"PK__TYPE_ID\"");

            // The trailing space keeps an appended WHERE clause separate from the join.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected GMUserTrainingSession loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this entity from the first columns of the row, at offset 0.
        GMUserTrainingSession entity = loadCurrent(cursor, 0, lock);
        // With nine columns here, the GMUserType columns start at offset 9.
        int offset = getAllColumns().length;

        entity.setRelateToGMUserType(loadCurrentOther(daoSession.getGMUserTypeDao(), cursor, offset));

        return entity;    
    }

    public GMUserTrainingSession loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder for each primary-key column, aliased T.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row throws an IllegalStateException that reports
            // the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including when an exception is thrown.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of entities with their GMUserType loaded. */
    public List<GMUserTrainingSession> loadAllDeepFromCursor(Cursor cursor) {
        // The cursor's row count sets the list's starting capacity.
        int count = cursor.getCount();
        List<GMUserTrainingSession> list = new ArrayList<GMUserTrainingSession>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why each row is
            // loaded with lock set to false; reserveRoom prepares it for count entries.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor gives an empty list.
        return list;
    }
    
    protected List<GMUserTrainingSession> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed even when loading fails.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GMUserTrainingSession> queryDeep(String where, String... selectionArg) {
        // where is appended as-is after the join, so it must start with its own keyword and name
        // columns with the T or T0 alias, for example queryDeep("WHERE T.\"INDEX\" = ?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
