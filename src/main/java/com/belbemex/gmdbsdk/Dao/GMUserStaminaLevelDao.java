/*
 * Maps GMUserStaminaLevel objects to rows of an SQLite table through greenDAO's AbstractDao, keyed
 * by a nullable Long _id. The static createTable and dropTable manage the schema. bindValues
 * copies an object into an insert or update statement in column order, and the two readEntity
 * methods rebuild objects from a cursor in that same order. Because of this, the Properties
 * ordinals, the CREATE TABLE column list, the bind indexes and the cursor offsets must stay
 * aligned. After an insert, the row id SQLite chose is written back into the object, and a cached,
 * parameterised query lists the rows for one FK_TypeId text.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMUserStaminaLevel;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMUSER_STAMINA_LEVEL".
*/
public class GMUserStaminaLevelDao extends AbstractDao<GMUserStaminaLevel, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; changing one without the
     * others splits the schema from the mapping.
     */
    public static final String TABLENAME = "GMUSER_STAMINA_LEVEL";

    /**
     * Properties of entity GMUserStaminaLevel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position in the table and in the cursor, one
         * less than its bind index. The fourth argument marks _id as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Day = new Property(1, int.class, "Day", false, "DAY");
        public final static Property StaminaLevel = new Property(2, double.class, "StaminaLevel", false, "STAMINA_LEVEL");
        public final static Property VO2Max = new Property(3, double.class, "VO2Max", false, "VO2_MAX");
        public final static Property LTHR2 = new Property(4, double.class, "LTHR2", false, "LTHR2");
        public final static Property FTPPower = new Property(5, double.class, "FTPPower", false, "FTPPOWER");
        public final static Property LTSP2 = new Property(6, double.class, "LTSP2", false, "LTSP2");
        /**
         * This is the only text column and it is nullable, so a row may carry no type link; such
         * rows never match the FK_TypeId lookup below.
         */
        public final static Property FK_TypeId = new Property(7, String.class, "FK_TypeId", false, "FK__TYPE_ID");
    }

    /**
     * Set only by the two-argument constructor. It stays null when the DAO is built from the
     * config alone, and attachEntity then passes null on.
     */
    private DaoSession daoSession;

    /**
     * Built on the first lookup and reused after that; creation is guarded by synchronized(this).
     */
    private Query<GMUserStaminaLevel> gMUserType_RelateToGMUserStaminaLevelQuery;

    public GMUserStaminaLevelDao(DaoConfig config) {
        super(config);
    }
    
    public GMUserStaminaLevelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running against a database that already has the table does
        // nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id and picks one
        // itself when the insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_STAMINA_LEVEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"DAY\" INTEGER NOT NULL ," + // 1: Day
                "\"STAMINA_LEVEL\" REAL NOT NULL ," + // 2: StaminaLevel
                "\"VO2_MAX\" REAL NOT NULL ," + // 3: VO2Max
                "\"LTHR2\" REAL NOT NULL ," + // 4: LTHR2
                "\"FTPPOWER\" REAL NOT NULL ," + // 5: FTPPower
                "\"LTSP2\" REAL NOT NULL ," + // 6: LTSP2
                "\"FK__TYPE_ID\" TEXT);"); // 7: FK_TypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent is harmless; with false, SQLite
        // reports an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_STAMINA_LEVEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserStaminaLevel entity) {
        // Clearing comes first because SQLite keeps earlier bindings on a reused statement.
        // Without it, a null FK_TypeId skipped below would be written as the previous entity's
        // value instead of NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null id is left unbound, so the insert stores NULL and SQLite assigns a fresh row id,
        // which updateKeyAfterInsert then copies back.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bind indexes are 1-based, so each one is the Property ordinal plus one: Day has ordinal
        // 1 and binds at 2, and FK_TypeId has ordinal 7 and binds at 8.
        stmt.bindLong(2, entity.getDay());
        stmt.bindDouble(3, entity.getStaminaLevel());
        stmt.bindDouble(4, entity.getVO2Max());
        stmt.bindDouble(5, entity.getLTHR2());
        stmt.bindDouble(6, entity.getFTPPower());
        stmt.bindDouble(7, entity.getLTSP2());
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            stmt.bindString(8, FK_TypeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserStaminaLevel entity) {
        // Same bindings as the DatabaseStatement overload, written against the Android statement
        // type; any column change must be made in both.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDay());
        stmt.bindDouble(3, entity.getStaminaLevel());
        stmt.bindDouble(4, entity.getVO2Max());
        stmt.bindDouble(5, entity.getLTHR2());
        stmt.bindDouble(6, entity.getFTPPower());
        stmt.bindDouble(7, entity.getLTSP2());
 
        String FK_TypeId = entity.getFK_TypeId();
        if (FK_TypeId != null) {
            stmt.bindString(8, FK_TypeId);
        }
    }

    @Override
    protected final void attachEntity(GMUserStaminaLevel entity) {
        super.attachEntity(entity);
        // Hands every entity the base class attaches the same session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // + 0; a NULL there is returned as a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMUserStaminaLevel readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Primitive columns are read directly because the schema
        // declares them NOT NULL, while _id and FK_TypeId check isNull so they can stay null.
        GMUserStaminaLevel entity = new GMUserStaminaLevel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // Day
            cursor.getDouble(offset + 2), // StaminaLevel
            cursor.getDouble(offset + 3), // VO2Max
            cursor.getDouble(offset + 4), // LTHR2
            cursor.getDouble(offset + 5), // FTPPower
            cursor.getDouble(offset + 6), // LTSP2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // FK_TypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserStaminaLevel entity, int offset) {
        // Overwrites every field of an existing object from the row, in the same order as the
        // constructor call above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDay(cursor.getInt(offset + 1));
        entity.setStaminaLevel(cursor.getDouble(offset + 2));
        entity.setVO2Max(cursor.getDouble(offset + 3));
        entity.setLTHR2(cursor.getDouble(offset + 4));
        entity.setFTPPower(cursor.getDouble(offset + 5));
        entity.setLTSP2(cursor.getDouble(offset + 6));
        entity.setFK_TypeId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMUserStaminaLevel entity, long rowId) {
        // Example: an entity inserted with a null _id, for which SQLite reports rowId 42, gets _id
        // 42, and 42 is returned as its key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMUserStaminaLevel entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUserStaminaLevel entity) {
        // True only once an id exists, for instance after an insert has filled it in; the entity
        // itself must not be null here.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUserType. */
    public List<GMUserStaminaLevel> _queryGMUserType_RelateToGMUserStaminaLevel(String FK_TypeId) {
        // The lock makes sure that concurrent first calls build the shared query only once.
        synchronized (this) {
            if (gMUserType_RelateToGMUserStaminaLevelQuery == null) {
                QueryBuilder<GMUserStaminaLevel> queryBuilder = queryBuilder();
                // eq(null) only creates a placeholder condition; its real value is supplied on
                // each call through setParameter index 0.
                queryBuilder.where(Properties.FK_TypeId.eq(null));
                gMUserType_RelateToGMUserStaminaLevelQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter cannot
        // interfere with other threads that use the shared query.
        Query<GMUserStaminaLevel> query = gMUserType_RelateToGMUserStaminaLevelQuery.forCurrentThread();
        // Binding a null FK_TypeId turns the condition into = NULL, which SQL never treats as
        // true, so the result is an empty list.
        query.setParameter(0, FK_TypeId);
        // Returns every matching row, or an empty list when none match.
        return query.list();
    }

}
