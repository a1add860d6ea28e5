package app.resources;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class AppMenus {
    public static final int mainMenu = R.menu.main_menu;
}
