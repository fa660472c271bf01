package com.valtavo.matkatv.model;

/**
 * Count-down information from DateUtil.getTimeDifference: whole days, then the hours, minutes and
 * seconds left over.
 */
public class TimeDifference {

    private long days;
    private long hours;
    private long minutes;
    private long seconds;

    public void setDays(long days) {
        this.days = days;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
