/*
 * Holds one persisted record of workout measurements as a greenDAO entity: plain fields with
 * getters and setters, plus a lazily loaded link to a parent GMUserWorkout through
 * FK_UserWorkoutId. Once __setDaoSession attaches a session, delete, refresh and update forward to
 * this entity's own DAO, and getRelateToGMUserWorkout loads the parent through the session's
 * GMUserWorkoutDao. The parent object is cached together with the key it was loaded for, so a
 * changed foreign key triggers a fresh load on the next get. Before a session is attached, or
 * after it is set to null, the DAO-backed calls throw DaoException.
 */
package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutDataDao;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class GMWorkoutData {
    private Long _id;
    private double Altitude;
    private int Cadence;
    private boolean DebugCadence;
    private boolean DebugHR;
    private boolean DebugPower;
    private double DistanceKm;
    private double DistanceKmMax;
    private double HorizontalAccuracy;
    private int HR;
    private int HRFilter;
    private int HRZone;
    private double Kcal;
    private double KcalMax;
    private double Latitude;
    private double Longitude;
    private int Power;
    private long Second;
    private double Speed;
    private double Stamina;
    private double StaminaAerobic;
    private double StaminaAnaerobic;
    private java.util.Date TimeDate;
    private double VerticalAccuracy;

    /**
     * Primitive key of the parent GMUserWorkout; it is 0 in an object from the no-arg constructor,
     * so getRelateToGMUserWorkout would then load key 0. Writing it directly, through the
     * constructor or setFK_UserWorkoutId, does not touch the cached parent; the mismatch with
     * relateToGMUserWorkout__resolvedKey is what makes the next get reload.
     */
    private long FK_UserWorkoutId;

    private int TEStaminaSpeed;
    private int TEAerobicSpeed;
    private int TEAnaerobicSpeed;
    private int TEStaminaSeconds;
    private int TEAerobicSeconds;
    private int TEAnaerobicSeconds;
    private double  TEStamina;
    private double  TEAerobic;
    private double  TEAnaerobic;
    private String  TETarget;
    private double  ElevationGain;
    private double  GeoIncline;
    private String  AccMobile;
    private double  SpeedSDK;
    private int CadenceStep;

    /**
     * Cached parent, valid only while relateToGMUserWorkout__resolvedKey equals FK_UserWorkoutId.
     * Unlike the DAO references it is not transient, so Java serialization of this object includes
     * it.
     */
    private GMUserWorkout relateToGMUserWorkout;
    /**
     * DAO for this entity type, taken from the session in __setDaoSession; being transient, a
     * deserialized copy has it null and counts as detached.
     */
    private transient GMWorkoutDataDao myDao;

    /**
     * Fills every column in one call, each parameter going to the field of the same name. The
     * object stays detached, since neither DAO reference is set here, and no relation is cached,
     * so the first getRelateToGMUserWorkout call loads by the given FK_UserWorkoutId.
     */
    public GMWorkoutData(Long _id, double Altitude, int Cadence, boolean DebugCadence, boolean DebugHR, boolean DebugPower, double DistanceKm, double DistanceKmMax, double HorizontalAccuracy, int HR, int HRFilter, int HRZone, double Kcal, double KcalMax, double Latitude, double Longitude, int Power, long Second, double Speed, double Stamina, double StaminaAerobic, double StaminaAnaerobic, Date TimeDate, double VerticalAccuracy, long FK_UserWorkoutId, int TEStaminaSpeed, int TEAerobicSpeed, int TEAnaerobicSpeed, int TEStaminaSeconds, int TEAerobicSeconds, int TEAnaerobicSeconds, double TEStamina, double TEAerobic, double TEAnaerobic, String TETarget, double ElevationGain, double GeoIncline, String AccMobile, double SpeedSDK, int CadenceStep) {
        this._id = _id;
        this.Altitude = Altitude;
        this.Cadence = Cadence;
        this.DebugCadence = DebugCadence;
        this.DebugHR = DebugHR;
        this.DebugPower = DebugPower;
        this.DistanceKm = DistanceKm;
        this.DistanceKmMax = DistanceKmMax;
        this.HorizontalAccuracy = HorizontalAccuracy;
        this.HR = HR;
        this.HRFilter = HRFilter;
        this.HRZone = HRZone;
        this.Kcal = Kcal;
        this.KcalMax = KcalMax;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.Power = Power;
        this.Second = Second;
        this.Speed = Speed;
        this.Stamina = Stamina;
        this.StaminaAerobic = StaminaAerobic;
        this.StaminaAnaerobic = StaminaAnaerobic;
        this.TimeDate = TimeDate;
        this.VerticalAccuracy = VerticalAccuracy;
        this.FK_UserWorkoutId = FK_UserWorkoutId;
        this.TEStaminaSpeed = TEStaminaSpeed;
        this.TEAerobicSpeed = TEAerobicSpeed;
        this.TEAnaerobicSpeed = TEAnaerobicSpeed;
        this.TEStaminaSeconds = TEStaminaSeconds;
        this.TEAerobicSeconds = TEAerobicSeconds;
        this.TEAnaerobicSeconds = TEAnaerobicSeconds;
        this.TEStamina = TEStamina;
        this.TEAerobic = TEAerobic;
        this.TEAnaerobic = TEAnaerobic;
        this.TETarget = TETarget;
        this.ElevationGain = ElevationGain;
        this.GeoIncline = GeoIncline;
        this.AccMobile = AccMobile;
        this.SpeedSDK = SpeedSDK;
        this.CadenceStep = CadenceStep;
    }

    /**
     * Leaves numeric fields at 0, booleans false, and _id, TimeDate and the strings null; callers
     * fill the rest through the setters.
     */
    public GMWorkoutData() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public double getAltitude() {
        return this.Altitude;
    }

    public void setAltitude(double Altitude) {
        this.Altitude = Altitude;
    }

    public int getCadence() {
        return this.Cadence;
    }

    public void setCadence(int Cadence) {
        this.Cadence = Cadence;
    }

    public boolean getDebugCadence() {
        return this.DebugCadence;
    }

    public void setDebugCadence(boolean DebugCadence) {
        this.DebugCadence = DebugCadence;
    }

    public boolean getDebugHR() {
        return this.DebugHR;
    }

    public void setDebugHR(boolean DebugHR) {
        this.DebugHR = DebugHR;
    }

    public boolean getDebugPower() {
        return this.DebugPower;
    }

    public void setDebugPower(boolean DebugPower) {
        this.DebugPower = DebugPower;
    }

    public double getDistanceKm() {
        return this.DistanceKm;
    }

    public void setDistanceKm(double DistanceKm) {
        this.DistanceKm = DistanceKm;
    }

    public double getDistanceKmMax() {
        return this.DistanceKmMax;
    }

    public void setDistanceKmMax(double DistanceKmMax) {
        this.DistanceKmMax = DistanceKmMax;
    }

    public double getHorizontalAccuracy() {
        return this.HorizontalAccuracy;
    }

    public void setHorizontalAccuracy(double HorizontalAccuracy) {
        this.HorizontalAccuracy = HorizontalAccuracy;
    }

    public int getHR() {
        return this.HR;
    }

    public void setHR(int HR) {
        this.HR = HR;
    }

    public int getHRFilter() {
        return this.HRFilter;
    }

    public void setHRFilter(int HRFilter) {
        this.HRFilter = HRFilter;
    }

    public int getHRZone() {
        return this.HRZone;
    }

    public void setHRZone(int HRZone) {
        this.HRZone = HRZone;
    }

    public double getKcal() {
        return this.Kcal;
    }

    public void setKcal(double Kcal) {
        this.Kcal = Kcal;
    }

    public double getKcalMax() {
        return this.KcalMax;
    }

    public void setKcalMax(double KcalMax) {
        this.KcalMax = KcalMax;
    }

    public double getLatitude() {
        return this.Latitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public double getLongitude() {
        return this.Longitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public int getPower() {
        return this.Power;
    }

    public void setPower(int Power) {
        this.Power = Power;
    }

    public long getSecond() {
        return this.Second;
    }

    public void setSecond(long Second) {
        this.Second = Second;
    }

    public double getSpeed() {
        return this.Speed;
    }

    public void setSpeed(double Speed) {
        this.Speed = Speed;
    }

    public double getStamina() {
        return this.Stamina;
    }

    public void setStamina(double Stamina) {
        this.Stamina = Stamina;
    }

    public double getStaminaAerobic() {
        return this.StaminaAerobic;
    }

    public void setStaminaAerobic(double StaminaAerobic) {
        this.StaminaAerobic = StaminaAerobic;
    }

    public double getStaminaAnaerobic() {
        return this.StaminaAnaerobic;
    }

    public void setStaminaAnaerobic(double StaminaAnaerobic) {
        this.StaminaAnaerobic = StaminaAnaerobic;
    }

    /**
     * Returns the stored Date reference itself, so changing the returned Date changes this object
     * as well.
     */
    public Date getTimeDate() {
        return this.TimeDate;
    }

    public void setTimeDate(Date TimeDate) {
        this.TimeDate = TimeDate;
    }

    public double getVerticalAccuracy() {
        return this.VerticalAccuracy;
    }

    public void setVerticalAccuracy(double VerticalAccuracy) {
        this.VerticalAccuracy = VerticalAccuracy;
    }

    public long getFK_UserWorkoutId() {
        return this.FK_UserWorkoutId;
    }

    /**
     * Replacing the key leaves the old cached parent in place but stale: with resolved key 5,
     * setting 7 makes the next getRelateToGMUserWorkout see 5 != 7 and load key 7.
     */
    public void setFK_UserWorkoutId(long FK_UserWorkoutId) {
        this.FK_UserWorkoutId = FK_UserWorkoutId;
    }

    public int getTEStaminaSpeed() {
        return this.TEStaminaSpeed;
    }

    public void setTEStaminaSpeed(int TEStaminaSpeed) {
        this.TEStaminaSpeed = TEStaminaSpeed;
    }

    public int getTEAerobicSpeed() {
        return this.TEAerobicSpeed;
    }

    public void setTEAerobicSpeed(int TEAerobicSpeed) {
        this.TEAerobicSpeed = TEAerobicSpeed;
    }

    public int getTEAnaerobicSpeed() {
        return this.TEAnaerobicSpeed;
    }

    public void setTEAnaerobicSpeed(int TEAnaerobicSpeed) {
        this.TEAnaerobicSpeed = TEAnaerobicSpeed;
    }

    public int getTEStaminaSeconds() {
        return this.TEStaminaSeconds;
    }

    public void setTEStaminaSeconds(int TEStaminaSeconds) {
        this.TEStaminaSeconds = TEStaminaSeconds;
    }

    public int getTEAerobicSeconds() {
        return this.TEAerobicSeconds;
    }

    public void setTEAerobicSeconds(int TEAerobicSeconds) {
        this.TEAerobicSeconds = TEAerobicSeconds;
    }

    public int getTEAnaerobicSeconds() {
        return this.TEAnaerobicSeconds;
    }

    public void setTEAnaerobicSeconds(int TEAnaerobicSeconds) {
        this.TEAnaerobicSeconds = TEAnaerobicSeconds;
    }

    public double getTEStamina() {
        return this.TEStamina;
    }

    public void setTEStamina(double TEStamina) {
        this.TEStamina = TEStamina;
    }

    public double getTEAerobic() {
        return this.TEAerobic;
    }

    public void setTEAerobic(double TEAerobic) {
        this.TEAerobic = TEAerobic;
    }

    public double getTEAnaerobic() {
        return this.TEAnaerobic;
    }

    public void setTEAnaerobic(double TEAnaerobic) {
        this.TEAnaerobic = TEAnaerobic;
    }

    public String getTETarget() {
        return this.TETarget;
    }

    public void setTETarget(String TETarget) {
        this.TETarget = TETarget;
    }

    public double getElevationGain() {
        return this.ElevationGain;
    }

    public void setElevationGain(double ElevationGain) {
        this.ElevationGain = ElevationGain;
    }

    public double getGeoIncline() {
        return this.GeoIncline;
    }

    public void setGeoIncline(double GeoIncline) {
        this.GeoIncline = GeoIncline;
    }

    public String getAccMobile() {
        return this.AccMobile;
    }

    public void setAccMobile(String AccMobile) {
        this.AccMobile = AccMobile;
    }

    public double getSpeedSDK() {
        return this.SpeedSDK;
    }

    public void setSpeedSDK(double SpeedSDK) {
        this.SpeedSDK = SpeedSDK;
    }

    public int getCadenceStep() {
        return this.CadenceStep;
    }

    public void setCadenceStep(int CadenceStep) {
        this.CadenceStep = CadenceStep;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GMUserWorkout getRelateToGMUserWorkout() {
        // Copies the key into a local so the comparison, the load and the cached key all use one
        // value even if the field changes meanwhile.
        long __key = this.FK_UserWorkoutId;
        // Reloads when nothing has been resolved yet (null) or the key changed since the last
        // resolve; otherwise the cached object is returned without touching the database. The
        // primitive key is autoboxed, so Long.equals compares by value.
        if (relateToGMUserWorkout__resolvedKey == null || !relateToGMUserWorkout__resolvedKey.equals(__key)) {
            // Reads the session into a local so the null check and the later use see the same
            // reference.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserWorkoutDao targetDao = daoSession.getGMUserWorkoutDao();
            // The load runs outside the lock; whatever it returns, including null when no parent
            // row has that key, is cached under __key, so later calls with the same key return
            // that result without querying again.
            GMUserWorkout relateToGMUserWorkoutNew = targetDao.load(__key);
            // Object and key are written together under the instance lock, so code synchronizing
            // on this object never sees one updated without the other.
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
        // The foreign key is a primitive long with no value meaning no parent, so null is refused;
        // when this throws, the field and the cache stay as they were.
        if (relateToGMUserWorkout == null) {
            throw new DaoException("To-one property 'FK_UserWorkoutId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.relateToGMUserWorkout = relateToGMUserWorkout;
            // Takes the key from the given object, so afterwards FK_UserWorkoutId, the cached
            // parent and its resolved key all agree and the next get returns this object with no
            // load. Nothing reaches the database here; persisting the new key needs a separate
            // call such as update().
            FK_UserWorkoutId = relateToGMUserWorkout.get_id();
            relateToGMUserWorkout__resolvedKey = FK_UserWorkoutId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Checked before the DAO call so a detached object fails with DaoException rather than a
        // NullPointerException.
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
        // Overwrites this object's fields with the values currently stored for its key.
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
        // Writes all current field values, FK_UserWorkoutId included, to the stored row for this
        // _id.
        myDao.update(this);
    }

    /**
     * Key the cached parent belongs to; null means nothing has been resolved yet, which forces a
     * load on the first get. Transient, like the DAO references.
     */
    private transient Long relateToGMUserWorkout__resolvedKey;


    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the object: myDao becomes null too, so delete, refresh, update and
        // any getRelateToGMUserWorkout call that needs a load then throw DaoException. A parent
        // already cached for the current key is still returned.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGMWorkoutDataDao() : null;
    }

    /**
     * Used only by getRelateToGMUserWorkout to reach the parent's DAO; transient, so it is left
     * out of Java serialization.
     */
    private transient DaoSession daoSession;
}
