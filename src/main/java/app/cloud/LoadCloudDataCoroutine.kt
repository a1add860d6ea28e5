/*
 * Loads date data for a key from the meta store or, failing that, from the network, in two forms:
 * a top-level function yielding CloudDateData and a class yielding HijriUpdate. Both skip the
 * stored copy when the store reports the key's meta changed. Otherwise they parse the stored text
 * with Gson and go to the network when it is null or parses to null. Every network path queues a
 * StringRequest whose listener base64-decodes the body, parses it, resumes the caller, then stores
 * the decoded text with setMeta. The class's three network methods differ only in which nested
 * listener pair they attach.
 */
package app.cloud

import android.content.Context
import android.util.Log
import app.crypto.ContentDecoder
import app.crypto.MetaStore
import app.crypto.Result
import app.network.DeviceIdProvider
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.talmelio.azr.model.CloudDateData
import com.talmelio.azr.model.HijriUpdate
import com.talmelio.azr.model.MetaKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Loads the data for the key, either directly or from the local store,
 * falling back to a direct load when no usable local data exists.
 */
suspend fun loadCloudDataCoroutine(
    loader: MetaStore,
    key: MetaKey,
    context: Context,
    cacheKey: String
): Result<CloudDateData> = suspendCoroutine { continuation ->
    // Runs detached from the caller's scope and resumes the caller when done
    CoroutineScope(Dispatchers.IO).launch {
        // Each branch returns its value through return@run, so the single resume below runs once
        // whichever branch is taken.
        val result: Result<CloudDateData> = run {
            // When the store reports the key's meta changed, the local copy is never read and the
            // direct path is taken.
            if (loader.isMetaChanged(key)) {
                // directLoadCoroutine suspends on its own detached scope; this coroutine waits for
                // it before resuming its own caller.
                return@run directLoadCoroutine(context, cacheKey, loader, key)
            }

            val localData = loader.getMeta(key)

            // The whole stored text is written to the debug log under the tag CLOUDDB.
            Log.d("CLOUDDB", "Local data $localData")

            if (localData == null) {
                // No local data - fetch directly
                return@run directLoadCoroutine(context, cacheKey, loader, key)
            }

            // Try to parse local data
            val parsed = Gson().fromJson(localData, CloudDateData::class.java)
            // A null parse result is handled like missing data: the key is fetched again from the
            // network, which also overwrites the stored text on success.
            if (parsed != null) {
                Result.success(parsed)
            } else {
                // Local data not parsable - refetch directly
                directLoadCoroutine(context, cacheKey, loader, key)
            }
        }
        // This is the only place the caller's continuation is resumed, and a continuation may be
        // resumed only once.
        continuation.resume(result)
    }
}

/**
 * The same cache-or-network flow for HijriUpdate, with all inputs held in constructor fields;
 * cacheName is used as the request URL, and key selects the stored entry.
 */
class LoadCloudDataCoroutine(
    private val manager: MetaStore,
    private val key: MetaKey,
    private val context: Context,
    private val cacheName: String
) {

    /**
     * Branches: meta changed goes to directLoad, no stored text goes to retryLoad, stored text
     * that parses to null goes to directLoadRetry, else the parsed stored value is returned.
     */
    suspend fun run(): Result<HijriUpdate> {
        // When the key's meta changed, the stored copy is not read and a network fetch runs.
        // The stored text is only read on the other branch.
        return if (manager.isMetaChanged(key)) {
            directLoad()
        } else {
            // Read only on the unchanged branch, so a changed key never touches the stored copy.
            val data: String? = manager.getMeta(key)
            Log.d("CLOUDDB", "Local data $data")

            if (data == null) {
                // retryLoad, directLoad and directLoadRetry run the same request and parse steps;
                // only their listener classes differ.
                retryLoad()
            } else {
                val parsed = Gson().fromJson(data, HijriUpdate::class.java)

                if (parsed == null) {
                    directLoadRetry()
                } else {
                    Result.success(parsed)
                }
            }
        }
    }

    // The request runs in its own IO scope; the caller waits for the resumed result.
    private suspend fun directLoad(): Result<HijriUpdate> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            // Inside this class ResultListener and ErrorListener name the nested classes below,
            // not the top-level ones; the suspension ends when one of them resumes future.
            val result = suspendCoroutine<Result<String>> { future ->
                DeviceIdProvider.getInstance(context).add(
                    StringRequest(
                        Request.Method.GET,
                        cacheName,
                        ResultListener(future),
                        ErrorListener(future)
                    )
                )
            }
            if (result.isSuccess) {
                val response = result.value!!
                val parsed = Gson().fromJson(response, HijriUpdate::class.java)
                // On a null parse nothing is stored, so the next call still sees the old or
                // missing entry.
                if (parsed == null) {
                    continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    // The caller is resumed before the write, and what is written is the decoded
                    // text that was parsed.
                    continuation.resume(Result.success(parsed))
                    manager.setMeta(key, result.value!!)
                }
            } else {
                // The specific error is replaced by a generic message here.
                continuation.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }


    /**
     * Decodes the body with ContentDecoder; a null decode becomes a failure, so a body that does
     * not decode never reaches Gson.
     */
    class ResultListener(
        private val future: Continuation<Result<String>>
    ) : Response.Listener<String> {

        override fun onResponse(response: String) {
            handleResult(response)
        }

        private fun handleResult(response: String) {
            val decoded = ContentDecoder.decryptBase64(response)

            if (decoded == null) {
                future.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
            } else {
                future.resume(Result.success(decoded))
            }
        }
    }

    /**
     * Passes the VolleyError through as the failure; directLoad then swaps it for a generic
     * message.
     */
    class ErrorListener(
        private val future: Continuation<Result<String>>
    ) : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {
            future.resume(Result.failure(error))
        }
    }

    /**
     * Used when the stored text parses to null; on success its write replaces that stored text.
     */
    private suspend fun directLoadRetry(): Result<HijriUpdate> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            val result = suspendCoroutine<Result<String>> { future ->
                DeviceIdProvider.getInstance(context).add(
                    StringRequest(
                        Request.Method.GET,
                        cacheName,
                        DirectLoadSuccessListener(future),
                        DirectLoadErrorListener(future)
                    )
                )
            }
            if (result.isSuccess) {
                val response = result.value!!
                val parsed = Gson().fromJson(response, HijriUpdate::class.java)
                if (parsed == null) {
                    continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    continuation.resume(Result.success(parsed))
                    manager.setMeta(key, result.value!!)
                }
            } else {
                continuation.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }


    /**
     * Same decode-and-resume steps as the nested ResultListener, used only by directLoadRetry.
     */
    class DirectLoadSuccessListener(
        private val future: Continuation<Result<String>>
    ) : Response.Listener<String> {

        override fun onResponse(response: String) {
            handleResponse(response)
        }

        private fun handleResponse(response: String) {
            val decoded = ContentDecoder.decryptBase64(response)

            if (decoded == null) {
                future.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
            } else {
                future.resume(Result.success(decoded))
            }
        }
    }

    /**
     * Same as the nested ErrorListener, used only by directLoadRetry.
     */
    class DirectLoadErrorListener(
        private val future: Continuation<Result<String>>
    ) : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {
            future.resume(Result.failure(error))
        }
    }

    /**
     * Used when the store holds no text for the key.
     */
    private suspend fun retryLoad(): Result<HijriUpdate> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            val result = suspendCoroutine<Result<String>> { future ->
                DeviceIdProvider.getInstance(context).add(
                    StringRequest(
                        Request.Method.GET,
                        cacheName,
                        RetryLoadSuccessListener(future),
                        RetryLoadErrorListener(future)
                    )
                )
            }
            if (result.isSuccess) {
                val response = result.value!!
                val parsed = Gson().fromJson(response, HijriUpdate::class.java)
                if (parsed == null) {
                    continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    continuation.resume(Result.success(parsed))
                    manager.setMeta(key, result.value!!)
                }
            } else {
                continuation.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }


    /**
     * Same decode-and-resume steps as the nested ResultListener, used only by retryLoad.
     */
    class RetryLoadSuccessListener(
        private val future: Continuation<Result<String>>
    ) : Response.Listener<String> {

        override fun onResponse(response: String) {
            handleResponse(response)
        }

        private fun handleResponse(response: String) {
            val decoded = ContentDecoder.decryptBase64(response)

            if (decoded == null) {
                future.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
            } else {
                future.resume(Result.success(decoded))
            }
        }
    }

    /**
     * Same as the nested ErrorListener, used only by retryLoad.
     */
    class RetryLoadErrorListener(
        private val future: Continuation<Result<String>>
    ) : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {
            future.resume(Result.failure(error))
        }
    }
}
