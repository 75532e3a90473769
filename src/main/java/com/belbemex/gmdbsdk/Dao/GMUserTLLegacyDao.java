/*
 * Maps GMUserTLLegacy records to a three-column SQLite table through greenDAO's AbstractDao, using
 * a java.util.Date as the primary key. Dates are stored as their millisecond value in the INTEGER
 * key column and rebuilt as Date objects when read, so a key survives a round trip to the
 * millisecond. Unlike the row-id tables in this package, the key comes from the entity itself, and
 * no session is handed to attached entities. A cached, parameterised query lists the records tied
 * to one FK_UserId.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMUserTLLegacy;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMUSER_TLLEGACY".
*/
public class GMUserTLLegacyDao extends AbstractDao<GMUserTLLegacy, java.util.Date> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "GMUSER_TLLEGACY";

    /**
     * Properties of entity GMUserTLLegacy.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is a Date rather than a row id, so two records whose dates have the same
         * millisecond value share one key.
         */
        public final static Property TimeDate = new Property(0, java.util.Date.class, "TimeDate", true, "TIME_DATE");
        public final static Property LegacyLoadStamina = new Property(1, double.class, "LegacyLoadStamina", false, "LEGACY_LOAD_STAMINA");
        /**
         * FK_UserId is a primitive long, so every row carries a user id value.
         */
        public final static Property FK_UserId = new Property(2, long.class, "FK_UserId", false, "FK__USER_ID");
    }

    /**
     * Built on the first lookup under synchronized(this) and reused after that.
     */
    private Query<GMUserTLLegacy> gMUser_RelateToGMUserTLLegacyQuery;

    public GMUserTLLegacyDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class only; this DAO overrides no attachEntity, so entities
     * receive nothing from it here.
     */
    public GMUserTLLegacyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring TIME_DATE as INTEGER PRIMARY KEY makes the stored millisecond value the SQLite
        // row id itself.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_TLLEGACY\" (" + //
                "\"TIME_DATE\" INTEGER PRIMARY KEY ," + // 0: TimeDate
                "\"LEGACY_LOAD_STAMINA\" REAL NOT NULL ," + // 1: LegacyLoadStamina
                "\"FK__USER_ID\" INTEGER NOT NULL );"); // 2: FK_UserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_TLLEGACY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserTLLegacy entity) {
        // Clearing comes first because a reused statement keeps old bindings; an unbound null date
        // must reach SQLite as NULL, not as the previous record's time.
        stmt.clearBindings();
 
        java.util.Date TimeDate = entity.getTimeDate();
        if (TimeDate != null) {
            // Example: a Date whose getTime() is 5000 binds as 5000. A null date stays unbound.
            stmt.bindLong(1, TimeDate.getTime());
        }
        stmt.bindDouble(2, entity.getLegacyLoadStamina());
        stmt.bindLong(3, entity.getFK_UserId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserTLLegacy entity) {
        // Same bindings as the DatabaseStatement overload, against the Android statement type;
        // keep the two in step.
        stmt.clearBindings();
 
        java.util.Date TimeDate = entity.getTimeDate();
        if (TimeDate != null) {
            stmt.bindLong(1, TimeDate.getTime());
        }
        stmt.bindDouble(2, entity.getLegacyLoadStamina());
        stmt.bindLong(3, entity.getFK_UserId());
    }

    /** @inheritdoc */
    @Override
    public java.util.Date readKey(Cursor cursor, int offset) {
        // Rebuilds the key from the stored milliseconds: 5000 read back becomes a Date whose
        // getTime() is 5000, and NULL becomes null.
        return cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0));
    }    

    /** @inheritdoc */
    @Override
    public GMUserTLLegacy readEntity(Cursor cursor, int offset) {
        // Column order is TIME_DATE, LEGACY_LOAD_STAMINA, FK__USER_ID, read at offset + 0, + 1 and
        // + 2.
        GMUserTLLegacy entity = new GMUserTLLegacy( //
            cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)), // TimeDate
            cursor.getDouble(offset + 1), // LegacyLoadStamina
            cursor.getLong(offset + 2) // FK_UserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserTLLegacy entity, int offset) {
        // Fills an existing object from the row using the same offsets and conversions as the
        // constructor call above.
        entity.setTimeDate(cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)));
        entity.setLegacyLoadStamina(cursor.getDouble(offset + 1));
        entity.setFK_UserId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final java.util.Date updateKeyAfterInsert(GMUserTLLegacy entity, long rowId) {
        // Ignores rowId and returns the entity's own date, so the entity is left unchanged after
        // the insert.
        return entity.getTimeDate();
    }
    
    /** @inheritdoc */
    @Override
    public java.util.Date getKey(GMUserTLLegacy entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getTimeDate();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUserTLLegacy entity) {
        // True only when the entity already holds a date; the entity must not be null.
        return entity.getTimeDate() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUser. */
    public List<GMUserTLLegacy> _queryGMUser_RelateToGMUserTLLegacy(long FK_UserId) {
        // The lock keeps concurrent first calls from building the shared query twice.
        synchronized (this) {
            if (gMUser_RelateToGMUserTLLegacyQuery == null) {
                QueryBuilder<GMUserTLLegacy> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the actual user id is set on each call.
                queryBuilder.where(Properties.FK_UserId.eq(null));
                gMUser_RelateToGMUserTLLegacyQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the cached query, so the setParameter below does
        // not clash with other threads.
        Query<GMUserTLLegacy> query = gMUser_RelateToGMUserTLLegacyQuery.forCurrentThread();
        query.setParameter(0, FK_UserId);
        // Lists every record with this FK_UserId; the list is empty when none exist.
        return query.list();
    }

}
