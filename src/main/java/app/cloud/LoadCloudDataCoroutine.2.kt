package app.cloud

import android.content.Context
import android.util.Log
import app.crypto.ContentDecoder
import app.crypto.MetaStore
import app.crypto.Result
import app.device.DeviceIdProvider
import app.json.JsonMapper
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.talmelio.azr.model.HijriUpdate
import com.talmelio.azr.model.MetaKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadCloudDataCoroutine(
    private val manager: MetaStore,
    private val key: MetaKey,
    private val context: Context,
    private val cacheName: String
) {

    suspend fun run(): Result<HijriUpdate> {
        // When the store reports the key, the stored copy is not read and a network fetch runs.
        // The stored text is only read on the other branch.
        return if (manager.hasMeta(key)) {
            directLoad()
        } else {
            val data: String? = manager.getMeta(key)
            Log.d("CLOUDDB", "Local data $data")

            if (data == null) {
                retryLoad()
            } else {
                val parsed = JsonMapper().fromJson(data, HijriUpdate::class.java)

                // Stored text that does not map to HijriUpdate is treated like no data, and a
                // fresh copy is fetched.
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
            // Bridges the Volley callbacks into a suspend call. Exactly one of the two listeners
            // resumes it per request.
            val result = suspendCoroutine<Result<String>> { future ->
                DeviceIdProvider.get(context).add(
                    StringRequest(
                        Request.Method.GET,
                        cacheName,
                        ResultListener(future),
                        ErrorListener(future)
                    )
                )
            }
            if (result.isSuccess) {
                // Safe to unwrap because the listeners only report success with a non-null decoded
                // string.
                val response = result.data!!
                val parsed = JsonMapper().fromJson(response, HijriUpdate::class.java)
                if (parsed == null) {
                    continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    // The caller is resumed before the cache write, so the write may finish after
                    // run() returns.
                    continuation.resume(Result.success(parsed))
                    // Stores the decoded text, not the raw response. It is written only after a
                    // successful parse, so unparseable responses never replace stored data.
                    manager.setMeta(key, result.data!!)
                }
            } else {
                // The VolleyError or decode failure from the listener is dropped here. Callers
                // only see this generic message.
                continuation.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }


    /**
     * Turns the response body into decoded text with ContentDecoder.decryptBase64. A null decode
     * becomes a failure rather than an empty success.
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
     * Passes the Volley error through unchanged, so the inner result keeps the network cause.
     */
    class ErrorListener(
        private val future: Continuation<Result<String>>
    ) : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {
            future.resume(Result.failure(error))
        }
    }

    /**
     * Same fetch, decode, parse and store sequence as directLoad. It is used when stored text
     * failed to parse.
     */
    private suspend fun directLoadRetry(): Result<HijriUpdate> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            val result = suspendCoroutine<Result<String>> { future ->
                DeviceIdProvider.get(context).add(
                    StringRequest(
                        Request.Method.GET,
                        cacheName,
                        DirectLoadSuccessListener(future),
                        DirectLoadErrorListener(future)
                    )
                )
            }
            if (result.isSuccess) {
                val response = result.data!!
                val parsed = JsonMapper().fromJson(response, HijriUpdate::class.java)
                if (parsed == null) {
                    continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    continuation.resume(Result.success(parsed))
                    manager.setMeta(key, result.data!!)
                }
            } else {
                continuation.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }


    /**
     * Same decoding rule as ResultListener.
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

    class DirectLoadErrorListener(
        private val future: Continuation<Result<String>>
    ) : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {
            future.resume(Result.failure(error))
        }
    }

    /**
     * Same fetch, decode, parse and store sequence as directLoad. It is used when the store
     * returned no text for the key.
     */
    private suspend fun retryLoad(): Result<HijriUpdate> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            val result = suspendCoroutine<Result<String>> { future ->
                DeviceIdProvider.get(context).add(
                    StringRequest(
                        Request.Method.GET,
                        cacheName,
                        RetryLoadSuccessListener(future),
                        RetryLoadErrorListener(future)
                    )
                )
            }
            if (result.isSuccess) {
                val response = result.data!!
                val parsed = JsonMapper().fromJson(response, HijriUpdate::class.java)
                if (parsed == null) {
                    continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    continuation.resume(Result.success(parsed))
                    manager.setMeta(key, result.data!!)
                }
            } else {
                continuation.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }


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

    class RetryLoadErrorListener(
        private val future: Continuation<Result<String>>
    ) : Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError) {
            future.resume(Result.failure(error))
        }
    }
}
