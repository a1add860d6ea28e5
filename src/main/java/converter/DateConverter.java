/*
 * Implementations turn one Calendar day into its HolidayDateTitles.
 */
package converter;

import java.util.Calendar;

import holiday.HolidayDateTitles;

/**
 * Gives the titles under which a holiday's date is shown.
 */
public interface DateConverter {
    HolidayDateTitles toDateTitles(Calendar calendar);
}
