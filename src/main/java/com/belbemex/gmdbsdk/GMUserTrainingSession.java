/*
 * Represents one training session step (session name, index, training effect, type, power, pace,
 * heart-rate zone, duration) as a greenDAO entity linked to a GMUserType through FK_TypeId. After
 * __setDaoSession binds a DaoSession, the entity can resolve that type and delete, refresh or
 * update itself; without one these calls throw DaoException. The relation is cached together with
 * the key it was loaded for, and setRelateToGMUserType updates object, foreign key and cached key
 * together, while setFK_TypeId changes only the key. Unlike GMUserPace and GMUserStaminaLevel, it
 * declares no _id field.
 */
package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserTrainingSessionDao;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;

import org.greenrobot.greendao.DaoException;

public class GMUserTrainingSession {

    private String Session;
    /**
     * Primitive int like the other numeric fields, so each reads as 0 on an instance made with the
     * no-argument constructor.
     */
    private int Index;
    private double TrainingEffect;
    private String Type;
    private int Power;
    /**
     * Held as int here, whereas GMUserPace stores its Pace as double.
     */
    private int Pace;
    private int HRZone;
    private int Duration;
    private String FK_TypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GMUserTrainingSessionDao myDao;

    /**
     * Cached GMUserType; relateToGMUserType__resolvedKey records the key it belongs to and, being
     * transient, is lost on Java serialization, so a deserialized entity reloads on next access.
     */
    private GMUserType relateToGMUserType;
    private transient String relateToGMUserType__resolvedKey;

    public GMUserTrainingSession() {
    }

    public GMUserTrainingSession(String Session, int Index, double TrainingEffect, String Type, int Power, int Pace, int HRZone, int Duration, String FK_TypeId) {
        this.Session = Session;
        this.Index = Index;
        this.TrainingEffect = TrainingEffect;
        this.Type = Type;
        this.Power = Power;
        this.Pace = Pace;
        this.HRZone = HRZone;
        this.Duration = Duration;
        this.FK_TypeId = FK_TypeId;
    }

    public String getSession() {
        return Session;
    }

    public void setSession(String Session) {
        this.Session = Session;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int Index) {
        this.Index = Index;
    }

    public double getTrainingEffect() {
        return TrainingEffect;
    }

    public void setTrainingEffect(double TrainingEffect) {
        this.TrainingEffect = TrainingEffect;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public int getPower() {
        return Power;
    }

    public void setPower(int Power) {
        this.Power = Power;
    }

    public int getPace() {
        return Pace;
    }

    public void setPace(int Pace) {
        this.Pace = Pace;
    }

    public int getHRZone() {
        return HRZone;
    }

    public void setHRZone(int HRZone) {
        this.HRZone = HRZone;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int Duration) {
        this.Duration = Duration;
    }

    public String getFK_TypeId() {
        return FK_TypeId;
    }

    public void setFK_TypeId(String FK_TypeId) {
        this.FK_TypeId = FK_TypeId;
    }

    /** To-one relationship, resolved on first access. */
    public GMUserType getRelateToGMUserType() {
        // The key is captured once so the lookup and the cached key refer to the same value for
        // this call.
        String __key = this.FK_TypeId;
        // Reloads when nothing is cached or the cached key is not the same String object as
        // FK_TypeId; with a null FK_TypeId the cached key remains null, so each call loads again.
        if (relateToGMUserType__resolvedKey == null || relateToGMUserType__resolvedKey != __key) {
            if (daoSession == null) {
                // Relation loading needs the session; a detached entity fails here even if a
                // related object was set earlier but its key was not cached.
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTypeDao targetDao = daoSession.getGMUserTypeDao();
            // Loading is done unlocked; only the assignment of object and key happens under the
            // lock, so they change as a pair.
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
            // Setting null clears FK_TypeId; otherwise the target's PK_TypeId becomes the key, and
            // caching that exact String means the next getter call matches and returns the object
            // without a load.
            FK_TypeId = relateToGMUserType == null ? null : relateToGMUserType.getPK_TypeId();
            relateToGMUserType__resolvedKey = FK_TypeId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only filled in by __setDaoSession, so calling delete on a new or detached
        // entity throws here.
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
        // Overwrites this object's fields with the stored row through the bound DAO, discarding
        // unsaved changes.
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values through the bound DAO.
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session, myDao is cleared as well, so the entity is detached from all
        // DAO-backed operations.
        myDao = daoSession != null ? daoSession.getGMUserTrainingSessionDao() : null;
    }
}
