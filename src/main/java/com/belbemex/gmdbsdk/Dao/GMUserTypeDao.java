/*
 * Maps GMUserType objects, keyed by a caller-supplied text id, to rows of an SQLite table through
 * greenDAO's AbstractDao. Each row holds two int values, a nullable CheckSum, a training status,
 * three doubles and a user id. bindValues writes the columns in ordinal order and readEntity reads
 * them back at the same offsets, so all four lists must change together. Because the key is text,
 * inserts never assign it; updateKeyAfterInsert only hands back the id the object already holds.
 * Attached entities receive the session, and a cached query lists the rows for one FK_UserId.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMUserType;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMUSER_TYPE".
*/
public class GMUserTypeDao extends AbstractDao<GMUserType, String> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "GMUSER_TYPE";

    /**
     * Properties of entity GMUserType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is a String and the fourth argument marks it as the primary key. No row id backs
         * it, so the caller supplies every value.
         */
        public final static Property PK_TypeId = new Property(0, String.class, "PK_TypeId", true, "PK__TYPE_ID");
        public final static Property HRAvg = new Property(1, int.class, "HRAvg", false, "HRAVG");
        public final static Property HRMax = new Property(2, int.class, "HRMax", false, "HRMAX");
        /**
         * CHECK_SUM is the only column the schema lets hold NULL.
         */
        public final static Property CheckSum = new Property(3, String.class, "CheckSum", false, "CHECK_SUM");
        public final static Property TrainingStatus = new Property(4, int.class, "TrainingStatus", false, "TRAINING_STATUS");
        public final static Property PreAerobic = new Property(5, double.class, "PreAerobic", false, "PRE_AEROBIC");
        public final static Property PreAnaerobic = new Property(6, double.class, "PreAnaerobic", false, "PRE_ANAEROBIC");
        public final static Property StaminaLevel = new Property(7, double.class, "StaminaLevel", false, "STAMINA_LEVEL");
        /**
         * Ordinal 8, so it binds at index 9 and is read at offset + 8.
         */
        public final static Property FK_UserId = new Property(8, long.class, "FK_UserId", false, "FK__USER_ID");
    }

    /**
     * Set only by the two-argument constructor; it stays null if the DAO is built from the config
     * alone.
     */
    private DaoSession daoSession;

    /**
     * Built once under synchronized(this) and then reused for every user-id lookup.
     */
    private Query<GMUserType> gMUser_RelateToGMUserTypesQuery;

    public GMUserTypeDao(DaoConfig config) {
        super(config);
    }
    
    public GMUserTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT primary key declared NOT NULL means every insert must carry a PK_TypeId; SQLite
        // will not invent one.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER_TYPE\" (" + //
                "\"PK__TYPE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: PK_TypeId
                "\"HRAVG\" INTEGER NOT NULL ," + // 1: HRAvg
                "\"HRMAX\" INTEGER NOT NULL ," + // 2: HRMax
                "\"CHECK_SUM\" TEXT," + // 3: CheckSum
                "\"TRAINING_STATUS\" INTEGER NOT NULL ," + // 4: TrainingStatus
                "\"PRE_AEROBIC\" REAL NOT NULL ," + // 5: PreAerobic
                "\"PRE_ANAEROBIC\" REAL NOT NULL ," + // 6: PreAnaerobic
                "\"STAMINA_LEVEL\" REAL NOT NULL ," + // 7: StaminaLevel
                "\"FK__USER_ID\" INTEGER NOT NULL );"); // 8: FK_UserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table is a no-op; with false, SQLite reports an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER_TYPE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUserType entity) {
        // Clearing matters for the nullable CheckSum: when it is skipped below, the parameter must
        // read as NULL rather than a previous entity's value.
        stmt.clearBindings();
        // The key is bound with no null check, so the entity must hold a PK_TypeId before insert
        // or update, as the NOT NULL column also demands.
        stmt.bindString(1, entity.getPK_TypeId());
        // int values widen to long for bindLong; HRAvg has ordinal 1 and binds at 2.
        stmt.bindLong(2, entity.getHRAvg());
        stmt.bindLong(3, entity.getHRMax());
 
        String CheckSum = entity.getCheckSum();
        // A null CheckSum stays unbound and is stored as NULL.
        if (CheckSum != null) {
            stmt.bindString(4, CheckSum);
        }
        stmt.bindLong(5, entity.getTrainingStatus());
        stmt.bindDouble(6, entity.getPreAerobic());
        stmt.bindDouble(7, entity.getPreAnaerobic());
        stmt.bindDouble(8, entity.getStaminaLevel());
        stmt.bindLong(9, entity.getFK_UserId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUserType entity) {
        // Mirrors the DatabaseStatement overload for the Android statement type; a column change
        // must be made in both.
        stmt.clearBindings();
        stmt.bindString(1, entity.getPK_TypeId());
        stmt.bindLong(2, entity.getHRAvg());
        stmt.bindLong(3, entity.getHRMax());
 
        String CheckSum = entity.getCheckSum();
        if (CheckSum != null) {
            stmt.bindString(4, CheckSum);
        }
        stmt.bindLong(5, entity.getTrainingStatus());
        stmt.bindDouble(6, entity.getPreAerobic());
        stmt.bindDouble(7, entity.getPreAnaerobic());
        stmt.bindDouble(8, entity.getStaminaLevel());
        stmt.bindLong(9, entity.getFK_UserId());
    }

    @Override
    protected final void attachEntity(GMUserType entity) {
        super.attachEntity(entity);
        // Hands each attached entity the same session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No isNull check is needed: the NOT NULL key column guarantees a string at offset + 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMUserType readEntity(Cursor cursor, int offset) {
        // Only CheckSum checks isNull; every other column is NOT NULL and read directly in schema
        // order.
        GMUserType entity = new GMUserType( //
            cursor.getString(offset + 0), // PK_TypeId
            cursor.getInt(offset + 1), // HRAvg
            cursor.getInt(offset + 2), // HRMax
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CheckSum
            cursor.getInt(offset + 4), // TrainingStatus
            cursor.getDouble(offset + 5), // PreAerobic
            cursor.getDouble(offset + 6), // PreAnaerobic
            cursor.getDouble(offset + 7), // StaminaLevel
            cursor.getLong(offset + 8) // FK_UserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUserType entity, int offset) {
        // Refreshes an existing object, including its key, from the row at the same offsets the
        // constructor call uses.
        entity.setPK_TypeId(cursor.getString(offset + 0));
        entity.setHRAvg(cursor.getInt(offset + 1));
        entity.setHRMax(cursor.getInt(offset + 2));
        entity.setCheckSum(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTrainingStatus(cursor.getInt(offset + 4));
        entity.setPreAerobic(cursor.getDouble(offset + 5));
        entity.setPreAnaerobic(cursor.getDouble(offset + 6));
        entity.setStaminaLevel(cursor.getDouble(offset + 7));
        entity.setFK_UserId(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(GMUserType entity, long rowId) {
        // A text key is not a row id, so rowId is ignored and the id the entity already carried is
        // returned.
        return entity.getPK_TypeId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(GMUserType entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getPK_TypeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUserType entity) {
        // True whenever a PK_TypeId is set, even before the row exists in the table; the entity
        // must not be null.
        return entity.getPK_TypeId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUser. */
    public List<GMUserType> _queryGMUser_RelateToGMUserTypes(long FK_UserId) {
        // Ensures concurrent first callers build the shared query only once.
        synchronized (this) {
            if (gMUser_RelateToGMUserTypesQuery == null) {
                QueryBuilder<GMUserType> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder; setParameter fills it on each
                // call.
                queryBuilder.where(Properties.FK_UserId.eq(null));
                gMUser_RelateToGMUserTypesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so changing its parameter does not
        // disturb other threads.
        Query<GMUserType> query = gMUser_RelateToGMUserTypesQuery.forCurrentThread();
        query.setParameter(0, FK_UserId);
        // All types whose FK_UserId equals the argument; empty when there are none.
        return query.list();
    }

}
