/*
 * Holds one snapshot of workout readings as plain mutable fields, each written by its own setter
 * and read back by its matching getter. No method computes, checks or links any value, so every
 * field keeps whatever the last setter call stored, and a field never set reads as zero or false.
 * Instances are not synchronized, so an object filled on one thread and read on another needs
 * outside coordination.
 */
package com.belbemex.gomorerunner.utils;

/**
 * Only the implicit no-argument constructor exists, and equals and hashCode are not overridden, so
 * two events holding the same values still compare as different objects.
 */
public class WorkoutEvent {

    /**
     * mCountDown and mCountDownTime are separate fields, and setting one never updates the other,
     * so callers must keep them consistent themselves.
     */
    private int  mCountDown;
    private long mTime;
    private int  mHRZone;
    private double mStamina;
    private double mAerobic;
    private double mAnaerobic;
    private double mKcal;
    /**
     * Maximum fields such as mKcalMax and mDistanceMax are not enforced against their
     * counterparts, so a setter stores a value above the stored maximum unchanged.
     */
    private double mKcalMax;
    private long mRecoveryTime;
    private double mDistance;
    private double mDistanceMax;
    private double mSpeed;
    private double mIncline;
    private double mPace;
    private boolean mStartFlag;
    /**
     * The three TE groups share one pattern: an int "Second" field, a double value field and an
     * int "Speed" field, each stored independently of the others.
     */
    private int mTEStaminaSecond;
    private int mTEAerobicSecond;
    private int mTEAnaerobicSecond;
    private double mTEStamina;
    private double mTEAerobic;
    private double mTEAnaerobic;
    private int  mTEStaminaSpeed;
    private int  mTEAerobicSpeed;
    private int  mTEAnaerobicSpeed;
    private long mTrainingTime;
    private int mTrainingStage;
    private int mHRFilter;
    private long mCountDownTime;
    /**
     * Stored as float rather than double like mDistance, so it keeps only about seven significant
     * digits; for example, 1234567.8 passed in is held as 1234567.75.
     */
    private float mIndoorDistance;

    /**
     * The flag is false until this is called, and isStartFlag returns the last value stored.
     */
    public void setStartFlag(boolean startFlag) {
        mStartFlag = startFlag;
    }

    public void setCountDown(int countDown) {
        mCountDown = countDown;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setHRZone(int HRZone) {
        mHRZone = HRZone;
    }

    public void setStamina(double stamina) {
        mStamina = stamina;
    }

    public void setAerobic(double aerobic) {
        mAerobic = aerobic;
    }

    public void setAnaerobic(double anaerobic) {
        mAnaerobic = anaerobic;
    }

    public void setKcal(double kcal) {
        mKcal = kcal;
    }

    public void setKcalMax(double kcalMax) {
        mKcalMax = kcalMax;
    }

    public void setRecoveryTime(long recoveryTime) {
        mRecoveryTime = recoveryTime;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setDistanceMax(double distanceMax) {
        mDistanceMax = distanceMax;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public void setIncline(double incline) {
        mIncline = incline;
    }

    public void setPace(double pace) {
        mPace = pace;
    }

    /**
     * Boolean getter for mStartFlag, placed among the setters; reading it changes nothing.
     */
    public boolean isStartFlag() {
        return mStartFlag;
    }

    public void setTEStaminaSecond(int TEStaminaSecond) {
        mTEStaminaSecond = TEStaminaSecond;
    }

    public void setTEAerobicSecond(int TEAerobicSecond) {
        mTEAerobicSecond = TEAerobicSecond;
    }

    public void setTEAnaerobicSecond(int TEAnaerobicSecond) {
        mTEAnaerobicSecond = TEAnaerobicSecond;
    }

    public void setTEStamina(double TEStamina) {
        mTEStamina = TEStamina;
    }

    public void setTEAerobic(double TEAerobic) {
        mTEAerobic = TEAerobic;
    }

    public void setTEAnaerobic(double TEAnaerobic) {
        mTEAnaerobic = TEAnaerobic;
    }

    public void setTEStaminaSpeed(int TEStaminaSpeed) {
        mTEStaminaSpeed = TEStaminaSpeed;
    }

    public void setTEAerobicSpeed(int TEAerobicSpeed) {
        mTEAerobicSpeed = TEAerobicSpeed;
    }

    public void setTEAnaerobicSpeed(int TEAnaerobicSpeed) {
        mTEAnaerobicSpeed = TEAnaerobicSpeed;
    }

    public void setTrainingTime(long trainingTime) {
        mTrainingTime = trainingTime;
    }

    public void setTrainingStage(int trainingStage) {
        mTrainingStage = trainingStage;
    }

    public void setHRFilter(int HRFilter) {
        mHRFilter = HRFilter;
    }

    public void setCountDownTime(long countDownTime) {
        mCountDownTime = countDownTime;
    }

    /**
     * A double argument needs an explicit cast to float here, which rounds it as described at the
     * field.
     */
    public void setIndoorDistance(float indoorDistance) {
        mIndoorDistance = indoorDistance;
    }

    public int getCountDown() {
        return mCountDown;
    }

    public long getTime() {
        return mTime;
    }

    public int getHRZone() {
        return mHRZone;
    }

    public double getStamina() {
        return mStamina;
    }

    public double getAerobic() {
        return mAerobic;
    }

    public double getAnaerobic() {
        return mAnaerobic;
    }

    public double getKcal() {
        return mKcal;
    }

    public double getKcalMax() {
        return mKcalMax;
    }

    public long getRecoveryTime() {
        return mRecoveryTime;
    }

    public double getDistance() {
        return mDistance;
    }

    public double getDistanceMax() {
        return mDistanceMax;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public double getIncline() {
        return mIncline;
    }

    public double getPace() {
        return mPace;
    }

    public int getTEStaminaSecond() {
        return mTEStaminaSecond;
    }

    public int getTEAerobicSecond() {
        return mTEAerobicSecond;
    }

    public int getTEAnaerobicSecond() {
        return mTEAnaerobicSecond;
    }

    public double getTEStamina() {
        return mTEStamina;
    }

    public double getTEAerobic() {
        return mTEAerobic;
    }

    public double getTEAnaerobic() {
        return mTEAnaerobic;
    }

    public int getTEStaminaSpeed() {
        return mTEStaminaSpeed;
    }

    public int getTEAerobicSpeed() {
        return mTEAerobicSpeed;
    }

    public int getTEAnaerobicSpeed() {
        return mTEAnaerobicSpeed;
    }

    public long getTrainingTime() {
        return mTrainingTime;
    }

    public int getTrainingStage() {
        return mTrainingStage;
    }

    public int getHRFilter() {
        return mHRFilter;
    }

    public long getCountDownTime() {
        return mCountDownTime;
    }

    /**
     * Widening this float to double for comparison with getDistance keeps the float's rounding, so
     * compare the two with a tolerance rather than exact equality.
     */
    public float getIndoorDistance() {
        return mIndoorDistance;
    }
}
