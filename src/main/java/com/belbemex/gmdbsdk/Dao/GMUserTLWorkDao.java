/*
 * Maps GMUserTLWork objects to rows of the GMUSER_TLWORK table through greenDAO's AbstractDao. The
 * table's key is a java.util.Date, stored as milliseconds since the epoch in an INTEGER primary
 * key column. createTable and dropTable manage the schema. The two bindValues overloads write an
 * entity into a statement in column order, and readKey and readEntity read it back from a cursor,
 * starting at a given column offset. _queryGMUser_RelateToGMUserTLWork builds one shared query on
 * the user foreign key the first time it is called, then reuses it on each thread.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMUserTLWork;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMUSER_TLWORK".
*/
public class GMUserTLWorkDao extends AbstractDao<GMUserTLWork, java.util.Date> {

    /**
     * Same table name that is hard-coded in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "GMUSER_TLWORK";

    /**
     * Properties of entity GMUserTLWork.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable, the bind indexes (ordinal +
         * 1) and the cursor offsets in readEntity; only TimeDate is flagged as the primary key.
         */
        public final static Property TimeDate = new Property(0, java.util.Date.class, "TimeDate", true, "TIME_DATE");
        public final static Property WorkLoadStamina = new Property(1, double.class, "WorkLoadStamina", false, "WORK_LOAD_STAMINA");
        public final static Property FK_UserId = new Property(2, long.class, "FK_UserId", false, "FK__USER_ID");
    }

    /**
     * Built on the first relation lookup and shared after that; the synchronized block below
     * guards its creation.
     */
    private Query<GMUserTLWork> gMUser_RelateToGMUserTLWorkQuery;

    public GMUserTLWorkDao(DaoConfig config) {
        super(config);
    }
    
    public GMUserTLWorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds even when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is a millisecond timestamp, so two entries with the same millisecond collide on
        // the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_TLWORK\" (" + //
                "\"TIME_DATE\" INTEGER PRIMARY KEY ," + // 0: timeDate
                "\"WORK_LOAD_STAMINA\" REAL NOT NULL ," + // 1: workLoadStamina
                "\"FK__USER_ID\" INTEGER NOT NULL );"); // 2: FK_UserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_TLWORK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserTLWork entity) {
        // The statement is reused, so clearing first makes a null timeDate bind as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        java.util.Date timeDate = entity.getTimeDate();
        if (timeDate != null) {
            // Date.getTime gives epoch milliseconds; for example, new Date(1500) binds 1500.
            stmt.bindLong(1, timeDate.getTime());
        }
        // Primitive getters can't yield null, which matches the NOT NULL columns.
        stmt.bindDouble(2, entity.getWorkLoadStamina());
        stmt.bindLong(3, entity.getFK_UserId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserTLWork entity) {
        // Same bindings as the DatabaseStatement overload, for Android's own statement type.
        stmt.clearBindings();
 
        java.util.Date timeDate = entity.getTimeDate();
        if (timeDate != null) {
            stmt.bindLong(1, timeDate.getTime());
        }
        stmt.bindDouble(2, entity.getWorkLoadStamina());
        stmt.bindLong(3, entity.getFK_UserId());
    }

    /** @inheritdoc */
    @Override
    public java.util.Date readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0));
    }    

    /** @inheritdoc */
    @Override
    public GMUserTLWork readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, reading offset, offset+1 and offset+2.
        GMUserTLWork entity = new GMUserTLWork( //
            cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)), // timeDate
            cursor.getDouble(offset + 1), // workLoadStamina
            cursor.getLong(offset + 2) // FK_UserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserTLWork entity, int offset) {
        // Refills an existing instance in place instead of creating a new one.
        entity.setTimeDate(cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)));
        entity.setWorkLoadStamina(cursor.getDouble(offset + 1));
        entity.setFK_UserId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final java.util.Date updateKeyAfterInsert(GMUserTLWork entity, long rowId) {
        // Returns the entity's own date as the key; rowId is not used.
        return entity.getTimeDate();
    }
    
    /** @inheritdoc */
    @Override
    public java.util.Date getKey(GMUserTLWork entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getTimeDate();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUserTLWork entity) {
        // Unlike getKey, this does not check the entity for null.
        return entity.getTimeDate() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUser. */
    public List<GMUserTLWork> _queryGMUser_RelateToGMUserTLWork(long FK_UserId) {
        synchronized (this) {
            if (gMUser_RelateToGMUserTLWorkQuery == null) {
                QueryBuilder<GMUserTLWork> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder parameter at index 0, which setParameter fills on
                // each call.
                queryBuilder.where(Properties.FK_UserId.eq(null));
                gMUser_RelateToGMUserTLWorkQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter does
        // not clash with other threads using the shared query.
        Query<GMUserTLWork> query = gMUser_RelateToGMUserTLWorkQuery.forCurrentThread();
        query.setParameter(0, FK_UserId);
        // Returns every row whose FK__USER_ID equals the argument, or an empty list if there are
        // none.
        return query.list();
    }

}
