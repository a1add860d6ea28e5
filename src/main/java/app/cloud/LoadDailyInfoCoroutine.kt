/*
 * Builds a daily data URL from a calendar date, derives the meta key from that URL and loads
 * through loadCloudDataCoroutine on the IO dispatcher. The same URL serves as both the store key
 * source and the request address.
 */
package app.cloud

import android.content.Context
import app.core.FirebaseHelper
import app.crypto.MetaKeyFactory
import app.crypto.Result
import com.talmelio.azr.model.CloudDateData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale

/**
 * Builds the daily data URL from the calendar date, derives its MetaKey
 * and delegates to loadCloudDataCoroutine.
 */
suspend fun loadDailyInfoCoroutine(
    calendar: Calendar,
    firstSegment: String,
    secondSegment: String,
    context: Context
): Result<CloudDateData> {
    return withContext(Dispatchers.IO) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the key stays the
        // same across locales.
        val day = String.format(Locale.ENGLISH, "%02d", calendar[Calendar.DAY_OF_MONTH])
        // Calendar.MONTH is zero-based: MONTH 0 with day 7 yields "01" and "07", giving the date
        // key year followed by "0107".
        val month = String.format(Locale.ENGLISH, "%02d", calendar[Calendar.MONTH] + 1)
        val year = calendar[Calendar.YEAR]
        val dateKey = year.toString() + month + day
        // Read on every call and passed as the first argument to buildDbUrl.
        val blobOrDirect = FirebaseHelper.getBoolean("cloud_db_direct_blob")
        val dbUrl = MetaKeyFactory.buildDbUrl(blobOrDirect, firstSegment, secondSegment, dateKey, "daily", "day")
        val key = MetaKeyFactory.createMetaKey(dbUrl)
        val loader = CloudDBTransport.createDataStore(context)

        loadCloudDataCoroutine(loader, key, context, dbUrl)
    }
}
