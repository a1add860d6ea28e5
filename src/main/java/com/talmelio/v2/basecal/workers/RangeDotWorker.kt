/*
 * Recomputes dot bitmasks for 24 consecutive months, from twelve months before the current one to
 * eleven months after it, and always returns success.
 */
package com.talmelio.v2.basecal.workers

import android.content.Context
import androidx.work.WorkerParameters
import java.util.Calendar
import java.util.Locale

class RangeDotWorker(context: Context, workerParams: WorkerParameters) :
    DotWorker(context, workerParams) {

    override fun doWork(): Result {
        val monthCalendar = Calendar.getInstance(Locale.ENGLISH)
        monthCalendar.add(Calendar.YEAR, -1)
        for (i in 0..23) {
            computeMonthDots(monthCalendar)
            monthCalendar.add(Calendar.MONTH, 1)
        }
        return Result.success()
    }
}
