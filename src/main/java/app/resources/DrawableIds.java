/*
 * Each field holds an R.drawable id under the name its caller reads. Several names share one
 * drawable, and some names differ from their drawable's name, so the right-hand side is what
 * decides the image.
 */
package app.resources;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class DrawableIds {
    public static final int close_icon = R.drawable.close_icon;
    public static final int continue_panel_bg = R.drawable.continue_panel_bg;
    public static final int countdown_bg = R.drawable.countdown_bg;
    public static final int switch_card_bg = R.drawable.switch_card_bg;
    /**
     * themeDarkIcon shows view_list_icon and themeLightIcon shows view_grid_icon.
     */
    public static final int themeDarkIcon = R.drawable.view_list_icon;
    public static final int themeLightIcon = R.drawable.view_grid_icon;

    // weather screen
    public static final int errorIcon = R.drawable.error_icon;
    // notifications and background sync
    public static final int notifIcon = R.drawable.notif;
    /**
     * syncNotifIcon and notifIcon are the same drawable.
     */
    public static final int syncNotifIcon = R.drawable.notif;
    /**
     * Each numbered tithi has an Icon and a Fallback drawable; for 10, 25 and 29 the fallback is a
     * sym_ drawable, while 14 uses two spm_ ones.
     */
    public static final int tithi10Icon = R.drawable.spm_notification_rahuIndex;
    public static final int tithi10Fallback = R.drawable.sym_notification_rahukalam;
    public static final int tithi14Icon = R.drawable.spm_notification_shubhYogaIndex;
    public static final int tithi14Fallback = R.drawable.spm_notification_shubhYoga;
    public static final int tithi25Icon = R.drawable.spm_notification_madhumas;
    public static final int tithi25Fallback = R.drawable.sym_notification_madhumas;
    public static final int tithi29Icon = R.drawable.spm_notification_gurus;
    public static final int tithi29Fallback = R.drawable.sym_notification_gurus;
    // Settings, help and auspicious times
    // utility grid
    public static final int bdConverterIcon = R.drawable.utility_bd_converter;
    public static final int holidayIcon = R.drawable.utility_holiday;
    /**
     * weatherMode200Icon reads utility_weather_city and weatherMode300Icon reads
     * utility_weather_here.
     */
    public static final int weatherMode200Icon = R.drawable.utility_weather_city;
    public static final int weatherMode300Icon = R.drawable.utility_weather_here;
    /**
     * defaultItemIcon reads utility_reward, and the feature and timeline names below read
     * drawables whose names differ from their own.
     */
    public static final int defaultItemIcon = R.drawable.utility_reward;
    public static final int feature90Icon = R.drawable.utility_eclipse;
    public static final int gatedFeatureIcon = R.drawable.utility_tide;
    /**
     * dateCalculatorType0Icon and dateCalculatorType1Icon read utility_date_difference and
     * utility_duration.
     */
    public static final int dateCalculatorType0Icon = R.drawable.utility_date_difference;
    public static final int dateCalculatorType1Icon = R.drawable.utility_duration;
    public static final int dateFromTodayIcon = R.drawable.utility_date_from_today;
    public static final int placeTimeIcon = R.drawable.utility_place_time;
    public static final int timelineOperation300Icon = R.drawable.utility_barbeladi;
    public static final int timelineOperation400Icon = R.drawable.utility_amrita_mahendra;
    public static final int feature82Icon = R.drawable.utility_ekadoshi;
    public static final int feature83Icon = R.drawable.utility_fullmoon;
    public static final int feature84Icon = R.drawable.utility_snanjatra;
    // picture widget
    public static final int alternate_style_on = R.drawable.alternate_style_on;
    public static final int alternate_style_off = R.drawable.alternate_style_off;
    public static final int format_24_hour_on = R.drawable.format_24_hour_on;
    public static final int format_24_hour_off = R.drawable.format_24_hour_off;
    public static final int crop_menu_icon = R.drawable.crop_menu_icon;
    // date and clock widgets
    public static final int drawableRadioOff = R.drawable.radio_off;
    public static final int drawableRadioOn = R.drawable.radio_on;
    // day page
    public static final int shareIcon = R.drawable.close_icon;
}
