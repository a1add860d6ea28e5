/*
 * Builds WidgetData for two days through WidgetDataHelper and checks the regional full date, month
 * label, weekday and day-of-month text, including a leap day.
 */
package app.widget.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class WidgetDataHelperTest {

    /**
     * buildPackage answers through a listener, so build idles the main looper every 10 ms for up
     * to 5 s until onDataLoaded fires. If it never fires, built!! throws and the test fails
     * instead of hanging.
     */
    private fun build(year: Int, month: Int, day: Int): WidgetData {
        var built: WidgetData? = null
        WidgetDataHelper.buildPackage(RuntimeEnvironment.getApplication(), GregorianCalendar(year, month, day),
            object : WidgetDataListener {
                override fun onDataLoaded(data: WidgetData) {
                    built = data
                }
            })
        val end = System.currentTimeMillis() + 5000
        while (built == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return built!!
    }

    @Test
    fun buildsTheRegionalDateOfADay() {
        val context = RuntimeEnvironment.getApplication()
        val newYear = build(2025, Calendar.APRIL, 14)
        assertEquals("বৈশাখ ০১ তারিখ ১৪৩২", newYear.formatFullDate(context))
        // The month label keeps Latin digits for the year, while the full date and the day of
        // month use Bengali digits.
        assertEquals("এপ্রিল 2025", newYear.monthYearLabel)
        assertEquals("সোমবার", newYear.longWeekday)

        val leapDay = build(2024, Calendar.FEBRUARY, 29)
        assertEquals("ফাল্গুন ১৬ তারিখ ১৪৩০", leapDay.formatFullDate(context))
        assertEquals("২৯", leapDay.dayOfMonthText)
    }
}
