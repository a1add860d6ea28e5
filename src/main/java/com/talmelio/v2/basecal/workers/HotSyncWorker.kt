/*
 * Applies a sync payload passed in as input data. The JSON under SYNC_JSON is parsed into a DBSync
 * with Gson and handed to HolidayDatabase.applySync. Callers must set both companion keys.
 */
package com.talmelio.v2.basecal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.talmelio.v2.help.database.model.DBSync
import app.core.FirebaseHelper
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import app.calendar.store.HolidayDatabase
import com.google.gson.Gson

class HotSyncWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        try {
            val database = HolidayDatabase.getInstance(applicationContext)
            var syncJson = inputData.getString(SYNC_JSON)
            val numeralSyncId = inputData.getInt(SYNC_ID, -1)
            var success = false
            // A missing SYNC_ID reads as -1; that, or a null database, ends in failure without
            // touching the database.
            if (numeralSyncId != -1 && database != null) {
                success = database.applySync(Gson().fromJson(syncJson, DBSync::class.java))
                if (success) {
                    // For example, id 7 stores true under the SYNC_PREFIX string plus "_7", and
                    // only after applySync reports success.
                    val syncOnce = applicationContext.getString(ResourceIds.SYNC_PREFIX) + "_" + numeralSyncId
                    SettingsPrefs.saveBoolean(applicationContext, syncOnce, true)
                }
            }
            return if (success) Result.success() else Result.failure()
        } catch (e: Exception) {
            // Any exception, including malformed JSON, is logged with a SYNC_ERR event and ends in
            // failure.
            FirebaseHelper.logEvent(applicationContext, "SYNC_ERR", null)
            FirebaseHelper.logException(e)
        }
        return Result.failure()
    }

    companion object {
        const val SYNC_JSON: String = "sync_json"
        const val SYNC_ID: String = "sync_id"
    }
}
