/*
 * Reads the app's own version code from the package manager and hands it, with the context, to
 * ThumbnailCache.openDiskCache.
 */
package app.startup

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import app.hijri2.ThumbnailCache

/**
 * Start-up work that Application.onCreate runs after opening the database: opens the disk tier
 * of the thumbnail cache, keyed to the app's version.
 */
object AppInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // toInt keeps the low 32 bits of the long code, which is the code itself for any value up
        // to Int.MAX_VALUE.
        ThumbnailCache.getInstance().openDiskCache(context, PackageInfoCompat.getLongVersionCode(info).toInt())
    }
}
