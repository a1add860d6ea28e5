/*
 * Computes the dot bitmask for the month of the present moment and reports failure when
 * computeMonthDots returns false.
 */
package com.talmelio.v2.basecal.workers

import android.content.Context
import androidx.work.WorkerParameters
import java.util.Calendar
import java.util.Locale

class HomeCalDotWorker(context: Context, workerParams: WorkerParameters) :
    DotWorker(context, workerParams) {

    override fun doWork(): Result {
        val monthCalendar = Calendar.getInstance(Locale.ENGLISH).clone() as Calendar
        return if (computeMonthDots(monthCalendar)) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
