/*
 * An immutable wall-clock minute with no range checks. Its dayOfWeek runs 1–7, as
 * Calendar.DAY_OF_WEEK does, while TalmelioLanvomexData's runs 0–6. So a Sunday is 1 here and 0
 * there, and converting means subtracting 1.
 */
package com.talmelio.datecalculation.bean;

/**
 * A wall-clock minute: month 0-based as in Calendar, dayOfWeek 1 (Sunday) to 7.
 */
public class SimpleDateHourMin {
    private final int year;
    private final int month;
    private final int date;
    private final int hour;
    private final int min;
    private final int dayOfWeek;

    public SimpleDateHourMin(int year, int month, int date, int hour, int min, int dayOfWeek) {
        this.year = year;
        this.month = month;
        this.date = date;
        this.hour = hour;
        this.min = min;
        this.dayOfWeek = dayOfWeek;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }
}
