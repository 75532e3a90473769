/*
 * Holds one pace record (distance text, elapsed seconds, a pace value and a type key) as a
 * greenDAO entity that can load its linked GMUserType and delete, refresh or update itself. A
 * DaoSession must first be attached through __setDaoSession; until then getRelateToGMUserType,
 * delete, refresh and update throw DaoException. FK_TypeId is the state shared between the plain
 * fields and the relation: setFK_TypeId changes only the key, while setRelateToGMUserType sets the
 * object, the key and the cached key together.
 */
package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserPaceDao;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;

import org.greenrobot.greendao.DaoException;

public class GMUserPace {

    /**
     * Boxed so it can be null; the no-argument constructor leaves it null.
     */
    private Long _id;
    private String Distance;
    private long Second;
    private double Pace;
    private String FK_TypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GMUserPaceDao myDao;

    /**
     * Cached related object, paired with relateToGMUserType__resolvedKey, which records the key it
     * was loaded for; that key is transient, so a Java-deserialized copy starts with no cached key
     * and loads again on next access.
     */
    private GMUserType relateToGMUserType;
    private transient String relateToGMUserType__resolvedKey;

    public GMUserPace() {
    }

    public GMUserPace(Long _id, String Distance, long Second, double Pace, String FK_TypeId) {
        this._id = _id;
        this.Distance = Distance;
        this.Second = Second;
        this.Pace = Pace;
        this.FK_TypeId = FK_TypeId;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String Distance) {
        this.Distance = Distance;
    }

    public long getSecond() {
        return Second;
    }

    public void setSecond(long Second) {
        this.Second = Second;
    }

    public double getPace() {
        return Pace;
    }

    public void setPace(double Pace) {
        this.Pace = Pace;
    }

    public String getFK_TypeId() {
        return FK_TypeId;
    }

    public void setFK_TypeId(String FK_TypeId) {
        this.FK_TypeId = FK_TypeId;
    }

    /** To-one relationship, resolved on first access. */
    public GMUserType getRelateToGMUserType() {
        // Reading the key once into a local makes the load and the cached key use the same value
        // even if FK_TypeId is reassigned during the call.
        String __key = this.FK_TypeId;
        // Loads only when no key is cached or the cached key is a different String object from
        // FK_TypeId; while FK_TypeId is null the cached key also stays null, so every call goes to
        // the DAO again.
        if (relateToGMUserType__resolvedKey == null || relateToGMUserType__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTypeDao targetDao = daoSession.getGMUserTypeDao();
            // The database load runs outside the lock; only the two field writes are synchronized,
            // so the object and its key are replaced as a pair.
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
            // A null target clears the foreign key; otherwise the key becomes the target's
            // PK_TypeId, and caching that same String lets the next getter call return this object
            // without a load.
            FK_TypeId = relateToGMUserType == null ? null : relateToGMUserType.getPK_TypeId();
            relateToGMUserType__resolvedKey = FK_TypeId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so a newly built or detached entity fails here
        // instead of reaching the DAO.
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
        // Passing null detaches the entity: both references become null and the active-entity
        // methods throw.
        myDao = daoSession != null ? daoSession.getGMUserPaceDao() : null;
    }
}
