/*
 * Maps GMUser objects to rows of the GMUSER table for greenDAO. Property ordinals, bind positions
 * and cursor offsets all follow one column order: ordinal n binds at position n+1 and reads at
 * offset+n. The Gender and Unit enums pass through their converters as text, the date is stored as
 * epoch milliseconds and the avatar as a blob. AbstractDao's insert, load and refresh call into
 * bindValues, readEntity and updateKeyAfterInsert here.
 */
package com.belbemex.gmdbsdk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GMUSER".
*/
public class GMUserDao extends AbstractDao<GMUser, Long> {

    public static final String TABLENAME = "GMUSER";

    /**
     * Properties of entity GMUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key property; it maps to the _id column rather than a column named after the
         * field.
         */
        public final static Property PK_UserId = new Property(0, Long.class, "PK_UserId", true, "_id");
        public final static Property UserName = new Property(1, String.class, "UserName", false, "USER_NAME");
        public final static Property Gender = new Property(2, String.class, "Gender", false, "GENDER");
        /**
         * double and int fields map to NOT NULL columns and are bound and read without null
         * checks.
         */
        public final static Property HeightCm = new Property(3, double.class, "HeightCm", false, "HEIGHT_CM");
        public final static Property WeightKg = new Property(4, double.class, "WeightKg", false, "WEIGHT_KG");
        public final static Property Birthday = new Property(5, String.class, "Birthday", false, "BIRTHDAY");
        public final static Property CountryCode = new Property(6, String.class, "CountryCode", false, "COUNTRY_CODE");
        public final static Property Email = new Property(7, String.class, "Email", false, "EMAIL");
        public final static Property FileAvatar = new Property(8, byte[].class, "FileAvatar", false, "FILE_AVATAR");
        public final static Property RestingHeartRate = new Property(9, int.class, "RestingHeartRate", false, "RESTING_HEART_RATE");
        public final static Property Token = new Property(10, String.class, "Token", false, "TOKEN");
        public final static Property Unit = new Property(11, String.class, "Unit", false, "UNIT");
        public final static Property PreAerobic = new Property(12, double.class, "PreAerobic", false, "PRE_AEROBIC");
        public final static Property PreAnaerobic = new Property(13, double.class, "PreAnaerobic", false, "PRE_ANAEROBIC");
        /**
         * Stored as an INTEGER of milliseconds since the epoch; a null date stays SQL NULL.
         */
        public final static Property LastTimeEnd = new Property(14, java.util.Date.class, "LastTimeEnd", false, "LAST_TIME_END");
    }

    /**
     * Null when the one-argument constructor is used; attachEntity then hands entities a null
     * session.
     */
    private DaoSession daoSession;

    /**
     * Converters turn Gender and Unit into TEXT values and back. Bind and read use these same
     * instances, so stored strings round-trip to the same enum.
     */
    private final GMDBEnums.GenderColumnConverter GenderConverter = new GMDBEnums.GenderColumnConverter();
    private final GMDBEnums.UnitColumnConverter UnitConverter = new GMDBEnums.UnitColumnConverter();

    public GMUserDao(DaoConfig config) {
        super(config);
    }
    
    public GMUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases SQLite's rowid. A row inserted with a NULL key
        // therefore gets the next rowid, which updateKeyAfterInsert writes back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"GMUSER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: PK_UserId
                "\"USER_NAME\" TEXT," + // 1: UserName
                "\"GENDER\" TEXT," + // 2: Gender
                "\"HEIGHT_CM\" REAL NOT NULL ," + // 3: HeightCm
                "\"WEIGHT_KG\" REAL NOT NULL ," + // 4: WeightKg
                "\"BIRTHDAY\" TEXT," + // 5: Birthday
                "\"COUNTRY_CODE\" TEXT," + // 6: CountryCode
                "\"EMAIL\" TEXT," + // 7: Email
                "\"FILE_AVATAR\" BLOB," + // 8: FileAvatar
                "\"RESTING_HEART_RATE\" INTEGER NOT NULL ," + // 9: RestingHeartRate
                "\"TOKEN\" TEXT," + // 10: Token
                "\"UNIT\" TEXT," + // 11: Unit
                "\"PRE_AEROBIC\" REAL NOT NULL ," + // 12: PreAerobic
                "\"PRE_ANAEROBIC\" REAL NOT NULL ," + // 13: PreAnaerobic
                "\"LAST_TIME_END\" INTEGER);"); // 14: LastTimeEnd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true adds IF EXISTS, so dropping a table that is missing does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GMUSER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GMUser entity) {
        // Statements are reused and null fields skip their bind. Clearing first keeps a previous
        // entity's values from leaking into this row, since cleared parameters bind as NULL.
        stmt.clearBindings();
 
        Long PK_UserId = entity.getPK_UserId();
        // Leaving the key unbound inserts NULL, which lets SQLite choose the rowid.
        if (PK_UserId != null) {
            stmt.bindLong(1, PK_UserId);
        }
 
        String UserName = entity.getUserName();
        if (UserName != null) {
            stmt.bindString(2, UserName);
        }
 
        GMDBEnums.Gender Gender = entity.getGender();
        if (Gender != null) {
            // The enum is stored as its converter's string; readEntity turns it back with the same
            // converter.
            stmt.bindString(3, GenderConverter.convertToDatabaseValue(Gender));
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindDouble(4, entity.getHeightCm());
        stmt.bindDouble(5, entity.getWeightKg());
 
        String Birthday = entity.getBirthday();
        if (Birthday != null) {
            stmt.bindString(6, Birthday);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(7, CountryCode);
        }
 
        String Email = entity.getEmail();
        if (Email != null) {
            stmt.bindString(8, Email);
        }
 
        byte[] FileAvatar = entity.getFileAvatar();
        if (FileAvatar != null) {
            stmt.bindBlob(9, FileAvatar);
        }
        stmt.bindLong(10, entity.getRestingHeartRate());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(11, Token);
        }
 
        GMDBEnums.Unit Unit = entity.getUnit();
        if (Unit != null) {
            stmt.bindString(12, UnitConverter.convertToDatabaseValue(Unit));
        }
        stmt.bindDouble(13, entity.getPreAerobic());
        stmt.bindDouble(14, entity.getPreAnaerobic());
 
        java.util.Date LastTimeEnd = entity.getLastTimeEnd();
        if (LastTimeEnd != null) {
            // The date goes in as getTime(); for example, one second after the epoch is stored as
            // 1000.
            stmt.bindLong(15, LastTimeEnd.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GMUser entity) {
        // Binds exactly as the DatabaseStatement variant does. Both must change together, since
        // greenDAO may use either statement type.
        stmt.clearBindings();
 
        Long PK_UserId = entity.getPK_UserId();
        if (PK_UserId != null) {
            stmt.bindLong(1, PK_UserId);
        }
 
        String UserName = entity.getUserName();
        if (UserName != null) {
            stmt.bindString(2, UserName);
        }
 
        GMDBEnums.Gender Gender = entity.getGender();
        if (Gender != null) {
            stmt.bindString(3, GenderConverter.convertToDatabaseValue(Gender));
        }
        stmt.bindDouble(4, entity.getHeightCm());
        stmt.bindDouble(5, entity.getWeightKg());
 
        String Birthday = entity.getBirthday();
        if (Birthday != null) {
            stmt.bindString(6, Birthday);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(7, CountryCode);
        }
 
        String Email = entity.getEmail();
        if (Email != null) {
            stmt.bindString(8, Email);
        }
 
        byte[] FileAvatar = entity.getFileAvatar();
        if (FileAvatar != null) {
            stmt.bindBlob(9, FileAvatar);
        }
        stmt.bindLong(10, entity.getRestingHeartRate());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(11, Token);
        }
 
        GMDBEnums.Unit Unit = entity.getUnit();
        if (Unit != null) {
            stmt.bindString(12, UnitConverter.convertToDatabaseValue(Unit));
        }
        stmt.bindDouble(13, entity.getPreAerobic());
        stmt.bindDouble(14, entity.getPreAnaerobic());
 
        java.util.Date LastTimeEnd = entity.getLastTimeEnd();
        if (LastTimeEnd != null) {
            stmt.bindLong(15, LastTimeEnd.getTime());
        }
    }

    @Override
    protected final void attachEntity(GMUser entity) {
        // super registers the entity in the identity scope; the entity then receives this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which lets joined queries
        // place them after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GMUser readEntity(Cursor cursor, int offset) {
        // Arguments follow the GMUser constructor's order, which matches column order. Nullable
        // columns are checked with isNull, so a NULL key stays null instead of reading as 0.
        GMUser entity = new GMUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // PK_UserId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UserName
            cursor.isNull(offset + 2) ? null : GenderConverter.convertToEntityProperty(cursor.getString(offset + 2)), // Gender
            cursor.getDouble(offset + 3), // HeightCm
            cursor.getDouble(offset + 4), // WeightKg
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Birthday
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // CountryCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Email
            cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8), // FileAvatar
            cursor.getInt(offset + 9), // RestingHeartRate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Token
            cursor.isNull(offset + 11) ? null : UnitConverter.convertToEntityProperty(cursor.getString(offset + 11)), // Unit
            cursor.getDouble(offset + 12), // PreAerobic
            cursor.getDouble(offset + 13), // PreAnaerobic
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)) // LastTimeEnd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GMUser entity, int offset) {
        // Refills an existing object in place, using the same column order as the
        // constructor-based readEntity above.
        entity.setPK_UserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGender(cursor.isNull(offset + 2) ? null : GenderConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setHeightCm(cursor.getDouble(offset + 3));
        entity.setWeightKg(cursor.getDouble(offset + 4));
        entity.setBirthday(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCountryCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileAvatar(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
        entity.setRestingHeartRate(cursor.getInt(offset + 9));
        entity.setToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnit(cursor.isNull(offset + 11) ? null : UnitConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setPreAerobic(cursor.getDouble(offset + 12));
        entity.setPreAnaerobic(cursor.getDouble(offset + 13));
        entity.setLastTimeEnd(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GMUser entity, long rowId) {
        // Writes the SQLite rowid into the entity after an insert. The returned value is the key
        // greenDAO uses for the identity scope.
        entity.setPK_UserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GMUser entity) {
        // Returns null for a null entity; otherwise returns its id, which stays null until the
        // entity is inserted or an id is set.
        if(entity != null) {
            return entity.getPK_UserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GMUser entity) {
        // greenDAO's save uses this to choose between update when a key is present and insert when
        // it is not.
        return entity.getPK_UserId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO call updateKeyAfterInsert, so the new key is written into
        // the entity.
        return true;
    }
    
}
