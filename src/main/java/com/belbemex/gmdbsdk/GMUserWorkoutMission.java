/*
 * Holds one mission row linked to a user by FK_UserId, and lets that row delete, refresh or update
 * itself and lazily fetch its GMUser through greenDAO. __setDaoSession must run first: it stores
 * the session and picks the mission DAO, and every data-access method throws DaoException while
 * that session or DAO is null. getRelateToGMUser and setRelateToGMUser share a cached user plus
 * the key it was loaded for, so the database is queried again only after FK_UserId changes.
 */
package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutMissionDao;

import org.greenrobot.greendao.DaoException;

public class GMUserWorkoutMission {
    private Long _id;
    private GMDBEnums.Mission Mission;

    private long FK_UserId;
    private GMUser relateToGMUser;
    private transient GMUserWorkoutMissionDao myDao;

    public GMUserWorkoutMission(Long _id, GMDBEnums.Mission Mission, long FK_UserId) {
        this._id = _id;
        this.Mission = Mission;
        this.FK_UserId = FK_UserId;
    }

    public GMUserWorkoutMission() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public GMDBEnums.Mission getMission() {
        return this.Mission;
    }

    public void setMission(GMDBEnums.Mission Mission) {
        this.Mission = Mission;
    }

    public long getFK_UserId() {
        return this.FK_UserId;
    }

    public void setFK_UserId(long FK_UserId) {
        this.FK_UserId = FK_UserId;
    }

    public GMUser getRelateToGMUser() {
        long __key = this.FK_UserId;
        // Reloads only when nothing is cached or the key has moved: with FK_UserId 5 already
        // resolved, another call returns the cached user, but after setFK_UserId(7) the next call
        // loads key 7.
        if (relateToGMUser__resolvedKey == null || !relateToGMUser__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUser relateToGMUserNew = daoSession.getGMUserDao().load(__key);
            // The cached user and its key are written together under the same lock the setter
            // takes, so the pair stays consistent.
            synchronized (this) {
                relateToGMUser = relateToGMUserNew;
                relateToGMUser__resolvedKey = __key;
            }
        }
        return relateToGMUser;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public void setRelateToGMUser(GMUser relateToGMUser) {
        if (relateToGMUser == null) {
            throw new DaoException("To-one property 'FK_UserId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.relateToGMUser = relateToGMUser;
            // Copies the user's key into FK_UserId and marks it resolved, so the next getter call
            // returns this object without a load.
            FK_UserId = relateToGMUser.getPK_UserId();
            relateToGMUser__resolvedKey = FK_UserId;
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

    private transient Long relateToGMUser__resolvedKey;


    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getGMUserWorkoutMissionDao() : null;
    }

    private transient DaoSession daoSession;
}
