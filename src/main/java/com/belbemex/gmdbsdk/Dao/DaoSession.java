/*
 * Builds one session's set of DAOs from the master's configs and hands out those DAO instances.
 * The constructor works through four steps for each table: it clones the config, gives the clone
 * an identity scope of the requested type, constructs the DAO on it, and registers the DAO under
 * its entity class. That registration lets the base session's generic calls find the DAO. clear
 * only empties the per-session caches; the DAOs and the database stay usable afterwards.
 */
package com.belbemex.gmdbsdk.Dao;

import java.util.Map;

import com.belbemex.gmdbsdk.GMUser;
import com.belbemex.gmdbsdk.GMUserType;
import com.belbemex.gmdbsdk.GMUserStaminaLevel;
import com.belbemex.gmdbsdk.GMUserPace;
import com.belbemex.gmdbsdk.GMUserTLLegacy;
import com.belbemex.gmdbsdk.GMUserTLWork;
import com.belbemex.gmdbsdk.GMUserTrainingSession;
import com.belbemex.gmdbsdk.GMUserWorkout;
import com.belbemex.gmdbsdk.GMUserWorkoutMission;
import com.belbemex.gmdbsdk.GMWorkoutAward;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gmdbsdk.GMWorkoutHRZone;
import com.belbemex.gmdbsdk.GMWorkoutPower;
import com.belbemex.gmdbsdk.GMWorkoutPaceKm;
import com.belbemex.gmdbsdk.GMWorkoutPaceMile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned copies of each DAO's config; each one carries the identity scope that clear
     * empties.
     */
    private final DaoConfig gMUserDaoConfig;
    private final DaoConfig gMUserTypeDaoConfig;
    private final DaoConfig gMUserStaminaLevelDaoConfig;
    private final DaoConfig gMUserPaceDaoConfig;
    private final DaoConfig gMUserTLLegacyDaoConfig;
    private final DaoConfig gMUserTLWorkDaoConfig;
    private final DaoConfig gMUserTrainingSessionDaoConfig;
    private final DaoConfig gMUserWorkoutDaoConfig;
    private final DaoConfig gMUserWorkoutMissionDaoConfig;
    private final DaoConfig gMWorkoutAwardDaoConfig;
    private final DaoConfig gMWorkoutDataDaoConfig;
    private final DaoConfig gMWorkoutHRZoneDaoConfig;
    private final DaoConfig gMWorkoutPowerDaoConfig;
    private final DaoConfig gMWorkoutPaceKmDaoConfig;
    private final DaoConfig gMWorkoutPaceMileDaoConfig;

    /**
     * One DAO per entity table, each built with this session so that entities it attaches can
     * reach the session.
     */
    private final GMUserDao gMUserDao;
    private final GMUserTypeDao gMUserTypeDao;
    private final GMUserStaminaLevelDao gMUserStaminaLevelDao;
    private final GMUserPaceDao gMUserPaceDao;
    private final GMUserTLLegacyDao gMUserTLLegacyDao;
    private final GMUserTLWorkDao gMUserTLWorkDao;
    private final GMUserTrainingSessionDao gMUserTrainingSessionDao;
    private final GMUserWorkoutDao gMUserWorkoutDao;
    private final GMUserWorkoutMissionDao gMUserWorkoutMissionDao;
    private final GMWorkoutAwardDao gMWorkoutAwardDao;
    private final GMWorkoutDataDao gMWorkoutDataDao;
    private final GMWorkoutHRZoneDao gMWorkoutHRZoneDao;
    private final GMWorkoutPowerDao gMWorkoutPowerDao;
    private final GMWorkoutPaceKmDao gMWorkoutPaceKmDao;
    private final GMWorkoutPaceMileDao gMWorkoutPaceMileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database for the base session's generic operations.
        super(db);

        // The master's config is cloned because initIdentityScope changes it. As a result,
        // sessions opened from the same master keep separate caches. The same clone-then-scope
        // pair repeats for every config below.
        gMUserDaoConfig = daoConfigMap.get(GMUserDao.class).clone();
        // With type Session this creates a cache for this DAO; with None no entity caching is set
        // up.
        gMUserDaoConfig.initIdentityScope(type);

        gMUserTypeDaoConfig = daoConfigMap.get(GMUserTypeDao.class).clone();
        gMUserTypeDaoConfig.initIdentityScope(type);

        gMUserStaminaLevelDaoConfig = daoConfigMap.get(GMUserStaminaLevelDao.class).clone();
        gMUserStaminaLevelDaoConfig.initIdentityScope(type);

        gMUserPaceDaoConfig = daoConfigMap.get(GMUserPaceDao.class).clone();
        gMUserPaceDaoConfig.initIdentityScope(type);

        gMUserTLLegacyDaoConfig = daoConfigMap.get(GMUserTLLegacyDao.class).clone();
        gMUserTLLegacyDaoConfig.initIdentityScope(type);

        gMUserTLWorkDaoConfig = daoConfigMap.get(GMUserTLWorkDao.class).clone();
        gMUserTLWorkDaoConfig.initIdentityScope(type);

        gMUserTrainingSessionDaoConfig = daoConfigMap.get(GMUserTrainingSessionDao.class).clone();
        gMUserTrainingSessionDaoConfig.initIdentityScope(type);

        gMUserWorkoutDaoConfig = daoConfigMap.get(GMUserWorkoutDao.class).clone();
        gMUserWorkoutDaoConfig.initIdentityScope(type);

        gMUserWorkoutMissionDaoConfig = daoConfigMap.get(GMUserWorkoutMissionDao.class).clone();
        gMUserWorkoutMissionDaoConfig.initIdentityScope(type);

        gMWorkoutAwardDaoConfig = daoConfigMap.get(GMWorkoutAwardDao.class).clone();
        gMWorkoutAwardDaoConfig.initIdentityScope(type);

        gMWorkoutDataDaoConfig = daoConfigMap.get(GMWorkoutDataDao.class).clone();
        gMWorkoutDataDaoConfig.initIdentityScope(type);

        gMWorkoutHRZoneDaoConfig = daoConfigMap.get(GMWorkoutHRZoneDao.class).clone();
        gMWorkoutHRZoneDaoConfig.initIdentityScope(type);

        gMWorkoutPowerDaoConfig = daoConfigMap.get(GMWorkoutPowerDao.class).clone();
        gMWorkoutPowerDaoConfig.initIdentityScope(type);

        gMWorkoutPaceKmDaoConfig = daoConfigMap.get(GMWorkoutPaceKmDao.class).clone();
        gMWorkoutPaceKmDaoConfig.initIdentityScope(type);

        gMWorkoutPaceMileDaoConfig = daoConfigMap.get(GMWorkoutPaceMileDao.class).clone();
        gMWorkoutPaceMileDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is scoped, because a DAO takes its identity scope
        // from its config when it is constructed.
        gMUserDao = new GMUserDao(gMUserDaoConfig, this);
        gMUserTypeDao = new GMUserTypeDao(gMUserTypeDaoConfig, this);
        gMUserStaminaLevelDao = new GMUserStaminaLevelDao(gMUserStaminaLevelDaoConfig, this);
        gMUserPaceDao = new GMUserPaceDao(gMUserPaceDaoConfig, this);
        gMUserTLLegacyDao = new GMUserTLLegacyDao(gMUserTLLegacyDaoConfig, this);
        gMUserTLWorkDao = new GMUserTLWorkDao(gMUserTLWorkDaoConfig, this);
        gMUserTrainingSessionDao = new GMUserTrainingSessionDao(gMUserTrainingSessionDaoConfig, this);
        gMUserWorkoutDao = new GMUserWorkoutDao(gMUserWorkoutDaoConfig, this);
        gMUserWorkoutMissionDao = new GMUserWorkoutMissionDao(gMUserWorkoutMissionDaoConfig, this);
        gMWorkoutAwardDao = new GMWorkoutAwardDao(gMWorkoutAwardDaoConfig, this);
        gMWorkoutDataDao = new GMWorkoutDataDao(gMWorkoutDataDaoConfig, this);
        gMWorkoutHRZoneDao = new GMWorkoutHRZoneDao(gMWorkoutHRZoneDaoConfig, this);
        gMWorkoutPowerDao = new GMWorkoutPowerDao(gMWorkoutPowerDaoConfig, this);
        gMWorkoutPaceKmDao = new GMWorkoutPaceKmDao(gMWorkoutPaceKmDaoConfig, this);
        gMWorkoutPaceMileDao = new GMWorkoutPaceMileDao(gMWorkoutPaceMileDaoConfig, this);

        // Maps each entity class to its DAO, so insert, update, load and delete on the session
        // dispatch by the entity's class. A class not registered here has no DAO for the session
        // to find.
        registerDao(GMUser.class, gMUserDao);
        registerDao(GMUserType.class, gMUserTypeDao);
        registerDao(GMUserStaminaLevel.class, gMUserStaminaLevelDao);
        registerDao(GMUserPace.class, gMUserPaceDao);
        registerDao(GMUserTLLegacy.class, gMUserTLLegacyDao);
        registerDao(GMUserTLWork.class, gMUserTLWorkDao);
        registerDao(GMUserTrainingSession.class, gMUserTrainingSessionDao);
        registerDao(GMUserWorkout.class, gMUserWorkoutDao);
        registerDao(GMUserWorkoutMission.class, gMUserWorkoutMissionDao);
        registerDao(GMWorkoutAward.class, gMWorkoutAwardDao);
        registerDao(GMWorkoutData.class, gMWorkoutDataDao);
        registerDao(GMWorkoutHRZone.class, gMWorkoutHRZoneDao);
        registerDao(GMWorkoutPower.class, gMWorkoutPowerDao);
        registerDao(GMWorkoutPaceKm.class, gMWorkoutPaceKmDao);
        registerDao(GMWorkoutPaceMile.class, gMWorkoutPaceMileDao);
    }
    
    /**
     * Empties the cache of every DAO in this session. Objects already returned stay valid. Later
     * loads read rows from the database again instead of returning the earlier cached instances.
     */
    public void clear() {
        gMUserDaoConfig.clearIdentityScope();
        gMUserTypeDaoConfig.clearIdentityScope();
        gMUserStaminaLevelDaoConfig.clearIdentityScope();
        gMUserPaceDaoConfig.clearIdentityScope();
        gMUserTLLegacyDaoConfig.clearIdentityScope();
        gMUserTLWorkDaoConfig.clearIdentityScope();
        gMUserTrainingSessionDaoConfig.clearIdentityScope();
        gMUserWorkoutDaoConfig.clearIdentityScope();
        gMUserWorkoutMissionDaoConfig.clearIdentityScope();
        gMWorkoutAwardDaoConfig.clearIdentityScope();
        gMWorkoutDataDaoConfig.clearIdentityScope();
        gMWorkoutHRZoneDaoConfig.clearIdentityScope();
        gMWorkoutPowerDaoConfig.clearIdentityScope();
        gMWorkoutPaceKmDaoConfig.clearIdentityScope();
        gMWorkoutPaceMileDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built in the constructor, bound to this session's
     * identity scope and database.
     */
    public GMUserDao getGMUserDao() {
        return gMUserDao;
    }

    public GMUserTypeDao getGMUserTypeDao() {
        return gMUserTypeDao;
    }

    public GMUserStaminaLevelDao getGMUserStaminaLevelDao() {
        return gMUserStaminaLevelDao;
    }

    public GMUserPaceDao getGMUserPaceDao() {
        return gMUserPaceDao;
    }

    public GMUserTLLegacyDao getGMUserTLLegacyDao() {
        return gMUserTLLegacyDao;
    }

    public GMUserTLWorkDao getGMUserTLWorkDao() {
        return gMUserTLWorkDao;
    }

    public GMUserTrainingSessionDao getGMUserTrainingSessionDao() {
        return gMUserTrainingSessionDao;
    }

    public GMUserWorkoutDao getGMUserWorkoutDao() {
        return gMUserWorkoutDao;
    }

    public GMUserWorkoutMissionDao getGMUserWorkoutMissionDao() {
        return gMUserWorkoutMissionDao;
    }

    public GMWorkoutAwardDao getGMWorkoutAwardDao() {
        return gMWorkoutAwardDao;
    }

    public GMWorkoutDataDao getGMWorkoutDataDao() {
        return gMWorkoutDataDao;
    }

    public GMWorkoutHRZoneDao getGMWorkoutHRZoneDao() {
        return gMWorkoutHRZoneDao;
    }

    public GMWorkoutPowerDao getGMWorkoutPowerDao() {
        return gMWorkoutPowerDao;
    }

    public GMWorkoutPaceKmDao getGMWorkoutPaceKmDao() {
        return gMWorkoutPaceKmDao;
    }

    public GMWorkoutPaceMileDao getGMWorkoutPaceMileDao() {
        return gMWorkoutPaceMileDao;
    }
}
