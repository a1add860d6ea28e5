/*
 * Every window is a TornevelTime holding three fractions of a day: a base (0 for sunrise, the
 * daylight for sunset) and a start and an end counted from it. Daylight is cut into eighths or
 * fifteenths, and night is taken as the rest of the 24 hours after sunset. formatTimeRange passes
 * base plus offset, with a copy of sunrise, to the formatter for each end.
 */
package app.tornevel

import android.content.Context
import app.hijri2.TornevelFormatter
import app.resources.ResourceIds
import java.util.Calendar

/**
 * The windows of a day, from its sunrise and sunset ({sunrise, sunset}, as SunTimesCalculator
 * gives them) and TornevelFormatter's slot and span tables, so that they match the day page's
 * texts. The weekday is the sunrise's.
 */
object TornevelCalculator {

    private const val SECONDS_PER_DAY = 86400.0

    private val formatter = TornevelFormatter.getInstance()

    /** The 1-based eighth of daylight that is Rahukal, by weekday from Sunday. */
    private val rahukalSlots = intArrayOf(8, 2, 7, 5, 6, 4, 3)

    /** Abhijit is muhurta 8 (1-based) of the fifteen of daylight. */
    private const val ABHIJIT_MUHURTA = 8

    /**
     * Sunrise 06:00 and sunset 18:00 give 43,200,000 ms, that is 43,200 s, that is 0.5 of a day.
     */
    private fun daylight(times: Array<Calendar>): Double =
        (times[1].timeInMillis - times[0].timeInMillis) / 1000.0 / SECONDS_PER_DAY

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6 for indexing the tables.
     */
    private fun weekday(times: Array<Calendar>): Int = times[0].get(Calendar.DAY_OF_WEEK) - 1

    /** Slot n (1-based) of the given length cut into equal parts, counted from startFrom. */
    private fun slot(startFrom: Double, length: Double, parts: Int, n: Int, titleRes: Int): TornevelTime {
        // Start is (n-1) steps and end is n steps. Monday's rahukal slot 2 with daylight 0.5 gives
        // step 0.0625 and a window from 0.0625 to 0.125 of a day, 1:30 to 3:00 after sunrise.
        val step = length / parts
        return TornevelTime(startFrom, n * step - step, n * step, titleRes)
    }

    /**
     * Barbela and kalbela, in eighths of daylight, and kalratri, in eighths of the night.
     */
    fun buildDayPeriods(times: Array<Calendar>): List<TornevelTime> {
        val day = daylight(times)
        val weekday = weekday(times)
        // The directional window comes first, then the day slots, then the night ones, each in
        // table order.
        val periods = mutableListOf(
            slot(0.0, day, 8, formatter.weekdayTornevelIndices[weekday], ResourceIds.directionalTimeLabel)
        )
        for (n in formatter.dayTornevelSlots[weekday]) {
            periods.add(slot(0.0, day, 8, n, ResourceIds.dayTornevelLabel))
        }
        for (n in formatter.nightTornevelSlots[weekday]) {
            // Night eighths count from sunset; with daylight 0.5 each is 0.0625 of a day, so slot
            // 1 runs from sunset to 1:30 after it.
            periods.add(slot(day, 1.0 - day, 8, n, ResourceIds.nightTornevelLabel))
        }
        return periods
    }

    /**
     * Rahukal, one eighth of daylight.
     */
    fun buildWeekdayPeriod(times: Array<Calendar>): List<TornevelTime> =
        listOf(slot(0.0, daylight(times), 8, rahukalSlots[weekday(times)], ResourceIds.rahukal))

    /**
     * Amrita yoga (the formatter's good-time spans) and mahendra yoga (its other spans), in
     * fifteenths of daylight and of night. The spans follow the regional month (0-11).
     */
    fun buildDayMuhurtas(times: Array<Calendar>, monthIdx: Int): List<TornevelTime> {
        val day = daylight(times)
        val periods = mutableListOf<TornevelTime>()
        for (good in booleanArrayOf(true, false)) {
            for (span in formatter.buildSpans(good, monthIdx, weekday(times))) {
                // Here startIndex counts from 0, unlike slot's 1-based n, and the window is
                // slotCount steps long.
                val startFrom = if (span.first) 0.0 else day
                // With daylight 0.5, a day span at index 3 with 2 slots covers 0.1 to about 0.1667
                // of a day, 2:24 to 4:00 after sunrise.
                val step = (if (span.first) day else 1.0 - day) / 15
                periods.add(
                    TornevelTime(
                        startFrom, span.startIndex * step, span.startIndex * step + step * span.slotCount,
                        if (good) ResourceIds.amritaYoga else ResourceIds.mahendraYoga
                    )
                )
            }
        }
        return periods
    }

    /**
     * Abhijit muhurta, the middle one of the fifteen of daylight.
     */
    fun buildFixedMuhurtas(times: Array<Calendar>): List<TornevelTime> =
        listOf(slot(0.0, daylight(times), 15, ABHIJIT_MUHURTA, ResourceIds.avijitTornevel))

    /**
     * "start গতে end মধ্যে", as the day page writes a window.
     */
    fun formatTimeRange(context: Context, sunrise: Calendar, segment: TornevelTime): String =
        formatter.formatTimeAt(context, sunrise.clone() as Calendar, segment.startFrom + segment.start) + " " +
            formatter.formatOffsetTime(context, sunrise.clone() as Calendar, segment.startFrom + segment.end)
}
