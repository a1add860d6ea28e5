/*
 * Base for background workers that turn one month's holiday records into a per-day bitmask stored
 * in settings. computeMonthDots builds month and year-month keys through AppConfig and fetches the
 * matching day objects from HolidayDatabase. It sets one bit for each day with a qualifying
 * holiday and saves the result under a sync key. Subclasses choose which months to compute.
 */
package com.talmelio.v2.basecal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.config.AppConfig
import app.core.FirebaseHelper
import app.resources.ArrayRes
import app.resources.BoolRes
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import app.calendar.store.HolidayDatabase
import java.util.Calendar
import kotlin.math.pow

abstract class DotWorker internal constructor(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Custom dots need the boolean resource set and a flavor string other than "CALBD"; only then
     * is the current space name used for lookups.
     */
    private fun isCustomDotsEnabled(): Boolean {
        return applicationContext.resources.getBoolean(BoolRes.CUSTOM_DOTS) &&
                "CALBD" != applicationContext.getString(ResourceIds.DOTS_FLAVOR)
    }

    fun computeMonthDots(positionCalendar: Calendar): Boolean {
        var dbMonthDots: Long = 0
        val prefKeys: String?
        val yearCacheKey: String?
        val monthCacheKey: String?

        val yearMonthRange = arrayOf("", "")
        val monthRange = arrayOf("", "")
        val panjiSpaceName: String
        if (isCustomDotsEnabled()) {
            panjiSpaceName = SettingsPrefs.getCurrentPanjiSpaceName(applicationContext)
        } else {
            panjiSpaceName = ""
        }

        val monthNumber = positionCalendar[Calendar.MONTH]
        val year = positionCalendar[Calendar.YEAR]
        val appConfig: AppConfig = AppConfig.getInstance()

        prefKeys = appConfig.getSyncKey(positionCalendar, panjiSpaceName)
        yearCacheKey = appConfig.getYearMonthPrefix(year, monthNumber)
        monthCacheKey = appConfig.getMonthPrefix(monthNumber)

        yearMonthRange[0] = appConfig.getYearMonthKey(year, monthNumber)
        yearMonthRange[1] = "ZX"
        monthRange[0] = appConfig.getMonthKey(monthNumber)
        monthRange[1] = "ZX"

        val database = HolidayDatabase.getInstance(applicationContext)
        val dotsExcludedHolidays = listOf(*applicationContext.resources.getStringArray(ArrayRes.EXCLUDED_HOLIDAYS))

        // With no database, nothing is stored and the method still returns true.
        if (database != null) {
            val monthDots = database.getDayObjectsByRange(panjiSpaceName, yearMonthRange, monthRange)

            for ((key, jsonObject) in monthDots) {
                try {
                    // Keys starting with "21" have the month-only prefix stripped, and all others
                    // the year-month prefix; the rest is the day number.
                    val lookupCode = if (key.startsWith("21")) monthCacheKey else yearCacheKey
                    // For example, a remainder of "12" gives day 11, so bit 11 (value 2048) is
                    // set.
                    val day = key.replace(lookupCode!!, "").toInt() - 1
                    val holidayArray = jsonObject.getJSONArray("m")
                    for (i in 0 until holidayArray.length()) {
                        val holiday = holidayArray[i] as String
                        if (dotsExcludedHolidays.contains(holiday)) {
                            continue
                        }
                        if (holiday.startsWith("D")) {
                            // one bit per day of the month
                            dbMonthDots = (dbMonthDots.toInt() or 2.0.pow(day.toDouble()).toInt()).toLong()
                            break
                        }
                    }
                } catch (e: Exception) {
                    FirebaseHelper.logException(e)
                    // A malformed entry stops the whole month before saving, so the stored value
                    // for this key stays as it was.
                    return false
                }
            }
            SettingsPrefs.saveLong(applicationContext, prefKeys, dbMonthDots)
        }
        return true
    }
}
