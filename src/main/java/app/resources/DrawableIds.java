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
    // Settings, help and auspicious times (issue 8)
    public static final int errorIcon = R.drawable.error_icon;
}
