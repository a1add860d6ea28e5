package app.resources;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class DrawableIds {
    public static final int close_icon = R.drawable.close_icon;
    public static final int continue_panel_bg = R.drawable.continue_panel_bg;
    public static final int countdown_bg = R.drawable.countdown_bg;
    public static final int switch_card_bg = R.drawable.switch_card_bg;
    public static final int themeDarkIcon = R.drawable.view_list_icon;
    public static final int themeLightIcon = R.drawable.view_grid_icon;

    // weather screen (issue 12)
    public static final int errorIcon = R.drawable.error_icon;
    // notifications and background sync (issue 14)
    public static final int notifIcon = R.drawable.notif;
    public static final int syncNotifIcon = R.drawable.notif;
    public static final int tithi10Icon = R.drawable.spm_notification_rahuIndex;
    public static final int tithi10Fallback = R.drawable.sym_notification_rahukalam;
    public static final int tithi14Icon = R.drawable.spm_notification_shubhYogaIndex;
    public static final int tithi14Fallback = R.drawable.spm_notification_shubhYoga;
    public static final int tithi25Icon = R.drawable.spm_notification_madhumas;
    public static final int tithi25Fallback = R.drawable.sym_notification_madhumas;
    public static final int tithi29Icon = R.drawable.spm_notification_gurus;
    public static final int tithi29Fallback = R.drawable.sym_notification_gurus;
    // Settings, help and auspicious times (issue 8)
    // day page (issue 6)
    public static final int shareIcon = R.drawable.close_icon;
}
