/*
 * Sets up app-wide services when the process starts: it enables vector drawables from resources,
 * opens the holiday database and loads its cell data, runs the app and platform initializers, and
 * subscribes to Firebase messaging topics. The database is opened before PlatformInitializer runs.
 * The database is exposed read-only to the rest of the app.
 */
package com.talmelio.basecal

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import app.base.BaseApplication
import app.calendar.store.HolidayDatabase
import app.core.FirebaseHelper
import app.platform.PlatformInitializer
import app.resources.BoolRes
import app.resources.ResourceIds
import app.startup.AppInitializer
import seeds.SeedDataLoader

class Application : BaseApplication() {
    /**
     * Stays null if HolidayDatabase.getInstance returned null; only this class can assign it.
     */
    var database: HolidayDatabase? = null
        private set

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        initDatabase()

        PlatformInitializer.initialize(this)

        // An exception from any subscription skips the remaining ones and is only logged, so
        // startup continues.
        try {
            FirebaseHelper.subscribeToTopic(applicationContext, getString(ResourceIds.topic_tithi))
            FirebaseHelper.subscribeToTopic(applicationContext, getString(ResourceIds.topic_daily_event))
            FirebaseHelper.subscribeToTopic(applicationContext, getString(ResourceIds.topic_app_update))
            FirebaseHelper.subscribeToTopic(applicationContext, getString(ResourceIds.topic_db_update))
            FirebaseHelper.subscribeToTopic(applicationContext, getString(ResourceIds.topic_db_update_premium))
            // The hijri sync topic is added only when app_code equals CALBD, compared
            // case-insensitively.
            if ("CALBD".equals(getString(ResourceIds.app_code), ignoreCase = true)) {
                FirebaseHelper.subscribeToTopic(applicationContext, getString(ResourceIds.topic_hijrisync))
            }
        } catch (e: Exception) {
            Log.e("ERR", e.message, e)
        }
    }

    private fun initDatabase() {
        database = HolidayDatabase.getInstance(applicationContext)
        if (database != null) {
            // The null check above guards the !!, so cell data is loaded only when an instance
            // exists.
            database!!.loadCellData()
        } else {
            Toast.makeText(this, ResourceIds.database_error, Toast.LENGTH_LONG).show()
        }
        // Runs whether or not the database was opened.
        AppInitializer.initialize(applicationContext)

        // A boolean resource switches seed loading on or off, so it can differ per build or
        // resource qualifier.
        if (resources.getBoolean(BoolRes.load_seed_data)) {
            SeedDataLoader.initialize(this)
        }
    }
}
