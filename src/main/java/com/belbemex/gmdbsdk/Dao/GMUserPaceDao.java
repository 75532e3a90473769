/*
 * Maps GMUserPace rows of the GMUSER_PACE table: a Distance text, seconds, a pace and a text
 * FK__TYPE_ID. Binding and reading follow the same column-order scheme, with ordinal n at bind
 * position n+1 and cursor offset+n. _queryGMUserType_RelateToGMUserPace returns every pace whose
 * FK__TYPE_ID equals a given id. It builds that query once and reuses it on later calls.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMUserPace;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMUSER_PACE".
*/
public class GMUserPaceDao extends AbstractDao<GMUserPace, Long> {

    public static final String TABLENAME = "GMUSER_PACE";

    /**
     * Properties of entity GMUserPace.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Distance = new Property(1, String.class, "Distance", false, "DISTANCE");
        public final static Property Second = new Property(2, long.class, "Second", false, "SECOND");
        public final static Property Pace = new Property(3, double.class, "Pace", false, "PACE");
        /**
         * Field FK_TypeId maps to column FK__TYPE_ID, with a doubled underscore; raw SQL must use
         * that column name.
         */
        public final static Property FK_TypeId = new Property(4, String.class, "FK_TypeId", false, "FK__TYPE_ID");
    }

    private DaoSession daoSession;

    /**
     * Built lazily on first use and then kept for the DAO's lifetime; its creation is guarded by
     * synchronizing on this DAO.
     */
    private Query<GMUserPace> gMUserType_RelateToGMUserPaceQuery;

    public GMUserPaceDao(DaoConfig config) {
        super(config);
    }
    
    public GMUserPaceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FK__TYPE_ID is a plain TEXT column with no foreign-key constraint, so the link exists
        // only through matching values.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_PACE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"DISTANCE\" TEXT," + // 1: Distance
                "\"SECOND\" INTEGER NOT NULL ," + // 2: Second
                "\"PACE\" REAL NOT NULL ," + // 3: Pace
                "\"FK__TYPE_ID\" TEXT);"); // 4: FK_TypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_PACE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserPace entity) {
        // Cleared first because a null Distance or FK_TypeId skips its bind and would otherwise
        // keep the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String Distance = entity.getDistance();
        if (Distance != null) {
            stmt.bindString(2, Distance);
        }
        // Second and Pace are primitives bound unconditionally into their NOT NULL columns.
        stmt.bindLong(3, entity.getSecond());
        stmt.bindDouble(4, entity.getPace());
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            stmt.bindString(5, FK_TypeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserPace entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String Distance = entity.getDistance();
        if (Distance != null) {
            stmt.bindString(2, Distance);
        }
        stmt.bindLong(3, entity.getSecond());
        stmt.bindDouble(4, entity.getPace());
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            stmt.bindString(5, FK_TypeId);
        }
    }

    @Override
    protected final void attachEntity(GMUserPace entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset, so the key can come from a cursor where these columns follow
        // others.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMUserPace readEntity(Cursor cursor, int offset) {
        // Arguments in column order: _id, Distance, Second, Pace, FK_TypeId. NULL text columns
        // become null.
        GMUserPace entity = new GMUserPace( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Distance
            cursor.getLong(offset + 2), // Second
            cursor.getDouble(offset + 3), // Pace
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // FK_TypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserPace entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDistance(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSecond(cursor.getLong(offset + 2));
        entity.setPace(cursor.getDouble(offset + 3));
        entity.setFK_TypeId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMUserPace entity, long rowId) {
        // Stores the new rowid so the same object is updated on a later save instead of being
        // inserted again.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMUserPace entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUserPace entity) {
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUserType. */
    public List<GMUserPace> _queryGMUserType_RelateToGMUserPace(String FK_TypeId) {
        // Only one thread builds the shared query. eq(null) just reserves parameter 0, which is
        // filled in per call below.
        synchronized (this) {
            if (gMUserType_RelateToGMUserPaceQuery == null) {
                QueryBuilder<GMUserPace> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FK_TypeId.eq(null));
                gMUserType_RelateToGMUserPaceQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting the parameter does not
        // interfere with other threads using the same query.
        Query<GMUserPace> query = gMUserType_RelateToGMUserPaceQuery.forCurrentThread();
        // Parameter 0 is the query's only where value: the type id to match.
        query.setParameter(0, FK_TypeId);
        // Runs the query. Rows are loaded through this DAO, so its identity scope and attachEntity
        // apply to them.
        return query.list();
    }

}
