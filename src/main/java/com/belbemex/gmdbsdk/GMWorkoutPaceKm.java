/*
 * Holds one row's distance, seconds and owning workout id, plus a lazily loaded GMUserWorkout
 * found through FK_UserWorkoutId. __setDaoSession must attach a session before the relation
 * getter, delete, refresh or update can work; without one they throw DaoException. The cached
 * workout is tied to the key it was loaded for and is reloaded when FK_UserWorkoutId changes.
 */
package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMWorkoutPaceKmDao;

import org.greenrobot.greendao.DaoException;

public class GMWorkoutPaceKm {
    private Long _id;
    private int Distance;
    private long Seconds;

    private long FK_UserWorkoutId;
    private GMUserWorkout relateToGMUserWorkout;
    private transient GMWorkoutPaceKmDao myDao;

    public GMWorkoutPaceKm(Long _id, int Distance, long Seconds, long FK_UserWorkoutId) {
        this._id = _id;
        this.Distance = Distance;
        this.Seconds = Seconds;
        this.FK_UserWorkoutId = FK_UserWorkoutId;
    }

    public GMWorkoutPaceKm() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getDistance() {
        return this.Distance;
    }

    public void setDistance(int Distance) {
        this.Distance = Distance;
    }

    public long getSeconds() {
        return this.Seconds;
    }

    public void setSeconds(long Seconds) {
        this.Seconds = Seconds;
    }

    public long getFK_UserWorkoutId() {
        return this.FK_UserWorkoutId;
    }

    public void setFK_UserWorkoutId(long FK_UserWorkoutId) {
        this.FK_UserWorkoutId = FK_UserWorkoutId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GMUserWorkout getRelateToGMUserWorkout() {
        long __key = this.FK_UserWorkoutId;
        // Loads only when nothing is cached yet or the key has changed. For example, after
        // setFK_UserWorkoutId changes 4 to 7, the next call loads workout 7.
        if (relateToGMUserWorkout__resolvedKey == null || !relateToGMUserWorkout__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, which covers only updating the cached object and its
            // key together; load returns null when no workout has that id.
            GMUserWorkout relateToGMUserWorkoutNew = daoSession.getGMUserWorkoutDao().load(__key);
            synchronized (this) {
                relateToGMUserWorkout = relateToGMUserWorkoutNew;
                relateToGMUserWorkout__resolvedKey = __key;
            }
        }
        return relateToGMUserWorkout;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public void setRelateToGMUserWorkout(GMUserWorkout relateToGMUserWorkout) {
        if (relateToGMUserWorkout == null) {
            throw new DaoException("To-one property 'FK_UserWorkoutId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.relateToGMUserWorkout = relateToGMUserWorkout;
            // Copying the id and setting the resolved key keeps the getter from reloading after
            // this call.
            FK_UserWorkoutId = relateToGMUserWorkout.get_id();
            relateToGMUserWorkout__resolvedKey = FK_UserWorkoutId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * The key that the cached relateToGMUserWorkout was loaded for; transient, like the session
     * fields, so it is not serialized.
     */
    private transient Long relateToGMUserWorkout__resolvedKey;


    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, detaching the entity so delete, refresh and update
        // throw.
        myDao = daoSession != null ? daoSession.getGMWorkoutPaceKmDao() : null;
    }

    private transient DaoSession daoSession;
}
