/*
 * Maps each theme colour to the style resource that applies it, as a plain and a _DARK pair, then
 * gives the widget configure screens a named palette that reuses those styles. Every field is a
 * style resource id. DARKEST and its dark form use the DarkAppTheme parent rather than AppTheme.
 */
package app.ui;

import com.talmelio.basecal.R;

/**
 * The app themes (styles), each with its dark variant.
 */
public final class ThemeIds {
    /**
     * The _DARK field after each colour names that colour's dark style; the palette below refers
     * only to the plain ones.
     */
    public static final int BLUE = R.style.AppTheme_NoActionBar_Blue;
    public static final int BLUE_DARK = R.style.AppTheme_NoActionBar_Blue_Dark;
    public static final int BLUE_GREY = R.style.AppTheme_NoActionBar_BlueGrey;
    public static final int BLUE_GREY_DARK = R.style.AppTheme_NoActionBar_BlueGrey_Dark;
    public static final int PURPLE = R.style.AppTheme_NoActionBar_Purple;
    public static final int PURPLE_DARK = R.style.AppTheme_NoActionBar_Purple_Dark;
    public static final int INDIGO = R.style.AppTheme_NoActionBar_Indigo;
    public static final int INDIGO_DARK = R.style.AppTheme_NoActionBar_Indigo_Dark;
    public static final int GREEN = R.style.AppTheme_NoActionBar_Green;
    public static final int GREEN_DARK = R.style.AppTheme_NoActionBar_Green_Dark;
    public static final int ORANGE = R.style.AppTheme_NoActionBar_Orange;
    public static final int ORANGE_DARK = R.style.AppTheme_NoActionBar_Orange_Dark;
    public static final int RED = R.style.AppTheme_NoActionBar_Red;
    public static final int RED_DARK = R.style.AppTheme_NoActionBar_Red_Dark;
    public static final int BROWN = R.style.AppTheme_NoActionBar_Brown;
    public static final int BROWN_DARK = R.style.AppTheme_NoActionBar_Brown_Dark;
    public static final int TEAL = R.style.AppTheme_NoActionBar_Teal;
    public static final int TEAL_DARK = R.style.AppTheme_NoActionBar_Teal_Dark;
    public static final int GREY = R.style.AppTheme_NoActionBar_Grey;
    public static final int GREY_DARK = R.style.AppTheme_NoActionBar_Grey_Dark;
    public static final int CYAN = R.style.AppTheme_NoActionBar_Cyan;
    public static final int CYAN_DARK = R.style.AppTheme_NoActionBar_Cyan_Dark;
    public static final int PINK = R.style.AppTheme_NoActionBar_Pink;
    public static final int PINK_DARK = R.style.AppTheme_NoActionBar_Pink_Dark;
    public static final int DARKEST = R.style.DarkAppTheme_NoActionBar_Darkest;
    public static final int DARKEST_DARK = R.style.DarkAppTheme_NoActionBar_Darkest_Dark;
    // date and clock widgets: the configure screens' palette
    public static final int themeDefault = RED;
    public static final int themeClassic = BLUE;
    /**
     * themeDark is the DARKEST style, whose parent is the dark app theme rather than a tinted
     * light one.
     */
    public static final int themeDark = DARKEST;
    public static final int themeAmber = BROWN;
    public static final int themeForest = GREEN;
    public static final int themeRose = PINK;
    public static final int themeSunset = ORANGE;
    public static final int themeSlate = BLUE_GREY;
    public static final int themeOcean = CYAN;
    public static final int themeCoral = RED;
    public static final int themeSky = INDIGO;
    public static final int themeMint = TEAL;
    public static final int themeLavender = PURPLE;
    public static final int themeGraphite = GREY;
}
