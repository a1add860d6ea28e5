/*
 * Reads and writes the app's settings in the default SharedPreferences, taking each key from a
 * string resource in DbResourceIds and falling back to a fixed value or an integer resource when
 * the key is absent. The single calc-mode key is read by several methods, each with its own
 * default and its own way of reading it: isDrikSystem, getCurrentPanjiSpaceName,
 * getCalculationModeIndex and isOffSetting. A value written by setCalculationMode therefore
 * changes all four. Setters that use apply() return at once and write to disk later.
 * saveThemeName, saveInt, saveLong and saveStringNow return the result of a synchronous commit().
 * Theme names and the selected city are stored as resource names and turned back into resources
 * when read.
 */
package app.settings

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import app.config.AppConfig
import app.ui.DbResourceIds
import app.ui.ThemeColors
import app.ui.ViewIds
import java.util.Calendar

object SettingsPrefs {

    /** The object itself, for the Java callers that read it as a static field. */
    @JvmField
    val instance = this

    /**
     * Returns one of two fixed int values, chosen only by isDarkTheme, so a change to the theme
     * preference shows up on the next call.
     */
    fun getThemeColor(context: Context): Int {
        return if (isDarkTheme(context)) {
            -16689253
        } else {
            -12434878
        }
    }

    fun isDarkTheme(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val themeKey = context.getString(DbResourceIds.KEY_THEME)
        val defaultTheme = context.getString(DbResourceIds.THEME_DARK)

        val currentTheme = sharedPreferences.getString(themeKey, defaultTheme)
        // The default is the THEME_DARK string itself, so a missing key counts as dark. Only a
        // stored string other than THEME_DARK counts as light.
        return defaultTheme == currentTheme
    }

    fun setDisplayFlag(context: Context, value: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val key = context.getString(DbResourceIds.KEY_DISPLAY_FLAG)
        val editor = sharedPreferences.edit()

        editor.putBoolean(key, value)
        // apply() updates the in-memory preferences at once, so isDisplayEnabled sees the new
        // value straight away, while the disk write happens in the background.
        editor.apply()
    }

    fun isDisplayEnabled(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // A key that was never written reads as true here, whereas isPrimaryFlagSet and
        // isShowHintsEnabled default to false.
        return sharedPreferences.getBoolean(
            context.getString(DbResourceIds.KEY_DISPLAY_FLAG),
            true
        )
    }

    fun setPrimaryFlag(context: Context, value: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val key = context.getString(DbResourceIds.KEY_PRIMARY_FLAG)
        val editor = sharedPreferences.edit()

        editor.putBoolean(key, value)
        editor.apply()
    }

    fun isPrimaryFlagSet(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getBoolean(
            context.getString(DbResourceIds.KEY_PRIMARY_FLAG),
            false
        )
    }

    fun setShowHints(context: Context, show: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val key = context.getString(DbResourceIds.KEY_SHOW_HINTS)
        val editor = sharedPreferences.edit()

        editor.putBoolean(key, show)
        editor.apply()
    }

    fun isShowHintsEnabled(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getBoolean(
            context.getString(DbResourceIds.KEY_SHOW_HINTS),
            false
        )
    }

    fun saveThemeName(context: Context, key: String?, theme: Int): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sharedPreferences.edit()

        Log.d("THERR", "SAVETHM:$theme")

        // getResourceEntryName throws Resources.NotFoundException when theme is not a resource id,
        // so callers must pass a real resource.
        val rawThemeName = context.resources.getResourceEntryName(theme)
        Log.d("THERR", "Name:" + ("\\.".toRegex().replace(rawThemeName, "_")))

        // Every '.' becomes '_', so an entry name such as 'Base.Dark' is stored as 'Base_Dark'.
        // getThemeResId later reads this string back under the same key.
        editor.putString(
            key,
            "\\.".toRegex().replace(rawThemeName, "_")
        )

        // commit() writes synchronously, and its success flag is this method's result.
        return editor.commit()
    }

    fun getCurrentPanjiSpaceName(context: Context): String {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // A missing key reads as 'X'. '1' gives the DRIK name; 'X' lets the integer resource
        // VIEW_ID_3 decide, with 1 meaning DRIK; any other value, such as '0', gives SURYA.
        val calcModeKey = context.getString(DbResourceIds.KEY_CALC_MODE)
        val currentMode = sharedPreferences.getString(calcModeKey, "X")

        if ("1" == currentMode) {
            return context.getString(DbResourceIds.PANJI_SPACE_DRIK)
        }

        if ("X" == currentMode) {
            return if (context.resources.getInteger(ViewIds.VIEW_ID_3) == 1) {
                context.getString(DbResourceIds.PANJI_SPACE_DRIK)
            } else {
                context.getString(DbResourceIds.PANJI_SPACE_SURYA)
            }
        }

        return context.getString(DbResourceIds.PANJI_SPACE_SURYA)
    }

    /**
     * Picks the same two names as getCurrentPanjiSpaceName without reading any preference, so the
     * caller decides which system applies.
     */
    fun getPanjiSpaceName(context: Context, isDrik: Boolean): String {
        return if (isDrik) {
            context.getString(DbResourceIds.PANJI_SPACE_DRIK)
        } else {
            context.getString(DbResourceIds.PANJI_SPACE_SURYA)
        }
    }

    fun isDrikSystem(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val calcModeKey = context.getString(DbResourceIds.KEY_CALC_MODE)
        val mode = sharedPreferences.getString(calcModeKey, "X")

        if ("1" == mode) {
            return true
        }

        // Follows the same rules as getCurrentPanjiSpaceName, so the two agree. For example, with
        // nothing stored and VIEW_ID_3 equal to 0, this returns false and the SURYA name is used.
        return "X" == mode && context.resources.getInteger(ViewIds.VIEW_ID_3) == 1
    }

    fun isOffSetting(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val key = context.getString(DbResourceIds.KEY_CALC_MODE)
        // Reads the calc-mode key with a different default, 'NO'. The result is true when nothing
        // is stored or the stored text is 'no' in any letter case, and false for '0', '1' or 'X'.
        val mode = sharedPreferences.getString(key, "NO")

        return "NO".equals(mode, ignoreCase = true)
    }

    fun setSelectedIndex(context: Context, index: Int) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val key = context.getString(DbResourceIds.KEY_SELECTED_INDEX)
        val editor = sharedPreferences.edit()

        editor.putInt(key, index)
        editor.apply()
    }

    fun getSelectedIndex(context: Context): Int {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // When the index was never saved, the fallback comes from the integer resource VIEW_ID_2
        // rather than a fixed number.
        return sharedPreferences.getInt(
            context.getString(DbResourceIds.KEY_SELECTED_INDEX),
            context.resources.getInteger(ViewIds.VIEW_ID_2)
        )
    }

    fun isShowWidget(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getBoolean(
            context.getString(DbResourceIds.KEY_SHOW_WIDGET),
            true
        )
    }

    fun setCalculationMode(context: Context, mode: String?) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val key = context.getString(DbResourceIds.KEY_CALC_MODE)
        val editor = sharedPreferences.edit()

        // Android treats putString with null as a removal, so passing null clears the key. Each
        // reader then falls back to its own default: 'X', 'NO' or '-'.
        editor.putString(key, mode)
        editor.apply()
    }

    fun getCalculationModeIndex(context: Context): Int {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val key = context.getString(DbResourceIds.KEY_CALC_MODE)
        val mode = sharedPreferences.getString(key, "-")

        // Only '0' and '1' map directly. A missing key (read as '-') or any other string returns
        // the integer resource VIEW_ID_3, so the range of results also depends on that resource.
        return when {
            "1" == mode -> 1
            "0" == mode -> 0
            else -> context.resources.getInteger(ViewIds.VIEW_ID_3)
        }
    }

    // Maps the stored ayanamsa to 0, 1 or 2; unknown values count as 1.
    fun getAyanamsaIndex(context: Context): Int {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val currentAyanamsa =
            sharedPreferences.getString(
                context.getString(DbResourceIds.KEY_AYANAMSA),
                context.getString(DbResourceIds.AYANAMSA_DEFAULT)
            )

        val isPushya =
            context.getString(DbResourceIds.AYANAMSA_PUSHYA) == currentAyanamsa

        val isChityaPaksha =
            context.getString(DbResourceIds.AYANAMSA_CHITYA_PAKSHA) == currentAyanamsa

        val primary = if (isPushya) 2 else 1

        // A stored value equal to AYANAMSA_DEFAULT gives 1, even when the default string is the
        // same as the Pushya string.
        val secondary =
            if (context.getString(DbResourceIds.AYANAMSA_DEFAULT) != currentAyanamsa) {
                primary
            } else {
                1
            }

        // The Chitya Paksha check overrides the rest. Stored Chitya Paksha gives 0, stored Pushya
        // gives 2, and the default or an unlisted name gives 1.
        return if (isChityaPaksha) 0 else secondary
    }

    fun isAlertEnabled(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getBoolean(
            context.getString(DbResourceIds.KEY_ALERT),
            true
        )
    }

    fun isHintShown(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getBoolean(
            context.getString(DbResourceIds.KEY_HINT_SHOWN),
            false
        )
    }

    fun isLastComputedDayToday(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // A missing key reads as 0L, so this returns false until saveLastComputedDay has run,
        // unless getDayNumber itself yields 0.
        val lastDay = sharedPreferences.getLong(
            context.getString(DbResourceIds.KEY_LAST_COMPUTED_DAY),
            0L
        )

        val todayDays =
            AppConfig.getInstance().getDayNumber(Calendar.getInstance())

        return lastDay == todayDays
    }

    fun saveLastComputedDay(context: Context) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sharedPreferences.edit()

        // Uses the same AppConfig.getDayNumber call as isLastComputedDayToday, so that check stays
        // true until getDayNumber returns a different number.
        val daysSince =
            AppConfig.getInstance().getDayNumber(Calendar.getInstance())

        editor.putLong(
            context.getString(DbResourceIds.KEY_LAST_COMPUTED_DAY),
            daysSince
        )

        editor.apply()
    }

    fun isCompactView(context: Context): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getBoolean(
            context.getString(DbResourceIds.KEY_COMPACT_VIEW),
            false
        )
    }

    fun getBooleanPref(context: Context, key: String?): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // A missing key gives false. SharedPreferences throws ClassCastException if the key holds
        // a value that is not a boolean.
        return sharedPreferences.getBoolean(key, false)
    }

    fun isEnabledForResource(context: Context, resId: Int): Boolean {
        // The text of the string resource resId serves as the preference key.
        return getBooleanPref(context, context.getString(resId))
    }

    // Returns -404 when the key is absent.
    fun getIntPref(context: Context, key: String?): Int {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getInt(key, -404)
    }

    fun getIntPrefOrDefault(
        context: Context,
        key: String?,
        defaultValue: Int
    ): Int {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getInt(key, defaultValue)
    }

    fun saveBoolean(context: Context, key: String?, data: Boolean): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sharedPreferences.edit()

        editor.putBoolean(key, data)
        editor.commit()
        return true
    }

    fun saveInt(context: Context, key: String?, data: Int): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sharedPreferences.edit()

        editor.putInt(key, data)
        return editor.commit()
    }

    fun saveString(context: Context, key: String?, value: String?) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sharedPreferences.edit()

        // apply() returns nothing and writes in the background. saveStringNow is the variant that
        // commits and reports success.
        editor.putString(key, value)
        editor.apply()
    }

    fun saveStringNow(
        context: Context,
        key: String?,
        data: String?
    ): Boolean {
        val editor =
            PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()

        editor.putString(key, data)
        return editor.commit()
    }

    fun getStringPref(
        context: Context,
        key: String?,
        defaultValue: String?
    ): String? {
        return PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString(key, defaultValue)
    }

    fun getStringPrefOrEmpty(
        context: Context,
        key: String?
    ): String? {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // A missing key reads as an empty string rather than null.
        return sharedPreferences.getString(key, "")
    }

    fun saveLong(context: Context, key: String?, data: Long): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sharedPreferences.edit()

        editor.putLong(key, data)
        return editor.commit()
    }

    fun getLongPref(context: Context, key: String?): Long {
        // Uses the same -404 sentinel as getIntPref, as a Long.
        return getLongPrefOrDefault(context, key, -404L)
    }

    fun getLongPrefOrDefault(
        context: Context,
        key: String?,
        defaultValue: Long
    ): Long {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPreferences.getLong(key, defaultValue)
    }

    private fun readCityArray(context: Context): Array<String>? {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val cityKey =
            context.getString(DbResourceIds.KEY_CITY)

        val defaultCityKey =
            context.getString(DbResourceIds.DEFAULT_CITY)

        // The city preference holds the name of an array resource, not the city data itself.
        // DEFAULT_CITY names the array used when nothing is stored.
        val arrayName =
            sharedPreferences.getString(cityKey, defaultCityKey)

        val resourceId =
            context.resources.getIdentifier(
                arrayName,
                "array",
                context.packageName
            )

        // getIdentifier returns 0 when no array of that name exists in this package, and that case
        // becomes null for the getters below.
        return if (resourceId == 0) {
            null
        } else {
            context.resources.getStringArray(resourceId)
        }
    }

    fun getBaseCityName(context: Context): String {
        val cityArray = readCityArray(context)

        // A usable array needs at least three entries: index 0 is the name, 1 the latitude and 2
        // the longitude. A missing array or a shorter one makes each getter fall back to its
        // BASE_* string on its own.
        return if (cityArray != null && cityArray.size >= 3) {
            cityArray[0]
        } else {
            context.getString(DbResourceIds.BASE_CITY)
        }
    }

    fun getBaseLatitude(context: Context): Double {
        val cityArray = readCityArray(context)

        val latitudeText =
            if (cityArray != null && cityArray.size >= 3) {
                cityArray[1]
            } else {
                context.getString(DbResourceIds.BASE_LATTITUDE)
            }

        return latitudeText.toDouble()
    }

    fun getBaseLongitude(context: Context): Double {
        val cityArray = readCityArray(context)

        val longitudeText =
            if (cityArray != null && cityArray.size >= 3) {
                cityArray[2]
            } else {
                context.getString(DbResourceIds.BASE_LONGITUDE)
            }

        return longitudeText.toDouble()
    }

    fun getThemeResId(
        context: Context,
        key: String?,
        defaultTheme: Int
    ): Int {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val storedThemeName =
            sharedPreferences.getString(
                key,
                context.getString(DbResourceIds.DEFAULT_THEME_NAME)
            )

        // The stored string is the underscored name written by saveThemeName, or
        // DEFAULT_THEME_NAME if nothing is stored. It is passed, together with defaultTheme, to
        // ThemeColors.themeIdOrDefault.
        return ThemeColors.getInstance()
            .themeIdOrDefault(storedThemeName, defaultTheme)
    }
}
