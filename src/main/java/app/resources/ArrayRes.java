package app.resources;

/**
 * Array resource ids.
 */
public final class ArrayRes {
    public static final int monthsReal = R.array.regional_months;
    public static final int secondaryMonths = R.array.gregorian_months;
    public static final int monthNames = R.array.gregorian_months;
    public static final int months = R.array.english_months;
    public static final int weekdaysLong = R.array.weekdays_long;
    public static final int weekdaysShort = R.array.weekdays_short;
    public static final int MONTH_SPLIT_NAMES = R.array.month_split_names;
}
