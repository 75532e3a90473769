package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserDao;
import com.belbemex.gmdbsdk.Dao.GMUserTLLegacyDao;
import com.belbemex.gmdbsdk.Dao.GMUserTLWorkDao;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutMissionDao;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class GMUser {

    private Long PK_UserId;
    private String UserName;
    private GMDBEnums.Gender Gender;
    private double HeightCm;
    private double WeightKg;
    private String Birthday;
    private String CountryCode;
    private String Email;
    private byte[] FileAvatar;
    private int RestingHeartRate;
    private String Token;
    private GMDBEnums.Unit Unit;
    private double PreAerobic;
    private double PreAnaerobic;
    private Date LastTimeEnd;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient GMUserDao myDao;

    private List<GMUserType> relateToGMUserTypes;
    private List<GMUserWorkoutMission> relateToGMUserWorkoutMission;
    private List<GMUserTLLegacy> relateToGMUserTLLegacy;
    private List<GMUserTLWork> relateToGMUserTLWork;

    public GMUser(final Long PK_UserId, final String UserName, final GMDBEnums.Gender Gender,
                  final double HeightCm, final double WeightKg, final String Birthday,
                  final String CountryCode, final String Email,
                  final byte[] FileAvatar, final int RestingHeartRate, final String Token,
                  final GMDBEnums.Unit Unit, final double PreAerobic, final double PreAnaerobic,
                  final Date Last_TimeEnd) {
        this.PK_UserId = PK_UserId;
        this.UserName = UserName;
        this.Gender = Gender;
        this.HeightCm = HeightCm;
        this.WeightKg = WeightKg;
        this.Birthday = Birthday;
        this.CountryCode = CountryCode;
        this.Email = Email;
        this.FileAvatar = FileAvatar;
        this.RestingHeartRate = RestingHeartRate;
        this.Token = Token;
        this.Unit = Unit;
        this.PreAerobic = PreAerobic;
        this.PreAnaerobic = PreAnaerobic;
        this.LastTimeEnd = Last_TimeEnd;
    }

    public GMUser() {
    }

    public Long getPK_UserId() {
        return PK_UserId;
    }

    public void setPK_UserId(Long PK_UserId) {
        this.PK_UserId = PK_UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public GMDBEnums.Gender getGender() {
        return Gender;
    }

    public void setGender(GMDBEnums.Gender gender) {
        Gender = gender;
    }

    public double getHeightCm() {
        return HeightCm;
    }

    public void setHeightCm(double heightCm) {
        HeightCm = heightCm;
    }

    public double getWeightKg() {
        return WeightKg;
    }

    public void setWeightKg(double weightKg) {
        WeightKg = weightKg;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public byte[] getFileAvatar() {
        return FileAvatar;
    }

    public void setFileAvatar(byte[] fileAvatar) {
        FileAvatar = fileAvatar;
    }

    public int getRestingHeartRate() {
        return RestingHeartRate;
    }

    public void setRestingHeartRate(int restingHeartRate) {
        RestingHeartRate = restingHeartRate;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public GMDBEnums.Unit getUnit() {
        return Unit;
    }

    public void setUnit(GMDBEnums.Unit unit) {
        Unit = unit;
    }

    public double getPreAerobic() {
        return PreAerobic;
    }

    public void setPreAerobic(double preAerobic) {
        PreAerobic = preAerobic;
    }

    public double getPreAnaerobic() {
        return PreAnaerobic;
    }

    public void setPreAnaerobic(double preAnaerobic) {
        PreAnaerobic = preAnaerobic;
    }

    public Date getLastTimeEnd() {
        return LastTimeEnd;
    }

    public void setLastTimeEnd(Date lastTimeEnd) {
        LastTimeEnd = lastTimeEnd;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted,
     * make changes to the target entity.
     */
    public List<GMUserType> getRelateToGMUserTypes() {
        if (relateToGMUserTypes == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTypeDao targetDao = daoSession.getGMUserTypeDao();
            List<GMUserType> relateToGMUserTypesNew = targetDao._queryGMUser_RelateToGMUserTypes(PK_UserId);
            synchronized (this) {
                if (relateToGMUserTypes == null) {
                    relateToGMUserTypes = relateToGMUserTypesNew;
                }
            }
        }
        return relateToGMUserTypes;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetRelateToGMUserTypes() {
        relateToGMUserTypes = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted,
     * make changes to the target entity.
     */
    public List<GMUserWorkoutMission> getRelateToGMUserWorkoutMission() {
        if (relateToGMUserWorkoutMission == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserWorkoutMissionDao targetDao = daoSession.getGMUserWorkoutMissionDao();
            List<GMUserWorkoutMission> relateToGMUserWorkoutMissionNew = targetDao._queryGMUser_RelateToGMUserWorkoutMission(PK_UserId);
            synchronized (this) {
                if (relateToGMUserWorkoutMission == null) {
                    relateToGMUserWorkoutMission = relateToGMUserWorkoutMissionNew;
                }
            }
        }
        return relateToGMUserWorkoutMission;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetRelateToGMUserWorkoutMission() {
        relateToGMUserWorkoutMission = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted,
     * make changes to the target entity.
     */
    public List<GMUserTLLegacy> getRelateToGMUserTLLegacy() {
        if (relateToGMUserTLLegacy == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTLLegacyDao targetDao = daoSession.getGMUserTLLegacyDao();
            List<GMUserTLLegacy> relateToGMUserTLLegacyNew = targetDao._queryGMUser_RelateToGMUserTLLegacy(PK_UserId);
            synchronized (this) {
                if (relateToGMUserTLLegacy == null) {
                    relateToGMUserTLLegacy = relateToGMUserTLLegacyNew;
                }
            }
        }
        return relateToGMUserTLLegacy;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetRelateToGMUserTLLegacy() {
        relateToGMUserTLLegacy = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted,
     * make changes to the target entity.
     */
    public List<GMUserTLWork> getRelateToGMUserTLWork() {
        if (relateToGMUserTLWork == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTLWorkDao targetDao = daoSession.getGMUserTLWorkDao();
            List<GMUserTLWork> relateToGMUserTLWorkNew = targetDao._queryGMUser_RelateToGMUserTLWork(PK_UserId);
            synchronized (this) {
                if (relateToGMUserTLWork == null) {
                    relateToGMUserTLWork = relateToGMUserTLWorkNew;
                }
            }
        }
        return relateToGMUserTLWork;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetRelateToGMUserTLWork() {
        relateToGMUserTLWork = null;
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
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGMUserDao() : null;
    }

}
