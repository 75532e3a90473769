/*
 * Stores one daily stamina record (Day, StaminaLevel, VO2Max, LTHR2, FTPPower, LTSP2) with a type
 * key as a greenDAO entity that resolves its GMUserType and can delete, refresh or update itself.
 * The DAO-backed methods depend on a DaoSession attached via __setDaoSession and throw
 * DaoException while none is set. The related GMUserType is cached with the key it was loaded for,
 * and setRelateToGMUserType keeps the object, FK_TypeId and that cached key in step, whereas
 * setFK_TypeId alters only the key.
 */
package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserStaminaLevelDao;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;

import org.greenrobot.greendao.DaoException;

public class GMUserStaminaLevel {

    /**
     * Nullable boxed id; the no-argument constructor leaves it null, while the full constructor
     * takes whatever the caller supplies.
     */
    private Long _id;
    /**
     * Primitive int, so an unset Day reads as 0; the same holds for the double fields, which
     * default to 0.0.
     */
    private int Day;
    private double StaminaLevel;
    private double VO2Max;
    private double LTHR2;
    private double FTPPower;
    private double LTSP2;
    private String FK_TypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GMUserStaminaLevelDao myDao;

    /**
     * Relation cache: the object is not transient but its resolved key is, so after Java
     * deserialization the key is null and the getter reloads, which then needs an attached
     * session.
     */
    private GMUserType relateToGMUserType;
    private transient String relateToGMUserType__resolvedKey;

    public GMUserStaminaLevel() {
    }

    public GMUserStaminaLevel(Long _id, int Day, double StaminaLevel, double VO2Max, double LTHR2, double FTPPower, double LTSP2, String FK_TypeId) {
        this._id = _id;
        this.Day = Day;
        this.StaminaLevel = StaminaLevel;
        this.VO2Max = VO2Max;
        this.LTHR2 = LTHR2;
        this.FTPPower = FTPPower;
        this.LTSP2 = LTSP2;
        this.FK_TypeId = FK_TypeId;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getDay() {
        return Day;
    }

    public void setDay(int Day) {
        this.Day = Day;
    }

    public double getStaminaLevel() {
        return StaminaLevel;
    }

    public void setStaminaLevel(double StaminaLevel) {
        this.StaminaLevel = StaminaLevel;
    }

    public double getVO2Max() {
        return VO2Max;
    }

    public void setVO2Max(double VO2Max) {
        this.VO2Max = VO2Max;
    }

    public double getLTHR2() {
        return LTHR2;
    }

    public void setLTHR2(double LTHR2) {
        this.LTHR2 = LTHR2;
    }

    public double getFTPPower() {
        return FTPPower;
    }

    public void setFTPPower(double FTPPower) {
        this.FTPPower = FTPPower;
    }

    public double getLTSP2() {
        return LTSP2;
    }

    public void setLTSP2(double LTSP2) {
        this.LTSP2 = LTSP2;
    }

    public String getFK_TypeId() {
        return FK_TypeId;
    }

    public void setFK_TypeId(String FK_TypeId) {
        this.FK_TypeId = FK_TypeId;
    }

    /** To-one relationship, resolved on first access. */
    public GMUserType getRelateToGMUserType() {
        // A local copy of FK_TypeId keeps the loaded object and the stored key consistent within
        // one call.
        String __key = this.FK_TypeId;
        // The check compares references, so a load happens when no key is cached or FK_TypeId now
        // holds another String object; a null FK_TypeId leaves the cached key null and forces a
        // load on every call.
        if (relateToGMUserType__resolvedKey == null || relateToGMUserType__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTypeDao targetDao = daoSession.getGMUserTypeDao();
            // The lookup by key happens before locking; the lock only guards the paired assignment
            // below.
            GMUserType relateToGMUserTypeNew = targetDao.load(__key);
            synchronized (this) {
                relateToGMUserType = relateToGMUserTypeNew;
            	relateToGMUserType__resolvedKey = __key;
            }
        }
        return relateToGMUserType;
    }

    public void setRelateToGMUserType(GMUserType relateToGMUserType) {
        synchronized (this) {
            this.relateToGMUserType = relateToGMUserType;
            // Null target sets FK_TypeId to null; otherwise the target's PK_TypeId is copied in
            // and also cached, so a following getter call finds a matching key and skips the load.
            FK_TypeId = relateToGMUserType == null ? null : relateToGMUserType.getPK_TypeId();
            relateToGMUserType__resolvedKey = FK_TypeId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Throws instead of proceeding when no session has been attached or it was cleared with
        // null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Re-reads this entity's columns from the database through the bound DAO, replacing
        // unsaved field changes.
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao too, detaching the entity from all active operations.
        myDao = daoSession != null ? daoSession.getGMUserStaminaLevelDao() : null;
    }
}
