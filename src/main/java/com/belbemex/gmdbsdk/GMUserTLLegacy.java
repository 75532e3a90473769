/*
 * Plain holder for a timestamped LegacyLoadStamina value tied to a user by FK_UserId; it has no
 * DAO session or relation logic, so it can be built and changed without any database context.
 */
package com.belbemex.gmdbsdk;

import java.util.Date;

public class GMUserTLLegacy {

    /**
     * The constructor and setter keep the caller's Date reference, so later changes to that Date
     * object show through here.
     */
    private Date TimeDate;
    private double LegacyLoadStamina;
    /**
     * Primitive long, so an unset user key reads as 0 rather than null.
     */
    private long FK_UserId;

    public GMUserTLLegacy() {
    }

    public GMUserTLLegacy(Date TimeDate, double LegacyLoadStamina, long FK_UserId) {
        this.TimeDate = TimeDate;
        this.LegacyLoadStamina = LegacyLoadStamina;
        this.FK_UserId = FK_UserId;
    }

    public Date getTimeDate() {
        return TimeDate;
    }

    public void setTimeDate(Date TimeDate) {
        this.TimeDate = TimeDate;
    }

    public double getLegacyLoadStamina() {
        return LegacyLoadStamina;
    }

    public void setLegacyLoadStamina(double LegacyLoadStamina) {
        this.LegacyLoadStamina = LegacyLoadStamina;
    }

    public long getFK_UserId() {
        return FK_UserId;
    }

    public void setFK_UserId(long FK_UserId) {
        this.FK_UserId = FK_UserId;
    }
}
