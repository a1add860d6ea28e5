/*
 * Deletes the files in the private directory "picgets_<id>" for the widget id given as WIDGET_ID
 * in the input data, then deletes the directory.
 */
package com.talmelio.v2.basecal.workers

import android.content.Context
import android.content.ContextWrapper
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.FirebaseHelper
import java.io.File

class PicgetCleanWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        try {
            val widgetId = inputData.getInt("WIDGET_ID", 0)
            // 0 is the default for an absent key, so it counts as a missing id.
            if (widgetId == 0) {
                return Result.failure()
            }
            // getDir creates the directory if needed, so the directory is deleted below either
            // way.
            val picgetDir = ContextWrapper(applicationContext).getDir("picgets_$widgetId", Context.MODE_PRIVATE)
            if (picgetDir.isDirectory) {
                val cachedFiles = picgetDir.list()
                for (cachedFile in cachedFiles) {
                    File(picgetDir, cachedFile).delete()
                }
            }
            // A directory can only be deleted once empty, which is why its files go first.
            picgetDir.delete()
        } catch (e: Exception) {
            FirebaseHelper.logException(e)
            return Result.failure()
        }
        return Result.success()
    }
}
