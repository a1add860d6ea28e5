/*
 * Keeps the configTheme style id where code that applies that theme looks it up.
 */
package resources;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class ThemeRes {
    public static final int configTheme = R.style.configTheme;
}
