/*
 * Each field holds an R.bool id, and several names read one flag, so flipping that value in
 * resources switches every feature that reads any of its names.
 */
package app.resources;

/**
 * Boolean resource ids.
 */
public final class BoolRes {
    public static final int load_seed_data = R.bool.load_seed_data;
    /**
     * panji_mode backs IS_PANJI_MODE, monthLayoutFromData and useJsonMonthData.
     */
    public static final int IS_PANJI_MODE = R.bool.panji_mode;
    public static final int useRegionalCalendar = R.bool.use_regional_calendar;
    public static final int ask_panji_choice = R.bool.ask_panji_choice;
    public static final int confirm_panji_choice = R.bool.confirm_panji_choice;
    public static final int show_panji_warning = R.bool.show_panji_warning;
    public static final int monthLayoutFromData = R.bool.panji_mode;
    public static final int useJsonMonthData = R.bool.panji_mode;
    public static final int use_localized_month_key = R.bool.use_localized_month_key;
    // notifications and background sync
    public static final int richNotification = R.bool.notif;
    /**
     * hasPanji backs bdFeature, CUSTOM_DOTS, showPanjiBanner and spaceNameEnabled.
     */
    public static final int bdFeature = R.bool.hasPanji;
    public static final int CUSTOM_DOTS = R.bool.hasPanji;
    // picture widget
    public static final int recheck_terms = R.bool.ask_panji_choice;
    public static final int show_edition_switch = R.bool.show_edition_switch;
    public static final int show_task_killer_info = R.bool.show_task_killer_info;
    // date and clock widgets
    public static final int delayDialogEnabled = R.bool.show_task_killer_info;
    public static final int showAdConfirm = R.bool.show_task_killer_info;
    public static final int termsPromptEnabled = R.bool.show_task_killer_info;
    public static final int showTerms = R.bool.recheck_terms;
    public static final int requireTermsOnCreate = R.bool.recheck_terms;
    /**
     * editionSwitchEnabled and show_edition_switch read one flag.
     */
    public static final int editionSwitchEnabled = R.bool.show_edition_switch;
    public static final int showExtraButton = R.bool.show_extra_button;
    public static final int showPanjiBanner = R.bool.hasPanji;
    // day page
    public static final int hasSunTimesItem = R.bool.has_sun_times_item;
    public static final int pageRashiEnabled = R.bool.page_rashi_enabled;
    // other views
    public static final int spaceNameEnabled = R.bool.hasPanji;
}
