/*
 * Maps an integer feature code to an icon drawable, a title string, category checks and an
 * activity launch, each through its own when table. Callers pass the same code to every method,
 * and a code missing from a table yields null, false or no launch there. open first lets an
 * optional ProgressListener take the code. Otherwise it builds an Intent, adding mode extras for
 * some codes, or for 21 starts the holiday screen and logs an event itself.
 */
package app.tornevel

import android.content.Context
import android.content.Intent
import app.core.FirebaseHelper
import app.resources.DrawableIds
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import com.talmelio.v2.basecal.activity.BDConverterActivity
import com.talmelio.v2.basecal.activity.DateCalculatorActivity
import com.talmelio.v2.basecal.activity.DateFromTodayActivity
import com.talmelio.v2.basecal.activity.HolidayActivity
import com.talmelio.v2.basecal.activity.PlaceTimeActivity
import com.talmelio.v5.basecal.activity.AuspiciousTimelineActivity
import com.talmelio.v5.basecal.activity.WeatherViewerActivity

object FeatureLauncher {

    /**
     * Returns null for any code outside the sixteen listed; for example, 70 gives the default item
     * icon and 22 gives null.
     */
    fun getIconResId(mapping: Int): Int? {
        return when (mapping) {
            20 -> DrawableIds.bdConverterIcon
            21 -> DrawableIds.holidayIcon
            60 -> DrawableIds.weatherMode200Icon
            61 -> DrawableIds.weatherMode300Icon
            70 -> DrawableIds.defaultItemIcon
            90 -> DrawableIds.feature90Icon
            91 -> DrawableIds.gatedFeatureIcon
            50 -> DrawableIds.dateCalculatorType0Icon
            51 -> DrawableIds.dateCalculatorType1Icon
            52 -> DrawableIds.dateFromTodayIcon
            53 -> DrawableIds.placeTimeIcon
            80 -> DrawableIds.timelineOperation300Icon
            81 -> DrawableIds.timelineOperation400Icon
            82 -> DrawableIds.feature82Icon
            83 -> DrawableIds.feature83Icon
            84 -> DrawableIds.feature84Icon
            else -> null
        }
    }

    fun getTitle(mapping: Int, context: Context): String? {
        // The inner else returns null from the whole function before getString runs, so an unknown
        // code never reaches a resource lookup.
        return context.getString(
            when (mapping) {
                20 -> ResourceIds.bdConverterTitle
                21 -> ResourceIds.holidayTitle
                60 -> ResourceIds.weatherMode200Title
                70 -> ResourceIds.defaultItemTitle
                50 -> ResourceIds.dateCalculatorType0Title
                51 -> ResourceIds.dateCalculatorType1Title
                52 -> ResourceIds.dateFromTodayTitle
                53 -> ResourceIds.placeTimeTitle
                61 -> ResourceIds.weatherMode300Title
                80 -> ResourceIds.timelineOperation300Title
                81 -> ResourceIds.timelineOperation400Title
                82 -> ResourceIds.feature82Title
                83 -> ResourceIds.feature83Title
                84 -> ResourceIds.feature84Title
                90 -> ResourceIds.feature90Title
                91 -> ResourceIds.gatedFeatureTitle
                else -> return null
            }
        )
    }

    /**
     * True for the two weather codes 60 and 61, for codes 80 to 84, and for 91; 21 and 90 return
     * false.
     */
    fun isWeatherOrTimeline(mapping: Int): Boolean {
        return when (mapping) {
            60, 61, 91,
            80, 81, 82, 83, 84 -> true
            else -> false
        }
    }

    /**
     * The premium actions: the cloud pages the handler of open takes.
     */
    fun accepts(mapping: Int): Boolean {
        return when (mapping) {
            21, 82, 83, 84, 90, 91 -> true
            else -> false
        }
    }

    fun isDefaultItem(mapping: Int): Boolean {
        return mapping == 70
    }

    fun isAvailable(context: Context, mapping: Int): Boolean {
        return when (mapping) {
            // Only code 91 is conditional; every other code, listed elsewhere or not, counts as
            // available.
            91 -> {
                // Available when the calendar code is CALBD, otherwise the setting decides
                if ("CALBD".equals(
                        context.getString(ResourceIds.calendarCode),
                        true
                    )
                ) {
                    true
                } else {
                    // Reached only when the calendarCode string differs from CALBD, ignoring case.
                    SettingsPrefs.isEnabledForResource(context, ResourceIds.gatedFeatureSetting)
                }
            }
            else -> true
        }
    }

    fun open(mapping: Int, context: Context, handler: ProgressListener?) {
        // A non-null handler whose isDone returns true for the code receives onProgress instead,
        // and no activity starts.
        if (handler != null && handler.isDone(mapping)) {
            handler.onProgress(mapping)
            return
        }
        // Codes without a branch here, such as 70, return from open without starting anything.
        val intent = when (mapping) {
            20 -> Intent(context, BDConverterActivity::class.java)
            21 -> {
                // This branch starts its activity, logs the event and returns early, so the shared
                // startActivity at the end is skipped.
                context.startActivity(Intent(context, HolidayActivity::class.java))
                FirebaseHelper.logEvent(context, "HOLIDAY_VIEW", null)
                return
            }
            60 -> Intent(context, WeatherViewerActivity::class.java).apply {
                // Codes 60 and 61 open the same activity under one extra key, differing only in
                // its value, 200 or 300.
                putExtra("com.appside.talmelio.EXTRAWEATHERMODE", 200)
            }
            61 -> Intent(context, WeatherViewerActivity::class.java).apply {
                putExtra("com.appside.talmelio.EXTRAWEATHERMODE", 300)
            }
            50 -> Intent(context, DateCalculatorActivity::class.java).apply {
                // Codes 50 and 51 share DateCalculatorActivity and pass type 0 or 1 under one key.
                putExtra("com.talmelio.calc.date.type", 0)
            }
            51 -> Intent(context, DateCalculatorActivity::class.java).apply {
                putExtra("com.talmelio.calc.date.type", 1)
            }
            52 -> Intent(context, DateFromTodayActivity::class.java)
            53 -> Intent(context, PlaceTimeActivity::class.java)
            80 -> Intent(context, AuspiciousTimelineActivity::class.java).apply {
                // Codes 80 and 81 share the timeline activity and pass operation 300 or 400.
                putExtra("com.appside.timeline.operation", 300)
            }
            81 -> Intent(context, AuspiciousTimelineActivity::class.java).apply {
                putExtra("com.appside.timeline.operation", 400)
            }
            else -> return
        }
        // Reached only by the branches that build an Intent.
        context.startActivity(intent)
    }
}
