/*
 * An immutable value fixed at construction with no range checks; monthIndex counts from 0, so the
 * third month of the regional year is 2.
 */
package date;

/**
 * A regional date: the day of the month, the month as an index from 0, and the year.
 */
public class CalendarDate {
    private final int day;
    private final int monthIndex;
    private final int year;

    public CalendarDate(int day, int monthIndex, int year) {
        this.day = day;
        this.monthIndex = monthIndex;
        this.year = year;
    }

    public int getDay() {
        return day;
    }

    public int getMonthIndex() {
        return monthIndex;
    }
}
