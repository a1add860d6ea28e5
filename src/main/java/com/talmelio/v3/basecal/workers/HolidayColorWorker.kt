/*
 * Builds, for each regional month, a bitmask of the days that are holidays and stores it as a long
 * in SettingsPrefs. It reads the holiday date strings from HolidayDatabase, parses each one as
 * yyyy-MM-dd and converts it to a regional date with DateConverter. The month id from AppConfig is
 * combined with the current calculation mode index to form the preference key. Dates that fail to
 * parse or have no converted packet are skipped, and masks are written only after every date has
 * been processed.
 */
package com.talmelio.v3.basecal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.calendar.store.HolidayDatabase
import app.hijri2.DateConverter
import app.config.AppConfig
import app.resources.BoolRes
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow
import kotlinx.coroutines.runBlocking

class HolidayColorWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        // The work runs on the worker's background thread and success is returned only after the
        // masks are saved.
        runBlocking {
            val isBangla = applicationContext.resources.getBoolean(BoolRes.use_localized_month_key)
            // Locale.ENGLISH makes the parsing of these stored dates independent of the device
            // locale.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val holidayDatabase = HolidayDatabase.getInstance(applicationContext)
            val holidayDates =
                holidayDatabase.getHolidayDates(applicationContext.getString(ResourceIds.holiday_calendar_key))
            val monthMasks = mutableMapOf<String, Long>()
            for (dateText in holidayDates) {
                // A malformed date skips only that entry and does not fail the whole job.
                val date = try { simpleDateFormat.parse(dateText) } catch (e: ParseException) { continue }
                val cal = Calendar.getInstance()
                cal.setTime(date)
                val dataModel = DateConverter.getPacketForDate(applicationContext, cal)
                val calculationModeIndex = SettingsPrefs.getCalculationModeIndex(applicationContext)
                if (dataModel != null) {
                    val appConfig = AppConfig.getInstance()
                    val regionalYear = dataModel.regionalYear
                    val regionalMonth = dataModel.regionalMonth
                    val baseMonthKey =
                        if (isBangla) appConfig.getHijriModelId(regionalYear, regionalMonth) else appConfig.getHijriModelId(
                            regionalYear, regionalMonth
                        )
                    // The calculation mode index is part of the key, so each mode gets its own
                    // separate set of stored masks.
                    val monthKey =
                        AppConfig.getInstance().buildMonthKey(
                            baseMonthKey,
                            calculationModeIndex
                        )
                    // A month seen for the first time starts at 0 so that the OR below has a
                    // value; holidays on days 1 and 5 give 1 or 16 = 17.
                    if (!monthMasks.containsKey(monthKey)) monthMasks[monthKey] = 0L
                    // Each holiday day of the month sets its own bit in the month's mask
                    monthMasks[monthKey] = (2.0.pow((dataModel.regionalDay - 1).toDouble())
                        .toLong() or monthMasks[monthKey]!!)
                }
            }
            // Only months with at least one holiday are written, and keys for other months are
            // left as they were.
            for (key in monthMasks.keys) {
                monthMasks[key]?.let { SettingsPrefs.saveLong(applicationContext, key, it) }
            }
        }
        // Success is returned however many dates were skipped.
        return Result.success()
    }
}
