package app.platform

import android.app.Application

/**
 * Platform set-up that Application.onCreate runs once the database is open. The services the app
 * uses set themselves up from the manifest, so there is nothing more to start here.
 */
object PlatformInitializer {
    @JvmStatic
    fun initialize(application: Application) {
    }
}
