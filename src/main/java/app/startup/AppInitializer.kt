package app.startup

import android.content.Context

/**
 * Start-up work that Application.onCreate runs after opening the database. No component of the
 * app needs it yet.
 */
object AppInitializer {
    @JvmStatic
    fun initialize(context: Context) {
    }
}
