/*
 * Mutable data holder for one workout history entry, filled field by field through setters and
 * read back through getters. It has no logic, no validation and no constructor arguments, so any
 * field not set keeps Java's default (0, 0.0, false or null). Date, distance, time and description
 * are held as ready-made strings, so no parsing or formatting happens here; callers get back
 * exactly the text they set.
 */
package com.belbemex.gomorerunner.utils;

public class HistoryItem {
    /**
     * Identifier of the workout this entry describes; it is 0 until setWorkoutId is called.
     */
    private long workoutId;
    /**
     * Kept as a plain int; nothing here checks or interprets the value.
     */
    private int typeImg;
    private String date;
    private String title;
    private String imgMapUrl;
    private int awardImg;
    private String distance;
    private String time;
    private String description;
    private int awardCount;
    private boolean invalid;

    /**
     * Fields from here on are set independently of the ones above; nothing ties them together or
     * requires a call order.
     */
    private String target;
    private double aerobicEffect;
    private double anaerobicEffect;
    private boolean isMission;
    private boolean isMile;
    private boolean needRetry;
    private boolean waitSync;

    /**
     * Free-form text; no fixed set of allowed values is enforced.
     */
    private String status;

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public void setTypeImg(int typeImg) {
        this.typeImg = typeImg;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgMapUrl(String imgMapUrl) {
        this.imgMapUrl = imgMapUrl;
    }

    public void setAwardImg(int awardImg) {
        this.awardImg = awardImg;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAwardCount(int awardCount) {
        this.awardCount = awardCount;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setAerobicEffect(double aerobicEffect) {
        this.aerobicEffect = aerobicEffect;
    }

    public void setAnaerobicEffect(double anaerobicEffect) {
        this.anaerobicEffect = anaerobicEffect;
    }

    /**
     * The setter drops the "is" prefix, so the field isMission pairs with setMission and isMission
     * in the usual boolean bean style.
     */
    public void setMission(boolean mission) {
        isMission = mission;
    }

    /**
     * The same naming pattern as setMission: the field isMile is written here and read by
     * isMile().
     */
    public void setMile(boolean mile) {
        isMile = mile;
    }

    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }

    public void setWaitSync(boolean waitSync) {
        this.waitSync = waitSync;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public int getTypeImg() {
        return typeImg;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getImgMapUrl() {
        return imgMapUrl;
    }

    public int getAwardImg() {
        return awardImg;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public int getAwardCount() {
        return awardCount;
    }

    /**
     * Returns false unless setInvalid(true) has been called, since boolean fields default to
     * false.
     */
    public boolean isInvalid() {
        return invalid;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Returns 0.0 until a value is set, so an unset effect cannot be told apart from a real zero.
     */
    public double getAerobicEffect() {
        return aerobicEffect;
    }

    public double getAnaerobicEffect() {
        return anaerobicEffect;
    }

    public boolean isMission() {
        return isMission;
    }

    public boolean isMile() {
        return isMile;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    public boolean isWaitSync() {
        return waitSync;
    }

    /**
     * Returns null if setStatus was never called, so callers reading it must handle null.
     */
    public String getStatus() {
        return status;
    }
}
