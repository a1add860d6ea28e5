package app.hijri2

import app.widget.data.DataPacket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class DateConverterTest {

    private fun regional(p: DataPacket) = listOf(p.regionalDay, p.regionalMonth, p.regionalYear)

    @Test
    fun monthBoundariesOfTheModernAndOlderRules() {
        fun day(y: Int, m: Int, d: Int, modern: Boolean = true) =
            regional(DateConverter.getPacketForDay(GregorianCalendar(y, m, d), modern))
        assertEquals(listOf(30, 11, 1431), day(2025, Calendar.APRIL, 13))
        assertEquals(listOf(1, 0, 1432), day(2025, Calendar.APRIL, 14))
        assertEquals(listOf(29, 10, 1431), day(2025, Calendar.MARCH, 14))
        assertEquals(listOf(30, 10, 1430), day(2024, Calendar.MARCH, 14))
        assertEquals(listOf(1, 11, 1430), day(2024, Calendar.MARCH, 15))
        assertEquals(listOf(1, 6, 1431), day(2024, Calendar.OCTOBER, 17))
        assertEquals(listOf(17, 10, 1430), day(2024, Calendar.FEBRUARY, 29, modern = false))
        assertEquals(listOf(1, 5, 1431), day(2024, Calendar.SEPTEMBER, 16, modern = false))
    }

    @Test
    fun otherAppCodesReadTheMonthModelsAndAnUnknownMonthGivesNothing() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val packet = DateConverter.getPacketForSs(context, GregorianCalendar(2025, Calendar.APRIL, 14))!!
        assertEquals(listOf(1, 0, 1947), listOf(packet.secondaryDay, packet.secondaryMonth, packet.otherYear))
        val before = DateConverter.getPacketForSs(context, GregorianCalendar(2025, Calendar.APRIL, 13))!!
        assertEquals(listOf(30, 11, 1946), listOf(before.secondaryDay, before.secondaryMonth, before.otherYear))
        assertNull(DateConverter.getPacketForSs(context, GregorianCalendar(2075, Calendar.JANUARY, 1)))
    }
}
