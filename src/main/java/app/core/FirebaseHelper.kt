/*
 * Wraps Firebase singletons for analytics events and user properties, topic subscription, remote
 * config fetch and typed reads, and crash exception recording. Every member is stateless and
 * fetches the SDK instance on each call. The remote config getters return the currently activated
 * values, or the XML defaults, so callers wanting fetched values should read them after
 * fetchRemoteConfig's listener runs.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.res.XmlRes

object FirebaseHelper {

    fun getStoreUrl(context: Context): String =
        "https://play.google.com/store/apps/details?id=${context.packageName}"

    fun getItemNameParam(): String = FirebaseAnalytics.Param.ITEM_NAME

    fun logEvent(context: Context, event: String, params: Bundle? = null) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }

    fun setUserProperty(context: Context, property: String, value: String?) {
        FirebaseAnalytics.getInstance(context).setUserProperty(property, value)
    }

    fun subscribeToTopic(context: Context, topic: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
    }

    /**
     * With a minimum fetch interval of 3600 seconds, a fetch within an hour of the last one is
     * answered from the cached config. The settings and defaults calls are asynchronous and are
     * not awaited before fetchAndActivate starts.
     */
    fun fetchRemoteConfig(activity: Activity, completeListener: Runnable) {
        val rc = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        rc.setConfigSettingsAsync(settings)
        rc.setDefaultsAsync(XmlRes.remote_config_defaults)
        // The listener is scoped to the activity, so it is removed if the activity stops first.
        // completeListener runs on success and on failure alike, because the task result is never
        // inspected.
        rc.fetchAndActivate().addOnCompleteListener(activity) { task ->
            completeListener.run()
        }
    }

    fun getString(key: String): String =
        FirebaseRemoteConfig.getInstance().getString(key)

    fun getBoolean(key: String): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean(key)

    fun getLong(key: String): Long =
        FirebaseRemoteConfig.getInstance().getLong(key)

    fun logException(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
