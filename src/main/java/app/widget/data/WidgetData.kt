package app.widget.data

import android.content.Context
import app.resources.ArrayRes
import app.resources.ResourceIds
import app.ui.NumberLocalizer
import java.util.Calendar
import java.util.Locale

/**
 * Text values built from one [DataPacket] and its [Calendar] date.
 */
class WidgetData(
    private val calendar: Calendar,
    context: Context,
    private val dataPacket: DataPacket,
    private val regional: Boolean
) {
    /**
     * Public lateinit values are set once during construction and have private setters, so callers
     * can only read them.
     */
    lateinit var monthYearLabel: String
        private set
    private lateinit var realMonthName: String
    private lateinit var localMonthArray: Array<String>
    lateinit var monthName: String
        private set
    private lateinit var shortWeekdayName: String
    private lateinit var longWeekdayName: String
    private lateinit var formattedDay: String
    lateinit var yearText: String
        private set
    private lateinit var localYearTextValue: String
    lateinit var otherYearText: String
        private set
    lateinit var dayOfMonthText: String
        private set
    private var day: Int = 0

    /**
     * Regional or secondary day, read from the packet on each call.
     */
    val dayNumber: Int
        get() = if (regional) dataPacket.regionalDay else dataPacket.secondaryDay

    /**
     * Local year and other year, each followed by its label.
     */
    fun formatSummary(context: Context): String {
        return localYearTextValue + " " + context.getString(ResourceIds.localYearSuffix) + " ," + otherYearText + " " + context.getString(ResourceIds.otherYearLabel)
    }

    /**
     * Day-of-month of the calendar date, without reference to the regional date.
     *
     * @return [String] zero-padded day-of-month
     */
    fun formatDayOfMonth(): String {
        // Locale.ENGLISH keeps ASCII digits whatever the default locale is, so day 7 gives "07".
        return String.format(Locale.ENGLISH, "%02d", calendar[Calendar.DAY_OF_MONTH])
    }

    /**
     * Regional or secondary day, zero-padded, in localized digits.
     */
    val dayText: String
        get() = formattedDay

    /**
     * Regional or secondary day, zero-padded, in English digits.
     */
    fun formatDay(): String {
        // Reads the packet on each call, whereas dayText holds the value fixed at construction.
        val day = if (regional) dataPacket.regionalDay else dataPacket.secondaryDay
        return String.format(Locale.ENGLISH, "%02d", day)
    }

    /**
     * Short date string: month, day and a day suffix.
     *
     * @return formatted date string
     */
    fun formatShortDate(context: Context): String {
        return "$localMonthName $formattedDay ${context.getString(ResourceIds.daySuffix)}"
    }

    /**
     * Short date string followed by the local year.
     *
     * @return formatted date string
     */
    fun formatFullDate(context: Context): String {
        return "$localMonthName $formattedDay ${context.getString(ResourceIds.daySuffix)} $localYearTextValue"
    }

    /**
     * Other year and local year, each with its labels.
     *
     * @return formatted date string
     */
    fun formatLongDate(context: Context): String {
        return context.getString(ResourceIds.otherYearLabel) + " " + otherYearText + "," + context.getString(ResourceIds.localYearPrefix) + " " + localYearTextValue + " " + context.getString(ResourceIds.longDateSuffix)
    }

    /**
     * Localized regional or secondary month name.
     *
     * @return month name string
     */
    val localMonth: String
        get() = localMonthName

    private lateinit var localMonthName: String

    /**
     * Localized short day-of-week name.
     *
     * @return day-of-week name string
     */
    val shortWeekday: String
        get() = shortWeekdayName

    /**
     * Localized long day-of-week name.
     *
     * @return day-of-week name string
     */
    val longWeekday: String
        get() = longWeekdayName

    /**
     * Regional or secondary year as plain digits.
     *
     * @return year string
     */
    val localYear: String
        get() = (if (regional) dataPacket.regionalYear else dataPacket.secondaryYear).toString()

    /**
     * Regional or secondary year in localized digits.
     *
     * @return formatted year string
     */
    val localYearText: String
        get() = localYearTextValue

    /**
     * Gregorian year from the underlying [Calendar].
     *
     * @return formatted year string
     */
    val calendarYear: String
        get() = calendar[Calendar.YEAR].toString()

    init {
        populateFields(context)
    }

    /**
     * Every lateinit field is assigned here during construction. If an index is out of range, the
     * constructor throws instead.
     */
    private fun populateFields(context: Context) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to 6. Both
        // weekday arrays must therefore start with Sunday.
        longWeekdayName = context.resources.getStringArray(ArrayRes.weekdaysLong)[calendar[Calendar.DAY_OF_WEEK] - 1]
        // The packet month is used as an index with no offset, so it must be 0-based and within
        // the array.
        realMonthName = context.resources.getStringArray(ArrayRes.monthsReal)[if (regional) dataPacket.regionalMonth else dataPacket.secondaryMonth]
        // Calendar.MONTH is 0-based (January is 0), so it indexes the array directly. The year is
        // appended in plain digits.
        monthYearLabel = context.resources.getStringArray(ArrayRes.months)[calendar[Calendar.MONTH]] + " " + calendar[Calendar.YEAR]
        // In regional mode this is the same array used for realMonthName, so the two names match.
        localMonthArray = if (regional) context.resources.getStringArray(ArrayRes.monthsReal) else context.resources.getStringArray(ArrayRes.secondaryMonths)
        localMonthName = localMonthArray[if (regional) dataPacket.regionalMonth else dataPacket.secondaryMonth]
        shortWeekdayName = context.resources.getStringArray(ArrayRes.weekdaysShort)[calendar[Calendar.DAY_OF_WEEK] - 1]

        // Taken from the same field dayNumber reads, but only once, at construction.
        day = if (regional) dataPacket.regionalDay else dataPacket.secondaryDay
        monthName = context.resources.getStringArray(ArrayRes.monthNames)[calendar[Calendar.MONTH]]

        // "%02d" pads to two places, so day 5 becomes "05" before NumberLocalizer converts the
        // digits.
        formattedDay = NumberLocalizer.formatLocalizedInt(day, "%02d", context)
        yearText = NumberLocalizer.toLocalizedDigits(calendar[Calendar.YEAR], context)
        localYearTextValue = NumberLocalizer.toLocalizedDigits(
            if (regional) dataPacket.regionalYear else dataPacket.secondaryYear, context
        )
        otherYearText = NumberLocalizer.toLocalizedDigits(dataPacket.otherYear, context)
        // Uses the Calendar's day-of-month, not the packet's day.
        dayOfMonthText = NumberLocalizer.formatLocalizedInt(calendar[Calendar.DAY_OF_MONTH], "%02d", context)
    }

    /**
     * Regional day.
     */
    val regionalDayNumber: Int
        get() = dataPacket.regionalDay

    /**
     * Regional month index.
     */
    val regionalMonthIndex: Int
        get() = dataPacket.regionalMonth

    /**
     * Regional year.
     */
    val regionalYearNumber: Int
        get() = dataPacket.regionalYear

    /**
     * Other year as plain digits.
     */
    val otherYearNumber: String
        get() = dataPacket.otherYear.toString()
}
