package app.tornevel

import app.hijri2.TornevelFormatter
import app.resources.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import suntimes.SunTimesCalculator
import java.util.Calendar
import java.util.TimeZone

/** Kolkata in March 2025; Friday the 14th: sunrise 05:46:20, sunset 17:45:23. */
@RunWith(RobolectricTestRunner::class)
class TornevelCalculatorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ist = TimeZone.getTimeZone("Asia/Kolkata")

    private fun day(date: Int) = Calendar.getInstance(ist).apply { clear(); set(2025, Calendar.MARCH, date, 8, 0) }

    private fun times(date: Int) =
        SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, ist, day(date), 22.5726, 88.3639)

    @Test
    fun nightWindowsCountFromSunset() {
        val friday = times(14)
        val ranges = { windows: List<TornevelTime>, title: Int ->
            windows.filter { it.titleRes == title }.map { TornevelCalculator.formatTimeRange(context, friday[0], it) }
        }
        // Mahendra yoga in the first month group is "NIL;6X1N13X2": night fifteenths 7 and 14-15.
        assertEquals(listOf("২২:৩৩ (10:33PM) গতে ২৩:২১ (11:21PM) মধ্যে",
            "১৫ মার্চ,শনিবার ০৪:১০ (04:10AM) গতে ১৫ মার্চ,শনিবার ০৫:৪৬ (05:46AM) মধ্যে"),
            ranges(TornevelCalculator.buildDayMuhurtas(friday, 0), ResourceIds.mahendraYoga))
        val kalratri = ranges(TornevelCalculator.buildDayPeriods(friday), ResourceIds.nightTornevelLabel).single()
        assertTrue(TornevelFormatter.getInstance().formatNightTornevel(context, day(14), ist, 22.5726, 88.3639)
            .contains(kalratri))
    }

    @Test
    fun rahukalIsTheWeekdaysEighthOfDaylight() {
        // Monday: the second eighth.
        val monday = times(17)
        val daylight = (monday[1].timeInMillis - monday[0].timeInMillis) / 86400000.0
        val rahukal = TornevelCalculator.buildWeekdayPeriod(monday).single()
        assertEquals(daylight / 8, rahukal.start, 1e-9)
        assertEquals(daylight / 4, rahukal.end, 1e-9)
    }
}
