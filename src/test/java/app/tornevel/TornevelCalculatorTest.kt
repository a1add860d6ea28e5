/*
 * Checks that TornevelCalculator gives a Monday at Kolkata one period covering the second eighth
 * of daylight. Sunrise and sunset come from the PANJIKA sun times. Start and end are compared as
 * fractions of a day.
 */
package app.tornevel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import suntimes.SunTimesCalculator
import java.util.Calendar
import java.util.TimeZone

/** Kolkata in March 2025; Friday the 14th: sunrise 05:46:20, sunset 17:45:23. */
@RunWith(RobolectricTestRunner::class)
class TornevelCalculatorTest {
    private val ist = TimeZone.getTimeZone("Asia/Kolkata")

    private fun day(date: Int) = Calendar.getInstance(ist).apply { clear(); set(2025, Calendar.MARCH, date, 8, 0) }

    private fun times(date: Int) =
        SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA, ist, day(date), 22.5726, 88.3639)

    @Test
    fun rahukalIsTheWeekdaysEighthOfDaylight() {
        // Monday: the second eighth.
        val monday = times(17)
        // Daylight as a fraction of a day: sunset minus sunrise in millis, over the 86400000 ms in
        // a day. The period runs from 1/8 to 2/8 of that span, measured from sunrise.
        val daylight = (monday[1].timeInMillis - monday[0].timeInMillis) / 86400000.0
        // single() fails unless the Monday yields exactly one period.
        val rahukal = TornevelCalculator.buildWeekdayPeriod(monday).single()
        assertEquals(daylight / 8, rahukal.start, 1e-9)
        assertEquals(daylight / 4, rahukal.end, 1e-9)
    }
}
