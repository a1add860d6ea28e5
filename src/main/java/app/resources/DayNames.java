/*
 * Held as literal English strings rather than resources, so they stay the same whatever the device
 * language.
 */
package app.resources;

/**
 * The days of the week in full, Sunday first, so Calendar.DAY_OF_WEEK - 1 indexes them.
 */
public final class DayNames {
    public static final String[] names = {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };
}
