/*
 * An immutable Hijri date with no range checks. formatHijriDate uses month - 1 as an array index,
 * so a month of 0 fails there.
 */
package com.talmelio.datecalculation.bean;

/**
 * A Hijri date: the day of the month (1 to 30), the month (1 to 12) and the year.
 */
public class HijriDate {
    private final int date;
    private final int month;
    private final int year;

    public HijriDate(int date, int month, int year) {
        this.date = date;
        this.month = month;
        this.year = year;
    }

    public int getDate() {
        return date;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
