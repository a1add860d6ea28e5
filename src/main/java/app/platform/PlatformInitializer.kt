/*
 * Keeps no state and returns nothing; its whole effect is the one FirebaseApp.initializeApp call
 * on the Application.
 */
package app.platform

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * Platform set-up that Application.onCreate runs once the database is open: Firebase, which the
 * topic subscriptions that follow need. Where the manifest's FirebaseInitProvider has set it up
 * already, the app it made is kept.
 */
object PlatformInitializer {
    @JvmStatic
    fun initialize(application: Application) {
        FirebaseApp.initializeApp(application)
    }
}
