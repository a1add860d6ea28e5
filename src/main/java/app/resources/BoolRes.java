package app.resources;

/**
 * Boolean resource ids.
 */
public final class BoolRes {
    public static final int load_seed_data = R.bool.load_seed_data;
    public static final int IS_PANJI_MODE = R.bool.panji_mode;
    public static final int useRegionalCalendar = R.bool.use_regional_calendar;
}
