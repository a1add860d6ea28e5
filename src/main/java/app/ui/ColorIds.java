/*
 * Gives the theme colour resources fixed names for the rest of the app to use; each field is an
 * int id from the generated R class, not a colour value, and becomes an actual colour only when
 * resolved through a Context or Resources at run time.
 */
package app.ui;

import com.talmelio.basecal.R;

/**
 * The colours of the app themes.
 */
public final class ColorIds {
    public static final int BLUE = R.color.theme_blue;
    public static final int BLUE_GREY = R.color.theme_blue_grey;
    public static final int PURPLE = R.color.theme_purple;
    public static final int INDIGO = R.color.theme_indigo;
    public static final int GREEN = R.color.theme_green;
    public static final int ORANGE = R.color.theme_orange;
    public static final int RED = R.color.theme_red;
    public static final int BROWN = R.color.theme_brown;
    public static final int TEAL = R.color.theme_teal;
    public static final int GREY = R.color.theme_grey;
    public static final int CYAN = R.color.theme_cyan;
    public static final int PINK = R.color.theme_pink;
    public static final int DARKEST = R.color.theme_darkest;
}
