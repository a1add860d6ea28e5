/*
 * Imports a remote sync database when a remote flag enables it. The values sync_id, sync_key and
 * sync_num come from FirebaseHelper, and sync_num is checked against the last import and this
 * app's sync id. It then becomes a path that S3PresignedUrlSigner turns into a signed URL for
 * SyncImporter. The sync_num is saved only after a successful import, so the next run with the
 * same value stops early.
 */
package com.talmelio.v2.basecal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.aws.S3PresignedUrlSigner
import app.core.FirebaseHelper
import app.network.DeviceIdProvider
import app.hijri2.SyncImporter
import app.resources.IntRes
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class SyncWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {

        try {
            FirebaseHelper.logEvent(applicationContext, "SYNC_CALLED", null)
            val remoteEnableKey: String = applicationContext.getString(ResourceIds.REMOTE_SYNC_KEY)
            if (FirebaseHelper.getBoolean(remoteEnableKey)) {
                val syncID: String = FirebaseHelper.getString("sync_id")
                val syncKey: String = FirebaseHelper.getString("sync_key")
                val syncInfo: String = FirebaseHelper.getString("sync_num")
                val lastSync = SettingsPrefs.getStringPref(applicationContext,
                    COM_TALMELIO_LAST_SYNC_INFO, "NONE")
                // The stored default is "NONE", so a remote sync_num of "NONE" also returns
                // success here, before any download.
                if (lastSync.equals(syncInfo, ignoreCase = true)) {
                    return Result.success()
                }
                // "NONE" in any of the three remote values means no sync is offered, and the run
                // falls through to failure.
                if (!"NONE".equals(syncID, ignoreCase = true) &&
                    !"NONE".equals(syncKey, ignoreCase = true) &&
                    !"NONE".equals(syncInfo, ignoreCase = true)) {
                    // For example, "3X15" passes when the APP_SYNC_ID resource is 3, and requests
                    // the path /sync/<prefix>/15/sync.db.
                    val syncId: Int = parseSyncId(syncInfo)
                    if (syncId != -1 && isSyncCompatible(syncInfo)) {

                        val ref = this::logError
                        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        val urlLabel = applicationContext.getString(ResourceIds.SYNC_PREFIX)
                        val apiPath = "/sync/$urlLabel/$syncId/sync.db"
                        val baseUrl = applicationContext.getString(ResourceIds.SYNC_URL)
                        val secret = applicationContext.getString(ResourceIds.SYNC_SECRET)
                        // The signed URL is awaited for at most one minute; a timeout or failure
                        // in get throws and reaches the catch below. The callback forwards any
                        // throwable to logError.
                        val url = S3PresignedUrlSigner.getInstance().requestPresignedUrl(now, baseUrl, apiPath, secret, syncID, syncKey, DeviceIdProvider.getInstance(applicationContext)) { t -> ref(t) }.get(1L, TimeUnit.MINUTES)
                        val success = SyncImporter.getInstance().importSyncData(applicationContext, url)
                        if (success) {
                            SettingsPrefs.saveString(applicationContext, COM_TALMELIO_LAST_SYNC_INFO, syncInfo)
                            FirebaseHelper.logEvent(applicationContext, "SYNC_SUCCESS", null)
                        }
                        return if (success) Result.success() else Result.failure()
                    }
                }
            }
        } catch (e: Exception) {
            FirebaseHelper.logEvent(applicationContext, "SYNC_ERR", null)
            FirebaseHelper.logException(e)
        }
        return Result.failure()
    }

    private fun logError(throwable: Throwable) {
        FirebaseHelper.logException(throwable)
    }

    /**
     * Returns the part after the first "X" as an int, or -1 when it is missing or not a number;
     * the split is case-sensitive, so "3x15" gives -1.
     */
    private fun parseSyncId(syncNumInfo: String): Int {
        var syncId = -1
        try {
            val parts = syncNumInfo.split("X").toTypedArray()
            syncId = parts[1].toInt()
        } catch (e: Exception) {
            FirebaseHelper.logException(e)
        }
        return syncId
    }

    /**
     * Compares only the part before the first "X". A mismatch returns false without logging, and
     * SYNC_NOT_ADAPTABLE is logged only when parsing throws.
     */
    private fun isSyncCompatible(syncNumInfo: String): Boolean {
        try {
            val parts = syncNumInfo.split("X").toTypedArray()
            val remoteAppSyncId = parts[0].toInt()
            val localAppSyncId = applicationContext.resources.getInteger(IntRes.APP_SYNC_ID)
            if (localAppSyncId == remoteAppSyncId) {
                return true
            }
        } catch (e: Exception) {
            FirebaseHelper.logException(e)
            FirebaseHelper.logEvent(applicationContext, "SYNC_NOT_ADAPTABLE", null)
        }
        return false
    }

    companion object {
        /**
         * Settings key that holds the sync_num of the last successful import.
         */
        private val COM_TALMELIO_LAST_SYNC_INFO = "com.talmelio.LAST_SYNC_INFO"
    }
}
