/*
 * Both factory methods share one flag set and one request-code rule; they differ only in whether
 * the PendingIntent starts an activity or sends a broadcast.
 */
package app.tornevel

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Immutable PendingIntents for notifications and widgets. The request code is taken from the whole
 * intent, extras included, so intents that differ only in their extras (one per widget id) get a
 * PendingIntent each instead of sharing the first one's extras.
 */
object PendingIntentFactory {

    fun createActivityPendingIntent(context: Context, intent: Intent): PendingIntent =
        PendingIntent.getActivity(context, requestCode(intent), intent, FLAGS)

    fun createBroadcastPendingIntent(context: Context, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(context, requestCode(intent), intent, FLAGS)

    /**
     * Intents with equal URIs map to one code, so a repeat call returns the existing
     * PendingIntent, with FLAG_UPDATE_CURRENT replacing its extras.
     */
    private fun requestCode(intent: Intent): Int = intent.toUri(0).hashCode()

    /**
     * Android 12 and later refuse a PendingIntent that states neither FLAG_IMMUTABLE nor
     * FLAG_MUTABLE.
     */
    private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
}
