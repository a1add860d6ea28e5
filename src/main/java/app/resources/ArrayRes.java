/*
 * Each field holds an R.array id under the name its caller reads, and many names share one array.
 * Changing the items or their order in that array changes what every one of those names yields,
 * and code that indexes into them depends on that order.
 */
package app.resources;

/**
 * Array resource ids.
 */
public final class ArrayRes {
    /**
     * monthsReal, regionalMonthNames, alt_months and dateMonths all read regional_months, while
     * secondaryMonths and the next two read gregorian_months.
     */
    public static final int monthsReal = R.array.regional_months;
    public static final int secondaryMonths = R.array.gregorian_months;
    public static final int monthNames = R.array.gregorian_months;
    public static final int months = R.array.gregorian_months;
    /**
     * weekdays_long also backs weekdays, weekdayNames, day_name_full and week_days; weekdays_short
     * also backs DAY_NAME_SHORT, dayNameShortOrder and day_name_short.
     */
    public static final int weekdaysLong = R.array.weekdays_long;
    public static final int weekdaysShort = R.array.weekdays_short;
    public static final int MONTH_SPLIT_NAMES = R.array.month_split_names;

    // panchang
    public static final int tithis = R.array.tithis;
    public static final int nakshatras = R.array.nakshatras;
    public static final int yogas = R.array.yogas;
    public static final int karans = R.array.karans;
    public static final int rashis = R.array.rashis;
    public static final int solarMonthNames = R.array.solarMonthNames;
    public static final int sankrantiNames = R.array.sankrantiNames;
    public static final int eclipseTypes = R.array.eclipseTypes;
    public static final int weekdays = R.array.weekdays_long;
    public static final int weekdayNames = R.array.weekdays_long;
    public static final int day_name_full = R.array.weekdays_long;
    public static final int languageTags = R.array.language_tags;
    /**
     * monthRanges, monthSubtitles and secondaryMonthNames read the same month_spans array;
     * secondaryMonthNames does not point at gregorian_months the way secondaryMonths does.
     */
    public static final int monthRanges = R.array.month_spans;
    public static final int monthSubtitles = R.array.month_spans;
    public static final int monthSpecs = R.array.month_specs;
    /**
     * english_month_names is shared with monthNamesEnglish.
     */
    public static final int months_eng_assamese = R.array.english_month_names;
    public static final int panjika_list_values = R.array.panjika_list_values;
    public static final int pill_colors = R.array.pill_colors;
    /**
     * primaryMonthNames, calendarMonths and monthNamesLocal read gregorian_months too, the array
     * behind months and monthNames.
     */
    public static final int primaryMonthNames = R.array.gregorian_months;
    public static final int regionalMonthNames = R.array.regional_months;
    public static final int secondaryMonthNames = R.array.month_spans;
    public static final int shuvokormo_list = R.array.shuvokormo_list;
    public static final int special_event_type = R.array.special_event_types;
    public static final int themeNames = R.array.theme_names;

    // holidays, date from today, world clock
    public static final int DAY_NAME_SHORT = R.array.weekdays_short;
    public static final int HOLIDAY_NAMES = R.array.holiday_names;
    public static final int alt_months = R.array.regional_months;
    /**
     * holiday_kinds backs five names, bd_holiday_type and the four hl_ fields, so one edit there
     * reaches all of them.
     */
    public static final int bd_holiday_type = R.array.holiday_kinds;
    public static final int hl_bd = R.array.holiday_kinds;
    public static final int hl_ind = R.array.holiday_kinds;
    public static final int hl_trp = R.array.holiday_kinds;
    public static final int hl_wb = R.array.holiday_kinds;
    public static final int week_days = R.array.weekdays_long;
    public static final int zoneNamesArray = R.array.zone_names;
    public static final int datePickerLabels = R.array.date_picker_labels;
    // weather screen
    public static final int defaultCities = R.array.default_cities;
    public static final int dayNameShortOrder = R.array.weekdays_short;
    // notifications and background sync
    public static final int eventFilter = R.array.holidayTypes;
    public static final int tithiNames = R.array.tithis;
    public static final int EXCLUDED_HOLIDAYS = R.array.dots_excluded_holidays;
    // Settings, help and auspicious times
    public static final int fontPathItems = R.array.language_tags;
    // date and clock widgets
    public static final int dateMonths = R.array.regional_months;
    public static final int calendarMonths = R.array.gregorian_months;
    // day page
    public static final int categoryNames = R.array.holiday_categories;
    /**
     * eventTypeNames and special_event_type share special_event_types.
     */
    public static final int eventTypeNames = R.array.special_event_types;
    /**
     * karanNames, nakshatraNames, rashiNames and yogaNames read the same arrays as karans,
     * nakshatras, rashis and yogas.
     */
    public static final int karanNames = R.array.karans;
    public static final int nakshatraNames = R.array.nakshatras;
    public static final int rashiNames = R.array.rashis;
    public static final int yogaNames = R.array.yogas;
    /**
     * lunarMonthNames reads the solarMonthNames array.
     */
    public static final int lunarMonthNames = R.array.solarMonthNames;
    /**
     * popupItemArrays reads default_cities, the array behind defaultCities.
     */
    public static final int popupItemArrays = R.array.default_cities;
    public static final int hijriMonthNames = R.array.hijri_months;
    // other views
    public static final int day_name_short = R.array.weekdays_short;
    public static final int monthNamesEnglish = R.array.english_month_names;
    public static final int monthNamesLocal = R.array.gregorian_months;
}
