package app.widget.data

import android.content.Context
import app.hijri2.DateConverter
import app.resources.BoolRes
import app.resources.ResourceIds
import clock.CalendarClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * Loads the data for the widget and builds [WidgetData] from it.
 */
object WidgetDataHelper {
    //Load data based on the current date
    suspend fun loadPackage(context: Context): WidgetData? = withContext(Dispatchers.Default) {
        // Unlike buildPackage, this passes the calendar itself to the converter, not a copy.
        val calendar = CalendarClock.getCalendar(context.getString(ResourceIds.defaultCountry))
        val packet = DateConverter.getPacketForDate(context, calendar)
        // Returns null when the converter has no packet for the date. The regional flag comes from
        // a boolean resource.
        if (packet == null) null else WidgetData(calendar, context, packet, context.resources.getBoolean(BoolRes.useRegionalCalendar))
    }

    /**
     * Async method, so that we don't hang Main
     * @param listener called when the data is ready
     */
    fun buildDefaultPackage(context: Context, listener: WidgetDataListener) {
        val calendar = CalendarClock.getCalendar(context.getString(ResourceIds.defaultCountry))
        buildPackage(context, calendar, listener)
    }

    /**
     * Builds the data in the background and hands it to the listener on Main.
     * @param cal Calendar for which the data is required
     * @param listener called when the data is ready
     */
    fun buildPackage(context: Context, cal: Calendar, listener: WidgetDataListener) {
        // Conversion runs on Default so the calling thread is not blocked.
        CoroutineScope(Dispatchers.Default).launch {
            // The converter works on a copy, so any change it makes to the calendar does not reach
            // the one WidgetData reads.
            val packet = DateConverter.getPacketForDate(context, cal.clone() as Calendar)
            // If there is no packet, the listener is never called.
            if (packet != null) {
                // The listener is called on Main, so it can update views.
                withContext(Dispatchers.Main) {
                    listener.onDataLoaded(WidgetData(cal, context, packet, context.resources.getBoolean(BoolRes.useRegionalCalendar)))
                }
            }
        }
    }

    /**
     * Load data for a specific calendar, based on the settings.
     * @param dualCalendar - which of the two regional converters builds the data
     * @param listener - called when the data is ready
     */
    fun buildRegionalPackage(context: Context, cal: Calendar, dualCalendar: Boolean, listener: WidgetDataListener) {
        CoroutineScope(Dispatchers.Default).launch {
            // True selects the first-region converter and false the second. WidgetData's regional
            // flag still comes from the resource, not from this argument.
            val packet: DataPacket? = if (dualCalendar) DateConverter.getPacketForDkPanji(context, cal.clone() as Calendar)
            else DateConverter.getPacketForSs(context, cal.clone() as Calendar)
            if (packet != null) {
                withContext(Dispatchers.Main) {
                    listener.onDataLoaded(WidgetData(cal, context, packet, context.resources.getBoolean(BoolRes.useRegionalCalendar)))
                }
            }
        }
    }

    /**
     * Build data for the current date, with the regional converter chosen by the boolean.
     * @param dualCalendar - which of the two regional converters builds the data
     * @param listener - called when the data is ready
     */
    fun buildDefaultRegionalPackage(context: Context, dualCalendar: Boolean, listener: WidgetDataListener) {
        val calendar = CalendarClock.getCalendar(context.getString(ResourceIds.defaultCountry))
        buildRegionalPackage(context, calendar, dualCalendar, listener)
    }
}
