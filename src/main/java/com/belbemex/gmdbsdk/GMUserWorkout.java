/*
 * Holds one workout row as a greenDAO entity: scalar columns, enum columns, two byte-array
 * columns, and links to related rows. The first group is set through the full constructor or the
 * setters and read through plain getters. __setDaoSession attaches the entity to a DaoSession and
 * must run before any relation getter or delete, refresh or update; each of those throws
 * DaoException while the entity is detached. The to-one user type is loaded through FK_TypeId and
 * the six to-many lists through _id, then cached on the instance until a reset or a key change.
 */
package com.belbemex.gmdbsdk;

import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutAwardDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutDataDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutHRZoneDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutPaceKmDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutPaceMileDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutPowerDao;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Holds two kinds of state: column values, which are plain fields with no checks, and
 * session-bound state (daoSession, myDao and the relation caches), which only the DAO wiring and
 * the relation methods touch.
 */
public class GMUserWorkout {

    /**
     * Boxed so it can be null; the to-many queries use this value, not PK_UserWorkoutId, to find
     * child rows.
     */
    private Long _id;

    /**
     * Primitive long, so an unset value reads as 0, never null; no method here uses it for
     * relation lookups.
     */
    private long PK_UserWorkoutId;

    private String CommentDescription;

    private String CommentTitle;

    private double DistanceKm;

    private double DistanceKmMax;

    /**
     * Stored and returned by reference, so a caller that changes the array after set or get
     * changes this entity's value too.
     */
    private byte[] FileMapBig;

    private byte[] FileMapSmall;

    private double GeoElevationGain;

    private double GeoInclineAvg;

    private int HRAvg;

    private int HRMax;

    private String JsonWeather;

    private double KCal;

    private double KCalMax;

    /**
     * The enum columns (Mission, the three Question fields and Status) default to null on the
     * no-argument constructor and are never checked here.
     */
    private GMDBEnums.Mission Mission;

    private String MissionError;

    private int StatusMission;

    private boolean PairCadence;

    private boolean PairHR;

    private boolean PairPower;

    private int PowerZoneValid;

    private double PowerAvg;

    private int PowerMax;

    private GMDBEnums.Breath QuestionBreath;

    private GMDBEnums.Muscle QuestionMuscle;

    private GMDBEnums.Rpe QuestionRpe;

    private double PaceAvg;

    private double PaceMileAvg;

    private double PaceMax;

    private double PaceMileMax;

    private double SpeedAvg;

    private double SpeedMileAvg;

    private double SpeedMax;

    private double SpeedMileMax;

    private double StaminaAerobicEnd;

    private double StaminaAerobicMaxUse;

    private double StaminaAnaerobicEnd;

    private double StaminaAnaerobicMaxUse;

    private double StaminaEnd;

    private double StaminaLevel;

    private double StaminaMaxUse;

    /**
     * Status is an enum, while CalculateStatus and StatusMission are plain ints; nothing in this
     * class links their values.
     */
    private GMDBEnums.WorkoutStatus Status;

    private int CalculateStatus;

    /**
     * Date objects are kept by reference like the byte arrays; mutating a returned Date changes
     * the stored one.
     */
    private Date TimeEnd;

    private long TimeSeconds;

    private long TimeSecondsRecovery;

    private long TimeSecondsRecoveryStamina60;

    private Date TimeStart;

    private int UploadCount;

    private String URLHRVerified;

    private String URLMapBig;

    private String URLMapSmall;

    private String URLPaceKm;

    private String URLPaceMile;

    /**
     * String key of the related GMUserType row; getRelateToGMUserType loads by this value, and
     * setRelateToGMUserType overwrites it from the target's getPK_TypeId.
     */
    private String FK_TypeId;

    private int TEStaminaSeconds;

    private int TEAerobicSeconds;

    private int TEAnaerobicSeconds;

    private double TEStamina;

    private double TEAerobic;

    private double TEAnaerobic;

    private String TETarget;

    private double VO2Max;

    private double LTHR2;

    private double DistanceKmIndoor;

    private int DistanceCadenceStep;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GMUserWorkoutDao myDao;

    /**
     * Cached to-one target, valid only while relateToGMUserType__resolvedKey still matches
     * FK_TypeId.
     */
    private GMUserType relateToGMUserType;

    /**
     * The FK_TypeId value the cached GMUserType was loaded for; null means nothing has been
     * resolved yet, so the next get takes the load path.
     */
    private transient String relateToGMUserType__resolvedKey;

    /**
     * Each to-many list is null until its getter first runs or after its reset method; a non-null
     * value is returned as is, with no session check.
     */
    private List<GMWorkoutAward> relateToGMWorkoutAward;

    private List<GMWorkoutData> relateToGMWorkoutData;

    private List<GMWorkoutHRZone> relateToGMWorkoutHRZone;

    private List<GMWorkoutPaceKm> relateToGMWorkoutPaceKm;

    private List<GMWorkoutPaceMile> relateToGMWorkoutPaceMile;

    private List<GMWorkoutPower> relateToGMWorkoutPower;



    /**
     * Copies every column value in parameter order and touches none of the session or relation
     * fields, so the result is detached until __setDaoSession is called.
     */
    public GMUserWorkout(Long _id, long PK_UserWorkoutId, String CommentDescription,
                         String CommentTitle, double DistanceKm, double DistanceKmMax, byte[] FileMapBig,
                         byte[] FileMapSmall, double GeoElevationGain, double GeoInclineAvg, int HRAvg,
                         int HRMax, String JsonWeather, double KCal, double KCalMax, GMDBEnums.Mission Mission,
                         String MissionError, int StatusMission, boolean PairCadence, boolean PairHR,
                         boolean PairPower, int PowerZoneValid, double PowerAvg, int PowerMax,
                         GMDBEnums.Breath QuestionBreath, GMDBEnums.Muscle QuestionMuscle,
                         GMDBEnums.Rpe QuestionRpe, double PaceAvg, double PaceMileAvg, double PaceMax,
                         double PaceMileMax, double SpeedAvg, double SpeedMileAvg, double SpeedMax,
                         double SpeedMileMax, double StaminaAerobicEnd, double StaminaAerobicMaxUse,
                         double StaminaAnaerobicEnd, double StaminaAnaerobicMaxUse, double StaminaEnd,
                         double StaminaLevel, double StaminaMaxUse, GMDBEnums.WorkoutStatus Status,
                         int CalculateStatus, Date TimeEnd, long TimeSeconds, long TimeSecondsRecovery,
                         long TimeSecondsRecoveryStamina60, Date TimeStart, int UploadCount,
                         String URLHRVerified, String URLMapBig, String URLMapSmall, String URLPaceKm,
                         String URLPaceMile, String FK_TypeId, int TEStaminaSeconds, int TEAerobicSeconds,
                         int TEAnaerobicSeconds, double TEStamina, double TEAerobic, double TEAnaerobic,
                         String TETarget, double VO2Max, double LTHR2, double DistanceKmIndoor,
                         int DistanceCadenceStep) {
        this._id = _id;
        this.PK_UserWorkoutId = PK_UserWorkoutId;
        this.CommentDescription = CommentDescription;
        this.CommentTitle = CommentTitle;
        this.DistanceKm = DistanceKm;
        this.DistanceKmMax = DistanceKmMax;
        // Arrays are assigned, not copied, so the caller and the entity share them.
        this.FileMapBig = FileMapBig;
        this.FileMapSmall = FileMapSmall;
        this.GeoElevationGain = GeoElevationGain;
        this.GeoInclineAvg = GeoInclineAvg;
        this.HRAvg = HRAvg;
        this.HRMax = HRMax;
        this.JsonWeather = JsonWeather;
        this.KCal = KCal;
        this.KCalMax = KCalMax;
        this.Mission = Mission;
        this.MissionError = MissionError;
        this.StatusMission = StatusMission;
        this.PairCadence = PairCadence;
        this.PairHR = PairHR;
        this.PairPower = PairPower;
        this.PowerZoneValid = PowerZoneValid;
        this.PowerAvg = PowerAvg;
        this.PowerMax = PowerMax;
        this.QuestionBreath = QuestionBreath;
        this.QuestionMuscle = QuestionMuscle;
        this.QuestionRpe = QuestionRpe;
        this.PaceAvg = PaceAvg;
        this.PaceMileAvg = PaceMileAvg;
        this.PaceMax = PaceMax;
        this.PaceMileMax = PaceMileMax;
        this.SpeedAvg = SpeedAvg;
        this.SpeedMileAvg = SpeedMileAvg;
        this.SpeedMax = SpeedMax;
        this.SpeedMileMax = SpeedMileMax;
        this.StaminaAerobicEnd = StaminaAerobicEnd;
        this.StaminaAerobicMaxUse = StaminaAerobicMaxUse;
        this.StaminaAnaerobicEnd = StaminaAnaerobicEnd;
        this.StaminaAnaerobicMaxUse = StaminaAnaerobicMaxUse;
        this.StaminaEnd = StaminaEnd;
        this.StaminaLevel = StaminaLevel;
        this.StaminaMaxUse = StaminaMaxUse;
        this.Status = Status;
        this.CalculateStatus = CalculateStatus;
        this.TimeEnd = TimeEnd;
        this.TimeSeconds = TimeSeconds;
        this.TimeSecondsRecovery = TimeSecondsRecovery;
        this.TimeSecondsRecoveryStamina60 = TimeSecondsRecoveryStamina60;
        this.TimeStart = TimeStart;
        this.UploadCount = UploadCount;
        this.URLHRVerified = URLHRVerified;
        this.URLMapBig = URLMapBig;
        this.URLMapSmall = URLMapSmall;
        this.URLPaceKm = URLPaceKm;
        this.URLPaceMile = URLPaceMile;
        // Only the key is stored here; relateToGMUserType and its resolved key stay null, so the
        // first getRelateToGMUserType call loads the target.
        this.FK_TypeId = FK_TypeId;
        this.TEStaminaSeconds = TEStaminaSeconds;
        this.TEAerobicSeconds = TEAerobicSeconds;
        this.TEAnaerobicSeconds = TEAnaerobicSeconds;
        this.TEStamina = TEStamina;
        this.TEAerobic = TEAerobic;
        this.TEAnaerobic = TEAnaerobic;
        this.TETarget = TETarget;
        this.VO2Max = VO2Max;
        this.LTHR2 = LTHR2;
        this.DistanceKmIndoor = DistanceKmIndoor;
        this.DistanceCadenceStep = DistanceCadenceStep;
    }

    /**
     * Leaves every field at its Java default: null for objects and the boxed _id, 0 for numbers,
     * false for the Pair flags.
     */
    public GMUserWorkout() {
    }

    /**
     * May be null, for example on an instance built with the no-argument constructor and never
     * given an id.
     */
    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getPK_UserWorkoutId() {
        return this.PK_UserWorkoutId;
    }

    public void setPK_UserWorkoutId(long PK_UserWorkoutId) {
        this.PK_UserWorkoutId = PK_UserWorkoutId;
    }

    public String getCommentDescription() {
        return this.CommentDescription;
    }

    public void setCommentDescription(String CommentDescription) {
        this.CommentDescription = CommentDescription;
    }

    public String getCommentTitle() {
        return this.CommentTitle;
    }

    public void setCommentTitle(String CommentTitle) {
        this.CommentTitle = CommentTitle;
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

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getFileMapBig() {
        return this.FileMapBig;
    }

    /**
     * Keeps the given reference; later changes to that array are visible through getFileMapBig.
     */
    public void setFileMapBig(byte[] FileMapBig) {
        this.FileMapBig = FileMapBig;
    }

    public byte[] getFileMapSmall() {
        return this.FileMapSmall;
    }

    public void setFileMapSmall(byte[] FileMapSmall) {
        this.FileMapSmall = FileMapSmall;
    }

    public double getGeoElevationGain() {
        return this.GeoElevationGain;
    }

    public void setGeoElevationGain(double GeoElevationGain) {
        this.GeoElevationGain = GeoElevationGain;
    }

    public double getGeoInclineAvg() {
        return this.GeoInclineAvg;
    }

    public void setGeoInclineAvg(double GeoInclineAvg) {
        this.GeoInclineAvg = GeoInclineAvg;
    }

    public int getHRAvg() {
        return this.HRAvg;
    }

    public void setHRAvg(int HRAvg) {
        this.HRAvg = HRAvg;
    }

    public int getHRMax() {
        return this.HRMax;
    }

    public void setHRMax(int HRMax) {
        this.HRMax = HRMax;
    }

    public String getJsonWeather() {
        return this.JsonWeather;
    }

    public void setJsonWeather(String JsonWeather) {
        this.JsonWeather = JsonWeather;
    }

    public double getKCal() {
        return this.KCal;
    }

    public void setKCal(double KCal) {
        this.KCal = KCal;
    }

    public double getKCalMax() {
        return this.KCalMax;
    }

    public void setKCalMax(double KCalMax) {
        this.KCalMax = KCalMax;
    }

    /**
     * Returns null when no Mission was set; callers that switch on it must handle that.
     */
    public GMDBEnums.Mission getMission() {
        return this.Mission;
    }

    public void setMission(GMDBEnums.Mission Mission) {
        this.Mission = Mission;
    }

    public String getMissionError() {
        return this.MissionError;
    }

    public void setMissionError(String MissionError) {
        this.MissionError = MissionError;
    }

    public int getStatusMission() {
        return this.StatusMission;
    }

    public void setStatusMission(int StatusMission) {
        this.StatusMission = StatusMission;
    }

    /**
     * The three Pair getters use get rather than is, matching the field names.
     */
    public boolean getPairCadence() {
        return this.PairCadence;
    }

    public void setPairCadence(boolean PairCadence) {
        this.PairCadence = PairCadence;
    }

    public boolean getPairHR() {
        return this.PairHR;
    }

    public void setPairHR(boolean PairHR) {
        this.PairHR = PairHR;
    }

    public boolean getPairPower() {
        return this.PairPower;
    }

    public void setPairPower(boolean PairPower) {
        this.PairPower = PairPower;
    }

    public int getPowerZoneValid() {
        return this.PowerZoneValid;
    }

    public void setPowerZoneValid(int PowerZoneValid) {
        this.PowerZoneValid = PowerZoneValid;
    }

    public double getPowerAvg() {
        return this.PowerAvg;
    }

    public void setPowerAvg(double PowerAvg) {
        this.PowerAvg = PowerAvg;
    }

    public int getPowerMax() {
        return this.PowerMax;
    }

    public void setPowerMax(int PowerMax) {
        this.PowerMax = PowerMax;
    }

    public GMDBEnums.Breath getQuestionBreath() {
        return this.QuestionBreath;
    }

    public void setQuestionBreath(GMDBEnums.Breath QuestionBreath) {
        this.QuestionBreath = QuestionBreath;
    }

    public GMDBEnums.Muscle getQuestionMuscle() {
        return this.QuestionMuscle;
    }

    public void setQuestionMuscle(GMDBEnums.Muscle QuestionMuscle) {
        this.QuestionMuscle = QuestionMuscle;
    }

    public GMDBEnums.Rpe getQuestionRpe() {
        return this.QuestionRpe;
    }

    public void setQuestionRpe(GMDBEnums.Rpe QuestionRpe) {
        this.QuestionRpe = QuestionRpe;
    }

    public double getPaceAvg() {
        return this.PaceAvg;
    }

    public void setPaceAvg(double PaceAvg) {
        this.PaceAvg = PaceAvg;
    }

    public double getPaceMileAvg() {
        return this.PaceMileAvg;
    }

    public void setPaceMileAvg(double PaceMileAvg) {
        this.PaceMileAvg = PaceMileAvg;
    }

    public double getPaceMax() {
        return this.PaceMax;
    }

    public void setPaceMax(double PaceMax) {
        this.PaceMax = PaceMax;
    }

    public double getPaceMileMax() {
        return this.PaceMileMax;
    }

    public void setPaceMileMax(double PaceMileMax) {
        this.PaceMileMax = PaceMileMax;
    }

    public double getSpeedAvg() {
        return this.SpeedAvg;
    }

    public void setSpeedAvg(double SpeedAvg) {
        this.SpeedAvg = SpeedAvg;
    }

    public double getSpeedMileAvg() {
        return this.SpeedMileAvg;
    }

    public void setSpeedMileAvg(double SpeedMileAvg) {
        this.SpeedMileAvg = SpeedMileAvg;
    }

    public double getSpeedMax() {
        return this.SpeedMax;
    }

    public void setSpeedMax(double SpeedMax) {
        this.SpeedMax = SpeedMax;
    }

    public double getSpeedMileMax() {
        return this.SpeedMileMax;
    }

    public void setSpeedMileMax(double SpeedMileMax) {
        this.SpeedMileMax = SpeedMileMax;
    }

    public double getStaminaAerobicEnd() {
        return this.StaminaAerobicEnd;
    }

    public void setStaminaAerobicEnd(double StaminaAerobicEnd) {
        this.StaminaAerobicEnd = StaminaAerobicEnd;
    }

    public double getStaminaAerobicMaxUse() {
        return this.StaminaAerobicMaxUse;
    }

    public void setStaminaAerobicMaxUse(double StaminaAerobicMaxUse) {
        this.StaminaAerobicMaxUse = StaminaAerobicMaxUse;
    }

    public double getStaminaAnaerobicEnd() {
        return this.StaminaAnaerobicEnd;
    }

    public void setStaminaAnaerobicEnd(double StaminaAnaerobicEnd) {
        this.StaminaAnaerobicEnd = StaminaAnaerobicEnd;
    }

    public double getStaminaAnaerobicMaxUse() {
        return this.StaminaAnaerobicMaxUse;
    }

    public void setStaminaAnaerobicMaxUse(double StaminaAnaerobicMaxUse) {
        this.StaminaAnaerobicMaxUse = StaminaAnaerobicMaxUse;
    }

    public double getStaminaEnd() {
        return this.StaminaEnd;
    }

    public void setStaminaEnd(double StaminaEnd) {
        this.StaminaEnd = StaminaEnd;
    }

    public double getStaminaLevel() {
        return this.StaminaLevel;
    }

    public void setStaminaLevel(double StaminaLevel) {
        this.StaminaLevel = StaminaLevel;
    }

    public double getStaminaMaxUse() {
        return this.StaminaMaxUse;
    }

    public void setStaminaMaxUse(double StaminaMaxUse) {
        this.StaminaMaxUse = StaminaMaxUse;
    }

    public GMDBEnums.WorkoutStatus getStatus() {
        return this.Status;
    }

    public void setStatus(GMDBEnums.WorkoutStatus Status) {
        this.Status = Status;
    }

    public int getCalculateStatus() {
        return this.CalculateStatus;
    }

    public void setCalculateStatus(int CalculateStatus) {
        this.CalculateStatus = CalculateStatus;
    }

    public Date getTimeEnd() {
        return this.TimeEnd;
    }

    public void setTimeEnd(Date TimeEnd) {
        this.TimeEnd = TimeEnd;
    }

    public long getTimeSeconds() {
        return this.TimeSeconds;
    }

    public void setTimeSeconds(long TimeSeconds) {
        this.TimeSeconds = TimeSeconds;
    }

    public long getTimeSecondsRecovery() {
        return this.TimeSecondsRecovery;
    }

    public void setTimeSecondsRecovery(long TimeSecondsRecovery) {
        this.TimeSecondsRecovery = TimeSecondsRecovery;
    }

    public long getTimeSecondsRecoveryStamina60() {
        return this.TimeSecondsRecoveryStamina60;
    }

    public void setTimeSecondsRecoveryStamina60(long TimeSecondsRecoveryStamina60) {
        this.TimeSecondsRecoveryStamina60 = TimeSecondsRecoveryStamina60;
    }

    public Date getTimeStart() {
        return this.TimeStart;
    }

    public void setTimeStart(Date TimeStart) {
        this.TimeStart = TimeStart;
    }

    public int getUploadCount() {
        return this.UploadCount;
    }

    public void setUploadCount(int UploadCount) {
        this.UploadCount = UploadCount;
    }

    public String getURLHRVerified() {
        return this.URLHRVerified;
    }

    public void setURLHRVerified(String URLHRVerified) {
        this.URLHRVerified = URLHRVerified;
    }

    public String getURLMapBig() {
        return this.URLMapBig;
    }

    public void setURLMapBig(String URLMapBig) {
        this.URLMapBig = URLMapBig;
    }

    public String getURLMapSmall() {
        return this.URLMapSmall;
    }

    public void setURLMapSmall(String URLMapSmall) {
        this.URLMapSmall = URLMapSmall;
    }

    public String getURLPaceKm() {
        return this.URLPaceKm;
    }

    public void setURLPaceKm(String URLPaceKm) {
        this.URLPaceKm = URLPaceKm;
    }

    public String getURLPaceMile() {
        return this.URLPaceMile;
    }

    /**
     * URL fields are plain strings; nothing here checks their format or whether they are empty.
     */
    public void setURLPaceMile(String URLPaceMile) {
        this.URLPaceMile = URLPaceMile;
    }

    public String getFK_TypeId() {
        return this.FK_TypeId;
    }

    /**
     * Changing the key here does not clear relateToGMUserType; the next getRelateToGMUserType sees
     * a resolved key that no longer matches and loads the target again.
     */
    public void setFK_TypeId(String FK_TypeId) {
        this.FK_TypeId = FK_TypeId;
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

    public double getVO2Max() {
        return this.VO2Max;
    }

    public void setVO2Max(double VO2Max) {
        this.VO2Max = VO2Max;
    }

    public double getLTHR2() {
        return this.LTHR2;
    }

    public void setLTHR2(double LTHR2) {
        this.LTHR2 = LTHR2;
    }

    public double getDistanceKmIndoor() {
        return this.DistanceKmIndoor;
    }

    public void setDistanceKmIndoor(double DistanceKmIndoor) {
        this.DistanceKmIndoor = DistanceKmIndoor;
    }

    public int getDistanceCadenceStep() {
        return this.DistanceCadenceStep;
    }

    public void setDistanceCadenceStep(int DistanceCadenceStep) {
        this.DistanceCadenceStep = DistanceCadenceStep;
    }


    /** To-one relationship, resolved on first access. */
    public GMUserType getRelateToGMUserType() {
        // Reads the key once so the load and the stored resolved key use the same value even if
        // FK_TypeId changes meanwhile.
        String __key = this.FK_TypeId;
        // Loads when nothing is resolved yet or the resolved key is not the same String reference
        // as FK_TypeId; with FK_TypeId null the resolved key also stays null, so every call takes
        // the load path.
        if (relateToGMUserType__resolvedKey == null || relateToGMUserType__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            // The session check comes after the cache check, so a detached entity still returns an
            // already resolved target and only throws when it has to load.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMUserTypeDao targetDao = daoSession.getGMUserTypeDao();
            // The load runs outside the lock, so two threads can both load; the last one to enter
            // the block below wins.
            GMUserType relateToGMUserTypeNew = targetDao.load(__key);
            // Writing the object and its key inside one lock keeps a reader that also locks from
            // seeing a new target with an old key.
            synchronized (this) {
                relateToGMUserType = relateToGMUserTypeNew;
                relateToGMUserType__resolvedKey = __key;
            }
        }
        // Can be null when the load found no row or the key was null.
        return relateToGMUserType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setRelateToGMUserType(GMUserType relateToGMUserType) {
        // Uses the same monitor as the getters' store blocks and the reset methods, so the object,
        // key and resolved key change together.
        synchronized (this) {
            this.relateToGMUserType = relateToGMUserType;
            // A null target clears FK_TypeId; otherwise the key is copied from the target, e.g. a
            // target with PK_TypeId "A" leaves FK_TypeId as "A".
            FK_TypeId = relateToGMUserType == null ? null : relateToGMUserType.getPK_TypeId();
            // Marks the new target as resolved for exactly this key, so the next get returns it
            // without a load.
            relateToGMUserType__resolvedKey = FK_TypeId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMWorkoutAward> getRelateToGMWorkoutAward() {
        // Only a null field triggers a query; an empty list is cached like any other, so it will
        // not be queried again until reset.
        if (relateToGMWorkoutAward == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMWorkoutAwardDao targetDao = daoSession.getGMWorkoutAwardDao();
            // Child rows are matched by _id; the query runs outside the lock so a slow read does
            // not hold the monitor.
            List<GMWorkoutAward> relateToGMWorkoutAwardNew = targetDao._queryGMUserWorkout_RelateToGMWorkoutAward(_id);
            // Second null check inside the lock: if another thread stored a list first, that list
            // is kept and this query's result is dropped.
            synchronized (this) {
                if (relateToGMWorkoutAward == null) {
                    relateToGMWorkoutAward = relateToGMWorkoutAwardNew;
                }
            }
        }
        // Returns the cached list itself; adding or removing items changes only this in-memory
        // copy, not the database.
        return relateToGMWorkoutAward;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMWorkoutAward() {
        // Synchronized on the same monitor as the getter's store, so a reset cannot interleave
        // with a store and leave a half-set state.
        relateToGMWorkoutAward = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMWorkoutHRZone> getRelateToGMWorkoutHRZone() {
        // Same lazy pattern as the award list: null check, session check, query by _id outside the
        // lock, checked store inside it.
        if (relateToGMWorkoutHRZone == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMWorkoutHRZoneDao targetDao = daoSession.getGMWorkoutHRZoneDao();
            List<GMWorkoutHRZone> relateToGMWorkoutHRZoneNew = targetDao._queryGMUserWorkout_RelateToGMWorkoutHRZone(_id);
            synchronized (this) {
                if (relateToGMWorkoutHRZone == null) {
                    relateToGMWorkoutHRZone = relateToGMWorkoutHRZoneNew;
                }
            }
        }
        return relateToGMWorkoutHRZone;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMWorkoutHRZone() {
        // After this the next getRelateToGMWorkoutHRZone queries again, which also needs an
        // attached session.
        relateToGMWorkoutHRZone = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMWorkoutPower> getRelateToGMWorkoutPower() {
        // Power rows follow the same load-once pattern, keyed by _id.
        if (relateToGMWorkoutPower == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMWorkoutPowerDao targetDao = daoSession.getGMWorkoutPowerDao();
            List<GMWorkoutPower> relateToGMWorkoutPowerNew = targetDao._queryGMUserWorkout_RelateToGMWorkoutPower(_id);
            synchronized (this) {
                if (relateToGMWorkoutPower == null) {
                    relateToGMWorkoutPower = relateToGMWorkoutPowerNew;
                }
            }
        }
        return relateToGMWorkoutPower;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMWorkoutPower() {
        // Clears only the power cache; the other five lists and the to-one target stay cached.
        relateToGMWorkoutPower = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMWorkoutPaceKm> getRelateToGMWorkoutPaceKm() {
        // Per-kilometre pace rows, loaded once by _id and kept until resetRelateToGMWorkoutPaceKm.
        if (relateToGMWorkoutPaceKm == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMWorkoutPaceKmDao targetDao = daoSession.getGMWorkoutPaceKmDao();
            List<GMWorkoutPaceKm> relateToGMWorkoutPaceKmNew = targetDao._queryGMUserWorkout_RelateToGMWorkoutPaceKm(_id);
            synchronized (this) {
                if (relateToGMWorkoutPaceKm == null) {
                    relateToGMWorkoutPaceKm = relateToGMWorkoutPaceKmNew;
                }
            }
        }
        return relateToGMWorkoutPaceKm;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMWorkoutPaceKm() {
        // Forces a fresh query on the next get, e.g. after child rows were written through their
        // own DAO.
        relateToGMWorkoutPaceKm = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMWorkoutPaceMile> getRelateToGMWorkoutPaceMile() {
        // Per-mile pace rows, loaded once by _id the same way as the kilometre list.
        if (relateToGMWorkoutPaceMile == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMWorkoutPaceMileDao targetDao = daoSession.getGMWorkoutPaceMileDao();
            List<GMWorkoutPaceMile> relateToGMWorkoutPaceMileNew = targetDao._queryGMUserWorkout_RelateToGMWorkoutPaceMile(_id);
            synchronized (this) {
                if (relateToGMWorkoutPaceMile == null) {
                    relateToGMWorkoutPaceMile = relateToGMWorkoutPaceMileNew;
                }
            }
        }
        return relateToGMWorkoutPaceMile;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMWorkoutPaceMile() {
        // Sets the field to null; the list a caller already holds is not changed.
        relateToGMWorkoutPaceMile = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GMWorkoutData> getRelateToGMWorkoutData() {
        // Workout data rows, loaded once by _id with the same double-checked store.
        if (relateToGMWorkoutData == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GMWorkoutDataDao targetDao = daoSession.getGMWorkoutDataDao();
            List<GMWorkoutData> relateToGMWorkoutDataNew = targetDao._queryGMUserWorkout_RelateToGMWorkoutData(_id);
            synchronized (this) {
                if (relateToGMWorkoutData == null) {
                    relateToGMWorkoutData = relateToGMWorkoutDataNew;
                }
            }
        }
        return relateToGMWorkoutData;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRelateToGMWorkoutData() {
        // Next getRelateToGMWorkoutData queries again, or throws DaoException if the entity is
        // detached.
        relateToGMWorkoutData = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Checks myDao, not daoSession; __setDaoSession sets both at once, so in practice they are
        // attached or detached together.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Delegates the delete to the DAO; the relation caches on this instance are not cleared.
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Throws before any read when detached, so the fields keep their current values.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this entity's columns from storage through the DAO; cached relation lists are
        // not reset here.
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Requires an attached DAO like delete and refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values back through the DAO; changes made only inside the
        // cached relation lists are not part of it.
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: later loads and delete, refresh or update throw
        // DaoException, while values already cached are still returned.
        this.daoSession = daoSession;
        // Gets this entity's own DAO from the session so delete, refresh and update need no
        // session lookup of their own.
        myDao = daoSession != null ? daoSession.getGMUserWorkoutDao() : null;
    }

}
