/*
 * Runs as a WorkManager coroutine job that applies a Hijri payload from input key "HijriSync"
 * through HijriSync.syncHijriFromPush and maps its Boolean outcome to success or failure.
 */
package com.talmelio.v4.basecal.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.hijri.HijriSync

class HijriDataWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        try {
            val hijriString = inputData.getString("HijriSync")

            // Null or empty input fails before any sync is tried.
            if (hijriString.isNullOrEmpty())
                return Result.failure()

            return when (HijriSync.syncHijriFromPush(this.applicationContext, hijriString)) {
                true -> Result.success()
                false -> Result.failure()
            }
        } catch (_: Exception) {
        }
        // Reached only after a caught Exception, which also ends as failure.
        return Result.failure()
    }
}
