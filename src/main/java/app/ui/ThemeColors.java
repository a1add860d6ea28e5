/*
 * Maps app theme names and theme ids to colors and related ids. Theme names from settings are
 * resolved to ids through defaultThemeId, themeIdOrDefault and SettingsPrefs, and those ids are
 * then turned into a color resource id, a parsed ARGB color, a darker color or a dark theme id by
 * chained equality checks in which the first match wins. The class holds no mutable state; its
 * single instance is shared through getInstance.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;

import app.settings.SettingsPrefs;

public class ThemeColors {

    /**
     * Created eagerly at class load and never replaced.
     */
    private final static ThemeColors INSTANCE = new ThemeColors();
    private ThemeColors() {

    }

    /**
     * Builds an opaque gray by using the same value for red, green and blue, so grayOf(24) is
     * rgb(24, 24, 24).
     */
    public static int grayOf(int channel) {
        return Color.rgb(channel, channel, channel);
    }

    /**
     * Color.argb takes alpha first, so grayWithAlpha(33, 128) yields a roughly half-transparent
     * rgb(33, 33, 33).
     */
    public static int grayWithAlpha(int gray, int alpha) {
        return Color.argb(alpha, gray, gray, gray);
    }

    /**
     * Each of the four ColorStyle constants has its own case, so the BLACK default is not reached
     * by current values; a null style throws NullPointerException from the switch.
     */
    public static int getStyleColor(ColorStyle colorStyle) {
        switch (colorStyle) {
            case DARK_ACTION_BAR:
                return grayOf(24);
            case DARK_SUB_ACTION_BAR:
                return grayOf(36);
            case LIST_LITE_ITEM:
                return Color.rgb(39, 39, 39);
            case LIST_DARK_ITEM:
                return Color.rgb(33, 33, 33);
            default:
                return Color.BLACK;
        }
    }

    /**
     * Returns the shared instance; the private constructor keeps other code from creating more.
     */
    public static ThemeColors getInstance() {
        return INSTANCE;
    }

    public enum ColorStyle {
        DARK_ACTION_BAR, DARK_SUB_ACTION_BAR, LIST_DARK_ITEM, LIST_LITE_ITEM
    }

    /**
     * DARKEST is answered directly with a fixed color instead of the value themeHexColor would
     * give it; every other id goes through themeHexColor.
     */
    public int resolveColor(Context context, int themeId) {
        if (themeId == ThemeIds.DARKEST)
            return Color.parseColor("#181818");
        else
            return themeHexColor(context, themeId);
    }

    /**
     * Computes the default theme id from the app's default theme name and passes it to
     * SettingsPrefs as the fallback for the stored choice; a stored result of 0 is also replaced
     * by that default.
     */
    public int resolveThemeColor(Context context, String theme) {
        String defaultTheme = context.getString(StringIds.DEFAULT_THEME);
        int defaultThemeId = INSTANCE.defaultThemeId(defaultTheme);
        int themeResId = SettingsPrefs.instance.getThemeResId(context, theme, defaultThemeId);
        if (themeResId == 0) {
            return defaultThemeId;
        } else {
            return themeResId;
        }
    }

    /**
     * Matches names ignoring case and covers only four themes, returning RED for anything else,
     * including null.
     */
    public int defaultThemeId(String theme) {
        if ("AppTheme_NoActionBar_Red".equalsIgnoreCase(theme)) {
            return ThemeIds.RED;
        } else if ("AppTheme_NoActionBar_Purple".equalsIgnoreCase(theme)) {
            return ThemeIds.PURPLE;
        } else if ("AppTheme_NoActionBar_Green".equalsIgnoreCase(theme)) {
            return ThemeIds.GREEN;
        } else if ("AppTheme_NoActionBar_Indigo".equalsIgnoreCase(theme)) {
            return ThemeIds.INDIGO;
        } else {
            return ThemeIds.RED;
        }
    }

    /**
     * Returns a color resource id rather than a color; ids matching none of the checks map to the
     * grey resource.
     */
    public int colorForThemeId(int selectionThemeId) {
        if (selectionThemeId == ThemeIds.BLUE) {
            return ColorIds.BLUE;//Blue
        }

        if (selectionThemeId == ThemeIds.BLUE_GREY) {
            return ColorIds.BLUE_GREY;//Blue-grey
        }

        if (selectionThemeId == ThemeIds.PURPLE) {
            return ColorIds.PURPLE;//Purple
        }
        if (selectionThemeId == ThemeIds.INDIGO) {
            return ColorIds.INDIGO;//Indigo
        }

        if (selectionThemeId == ThemeIds.GREEN) {
            return ColorIds.GREEN; //Green
        }

        if (selectionThemeId == ThemeIds.ORANGE) {
            return ColorIds.ORANGE;//Orange
        }

        if (selectionThemeId == ThemeIds.RED) {
            return ColorIds.RED; //Red
        }

        if (selectionThemeId == ThemeIds.BROWN) {
            return ColorIds.BROWN; //Brown
        }

        if (selectionThemeId == ThemeIds.TEAL) {
            return ColorIds.TEAL; //Teal
        }

        if (selectionThemeId == ThemeIds.GREY) {
            return ColorIds.GREY; //Grey
        }

        if (selectionThemeId == ThemeIds.CYAN) {
            return ColorIds.CYAN; //Cyan
        }

        if (selectionThemeId == ThemeIds.PINK) {
            return ColorIds.PINK; //Pink
        }

        if (selectionThemeId == ThemeIds.DARKEST) {
            return ColorIds.DARKEST; //Darkest
        }
        return ColorIds.GREY;
    }

    /**
     * Parses a hex string chosen by theme id, so PURPLE gives #9c27b0 as an opaque ARGB int;
     * unknown ids use the DEFAULT_COLOR string resource, and Color.parseColor throws
     * IllegalArgumentException if that string is not a valid color.
     */
    public int themeHexColor(Context context, int selectionThemeId) {
        return Color.parseColor(
                selectionThemeId == ThemeIds.BLUE         ? "#1976D2"
                        : selectionThemeId == ThemeIds.BLUE_GREY  ? "#607d8b"
                        : selectionThemeId == ThemeIds.PURPLE         ? "#9c27b0"
                        : selectionThemeId == ThemeIds.INDIGO         ? "#0288D1"
                        : selectionThemeId == ThemeIds.GREEN         ? "#388e3c"
                        : selectionThemeId == ThemeIds.ORANGE         ? "#ef6c00"
                        : selectionThemeId == ThemeIds.RED           ? "#e53935"
                        : selectionThemeId == ThemeIds.BROWN         ? "#795548"
                        : selectionThemeId == ThemeIds.TEAL           ? "#009688"
                        : selectionThemeId == ThemeIds.GREY           ? "#757575"
                        : selectionThemeId == ThemeIds.CYAN          ? "#0097a7"
                        : selectionThemeId == ThemeIds.PINK           ? "#d81b60"
                        : selectionThemeId == ThemeIds.DARKEST       ?"#424242"
                        : context.getString(StringIds.DEFAULT_COLOR));
    }

    /**
     * Pairs each theme id with its dark theme id; unknown ids get PURPLE_DARK.
     */
    public int themeDarkId(Context context, int selectionThemeId) {
        return selectionThemeId == ThemeIds.BLUE        ? ThemeIds.BLUE_DARK
                : selectionThemeId == ThemeIds.BLUE_GREY ? ThemeIds.BLUE_GREY_DARK
                : selectionThemeId == ThemeIds.PURPLE        ? ThemeIds.PURPLE_DARK
                : selectionThemeId == ThemeIds.INDIGO        ? ThemeIds.INDIGO_DARK
                : selectionThemeId == ThemeIds.GREEN        ? ThemeIds.GREEN_DARK
                : selectionThemeId == ThemeIds.ORANGE        ? ThemeIds.ORANGE_DARK
                : selectionThemeId == ThemeIds.RED          ? ThemeIds.RED_DARK
                : selectionThemeId == ThemeIds.BROWN        ? ThemeIds.BROWN_DARK
                : selectionThemeId == ThemeIds.TEAL          ? ThemeIds.TEAL_DARK
                : selectionThemeId == ThemeIds.GREY          ? ThemeIds.GREY_DARK
                : selectionThemeId == ThemeIds.DARKEST      ? ThemeIds.DARKEST_DARK
                : selectionThemeId == ThemeIds.CYAN         ? ThemeIds.CYAN_DARK
                : selectionThemeId == ThemeIds.PINK          ? ThemeIds.PINK_DARK
                : ThemeIds.PURPLE_DARK;
    }

    /**
     * Unlike defaultThemeId, matching here is case-sensitive, covers thirteen names, and returns
     * the caller's defaultTheme for anything unmatched; the dark theme's name uses a different
     * prefix from the others.
     */
    public int themeIdOrDefault(String fromString, int defaultTheme) {
        if ("AppTheme_NoActionBar_Blue".equals(fromString)) {
            return ThemeIds.BLUE;
        }

        if ("AppTheme_NoActionBar_BlueGrey".equals(fromString)) {
            return ThemeIds.BLUE_GREY;
        }

        if ("AppTheme_NoActionBar_Purple".equals(fromString)) {
            return ThemeIds.PURPLE;
        }

        if ("AppTheme_NoActionBar_Indigo".equals(fromString)) {
            return ThemeIds.INDIGO;
        }

        if ("AppTheme_NoActionBar_Green".equals(fromString)) {
            return ThemeIds.GREEN;
        }

        if ("AppTheme_NoActionBar_Orange".equals(fromString)) {
            return ThemeIds.ORANGE;
        }

        if ("AppTheme_NoActionBar_Red".equals(fromString)) {
            return ThemeIds.RED;
        }

        if ("AppTheme_NoActionBar_Brown".equals(fromString)) {
            return ThemeIds.BROWN;
        }

        if ("AppTheme_NoActionBar_Teal".equals(fromString)) {
            return ThemeIds.TEAL;
        }

        if ("AppTheme_NoActionBar_Grey".equals(fromString)) {
            return ThemeIds.GREY;
        }

        if ("AppTheme_NoActionBar_Cyan".equals(fromString)) {
            return ThemeIds.CYAN;
        }

        if ("AppTheme_NoActionBar_Pink".equals(fromString)) {
            return ThemeIds.PINK;
        }

        if ("DarkAppTheme_NoActionBar_Darkest".equals(fromString)) {
            return ThemeIds.DARKEST;
        }
        return defaultTheme;
    }

    /**
     * Same lookup shape as themeHexColor but with darker shades; unknown ids fall back to the
     * DEFAULT_DARK_COLOR string resource.
     */
    public int themeDarkColor(Context context, int selectionThemeId) {
        return Color.parseColor(
                selectionThemeId == ThemeIds.BLUE         ? "#0D47A1"
                        : selectionThemeId == ThemeIds.BLUE_GREY  ? "#37474f"
                        : selectionThemeId == ThemeIds.PURPLE         ? "#7b1fa2"
                        : selectionThemeId == ThemeIds.INDIGO         ? "#01579B"
                        : selectionThemeId == ThemeIds.GREEN         ? "#1b5e20"
                        : selectionThemeId == ThemeIds.ORANGE         ? "#e65100"
                        : selectionThemeId == ThemeIds.RED           ? "#b71c1c"
                        : selectionThemeId == ThemeIds.BROWN         ? "#4e342e"
                        : selectionThemeId == ThemeIds.TEAL           ? "#00695c"
                        : selectionThemeId == ThemeIds.GREY           ? "#616161"
                        : selectionThemeId == ThemeIds.CYAN          ? "#006064"
                        : selectionThemeId == ThemeIds.PINK           ? "#880e4f"
                        : selectionThemeId == ThemeIds.DARKEST        ? "#212121"
                        : context.getString(StringIds.DEFAULT_DARK_COLOR));
    }

    /**
     * True only when the theme id resolved from settings, or the default when none is stored,
     * equals DARKEST.
     */
    public boolean isDarkTheme(Context context, String theme) {
        return resolveThemeColor(context, theme) == ThemeIds.DARKEST;
    }
}
