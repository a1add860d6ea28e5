/*
 * Turns a Calendar date into a DataPacket that pairs it with a day, month and year in a second
 * calendar. getPacketForDate picks one of three paths: CalendarConverter when the calendar type is
 * "CALBD", fetchDataPacketRegional in panji mode, or fetchDataPacket otherwise. Both fetch paths
 * read a cached month JSON from ScarStorage and pass it through parseMonthModel, whose
 * DisplayStyle fields drive the day arithmetic. The month-length helpers and the isSuryaDrik
 * functions compare the "ss" and "dk" panji spaces, and the async variants run that work on
 * Dispatchers.IO.
 */
package app.hijri2

import android.content.Context
import android.text.TextUtils
import app.calendar.store.ScarStorage
import app.config.AppConfig
import app.core.FirebaseHelper
import app.lanvomex.CalendarConverter
import app.resources.ArrayRes
import app.resources.BoolRes
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import app.style.DisplayStyle
import clock.CalendarClock
import app.widget.data.DataPacket
import app.widget.data.WidgetData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Calendar

object DateConverter {

    /**
     * Subtracts 593 from width, which fetchDataPacket sets to the Gregorian year, and adds one
     * when height (the month index) is at least 9, or at least 8 in the second half. For width
     * 2024 and height 8, this gives 1431 when secondHalf is false and 1432 when it is true.
     */
    private fun computeYearOffset(monthModel: DisplayStyle, secondHalf: Boolean): Int {
        var offset = monthModel.width - 593
        if (monthModel.height >= 8 && secondHalf || monthModel.height >= 9) {
            offset++
        }
        return offset
    }

    /**
     * Uses the same pattern with 79 and thresholds 4 and 3. For width 2024 and height 3, this
     * gives 1945 when secondHalf is false and 1946 when it is true.
     */
    private fun computeMonthOffset(monthModel: DisplayStyle, secondHalf: Boolean): Int {
        var offset = monthModel.width - 79
        if (monthModel.height >= 3 && secondHalf || monthModel.height >= 4) {
            offset++
        }
        return offset
    }

    private suspend fun fetchDataPacket(context: Context, forDay: Calendar): DataPacket? {
        val storage = ScarStorage.create(context) ?: return null
        val modelId = AppConfig.getInstance().getModelId(forDay.get(Calendar.YEAR), forDay.get(Calendar.MONTH))
        val monthJson = storage.getCachedObject(modelId, "month")
        val month = parseMonthModel(context, monthJson, forDay)
        val dayOfMonth = forDay.get(Calendar.DAY_OF_MONTH)
        val months = context.resources.getStringArray(ArrayRes.MONTH_SPLIT_NAMES)
        // Each entry holds the two secondary months of a Gregorian month, separated by "-"
        val parts = months[forDay.get(Calendar.MONTH)].split("-")

        // parseMonthModel returns null when the JSON is missing or unreadable, and the whole
        // packet is then null.
        if (month != null) {
            // height and width must be overwritten before the offset helpers run, because both
            // helpers read them.
            month.height = forDay.get(Calendar.MONTH)
            month.width = forDay.get(Calendar.YEAR)
            // Zero-based position from the model's start. With phase 10, kind2 0 and day 25 the
            // position is 34; with mode 30 it rolls to day 4 of the month in parts[1].
            var day = month.phase.toInt() + month.kind2 + (dayOfMonth - 1)
            var monthNum = parts[0].toInt()
            var yearOffset = computeYearOffset(month, false)
            var monthOffset = computeMonthOffset(month, false)
            // A position exactly equal to mode stays in the first month.
            if (day > month.mode) {
                day -= month.mode
                monthNum = parts[1].toInt()
                yearOffset = computeYearOffset(month, true)
                monthOffset = computeMonthOffset(month, true)
            }
            // Here the secondary fields get the derived values and the regional fields keep the
            // Gregorian date, the reverse of fetchDataPacketRegional.
            return DataPacket().apply {
                secondaryMonth = monthNum
                secondaryYear = yearOffset
                secondaryDay = day
                regionalYear = forDay.get(Calendar.YEAR)
                regionalMonth = forDay.get(Calendar.MONTH)
                regionalDay = dayOfMonth
                otherYear = monthOffset
            }
        }
        return null
    }

    private suspend fun fetchDataPacketRegional(context: Context, forDay: Calendar, panji: String?): DataPacket? {
        val storage = ScarStorage.create(context) ?: return null
        val month = forDay.get(Calendar.MONTH)
        val year = forDay.get(Calendar.YEAR)
        val day = forDay.get(Calendar.DAY_OF_MONTH)
        // Months after April (index above 3) subtract 593, the rest 594, so May 2024 gives 1431
        // and March 2024 gives 1430, the same rule as toRegionalYear.
        val yearOffset = if (month > 3) 593 else 594
        var sYear = year - yearOffset
        var sMonth = CalendarUtils.SHIFT_BY_8[month]
        val modelId = AppConfig.getInstance().getHijriModelId(sYear, sMonth)
        val monthKey = "month_$panji"
        val monthJson = storage.getCachedObject(modelId, monthKey)
        val regional = parseMonthModel(context, monthJson, forDay)

        if (regional != null) {
            val cal = forDay.clone() as Calendar
            val phase = regional.phase.toInt()
            val monthLength = regional.level

            // Counts from the model's start day in the previous month. For 15 March 2024 with
            // phase 20, February has 29 days, so rDay is 29 - 20 + 15 = 24.
            cal.add(Calendar.MONTH, -1)
            cal.set(Calendar.DAY_OF_MONTH, phase)
            val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            var rDay = maxDay - phase + day

            // Reaching the month's length rolls into the next regional month. Month 11 wraps to 0
            // and bumps the year.
            if (rDay >= monthLength) {
                // For 28 March with level 30, 37 becomes 7 and the month advances; rDay is then 8
                // after the increment below.
                rDay -= monthLength
                if (sMonth == 11) {
                    sYear++
                }
                sMonth++
                sMonth %= 12
            }
            // The count so far is zero-based, so this makes the day one-based.
            rDay++

            return DataPacket().apply {
                // The secondary fields keep the Gregorian date and the regional fields get the
                // computed values.
                secondaryMonth = month
                secondaryYear = year
                secondaryDay = day
                regionalYear = sYear
                regionalMonth = sMonth
                regionalDay = rDay
                otherYear = sYear + 515
            }
        }
        return null
    }

    /**
     * In panji mode kind, level and grade come from the JSON; otherwise they come from forDay's
     * Gregorian month. phase and mode always come from the JSON, and any read failure yields null.
     */
    private fun parseMonthModel(context: Context, modelObject: JSONObject?, forDay: Calendar): DisplayStyle? {
        if (modelObject == null) return null
        val month = DisplayStyle()
        if (context.resources.getBoolean(BoolRes.IS_PANJI_MODE)) {
            try {
                month.kind = modelObject.getInt("i").toByte()
                month.level = CalendarUtils.readModelP(modelObject)
                month.grade = CalendarUtils.readModelQ(modelObject)
            } catch (e: Exception) {
                return null
            }
        } else {
            val year = forDay.get(Calendar.YEAR)
            val monthVal = forDay.get(Calendar.MONTH)
            val date = Calendar.getInstance()
            date.set(Calendar.YEAR, year)
            date.set(Calendar.MONTH, monthVal)
            date.set(Calendar.DAY_OF_MONTH, 1)
            // DAY_OF_WEEK runs from 1 to 7 starting on Sunday, so kind runs from 0 for Sunday to 6
            // for Saturday.
            month.kind = (date.get(Calendar.DAY_OF_WEEK) - 1).toByte()
            month.level = date.getActualMaximum(Calendar.DAY_OF_MONTH).toByte()
            // Stepping back from the 1st lands on the previous month's last day, for example 29
            // for 1 March 2024.
            date.add(Calendar.DAY_OF_MONTH, -1)
            month.grade = date.get(Calendar.DAY_OF_MONTH).toByte()
        }
        try {
            month.phase = CalendarUtils.readModelS(modelObject)
            month.mode = CalendarUtils.readModelT(modelObject)
        } catch (e: Exception) {
            return null
        }
        return month
    }

    /**
     * Needs no storage and never returns null. The modern flag affects the regional day and month
     * but not the year.
     */
    fun getPacketForDay(forDay: Calendar, modern: Boolean): DataPacket {
        val conv = CalendarConverter.getInstance()
        return DataPacket().apply {
            regionalDay = conv.getRegionalDay(forDay, modern)
            regionalMonth = conv.getRegionalMonth(forDay, modern)
            regionalYear = conv.getRegionalYear(forDay)
            secondaryDay = forDay.get(Calendar.DAY_OF_MONTH)
            secondaryMonth = forDay.get(Calendar.MONTH)
            secondaryYear = forDay.get(Calendar.YEAR)
        }
    }

    /**
     * Starts at the model's phase day in month (height + 3) % 12 and moves cellIndex days. For
     * height 10 and width 1431 that is February 2025, and Calendar.add carries overflow into later
     * months.
     */
    fun getCellDate(monthModel: DisplayStyle, cellIndex: Int): Calendar {
        val day = monthModel.phase.toInt()
        val month = (monthModel.height + 3) % 12
        val year = toGregorianYear(monthModel.width, monthModel.height)
        val cal = CalendarClock.now()
        cal.set(year, month, day)
        cal.add(Calendar.DAY_OF_MONTH, cellIndex)
        return cal
    }

    /**
     * For year 1431, month 9 gives 2025 and month 8 gives 2024.
     */
    fun toGregorianYear(regionalYear: Int, regionalMonth: Int): Int {
        var offset = 593
        if (regionalMonth > 8) offset++
        return regionalYear + offset
    }

    /**
     * The calendar-type check comes first, so "CALBD" ignores panji mode.
     */
    suspend fun getPacketForDate(context: Context, forDay: Calendar): DataPacket? {
        val type = context.getString(ResourceIds.CALENDAR_TYPE)
        if ("CALBD" == type) {
            return getPacketForDay(forDay, SettingsPrefs.isShowWidget(context))
        }
        if (context.resources.getBoolean(BoolRes.IS_PANJI_MODE)) {
            return fetchDataPacketRegional(context, forDay, SettingsPrefs.getCurrentPanjiSpaceName(context))
        }
        return fetchDataPacket(context, forDay)
    }

    /**
     * Forces the "dk" space regardless of the user's current panji space.
     */
    suspend fun getPacketForDkPanji(context: Context, forDay: Calendar): DataPacket? {
        if (context.resources.getBoolean(BoolRes.IS_PANJI_MODE)) {
            return fetchDataPacketRegional(context, forDay, "dk")
        }
        return fetchDataPacket(context, forDay)
    }

    /**
     * Forces the "ss" space regardless of the user's current panji space.
     */
    suspend fun getPacketForSs(context: Context, forDay: Calendar): DataPacket? {
        if (context.resources.getBoolean(BoolRes.IS_PANJI_MODE)) {
            return fetchDataPacketRegional(context, forDay, "ss")
        }
        return fetchDataPacket(context, forDay)
    }

    /**
     * Returns [0, 0] when the two regional months differ, storage is unavailable or either model
     * read fails. Only month indices are compared, not years. context and both packets must be
     * non-null, since their !! sits outside the try.
     */
    suspend fun getMonthMaxDays(context: Context?, activePackage: DataPacket?, otherPackage: DataPacket?, otherPanji: Boolean): IntArray {
        val result = IntArray(2)
        if (activePackage!!.regionalMonth != otherPackage!!.regionalMonth) return result
        var panji = SettingsPrefs.getCurrentPanjiSpaceName(context!!)
        var key = AppConfig.getInstance().getHijriModelId(activePackage.regionalYear, activePackage.regionalMonth)
        var monthKey = "month_$panji"
        val storage = ScarStorage.create(context) ?: return result
        val activeJson = storage.getCachedObject(key, monthKey)
        // The second lookup uses the space selected by otherPanji instead of the current one.
        panji = SettingsPrefs.getPanjiSpaceName(context, otherPanji)
        key = AppConfig.getInstance().getHijriModelId(otherPackage.regionalYear, otherPackage.regionalMonth)
        monthKey = "month_$panji"
        val otherJson = storage.getCachedObject(key, monthKey)
        try {
            // A missing JSON throws at !!, which is caught. Both slots are assigned only after
            // both reads succeed, so both then stay 0.
            val activeDays = CalendarUtils.readModelP(activeJson!!)
            val otherDays = CalendarUtils.readModelP(otherJson!!)
            result[0] = activeDays.toInt()
            result[1] = otherDays.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Applies the same logic as getMonthMaxDays to WidgetData fields.
     */
    suspend fun getMonthMaxDaysForPackage(context: Context?, activePackage: WidgetData, otherPackage: WidgetData, otherPanji: Boolean): IntArray {
        val result = IntArray(2)
        if (activePackage.regionalMonthIndex != otherPackage.regionalMonthIndex) return result
        var panji = SettingsPrefs.getCurrentPanjiSpaceName(context!!)
        var key = AppConfig.getInstance().getHijriModelId(activePackage.regionalYearNumber, activePackage.regionalMonthIndex)
        var monthKey = "month_$panji"
        val storage = ScarStorage.create(context) ?: return result
        val activeJson = storage.getCachedObject(key, monthKey)
        panji = SettingsPrefs.getPanjiSpaceName(context, otherPanji)
        key = AppConfig.getInstance().getHijriModelId(otherPackage.regionalYearNumber, otherPackage.regionalMonthIndex)
        monthKey = "month_$panji"
        val otherJson = storage.getCachedObject(key, monthKey)
        try {
            val activeDays = CalendarUtils.readModelP(activeJson!!)
            val otherDays = CalendarUtils.readModelP(otherJson!!)
            result[0] = activeDays.toInt()
            result[1] = otherDays.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    // Twelve "x"-separated codes: a letter from 'A' for the month index, then up to two day markers offset by 224
    fun getPanjiMonthIndex(calendar: Calendar, data: String): Int {
        // Returns -1 on empty data, a count other than twelve, a code without one or two markers,
        // or any exception, which is logged.
        if (TextUtils.isEmpty(data)) return -1
        try {
            val parts = data.split("x")
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            if (parts.size != 12) return -1
            val code = parts[calendar.get(Calendar.MONTH)]
            var monthIdx = code[0].code - 65
            // Adding 11 before the modulo wraps month 0 back to 11.
            val prevMonth = (monthIdx + 11) % 12
            val nextMonth = (monthIdx + 1) % 12
            val firstHalfCode = code.substring(1)
            if (firstHalfCode.isEmpty() || firstHalfCode.length > 2) return -1
            val firstHalf = firstHalfCode[0].code - 224
            // A marker equal to 224 means no boundary, so the letter's month applies all month.
            if (firstHalf == 0) return monthIdx
            if (firstHalfCode.length == 1) {
                // With one marker of 15 on 'C', day 20 gives 2 and day 10 gives the previous
                // month, 1.
                if (dayOfMonth >= firstHalf) return monthIdx
                monthIdx = prevMonth
            } else {
                val secondHalf = firstHalfCode[1].code - 224
                // With markers 10 and 25, day 5 gives the previous month, day 15 the letter's
                // month and day 27 the next month.
                if (dayOfMonth >= firstHalf) {
                    if (dayOfMonth >= secondHalf) {
                        monthIdx = nextMonth
                    } else {
                        return monthIdx
                    }
                } else {
                    monthIdx = prevMonth
                }
            }
            return monthIdx
        } catch (e: Exception) {
            FirebaseHelper.logException(e)
        }
        return -1
    }

    /**
     * For 2024, month 4 gives 1431 and month 3 gives 1430.
     */
    fun toRegionalYear(gregYear: Int, gregMon: Int): Int {
        var offset = 594
        if (gregMon > 3) offset--
        return gregYear - offset
    }

    /**
     * Uses the fixed BASE_DATE resource rather than today, and clones it so each fetch gets its
     * own Calendar. It returns false if either packet is missing, and true unless both the
     * regional day and the month lengths match.
     */
    suspend fun isSuryaDrikDiffDayMonth(context: Context): Boolean {
        val date = CalendarClock.parse(context.getString(ResourceIds.BASE_DATE))
        val ss = getPacketForSs(context, date.clone() as Calendar)
        val dk = getPacketForDkPanji(context, date.clone() as Calendar)
        if (ss == null || dk == null) return false
        val isDrik = SettingsPrefs.isDrikSystem(context)
        val primary = if (isDrik) dk else ss
        val secondary = if (isDrik) ss else dk
        // If the two regional months differ, both lengths come back 0 and compare equal, so only
        // the day decides.
        val maxDays = getMonthMaxDays(context, primary, secondary, !isDrik)
        return !(dk.regionalDay == ss.regionalDay && maxDays[0] == maxDays[1])
    }

    /**
     * Creates a new IO scope on every call, tied to no lifecycle, and delivers the result on the
     * main thread.
     */
    fun isSuryaDrikDiffDayMonthAsync(context: Context, completionListener: ResultCallback<Boolean>) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = isSuryaDrikDiffDayMonth(context)
            withContext(Dispatchers.Main) {
                completionListener.onResult(result)
            }
        }
    }

    /**
     * Compares only the regional day for the current clock time, not the month lengths.
     */
    suspend fun isSuryaDrikDiffToday(context: Context): Boolean {
        val today = CalendarClock.now()
        val ss = getPacketForSs(context, today.clone() as Calendar)
        val dk = getPacketForDkPanji(context, today.clone() as Calendar)
        if (ss == null || dk == null) return false
        return dk.regionalDay != ss.regionalDay
    }

    /**
     * Unlike isSuryaDrikDiffDayMonthAsync, the callback runs on the IO thread.
     */
    fun isSuryaDrikDiffTodayAsync(context: Context, callback: ResultCallback<Boolean>) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = isSuryaDrikDiffToday(context)
            callback.onResult(result)
        }
    }
}
