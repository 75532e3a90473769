package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserDao;
import com.belbemex.gmdbsdk.Dao.GMUserPaceDao;
import com.belbemex.gmdbsdk.Dao.GMUserStaminaLevelDao;
import com.belbemex.gmdbsdk.Dao.GMUserTrainingSessionDao;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class GMUserType {

    private String PK_TypeId;
    private int HRAvg;
    private int HRMax;
    private String CheckSum;
    private int TrainingStatus;
    private double PreAerobic;
    private double PreAnaerobic;
    private double StaminaLevel;
    private long FK_UserId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GMUserTypeDao myDao;

    private GMUser relateToGMUser;
    private transient Long relateToGMUser__resolvedKey;

    private List<GMUserWorkout> relateToGMUserWorkouts;
    private List<GMUserStaminaLevel> relateToGMUserStaminaLevel;
    private List<GMUserPace> relateToGMUserPace;
    private List<GMUserTrainingSession> relateToGMUserTrainingSession;

    public GMUserType() {
    }

    public GMUserType(String PK_TypeId, int HRAvg, int HRMax, String CheckSum, int TrainingStatus, double PreAerobic, double PreAnaerobic, double StaminaLevel, long FK_UserId) {
        this.PK_TypeId = PK_TypeId;
        this.HRAvg = HRAvg;
        this.HRMax = HRMax;
        this.CheckSum = CheckSum;
        this.TrainingStatus = TrainingStatus;
        this.PreAerobic = PreAerobic;
        this.PreAnaerobic = PreAnaerobic;
        this.StaminaLevel = StaminaLevel;
        this.FK_UserId = FK_UserId;
    }

    public String getPK_TypeId() {
        return PK_TypeId;
    }

    public void setPK_TypeId(String PK_TypeId) {
        this.PK_TypeId = PK_TypeId;
    }

    public int getHRAvg() {
        return HRAvg;
    }

    public void setHRAvg(int HRAvg) {
        this.HRAvg = HRAvg;
    }

    public int getHRMax() {
        return HRMax;
    }

    public void setHRMax(int HRMax) {
        this.HRMax = HRMax;
    }

    public String getCheckSum() {
        return CheckSum;
    }

    public void setCheckSum(String CheckSum) {
        this.CheckSum = CheckSum;
    }

    public int getTrainingStatus() {
        return TrainingStatus;
    }

    public void setTrainingStatus(int TrainingStatus) {
        this.TrainingStatus = TrainingStatus;
    }

    public double getPreAerobic() {
        return PreAerobic;
    }

    public void setPreAerobic(double PreAerobic) {
        this.PreAerobic = PreAerobic;
    }

    public double getPreAnaerobic() {
        return PreAnaerobic;
    }

    public void setPreAnaerobic(double PreAnaerobic) {
        this.PreAnaerobic = PreAnaerobic;
    }

    public double getStaminaLevel() {
        return StaminaLevel;
    }

    public void setStaminaLevel(double StaminaLevel) {
        this.StaminaLevel = StaminaLevel;
    }

    public long getFK_UserId() {
        return FK_UserId;
    }

    public void setFK_UserId(long FK_UserId) {
        this.FK_UserId = FK_UserId;
    }

    /** To-one relationship, resolved on first access. */
    public GMUser getRelateToGMUser() {
        long __key = this.FK_UserId;
        if (relateToGMUser__resolvedKey == null || !relateToGMUser__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserDao targetDao = daoSession.getGMUserDao();
            GMUser relateToGMUserNew = targetDao.load(__key);
            synchronized (this) {
                relateToGMUser = relateToGMUserNew;
            	relateToGMUser__resolvedKey = __key;
            }
        }
        return relateToGMUser;
    }

    public void setRelateToGMUser(GMUser relateToGMUser) {
        if (relateToGMUser == null) {
            throw new DaoException("To-one property 'FK_UserId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.relateToGMUser = relateToGMUser;
            FK_UserId = relateToGMUser.getPK_UserId();
            relateToGMUser__resolvedKey = FK_UserId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMUserWorkout> getRelateToGMUserWorkouts() {
        if (relateToGMUserWorkouts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserWorkoutDao targetDao = daoSession.getGMUserWorkoutDao();
            List<GMUserWorkout> relateToGMUserWorkoutsNew = targetDao._queryGMUserType_RelateToGMUserWorkouts(PK_TypeId);
            synchronized (this) {
                if(relateToGMUserWorkouts == null) {
                    relateToGMUserWorkouts = relateToGMUserWorkoutsNew;
                }
            }
        }
        return relateToGMUserWorkouts;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMUserWorkouts() {
        relateToGMUserWorkouts = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMUserStaminaLevel> getRelateToGMUserStaminaLevel() {
        if (relateToGMUserStaminaLevel == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserStaminaLevelDao targetDao = daoSession.getGMUserStaminaLevelDao();
            List<GMUserStaminaLevel> relateToGMUserStaminaLevelNew = targetDao._queryGMUserType_RelateToGMUserStaminaLevel(PK_TypeId);
            synchronized (this) {
                if(relateToGMUserStaminaLevel == null) {
                    relateToGMUserStaminaLevel = relateToGMUserStaminaLevelNew;
                }
            }
        }
        return relateToGMUserStaminaLevel;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMUserStaminaLevel() {
        relateToGMUserStaminaLevel = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMUserPace> getRelateToGMUserPace() {
        if (relateToGMUserPace == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserPaceDao targetDao = daoSession.getGMUserPaceDao();
            List<GMUserPace> relateToGMUserPaceNew = targetDao._queryGMUserType_RelateToGMUserPace(PK_TypeId);
            synchronized (this) {
                if(relateToGMUserPace == null) {
                    relateToGMUserPace = relateToGMUserPaceNew;
                }
            }
        }
        return relateToGMUserPace;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMUserPace() {
        relateToGMUserPace = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMUserTrainingSession> getRelateToGMUserTrainingSession() {
        if (relateToGMUserTrainingSession == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTrainingSessionDao targetDao = daoSession.getGMUserTrainingSessionDao();
            List<GMUserTrainingSession> relateToGMUserTrainingSessionNew = targetDao._queryGMUserType_RelateToGMUserTrainingSession(PK_TypeId);
            synchronized (this) {
                if(relateToGMUserTrainingSession == null) {
                    relateToGMUserTrainingSession = relateToGMUserTrainingSessionNew;
                }
            }
        }
        return relateToGMUserTrainingSession;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMUserTrainingSession() {
        relateToGMUserTrainingSession = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
        myDao = daoSession != null ? daoSession.getGMUserTypeDao() : null;
    }
}
