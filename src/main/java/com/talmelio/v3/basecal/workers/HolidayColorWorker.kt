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
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val holidayDatabase = HolidayDatabase.getInstance(applicationContext)
            val list =
                holidayDatabase.getHolidayDates(applicationContext.getString(ResourceIds.holiday_calendar_key))
            val hashMap = mutableMapOf<String, Long>()
            for (str in list) {
                // Stored dates are yyyy-MM-dd, parsed with an English locale so that digits parse
                // the same under any device locale.
                val date = try { simpleDateFormat.parse(str) } catch (e: ParseException) { continue }
                val cal = Calendar.getInstance()
                cal.setTime(date)
                val dataModel = DateConverter.getPacketForDate(applicationContext, cal)
                // The calculation mode is part of the month key, so masks for different modes are
                // stored under separate keys.
                val calculationModeIndex = SettingsPrefs.getCalculationModeIndex(applicationContext)
                if (dataModel != null) {
                    val instance = AppConfig.getInstance()
                    val regionalYear = dataModel.regionalYear
                    val regionalMonth = dataModel.regionalMonth
                    val baseMonthKey =
                        if (isBangla) instance.getHijriModelId(regionalYear, regionalMonth) else instance.getHijriModelId(
                            regionalYear, regionalMonth
                        )
                    val monthKey =
                        AppConfig.getInstance().buildMonthKey(
                            baseMonthKey,
                            calculationModeIndex
                        )
                    // Bit (day - 1) marks the day: day 1 gives 1 and day 5 gives 16, so holidays
                    // on days 1 and 5 give a mask of 17.
                    if (!hashMap.containsKey(monthKey)) hashMap[monthKey] = 0L
                    // Each holiday day of the month sets its own bit in the month's mask
                    hashMap[monthKey] = (2.0.pow((dataModel.regionalDay - 1).toDouble())
                        .toLong() or hashMap[monthKey]!!).toLong()
                }
            }
            // Only months with at least one holiday are written; keys for other months are left
            // untouched.
            for (str2 in hashMap.keys) {
                hashMap[str2]?.let { SettingsPrefs.saveLong(applicationContext, str2, it) }
            }
        }
        return Result.success()
    }
}
