/*
 * read runs on Dispatchers.IO and parses the file with Gson. write blocks the calling thread and
 * stores the given text as it is.
 */
package app.crypto

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The weather answers kept on disk: one file per key in the cache directory's "weather" folder,
 * holding the JSON of a CacheFunctionResponse.
 */
object WeatherCacheStore {

    /**
     * key becomes the file name unchanged, so it must be a legal file name with no '/'.
     */
    private fun file(context: Context, key: String) = File(File(context.cacheDir, "weather"), key)

    /**
     * Null when nothing is stored under key, or what is stored cannot be read.
     */
    suspend fun read(context: Context, key: String): CacheFunctionResponse? = withContext(Dispatchers.IO) {
        val file = file(context, key)
        if (!file.exists()) null
        else runCatching { Gson().fromJson(file.readText(), CacheFunctionResponse::class.java) }.getOrNull()
    }

    fun write(context: Context, key: String, data: String) {
        val file = file(context, key)
        file.parentFile?.mkdirs()
        // The whole file is replaced; read can parse it only if data is the JSON of a
        // CacheFunctionResponse.
        file.writeText(data)
    }
}
