/*
 * Runs as a WorkManager coroutine job: reads the jobspace name from string resources, fetches a
 * Hijri update for "prod" through CloudDBTransport, then passes the result's value to HijriSync.
 */
package com.talmelio.v4.basecal.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.cloud.CloudDBTransport
import app.hijri.HijriSync
import app.resources.ResourceIds

class HijriCloudWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val jobspace = applicationContext.getString(ResourceIds.jobspace)
        val updateResult = CloudDBTransport.fetchHijriUpdate(
            this.applicationContext,
            "prod",
            jobspace
        )

        // A false sync outcome ends as failure, not retry, so WorkManager does not rerun this job.
        return when (HijriSync.syncHijriFromUpdate(this.applicationContext, updateResult.value)) {
            true -> Result.success()
            false -> Result.failure()
        }
    }
}
