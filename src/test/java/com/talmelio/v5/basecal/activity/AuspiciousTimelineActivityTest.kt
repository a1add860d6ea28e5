/*
 * Robolectric tests of AuspiciousTimelineActivity. The segments titled directionalTimeLabel and
 * dayTornevelLabel must match TornevelFormatter's text for the base location, and the timeline
 * view's height must follow its row count before and after a mode change. A missing operation
 * extra must finish the screen, and with operation 400 a Wednesday picked in the date picker must
 * set a given mode label. open() polls the main looper for up to five seconds until segments
 * arrive or the activity finishes. pick() drives a PickerLabel through its popup menu.
 */
package com.talmelio.v5.basecal.activity

import android.content.Intent
import app.hijri2.TornevelFormatter
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import app.tornevel.TornevelCalculator
import app.ui.DensityUtils
import basecal.R
import clock.CalendarClock
import com.talmelio.v4.basecal.widgets.PickerLabel
import com.talmelio.v5.basecal.widgets.AuspiciousTimelineView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AuspiciousTimelineActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Opened as FeatureLauncher opens it for codes 80 (300) and 81 (400). */
    private fun open(operation: Int?): AuspiciousTimelineActivity {
        val intent = Intent(context, AuspiciousTimelineActivity::class.java)
        if (operation != null) intent.putExtra("com.appside.timeline.operation", operation)
        val activity = Robolectric.buildActivity(AuspiciousTimelineActivity::class.java, intent).setup().get()
        // The timeline waits for WidgetDataHelper's package, built off the main thread.
        val timeline = activity.findViewById<AuspiciousTimelineView>(R.id.timeline_view)
        val end = System.currentTimeMillis() + 5000
        // The loop also stops on isFinishing, so an activity that closes itself is returned
        // without waiting out the five seconds.
        while (timeline.hourSegmentMap.isEmpty() && !activity.isFinishing && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return activity
    }

    private fun pick(label: PickerLabel, index: Int) {
        label.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's item listener directly for the entry at index, as a tap on that item
        // would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(index))
    }

    @Test
    fun todaysBarbelaAndKalbelaAtTheBaseCityAreTheDayPagesOnes() {
        val timeline = open(300).findViewById<AuspiciousTimelineView>(R.id.timeline_view)
        val today = CalendarClock.getCalendar(context.getString(R.string.default_country))
        // Uses a fixed GMT+5:30 zone, the base latitude and longitude from settings, and the day
        // from CalendarClock for the default country.
        val zone = TimeZone.getTimeZone("GMT+5:30")
        val lat = SettingsPrefs.getBaseLatitude(context)
        val lon = SettingsPrefs.getBaseLongitude(context)
        // Formats the first segment with the given title, using the timeline's own sunrise.
        fun range(title: Int) = TornevelCalculator.formatTimeRange(context, timeline.sunrise!!,
            timeline.hourSegmentMap.values.first { it.titleRes == title })
        val formatter = TornevelFormatter.getInstance()
        assertEquals(formatter.formatDirectionalTime(context, today, zone, lat, lon),
            " <b>বারবেলা</b> - " + range(ResourceIds.directionalTimeLabel))
        assertTrue(formatter.formatDayTornevel(context, today, zone, lat, lon).contains(range(ResourceIds.dayTornevelLabel)))
    }

    @Test
    fun theTimelineIsAsTallAsItsRowsOnceItsSegmentsArrive() {
        val activity = open(300)
        ShadowLooper.idleMainLooper()
        val timeline = activity.findViewById<AuspiciousTimelineView>(R.id.timeline_view)
        fun px(dp: Int) = DensityUtils.dpToPx(context.resources, dp).toInt()
        fun assertRowsHeight() {
            // the barbela eighths meet inside an hour, which is still one full row
            val fullRows = timeline.visibleHours.distinct().size
            // Each distinct visible hour is a 72dp row, each of the other rows up to 28 is 24dp,
            // and 8dp is added twice. With 4 distinct hours that is 4 x 72 + 24 x 24 + 16 = 880dp.
            assertEquals(px(72) * fullRows + px(24) * (28 - fullRows) + px(8) * 2, timeline.height)
        }
        assertRowsHeight()
        // rahukal, after the first layout
        pick(activity.findViewById(R.id.mode_picker), 1)
        ShadowLooper.idleMainLooper()
        assertRowsHeight()
    }

    @Test
    fun abhijitIsRefusedForAWednesdayAndAnUnknownOperationClosesTheScreen() {
        // Without the operation extra, the screen finishes itself.
        assertTrue(open(null).isFinishing)
        val activity = open(400)
        val today = CalendarClock.getCalendar(context.getString(R.string.default_country))
        // Treats the date picker index as days ahead of today. On a Friday (6) the index is (4 - 6
        // + 7) % 7 = 5, and on a Wednesday it is 0.
        pick(activity.findViewById(R.id.date_picker), (Calendar.WEDNESDAY - today.get(Calendar.DAY_OF_WEEK) + 7) % 7)
        val mode = activity.findViewById<PickerLabel>(R.id.mode_picker)
        pick(mode, 1)
        // After mode 1 is picked for that Wednesday, the label must read amrt_mahendra_jog.
        assertEquals(context.getString(R.string.amrt_mahendra_jog), mode.text)
    }
}
