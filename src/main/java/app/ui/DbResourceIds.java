/*
 * Gathers the string resource ids for the database name, the shared-preference keys and some of
 * their values in one place. Each field is an int id from the generated R class, not the text.
 * Code gets the key or value by passing the id to Resources.getString, so two fields that name the
 * same resource yield the same text.
 */
package app.ui;

import com.talmelio.basecal.R;

/**
 * The database name and the preference keys and values, as resource ids.
 */
public final class DbResourceIds {
    /**
     * dbName and DB_NAME hold the same id, R.string.db_name, so either one reaches the same file
     * name.
     */
    public static final int dbName = R.string.db_name;
    public static final int DB_NAME = R.string.db_name;
    public static final int KEY_THEME = R.string.key_theme;
    public static final int THEME_DARK = R.string.theme_dark;
    public static final int DEFAULT_THEME_NAME = R.string.default_theme_name;
    public static final int KEY_DISPLAY_FLAG = R.string.key_display_flag;
    public static final int KEY_PRIMARY_FLAG = R.string.key_primary_flag;
    public static final int KEY_SHOW_HINTS = R.string.key_show_hints;
    public static final int KEY_CALC_MODE = R.string.key_calc_mode;
    public static final int PANJI_SPACE_DRIK = R.string.panji_space_drik;
    public static final int PANJI_SPACE_SURYA = R.string.panji_space_surya;
    public static final int KEY_SELECTED_INDEX = R.string.key_selected_index;
    public static final int KEY_SHOW_WIDGET = R.string.key_show_widget;
    public static final int KEY_AYANAMSA = R.string.key_ayanamsa;
    public static final int AYANAMSA_DEFAULT = R.string.ayanamsa_default;
    public static final int AYANAMSA_PUSHYA = R.string.ayanamsa_pushya;
    public static final int AYANAMSA_CHITYA_PAKSHA = R.string.ayanamsa_chitya_paksha;
    public static final int KEY_ALERT = R.string.key_alert;
    public static final int KEY_HINT_SHOWN = R.string.key_hint_shown;
    public static final int KEY_LAST_COMPUTED_DAY = R.string.key_last_computed_day;
    public static final int KEY_COMPACT_VIEW = R.string.key_compact_view;
    public static final int KEY_CITY = R.string.key_city;
    public static final int DEFAULT_CITY = R.string.default_city;
    public static final int BASE_CITY = R.string.base_city;
    /**
     * BASE_LATTITUDE and BASE_LONGITUDE point at string resources, so any numeric use has to parse
     * the text first.
     */
    public static final int BASE_LATTITUDE = R.string.base_latitude;
    public static final int BASE_LONGITUDE = R.string.base_longitude;
}
