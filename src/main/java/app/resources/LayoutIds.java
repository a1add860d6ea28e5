/*
 * Each field holds an R.layout id under the name its caller reads. Many layouts come as a light
 * form and a Dark twin, and a view id looked up in one twin must exist in the other as well, since
 * findViewById returns null for a view the inflated layout lacks.
 */
package app.resources;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class LayoutIds {
    public static final int activity_terms = R.layout.activity_terms;
    /**
     * calendarLayout reads activity_calendar and fragmentCalendar reads fragment_calendar_list;
     * names here don't always match the file.
     */
    public static final int calendarLayout = R.layout.activity_calendar;
    /**
     * darkNavigationLayout and navigationLayout are a dark and light pair.
     */
    public static final int darkNavigationLayout = R.layout.navigation_dark;
    public static final int navigationLayout = R.layout.navigation;
    public static final int fragmentCalendar = R.layout.fragment_calendar_list;
    public static final int monthGridLayout = R.layout.fragment_month_grid;
    public static final int themePickerSheet = R.layout.theme_picker_sheet;
    public static final int weekdayItem = R.layout.weekday_item;
    // subscription and purchase check
    public static final int activity_subscription_details = R.layout.activity_subscription_details;
    public static final int layoutVerification = R.layout.layout_verification;

    // holidays, date from today, world clock
    public static final int activityDateFromToday = R.layout.activity_date_from_today;
    public static final int activityDateFromTodayDark = R.layout.activity_date_from_today_dark;
    public static final int activity_holiday = R.layout.activity_holiday;
    public static final int activity_holiday_dark = R.layout.activity_holiday_dark;
    /**
     * holiday_filter_menu is a layout resource, not a menu resource, despite its name.
     */
    public static final int holiday_filter_menu = R.layout.holiday_filter_menu;
    public static final int placeTimeLayout = R.layout.place_time;
    public static final int zoneItem = R.layout.zone_item;

    // weather screen
    public static final int activityWeatherViewer = R.layout.activity_weather_viewer;
    /**
     * activityDateCalculator and activityBdConverter sit under the weather heading but read the
     * date calculator and converter layouts.
     */
    public static final int activityDateCalculator = R.layout.activity_date_calculator;
    public static final int activityBdConverter = R.layout.activity_bd_converter;
    // notifications and background sync
    public static final int notifCustom = R.layout.cormorant_auto;
    // Settings, help and auspicious times
    public static final int helpActivity = R.layout.activity_help;
    /**
     * help_topic and help_topic_dark are a pair.
     */
    public static final int help_topic = R.layout.help_topic;
    public static final int help_topic_dark = R.layout.help_topic_dark;

    // cloud content pages
    public static final int cardDark = R.layout.card_dark;
    public static final int cardLight = R.layout.card_light;
    public static final int cloud_card = R.layout.cloud_card;
    public static final int cloud_card_dark = R.layout.cloud_card_dark;
    public static final int dialog_frame = R.layout.dialog_frame;
    public static final int imageItem = R.layout.image_item;
    public static final int indicatorItem = R.layout.indicator_item;
    // picture widget
    public static final int dotu = R.layout.dotu;
    public static final int activity_picget_configure = R.layout.activity_picget_configure;
    public static final int picget_thumb = R.layout.picget_thumb;
    public static final int picget_add_thumb = R.layout.picget_add_thumb;
    // date and clock widgets
    public static final int calxfour = R.layout.calxfour;
    public static final int calxone = R.layout.calxone;
    public static final int coconfigone = R.layout.coconfigone;
    /**
     * timeWidgetConfigure, widgetOneConfigure, widgetOneTwoConfigure and layoutWidgetConfig are
     * four separate configure files.
     */
    public static final int timeWidgetConfigure = R.layout.time_widget_configure;
    public static final int widgetOneConfigure = R.layout.widget_one_configure;
    public static final int widgetOneTwoConfigure = R.layout.widget_one_two_configure;
    public static final int layoutWidgetConfig = R.layout.layout_widget_config;
    public static final int widgetTile = R.layout.widget_tile;
    // day page
    public static final int cardAltButton = R.layout.card_alt_button;
    public static final int cardAltButtonDark = R.layout.card_alt_button_dark;
    public static final int cardBasic = R.layout.card_basic;
    public static final int cardBasicDark = R.layout.card_basic_dark;
    public static final int cardButton = R.layout.card_button;
    public static final int cardButtonDark = R.layout.card_button_dark;
    public static final int cardDefault = R.layout.card_default;
    public static final int cardDefaultDark = R.layout.card_default_dark;
    public static final int cardFlipper = R.layout.card_flipper;
    public static final int cardFlipperDark = R.layout.card_flipper_dark;
    public static final int cardHolder = R.layout.card_holder;
    public static final int cardHtml = R.layout.card_html;
    public static final int cardHtmlDark = R.layout.card_html_dark;
    public static final int cardImage = R.layout.card_image;
    public static final int cardImageDark = R.layout.card_image_dark;
    public static final int cardNative = R.layout.card_native;
    public static final int cardNativeDark = R.layout.card_native_dark;
    public static final int cardPageLink = R.layout.card_page_link;
    public static final int cardPageLinkDark = R.layout.card_page_link_dark;
    public static final int cardText = R.layout.card_text;
    public static final int cardTextDark = R.layout.card_text_dark;
    /**
     * layoutBongCrosswordAd and layoutCrosswordAd read bong_crossword_ad and crossword_ad;
     * layoutDaily reads activity_daily.
     */
    public static final int layoutBongCrosswordAd = R.layout.bong_crossword_ad;
    public static final int layoutCrosswordAd = R.layout.crossword_ad;
    public static final int layoutDaily = R.layout.activity_daily;
    /**
     * layoutEventItem and layoutEventItemDark close the list as one more light and dark pair.
     */
    public static final int layoutEventItem = R.layout.event_item;
    public static final int layoutEventItemDark = R.layout.event_item_dark;
}
