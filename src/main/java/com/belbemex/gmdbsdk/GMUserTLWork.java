/*
 * Plain holder for a timestamped WorkLoadStamina value linked to a user through FK_UserId, with
 * only constructors and accessors and no DAO session, so instances need no database context.
 */
package com.belbemex.gmdbsdk;

import java.util.Date;

public class GMUserTLWork {

    /**
     * Stored by reference from the constructor or setter, so mutating the passed Date changes this
     * record's value.
     */
    private Date TimeDate;
    private double WorkLoadStamina;
    /**
     * Primitive long: an instance made with the no-argument constructor has user key 0.
     */
    private long FK_UserId;

    public GMUserTLWork() {
    }

    public GMUserTLWork(Date TimeDate, double WorkLoadStamina, long FK_UserId) {
        this.TimeDate = TimeDate;
        this.WorkLoadStamina = WorkLoadStamina;
        this.FK_UserId = FK_UserId;
    }

    public Date getTimeDate() {
        return TimeDate;
    }

    public void setTimeDate(Date TimeDate) {
        this.TimeDate = TimeDate;
    }

    public double getWorkLoadStamina() {
        return WorkLoadStamina;
    }

    public void setWorkLoadStamina(double WorkLoadStamina) {
        this.WorkLoadStamina = WorkLoadStamina;
    }

    public long getFK_UserId() {
        return FK_UserId;
    }

    public void setFK_UserId(long FK_UserId) {
        this.FK_UserId = FK_UserId;
    }
}
