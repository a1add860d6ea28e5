/*
 * setUpApp must run before anything reads remote config through FirebaseHelper, since start takes
 * the server's URL, key and IV from it. Each call to start copies the /cloud resources into a new
 * temp directory and points documents at its prod/CALBD folder. Tests can therefore edit or delete
 * served files without touching the resources, and without affecting later servers. texts and
 * idleUntil serve the tests that wait for and read screen content.
 */
package server.cloud

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.FirebaseHelper
import app.res.XmlRes
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * For the cloud tests: the app's providers and remote config defaults, the cloud stand-in on the
 * app's address over a copy of the test documents (test resources /cloud), and a wait that runs the
 * main looper.
 */
object TestCloud {
    fun setUpApp() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(XmlRes.remote_config_defaults)
    }

    /** The documents of the app's space, in the copy the server last started serves. */
    lateinit var documents: File

    fun start(): CloudServer {
        // A new directory on every call, so each server starts from unedited documents, and
        // documents always refers to the most recent one.
        val root = Files.createTempDirectory("cloud").toFile()
        documents = File(root, "prod/CALBD")
        File(javaClass.getResource("/cloud")!!.toURI()).copyRecursively(root)
        return CloudServer(FirebaseHelper.getString("cloud_db_url"), FirebaseHelper.getString("cloud_db_aes"),
            FirebaseHelper.getString("cloud_db_iv"), root).also { it.start() }
    }

    /** The texts of a view and the views in it. */
    fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        // Depth-first with the parent before its children, appending everything into one list.
        if (v is TextView) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    fun idleUntil(done: () -> Boolean) {
        // Fails with "timed out" after 10 s of wall time. Each round sleeps 20 ms for background
        // threads and then advances the main looper 20 ms.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
