/*
 * Static access layer over a greenDAO SQLite store that holds user records, user types, workouts
 * and their per-workout detail rows (heart-rate zones, pace splits, power, awards, samples), plus
 * stamina levels, paces, missions, training load and training sessions. initialize must run first:
 * it builds the shared open helper and DaoMaster, and every other method dereferences DBDaoMaster.
 * Each call opens its own DaoSession, so no entity cache survives between calls, and the writing
 * methods finish with clear() on that session. Most readers build a query, run it once to test for
 * rows and again to return them, then give null or a fixed fallback number when nothing matches,
 * so callers must check for those rather than for an empty list. Deletes either empty whole tables
 * or remove the rows tied to one workout id or type id.
 */
package com.belbemex.gmdbsdk;

import android.content.Context;
import android.database.Cursor;

import com.belbemex.gmdbsdk.Dao.DaoMaster;
import com.belbemex.gmdbsdk.Dao.DaoSession;
import com.belbemex.gmdbsdk.Dao.GMUserPaceDao;
import com.belbemex.gmdbsdk.Dao.GMUserStaminaLevelDao;
import com.belbemex.gmdbsdk.Dao.GMUserTLLegacyDao;
import com.belbemex.gmdbsdk.Dao.GMUserTLWorkDao;
import com.belbemex.gmdbsdk.Dao.GMUserTrainingSessionDao;
import com.belbemex.gmdbsdk.Dao.GMUserTypeDao;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutDao;
import com.belbemex.gmdbsdk.Dao.GMUserWorkoutMissionDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutAwardDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutDataDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutHRZoneDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutPaceKmDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutPaceMileDao;
import com.belbemex.gmdbsdk.Dao.GMWorkoutPowerDao;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class GMDBManager {
    /**
     * Shared open helper; the field has the same name as its class, and the new expression in
     * initialize still resolves to the class. A non-null value marks the store as initialized.
     */
    private static GMDBDevOpenHelper GMDBDevOpenHelper;
    /**
     * Source of every session and of the raw database handle used for the duration sum. It stays
     * null until initialize runs, so any other method called earlier throws NullPointerException.
     */
    private static DaoMaster DBDaoMaster;
    /**
     * SQLite file name given to the open helper; changing it points the app at a different
     * database file.
     */
    private static final String DB_NAME = "BelbemexDB";
    /**
     * One-time setup: only the first call creates the helper and DaoMaster, and later calls return
     * at once and ignore their context argument.
     */
    public static void initialize(Context context){
        if (GMDBDevOpenHelper==null) {
            GMDBDevOpenHelper = new GMDBDevOpenHelper(context, DB_NAME, null);
            // DaoMaster wraps the database returned by getReadableDb, and that same handle serves
            // the inserts and deletes below as well as the queries.
            DBDaoMaster = new DaoMaster(GMDBDevOpenHelper.getReadableDb());
        }
    }
    /**
     * Routes an entity to its DAO by runtime type, testing the fifteen mapped classes in turn and
     * inserting into the first that matches. A null argument or an object of any other class
     * matches no branch and is dropped without error. If the DAO insert throws, the exception
     * propagates and clear() is skipped.
     */
    public static void insert(Object gmdbObject){
        // A fresh session per call, so the inserted entity is attached only to this short-lived
        // identity scope.
        DaoSession daoSession = DBDaoMaster.newSession();
        if(gmdbObject instanceof GMUser){
            GMUser gmUser = GMUser.class.cast(gmdbObject);
            daoSession.getGMUserDao().insert(gmUser);
        } else if (gmdbObject instanceof GMUserStaminaLevel){
            GMUserStaminaLevel gmUserStaminaLevel = GMUserStaminaLevel.class.cast(gmdbObject);
            daoSession.getGMUserStaminaLevelDao().insert(gmUserStaminaLevel);
        }else if (gmdbObject instanceof GMUserType){
            GMUserType gmUserType = GMUserType.class.cast(gmdbObject);
            daoSession.getGMUserTypeDao().insert(gmUserType);
        } else if (gmdbObject instanceof GMUserWorkout){
            GMUserWorkout gmUserWorkout = GMUserWorkout.class.cast(gmdbObject);
            daoSession.getGMUserWorkoutDao().insert(gmUserWorkout);
        } else if (gmdbObject instanceof GMUserWorkoutMission){
            GMUserWorkoutMission gmUserWorkoutMission = GMUserWorkoutMission.class.cast(gmdbObject);
            daoSession.getGMUserWorkoutMissionDao().insert(gmUserWorkoutMission);
        } else if (gmdbObject instanceof GMWorkoutAward){
            GMWorkoutAward gmWorkoutAward = GMWorkoutAward.class.cast(gmdbObject);
            daoSession.getGMWorkoutAwardDao().insert(gmWorkoutAward);
        }else if (gmdbObject instanceof GMWorkoutHRZone){
            GMWorkoutHRZone gmWorkoutHRZone = GMWorkoutHRZone.class.cast(gmdbObject);
            daoSession.getGMWorkoutHRZoneDao().insert(gmWorkoutHRZone);
        }
        else if (gmdbObject instanceof GMWorkoutPower){
            GMWorkoutPower gmWorkoutPower = GMWorkoutPower.class.cast(gmdbObject);
            daoSession.getGMWorkoutPowerDao().insert(gmWorkoutPower);
        }
        else if (gmdbObject instanceof GMWorkoutPaceKm){
            GMWorkoutPaceKm gmWorkoutPaceKm = GMWorkoutPaceKm.class.cast(gmdbObject);
            daoSession.getGMWorkoutPaceKmDao().insert(gmWorkoutPaceKm);
        }
        else if (gmdbObject instanceof GMWorkoutPaceMile){
            GMWorkoutPaceMile gmWorkoutPaceMile = GMWorkoutPaceMile.class.cast(gmdbObject);
            daoSession.getGMWorkoutPaceMileDao().insert(gmWorkoutPaceMile);
        }
        else if ((gmdbObject instanceof GMUserPace)){
            GMUserPace gmUserPace = GMUserPace.class.cast(gmdbObject);
            daoSession.getGMUserPaceDao().insert(gmUserPace);
        }else if ((gmdbObject instanceof GMWorkoutData)){
            GMWorkoutData gmWorkoutData = GMWorkoutData.class.cast(gmdbObject);
            daoSession.getGMWorkoutDataDao().insert(gmWorkoutData);
        }
        else if ((gmdbObject instanceof GMUserTLLegacy)){
            GMUserTLLegacy GMUserTLLegacy = GMUserTLLegacy.class.cast(gmdbObject);
            daoSession.getGMUserTLLegacyDao().insert(GMUserTLLegacy);
        }
        else if ((gmdbObject instanceof GMUserTLWork)){
            GMUserTLWork gmUserTLWork = GMUserTLWork.class.cast(gmdbObject);
            daoSession.getGMUserTLWorkDao().insert(gmUserTLWork);
        }
        else if ((gmdbObject instanceof GMUserTrainingSession)){
            GMUserTrainingSession gmUserTrainingSession = GMUserTrainingSession.class.cast(gmdbObject);
            daoSession.getGMUserTrainingSessionDao().insert(gmUserTrainingSession);
        }
        // Empties the session's identity scope, including the entity just inserted, before the
        // session goes out of use.
        daoSession.clear();

    }
    /**
     * Empties all fifteen tables, the same set insert can write, one deleteAll at a time. If one
     * call throws, the tables later in the sequence keep their rows.
     */
    public static void deleteAllData(){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMUserDao().deleteAll();
        daoSession.getGMUserStaminaLevelDao().deleteAll();
        daoSession.getGMUserTypeDao().deleteAll();
        daoSession.getGMUserWorkoutDao().deleteAll();
        daoSession.getGMUserWorkoutMissionDao().deleteAll();
        daoSession. getGMWorkoutAwardDao().deleteAll();
        daoSession.getGMWorkoutHRZoneDao().deleteAll();
        daoSession. getGMWorkoutPowerDao().deleteAll();
        daoSession.getGMWorkoutPaceKmDao().deleteAll();
        daoSession.getGMWorkoutPaceMileDao().deleteAll();
        daoSession. getGMUserPaceDao().deleteAll();
        daoSession. getGMWorkoutDataDao().deleteAll();
        daoSession. getGMUserTLLegacyDao().deleteAll();
        daoSession. getGMUserTLWorkDao().deleteAll();
        daoSession. getGMUserTrainingSessionDao().deleteAll();
        daoSession.clear();
    }

    /**
     * Returns the first row loadAll yields, or null on an empty table; any further rows are
     * ignored. loadAll runs twice, once for the size test and once for the result.
     */
    public static GMUser getUser(){
        DaoSession daoSession = DBDaoMaster.newSession();
        if (daoSession.getGMUserDao().loadAll().size()>0) {
            return ( daoSession.getGMUserDao().loadAll()).get(0);
        }
        else
            return null;
    }
    /**
     * Looks up the type whose PK_TypeId equals typeId and returns the first match or null. Each
     * build() creates a new Query, so a hit costs two database reads.
     */
    public static GMUserType getUserTypeById(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserType> qb = daoSession.getGMUserTypeDao().queryBuilder();
        qb.where(GMUserTypeDao.Properties.PK_TypeId.eq(typeId));
        if (qb.build().list().size()>0) {
            return qb.build().list().get(0);
        }
        else
            return null;
    }
    /**
     * Removes every user type row, whatever its id.
     */
    public static void batchDeleteUserType(){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMUserTypeDao().deleteAll();
        daoSession.clear();
    }


    /**
     * Fetches the workout whose PK_UserWorkoutId equals id, or null when there is none.
     */
    public static GMUserWorkout getUserWorkoutById(long id){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
        qb.where(GMUserWorkoutDao.Properties.PK_UserWorkoutId.eq(id));
        if (qb.build().list().size()>0) {
            return (GMUserWorkout) qb.list().get(0);
        }
        else
            return null;
    }
    /**
     * Workouts whose Status is finished, uploaded or uploading, in chronological order. Returns
     * null rather than an empty list when none qualify.
     */
    public static List<GMUserWorkout> getUploadableUserWorkout(){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
        // whereOr groups the three status tests into one OR condition, which greenDAO would AND
        // with any further where clause.
        qb.whereOr(GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_FINISHED.id),
                GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_UPLOADED.id),
                GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_UPLOADING.id));

        // Ascending TimeStart puts the earliest workout at index 0.
        qb.orderAsc(GMUserWorkoutDao.Properties.TimeStart);
        if (qb.build().list().size()>0) {
            return (List<GMUserWorkout>) qb.list();
        }
        else
            return null;
    }

    /**
     * Pages through workouts with server-calculated or server-downloaded status, newest first.
     * take is the page size and offset the number of matching rows skipped; for example, take 10
     * and offset 20 yield the 21st to 30th newest. Null means the workout table is empty. An empty
     * list means rows exist but none match, or the page lies past the end.
     */
    public static List<GMUserWorkout> getUserWorkout(int take,int offset){
        DaoSession daoSession = DBDaoMaster.newSession();
        // This emptiness guard loads every workout into memory just to count them; the result
        // itself comes from the filtered query below.
        if (daoSession.getGMUserWorkoutDao().loadAll().size()>0) {
            QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
            qb.whereOr(GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED.id),
                    GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_DOWNLOADED.id));

            // greenDAO accepts an offset only together with a limit, which is why both are always
            // set as a pair here.
            qb.limit(take);
            qb.offset(offset);
            qb.orderDesc(GMUserWorkoutDao.Properties.TimeStart);
            return qb.list();
        }
        else
            return null;
    }
    /**
     * Workouts whose CalculateStatus equals flag, newest first. Returns null only when the workout
     * table is empty; otherwise it returns a list that may be empty.
     */
    public static List<GMUserWorkout> getUserWorkoutByFlag(int flag){
        DaoSession daoSession = DBDaoMaster.newSession();
        if (daoSession.getGMUserWorkoutDao().loadAll().size()>0) {
            QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
            qb.where(GMUserWorkoutDao.Properties.CalculateStatus.eq(flag));
            qb.orderDesc(GMUserWorkoutDao.Properties.TimeStart);
            return qb.list();
        }
        else
            return null;
    }
    /**
     * Newest workout that has a server-calculated or server-downloaded Status and also has
     * CalculateStatus 1. The OR group from whereOr and the following where combine with AND, so a
     * row must pass both. Returns null when no row does.
     */
    public static GMUserWorkout getLastValidUserWorkout(){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
        qb.whereOr(GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED.id),
                GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_DOWNLOADED.id));
        qb.where(GMUserWorkoutDao.Properties.CalculateStatus.eq(1));
        qb.orderDesc(GMUserWorkoutDao.Properties.TimeStart);
        if (qb.list().size()>0) {
            return qb.list().get(0);
        }
        else
            return null;
    }

    /**
     * Every workout, newest first, with no status filter; null on an empty table.
     */
    public static List<GMUserWorkout> getShownUserWorkout(){
        DaoSession daoSession = DBDaoMaster.newSession();
        if (daoSession.getGMUserWorkoutDao().loadAll().size()>0) {
            QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
            qb.orderDesc(GMUserWorkoutDao.Properties.TimeStart);
            return (List<GMUserWorkout>) qb.list();
        }
        else
            return null;
    }
    /**
     * Unfiltered page of workouts by descending TimeStart; for example, take 5 and offset 0 give
     * the five most recent. Null on an empty table.
     */
    public static List<GMUserWorkout> getShownUserWorkoutRange(int take, int offset){
        DaoSession daoSession = DBDaoMaster.newSession();
        if (daoSession.getGMUserWorkoutDao().loadAll().size()>0) {
            QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
            qb.limit(take);
            qb.offset(offset);
            qb.orderDesc(GMUserWorkoutDao.Properties.TimeStart);
            return (List<GMUserWorkout>) qb.list();
        }
        else
            return null;
    }
    /**
     * Workouts whose TimeStart lies in the inclusive range from startDate to endDate, optionally
     * narrowed by type, newest first. TypeId is read as a comma-separated list, but only its first
     * two entries are used. A null TypeId throws NullPointerException once the table has rows.
     */
    public static List<GMUserWorkout> getShownUserWorkoutRange(String TypeId,Date startDate,Date endDate){
        DaoSession daoSession = DBDaoMaster.newSession();
        if (daoSession.getGMUserWorkoutDao().loadAll().size()>0) {
            QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
            // Splitting "A,B,C" gives three parts, so this branch matches FK_TypeId A or B, and C
            // plays no part.
            if(TypeId.split(",").length>1){
                // qb.or builds a sub-condition, and where ANDs it with the date test, giving (type
                // A or type B) and date in range.
                qb.where(qb.or(GMUserWorkoutDao.Properties.FK_TypeId.eq(TypeId.split(",")[0]),GMUserWorkoutDao.Properties.FK_TypeId.eq(TypeId.split(",")[1])),
                        GMUserWorkoutDao.Properties.TimeStart.between(startDate,endDate));
            }
            else if(TypeId.length()>0)
                qb.where(GMUserWorkoutDao.Properties.FK_TypeId.eq(TypeId),qb.and(GMUserWorkoutDao.Properties.TimeStart.ge(startDate),GMUserWorkoutDao.Properties.TimeStart.le(endDate)));
            else
            qb.where(GMUserWorkoutDao.Properties.TimeStart.between(startDate,endDate));
            // This ordering applies to all three branches, which differ only in their WHERE
            // clause. The single-type branch's ge and le pair is equivalent to between, inclusive
            // at both ends. An empty TypeId falls through to the date-only filter.
            qb.orderDesc(GMUserWorkoutDao.Properties.TimeStart);
            return (List<GMUserWorkout>) qb.list();
        }
        else
            return null;
    }


    /**
     * Same status filter as the paged getUserWorkout but without paging: every server-calculated
     * or server-downloaded workout, newest first. Null on an empty table.
     */
    public static List<GMUserWorkout> getClearableUserWorkout(){
        DaoSession daoSession = DBDaoMaster.newSession();
        if (daoSession.getGMUserWorkoutDao().loadAll().size()>0) {
            QueryBuilder<GMUserWorkout> qb = daoSession.getGMUserWorkoutDao().queryBuilder();
            qb.whereOr(GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_CALCULATED.id),
                    GMUserWorkoutDao.Properties.Status.eq(GMDBEnums.WorkoutStatus.WORKOUT_SERVER_DOWNLOADED.id));
            qb.orderDesc(GMUserWorkoutDao.Properties.TimeStart);
            return (List<GMUserWorkout>) qb.list();
        }
        else
            return null;
    }

    /**
     * Heart-rate zone rows of one workout, highest HRZone first; null when the workout has none.
     */
    public static List<GMWorkoutHRZone> getWorkoutHRZone(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutHRZone> qb = daoSession.getGMWorkoutHRZoneDao().queryBuilder()
                .where(GMWorkoutHRZoneDao.Properties.FK_UserWorkoutId.eq(userWorkoutId)).orderDesc(GMWorkoutHRZoneDao.Properties.HRZone);
        qb.orderDesc(GMWorkoutHRZoneDao.Properties.HRZone);
        if (qb.build().list().size()>0) {
            return  qb.list();
        }
        else
            return null;
    }
    /**
     * Deletes one workout's zone rows with a single SQL DELETE. Entities already loaded elsewhere
     * stay in memory unchanged, and this session is cleared afterwards.
     */
    public static void batchDeleteWorkoutHRZone(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMWorkoutHRZoneDao().queryBuilder()
                .where(GMWorkoutHRZoneDao.Properties.FK_UserWorkoutId.eq(userWorkoutId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }
    /**
     * Per-kilometre pace rows of one workout in ascending Distance order; null when there are
     * none.
     */
    public static List<GMWorkoutPaceKm> getPaceKm(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutPaceKm> qb = daoSession.getGMWorkoutPaceKmDao().queryBuilder()
                .where(GMWorkoutPaceKmDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderAsc(GMWorkoutPaceKmDao.Properties.Distance);
        if (qb.build().list().size()>0) {
            return qb.list();
        }
        else
            return null;
    }
    /**
     * Returns the largest Seconds value among the workout's kilometre rows, or 0 when it has none.
     * The first build() runs without a limit to test for rows, and limit(1) is added only before
     * the second query. For example, rows with Seconds 310, 295 and 330 give 330.
     */
    public static long getPaceKmSecondMax(final long userWorkoutId){
            DaoSession daoSession = DBDaoMaster.newSession();
            QueryBuilder<GMWorkoutPaceKm> qb = daoSession.getGMWorkoutPaceKmDao().queryBuilder()
                    .where(GMWorkoutPaceKmDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
            qb.orderDesc(GMWorkoutPaceKmDao.Properties.Seconds);
        if (qb.build().list().size()>0) {
            return  qb.limit(1).list().get(0).getSeconds();
        }
        else
            return 0;
        }
    /**
     * Mile counterpart of getPaceKm: rows sorted by ascending Distance, or null when there are
     * none.
     */
    public static List<GMWorkoutPaceMile> getPaceMile(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutPaceMile> qb = daoSession.getGMWorkoutPaceMileDao().queryBuilder()
                .where(GMWorkoutPaceMileDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderAsc(GMWorkoutPaceMileDao.Properties.Distance);
        if (qb.build().list().size()>0) {
            return  qb.list();
        }
        else
            return null;
    }
    /**
     * Mile counterpart of getPaceKmSecondMax: the largest Seconds value, or 0 when the workout has
     * no mile rows.
     */
    public static long getPaceMileSecondMax(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutPaceMile> qb = daoSession.getGMWorkoutPaceMileDao().queryBuilder()
                .where(GMWorkoutPaceMileDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderDesc(GMWorkoutPaceMileDao.Properties.Seconds);
        if (qb.build().list().size()>0) {
            return  qb.limit(1).list().get(0).getSeconds();
        }
        else
            return 0;
    }

    /**
     * Removes both the kilometre and the mile pace rows of one workout. The two deletes are
     * separate statements, so if the second fails, the kilometre rows are already gone.
     */
    public static void batchDeletePace(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMWorkoutPaceKmDao().queryBuilder()
                .where(GMWorkoutPaceKmDao.Properties.FK_UserWorkoutId.eq(userWorkoutId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.getGMWorkoutPaceMileDao().queryBuilder()
                .where(GMWorkoutPaceMileDao.Properties.FK_UserWorkoutId.eq(userWorkoutId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }
    /**
     * Power rows of one workout sorted by ascending PowerZone; null when there are none.
     */
    public static List<GMWorkoutPower> getWorkoutPower(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutPower> qb = daoSession.getGMWorkoutPowerDao().queryBuilder()
                .where(GMWorkoutPowerDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderAsc(GMWorkoutPowerDao.Properties.PowerZone);

        if (qb.build().list().size()>0) {
            return qb.list();
        }
        else
            return null;
    }
    /**
     * Largest PowerSec across the workout's power rows, or 0 when there are none. Unlike the pace
     * variants, it reads the full sorted list and takes its first element.
     */
    public static long getWorkoutPowerMaxSecond(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutPower> qb = daoSession.getGMWorkoutPowerDao().queryBuilder()
                .where(GMWorkoutPowerDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderDesc(GMWorkoutPowerDao.Properties.PowerSec);
        if (qb.build().list().size()>0) {
            return  qb.list().get(0).getPowerSec();
        }
        else
            return 0;
    }

    /**
     * Bulk SQL delete of one workout's power rows, followed by clearing the session.
     */
    public static void batchDeleteWorkoutPower(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMWorkoutPowerDao().queryBuilder()
                .where(GMWorkoutPowerDao.Properties.FK_UserWorkoutId.eq(userWorkoutId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }

    /**
     * Award rows of one workout. With no ordering set, the row order is whatever SQLite returns.
     * Null when there are none.
     */
    public static List<GMWorkoutAward> getWorkoutAward(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();

        QueryBuilder<GMWorkoutAward> qb = daoSession.getGMWorkoutAwardDao().queryBuilder()
                .where(GMWorkoutAwardDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));

        if (qb.build().list().size()>0) {
            return qb.list();
        }
        else
            return null;
    }

    /**
     * Bulk SQL delete of one workout's award rows.
     */
    public static void batchDeleteWorkoutAward(final long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMWorkoutAwardDao().queryBuilder()
                .where(GMWorkoutAwardDao.Properties.FK_UserWorkoutId.eq(userWorkoutId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }


    /**
     * Stamina level rows of a type in ascending Day order; null when the type has none.
     */
    public static List<GMUserStaminaLevel> getUserStaminaLevel(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderAsc(GMUserStaminaLevelDao.Properties.Day);
        if (qb.build().list().size()>0) {
            return (List<GMUserStaminaLevel>) qb.list();
        }
        else
            return null;
    }

    /**
     * Highest StaminaLevel for the type, or 0 when the type has no rows.
     */
    public static double getUserStaminaLevelMax(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderDesc(GMUserStaminaLevelDao.Properties.StaminaLevel);
        if (qb.build().list().size()>0) {
            return qb.list().get(0).getStaminaLevel();
        }
        else
            return 0;
    }
    /**
     * Lowest positive StaminaLevel for the type. Rows come sorted in ascending order and the loop
     * returns the first value above zero, so zeros and negatives are skipped. For levels 0, 0, 3.2
     * and 4.1 the result is 3.2. The result is 0 when no row is positive or the type has no rows.
     */
    public static double getUserStaminaLevelMin(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderAsc(GMUserStaminaLevelDao.Properties.StaminaLevel);
        if (qb.build().list().size()>0) {
           // Builds and runs the query again for the loop; the size test above used its own
           // separate result.
           List<GMUserStaminaLevel> list  = qb.build().list();
           for(GMUserStaminaLevel level:list){
               if (level.getStaminaLevel()>0)
                   return level.getStaminaLevel();
           }
           return 0;
        }
        else
            return 0;
    }

    /**
     * Deletes every stamina level row of one type.
     */
    public static void batchDeleteUserStaminaLevel(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMUserStaminaLevelDao().queryBuilder()
                .where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }


    /**
     * Pace row for a type and a distance, where the distance is matched as a string. When several
     * rows match, the one with the lowest _id is returned. Null when none match.
     */
    public static GMUserPace getUserPaceByDistance(String typeId,String distance){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserPace> qb = daoSession.getGMUserPaceDao().queryBuilder();
        qb.where(GMUserPaceDao.Properties.FK_TypeId.eq(typeId),GMUserPaceDao.Properties.Distance.eq(distance));
        qb.orderAsc(GMUserPaceDao.Properties._id);
        if (qb.build().list().size()>0) {
            return (GMUserPace) qb.list().get(0);
        }
        else
            return null;
    }
    /**
     * All pace rows of a type in ascending _id order; null when there are none.
     */
    public static List<GMUserPace> getUserPace(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserPace> qb = daoSession.getGMUserPaceDao().queryBuilder();
        qb.where(GMUserPaceDao.Properties.FK_TypeId.eq(typeId));
        qb.orderAsc(GMUserPaceDao.Properties._id);
        if (qb.build().list().size()>0) {
            return (List<GMUserPace>) qb.list();
        }
        else
            return null;
    }

    /**
     * Deletes every pace row of one type.
     */
    public static void batchDeleteUserPace(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMUserPaceDao().queryBuilder()
                .where(GMUserPaceDao.Properties.FK_TypeId.eq(typeId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }
    /**
     * First mission row whose Mission column equals the given enum value, with no ordering; null
     * when none match.
     */
    public static GMUserWorkoutMission getMissionByName(GMDBEnums.Mission missionName){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserWorkoutMission> qb = daoSession.getGMUserWorkoutMissionDao().queryBuilder();
        qb.where(GMUserWorkoutMissionDao.Properties.Mission.eq(missionName));
        if (qb.build().list().size()>0) {
            return (GMUserWorkoutMission) qb.list().get(0);
        }
        else
            return null;
    }
    /**
     * Counts every stored mission row by loading them all. No filter is applied, so the result
     * equals the table's row count.
     */
    public static int getCompleteMissionNum(){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserWorkoutMission> qb = daoSession.getGMUserWorkoutMissionDao().queryBuilder();
        return qb.list().size();
    }
    /**
     * Empties the mission table.
     */
    public static void batchDeleteUserMission(){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMUserWorkoutMissionDao().deleteAll();
        daoSession.clear();
    }
    /**
     * Sample rows recorded for one workout, in no set order; null when there are none.
     */
    public static List<GMWorkoutData> getWorkoutDataById(long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutData> qb = daoSession.getGMWorkoutDataDao().queryBuilder();
        qb.where(GMWorkoutDataDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        if (qb.build().list().size()>0) {
            return (List<GMWorkoutData>) qb.list();
        }
        else
            return null;
    }
    /**
     * Highest Altitude among the workout's samples. A workout with no samples yields 300 rather
     * than 0.
     */
    public static double getAltitudeMax(long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutData> qb = daoSession.getGMWorkoutDataDao().queryBuilder();
        qb.where(GMWorkoutDataDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderDesc(GMWorkoutDataDao.Properties.Altitude);
        if (qb.build().list().size()>0) {
            return qb.limit(1).list().get(0).getAltitude();
        }
        else
            return 300;
    }
    /**
     * Bulk SQL delete of one workout's sample rows.
     */
    public static void batchDeleteWorkoutData(long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMWorkoutDataDao().queryBuilder()
                .where(GMWorkoutDataDao.Properties.FK_UserWorkoutId.eq(userWorkoutId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }
    /**
     * Highest VO2Max for the type, or 0 when the type has no rows.
     */
    public static double getVO2MaxMax(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderDesc(GMUserStaminaLevelDao.Properties.VO2Max);
        if (qb.build().list().size()>0) {
            return qb.list().get(0).getVO2Max();
        }
        else
            return 0;
    }
    /**
     * Lowest positive VO2Max, found the same way as in getUserStaminaLevelMin: sort in ascending
     * order, take the first value above zero, otherwise return 0.
     */
    public static double getVO2MaxMin(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderAsc(GMUserStaminaLevelDao.Properties.VO2Max);
        if (qb.build().list().size()>0) {
            List<GMUserStaminaLevel> list  = qb.build().list();
            for(GMUserStaminaLevel level:list){
                if (level.getVO2Max()>0)
                    return level.getVO2Max();
            }
            return 0;
        }
        else
            return 0;
    }
    /**
     * Highest LTHR2 for the type, or 0 when the type has no rows.
     */
    public static double getLTHR2Max(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderDesc(GMUserStaminaLevelDao.Properties.LTHR2);
        if (qb.build().list().size()>0) {
            return qb.list().get(0).getLTHR2();
        }
        else
            return 0;
    }
    /**
     * Lowest positive LTHR2: rows are sorted in ascending order and zero or negative values are
     * skipped. Returns 0 when no row is positive.
     */
    public static double getLTHR2Min(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderAsc(GMUserStaminaLevelDao.Properties.LTHR2);
        if (qb.build().list().size()>0) {
            List<GMUserStaminaLevel> list  = qb.build().list();
            for(GMUserStaminaLevel level:list){
                if (level.getLTHR2()>0)
                    return level.getLTHR2();
            }
            return 0;
        }
        else
            return 0;
    }
    /**
     * Highest FTPPower for the type, or 0 when the type has no rows.
     */
    public static double getFTPPowerMax(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderDesc(GMUserStaminaLevelDao.Properties.FTPPower);
        if (qb.build().list().size()>0) {
            return qb.list().get(0).getFTPPower();
        }
        else
            return 0;
    }
    /**
     * Lowest positive FTPPower; for values 0, 180 and 210 the result is 180. Returns 0 when no row
     * is positive.
     */
    public static double getFTPPowerMin(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderAsc(GMUserStaminaLevelDao.Properties.FTPPower);
        if (qb.build().list().size()>0) {
            List<GMUserStaminaLevel> list  = qb.build().list();
            for(GMUserStaminaLevel level:list){
                if (level.getFTPPower()>0)
                    return level.getFTPPower();
            }
            return 0;
        }
        else
            return 0;
    }
    /**
     * Highest LTSP2 for the type, or 0 when the type has no rows.
     */
    public static double getLTSP2Max(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderDesc(GMUserStaminaLevelDao.Properties.LTSP2);
        if (qb.build().list().size()>0) {
            return qb.list().get(0).getLTSP2();
        }
        else
            return 0;
    }
    /**
     * Lowest positive LTSP2, using the same ascending scan that skips zeros; 0 when no row is
     * positive.
     */
    public static double getLTSP2Min(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId));
        qb.orderAsc(GMUserStaminaLevelDao.Properties.LTSP2);
        if (qb.build().list().size()>0) {
            List<GMUserStaminaLevel> list  = qb.build().list();
            for(GMUserStaminaLevel level:list){
                if (level.getLTSP2()>0)
                    return level.getLTSP2();
            }
            return 0;
        }
        else
            return 0;
    }

    /**
     * True when the type has at least one row with StaminaLevel above zero, which is exactly when
     * getUserStaminaLevelMin returns a nonzero value.
     */
    public static boolean containsStaminaLevel(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId),GMUserStaminaLevelDao.Properties.StaminaLevel.gt(0));
        if (qb.build().list().size()>0) {
            return true;
        }
        else
            return false;
    }
    /**
     * True when some row of the type has LTHR2 above zero, matching when getLTHR2Min returns a
     * nonzero value.
     */
    public static boolean containsLTHR2(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId),GMUserStaminaLevelDao.Properties.LTHR2.gt(0));
        if (qb.build().list().size()>0) {
            return true;
        }
        else
            return false;
    }
    /**
     * True when some row of the type has VO2Max above zero, matching when getVO2MaxMin returns a
     * nonzero value.
     */
    public static boolean containsVO2Max(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId),GMUserStaminaLevelDao.Properties.VO2Max.gt(0));
        if (qb.build().list().size()>0) {
            return true;
        }
        else
            return false;
    }
    /**
     * True when some row of the type has FTPPower above zero, matching when getFTPPowerMin returns
     * a nonzero value.
     */
    public static boolean containsFTPPower(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId),GMUserStaminaLevelDao.Properties.FTPPower.gt(0));
        if (qb.build().list().size()>0) {
            return true;
        }
        else
            return false;
    }
    /**
     * True when some row of the type has LTSP2 above zero, matching when getLTSP2Min returns a
     * nonzero value.
     */
    public static boolean containsLTSP2(String typeId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserStaminaLevel> qb = daoSession.getGMUserStaminaLevelDao().queryBuilder();
        qb.where(GMUserStaminaLevelDao.Properties.FK_TypeId.eq(typeId),GMUserStaminaLevelDao.Properties.LTSP2.gt(0));
        if (qb.build().list().size()>0) {
            return true;
        }
        else
            return false;
    }

    /**
     * Empties both training-load tables, legacy and work, regardless of date. If the first
     * deleteAll throws, the work table keeps its rows.
     */
    public static void batchDeleteTrainingLoad(){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMUserTLLegacyDao().deleteAll();
        daoSession.getGMUserTLWorkDao().deleteAll();
        daoSession.clear();
    }
    /**
     * Legacy training-load rows whose TimeDate lies in the inclusive range, oldest first. Unlike
     * most readers here, it returns an empty list, never null, when nothing matches.
     */
    public static List<GMUserTLLegacy> getLegacyTrainingLoad(Date StartDate,Date EndDate){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserTLLegacy> qb = daoSession.getGMUserTLLegacyDao().queryBuilder();
        qb.where(GMUserTLLegacyDao.Properties.TimeDate.between(StartDate,EndDate));
        qb.orderAsc(GMUserTLLegacyDao.Properties.TimeDate);
            return qb.build().list();
    }

    /**
     * Work training-load counterpart of the legacy reader, with the same inclusive range, the same
     * ordering and the same empty-list result when nothing matches.
     */
    public static List<GMUserTLWork> getWorkTrainingLoad(Date StartDate,Date EndDate){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserTLWork> qb = daoSession.getGMUserTLWorkDao().queryBuilder();
        qb.where(GMUserTLWorkDao.Properties.TimeDate.between(StartDate,EndDate));
        qb.orderAsc(GMUserTLWorkDao.Properties.TimeDate);

        return qb.build().list();
    }
    /**
     * Highest Speed among the workout's samples; with no samples it returns 100.
     */
    public static double getSpeedMax(long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutData> qb = daoSession.getGMWorkoutDataDao().queryBuilder();
        qb.where(GMWorkoutDataDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderDesc(GMWorkoutDataDao.Properties.Speed);
        if (qb.build().list().size()>0) {
            return qb.limit(1).list().get(0).getSpeed();
        }
        else
            return 100;
    }
    /**
     * Lowest Altitude among the samples, or 0 when the workout has none. Zero and negative
     * altitudes are kept, unlike in the stamina minimum helpers.
     */
    public static double getAltitudeMin(long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutData> qb = daoSession.getGMWorkoutDataDao().queryBuilder();
        qb.where(GMWorkoutDataDao.Properties.FK_UserWorkoutId.eq(userWorkoutId));
        qb.orderAsc(GMWorkoutDataDao.Properties.Altitude);
        if (qb.build().list().size()>0) {
            return qb.limit(1).list().get(0).getAltitude();
        }
        else
            return 0;
    }
    /**
     * Empties the training session table.
     */
    public static void batchDeleteTrainingSession(){
        DaoSession daoSession = DBDaoMaster.newSession();
        daoSession.getGMUserTrainingSessionDao().deleteAll();
        daoSession.clear();
    }
    /**
     * Session rows for a type and session name whose TrainingEffect equals the given double
     * exactly, ordered by Index. Returns an empty list, not null, when none match.
     */
    public static List<GMUserTrainingSession> getTrainingSessionBySessionAndEffect(String typeId,String session,double TrainingEffect){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserTrainingSession> qb = daoSession.getGMUserTrainingSessionDao().queryBuilder();
        qb.where(GMUserTrainingSessionDao.Properties.FK_TypeId.eq(typeId),GMUserTrainingSessionDao.Properties.Session.eq(session),GMUserTrainingSessionDao.Properties.TrainingEffect.eq(TrainingEffect));
        qb.orderAsc(GMUserTrainingSessionDao.Properties.Index);
        return qb.build().list();
    }

    /**
     * Sums Duration over the same rows that getTrainingSessionBySessionAndEffect selects, doing
     * the sum in SQL instead of loading entities. Column names come from the DAO properties, while
     * the table name is written out literally.
     */
    public static int getTotoalTrainingTimeBySessionAndEffect(String typeId,String session,double TrainingEffect){
        int totol = 0;
        String strSQL = "SELECT SUM("+GMUserTrainingSessionDao.Properties.Duration.columnName+") FROM GMUSER_TRAINING_SESSION WHERE "+ GMUserTrainingSessionDao.Properties.Session.columnName+" = ? AND "+GMUserTrainingSessionDao.Properties.TrainingEffect.columnName+ "= ? AND "+GMUserTrainingSessionDao.Properties.FK_TypeId.columnName+ "= ?";

        Database db = DBDaoMaster.getDatabase();
        // The three values are bound as text in placeholder order: session, then TrainingEffect,
        // then typeId, matching the WHERE clause. String.valueOf turns a null session or typeId
        // into the text null, and turns a double such as 2.0 into "2.0".
        Cursor c = db.rawQuery(strSQL, new String[]{String.valueOf(session), String.valueOf(TrainingEffect), String.valueOf(typeId)});
        // An aggregate query without GROUP BY always returns exactly one row, so moveToFirst finds
        // a row even when nothing matches; SUM over no rows is SQL NULL.
        c.moveToFirst();
        totol = c.getInt(0);
        c.close();
        return totol;
    }
    /**
     * True when the type has at least one row for the session name, whatever its TrainingEffect.
     */
    public static boolean containsTrainingSession(String typeId,String session){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMUserTrainingSession> qb = daoSession.getGMUserTrainingSessionDao().queryBuilder();
        qb.where(GMUserTrainingSessionDao.Properties.FK_TypeId.eq(typeId),GMUserTrainingSessionDao.Properties.Session.eq(session));
        if (qb.build().list().size()>0) {
            return true;
        }
        else
            return false;
    }
    /**
     * True when at least one sample of the workout has Speed above zero.
     */
    public static boolean containsSpeed(long userWorkoutId){
        DaoSession daoSession = DBDaoMaster.newSession();
        QueryBuilder<GMWorkoutData> qb = daoSession.getGMWorkoutDataDao().queryBuilder();
        qb.where(GMWorkoutDataDao.Properties.FK_UserWorkoutId.eq(userWorkoutId),GMWorkoutDataDao.Properties.Speed.gt(0));

        if (qb.build().list().size()>0) {
            return true;
        }
        else
            return false;
    }
}
