/*
 * Names the string resources for the default theme and its colours; each field is a resource id,
 * read as text through Resources.getString.
 */
package app.ui;

import com.talmelio.basecal.R;

/**
 * The default theme and its colours, as string resource ids.
 */
public final class StringIds {
    public static final int DEFAULT_THEME = R.string.default_theme;
    public static final int DEFAULT_COLOR = R.string.default_color;
    public static final int DEFAULT_DARK_COLOR = R.string.default_dark_color;
}
