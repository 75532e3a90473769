/*
 * Maps GMWorkoutAward objects to rows of an SQLite table through greenDAO's AbstractDao, keyed by
 * a nullable Long _id that SQLite assigns on insert. The award Name is a GMDBEnums.Award stored as
 * TEXT through GMDBEnums.AwardColumnConverter, next to a double Value and the id of the owning
 * workout. bindValues writes the columns in ordinal order, the readEntity pair reads them back at
 * the matching offsets, and updateKeyAfterInsert copies the new row id into the object. A cached,
 * parameterised query lists all awards for one FK_UserWorkoutId.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMWorkoutAward;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "GMWORKOUT_AWARD".
*/
public class GMWorkoutAwardDao extends AbstractDao<GMWorkoutAward, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "GMWORKOUT_AWARD";

    /**
     * Properties of entity GMWorkoutAward.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * _id is the boxed Long key at ordinal 0, so it can stay null until an insert fills it.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * The column holds the converter's text form; the entity holds a GMDBEnums.Award.
         */
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property Value = new Property(2, double.class, "Value", false, "VALUE");
        /**
         * Ordinal 3, so it binds at index 4 and is read at offset + 3; as a primitive long it is
         * always bound.
         */
        public final static Property FK_UserWorkoutId = new Property(3, long.class, "FK_UserWorkoutId", false, "FK__USER_WORKOUT_ID");
    }

    /**
     * Set only by the two-argument constructor; otherwise null.
     */
    private DaoSession daoSession;

    /**
     * Translates between GMDBEnums.Award and the stored text. It is called only for non-null
     * values on both bind and read.
     */
    private final GMDBEnums.AwardColumnConverter NameConverter = new GMDBEnums.AwardColumnConverter();

    /**
     * Built on the first lookup under synchronized(this) and reused for every workout id.
     */
    private Query<GMWorkoutAward> gMUserWorkout_RelateToGMWorkoutAwardQuery;

    public GMWorkoutAwardDao(DaoConfig config) {
        super(config);
    }
    
    public GMWorkoutAwardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table is
        // harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite row id. NAME may be NULL, while VALUE and the
        // workout id are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GMWORKOUT_AWARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"NAME\" TEXT," + // 1: Name
                "\"VALUE\" REAL NOT NULL ," + // 2: Value
                "\"FK__USER_WORKOUT_ID\" INTEGER NOT NULL );"); // 3: FK_UserWorkoutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table is no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMWORKOUT_AWARD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMWorkoutAward entity) {
        // Clears old bindings so that a skipped null _id or Name reaches SQLite as NULL, not as
        // the previous award's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            // A null id stays unbound, letting SQLite pick the row id that updateKeyAfterInsert
            // stores back.
            stmt.bindLong(1, _id);
        }
 
        GMDBEnums.Award Name = entity.getName();
        if (Name != null) {
            // Only a non-null Name is converted and bound at index 2; otherwise the column is
            // stored as NULL.
            stmt.bindString(2, NameConverter.convertToDatabaseValue(Name));
        }
        // Value has ordinal 2 and binds at 3; FK_UserWorkoutId has ordinal 3 and binds at 4.
        stmt.bindDouble(3, entity.getValue());
        stmt.bindLong(4, entity.getFK_UserWorkoutId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMWorkoutAward entity) {
        // Mirrors the DatabaseStatement overload for the Android statement type; change both
        // together.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        GMDBEnums.Award Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, NameConverter.convertToDatabaseValue(Name));
        }
        stmt.bindDouble(3, entity.getValue());
        stmt.bindLong(4, entity.getFK_UserWorkoutId());
    }

    @Override
    protected final void attachEntity(GMWorkoutAward entity) {
        super.attachEntity(entity);
        // Gives each attached award the session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at this entity's first column in the cursor row; NULL gives a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMWorkoutAward readEntity(Cursor cursor, int offset) {
        // Name checks isNull before calling the converter, so a NULL column becomes a null enum;
        // Value and the workout id are read directly because the schema declares them NOT NULL.
        GMWorkoutAward entity = new GMWorkoutAward( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : NameConverter.convertToEntityProperty(cursor.getString(offset + 1)), // Name
            cursor.getDouble(offset + 2), // Value
            cursor.getLong(offset + 3) // FK_UserWorkoutId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMWorkoutAward entity, int offset) {
        // Overwrites every field of an existing award from the row with the same offsets and null
        // handling as the constructor call.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : NameConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setValue(cursor.getDouble(offset + 2));
        entity.setFK_UserWorkoutId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMWorkoutAward entity, long rowId) {
        // Example: SQLite reports rowId 15, so _id becomes 15 and 15 is returned as the key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMWorkoutAward entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMWorkoutAward entity) {
        // True only once _id is set; the entity must not be null.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of GMUserWorkout. */
    public List<GMWorkoutAward> _queryGMUserWorkout_RelateToGMWorkoutAward(long FK_UserWorkoutId) {
        // Ensures the shared query is built just once, even when first calls overlap.
        synchronized (this) {
            if (gMUserWorkout_RelateToGMWorkoutAwardQuery == null) {
                QueryBuilder<GMWorkoutAward> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0; the workout id is supplied on each call.
                queryBuilder.where(Properties.FK_UserWorkoutId.eq(null));
                gMUserWorkout_RelateToGMWorkoutAwardQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands this thread its own copy, so the setParameter below affects no
        // other caller.
        Query<GMWorkoutAward> query = gMUserWorkout_RelateToGMWorkoutAwardQuery.forCurrentThread();
        query.setParameter(0, FK_UserWorkoutId);
        // Lists every award with this FK_UserWorkoutId; empty when the workout has none.
        return query.list();
    }

}
