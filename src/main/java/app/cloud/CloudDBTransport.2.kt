/*
 * Fetches a cloud data page over HTTP, decodes the response body and parses it as JSON, then hands
 * the result to a suspended caller. Each load function wraps a Volley `StringRequest` in
 * `suspendCoroutine`, so the listener callbacks resume an inner continuation with the decoded
 * text. The load function then resumes the caller's outer continuation with a parsed model or a
 * failure. On success it also writes the decoded text to a `MetaStore` under the given `MetaKey`.
 * The three direct loaders follow the same steps and differ only in which nested listener classes
 * they use.
 */
package app.cloud

import android.content.Context
import app.core.FirebaseHelper
import app.crypto.ContentDecoder
import app.crypto.MetaKeyFactory
import app.crypto.MetaStore
import app.crypto.RemoteFetcher
import app.crypto.Result
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.talmelio.azr.model.CloudPage
import com.talmelio.azr.model.HijriUpdate
import com.talmelio.azr.model.MetaKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.DeviceIdProvider

object CloudDBTransport {

    /**
     * Reads a remote-config flag, builds the request URL and its metadata key from the month and
     * year, and creates the store. It then suspends until `LoadCloudDataCoroutine`, launched on
     * the IO dispatcher, resumes the continuation it is given.
     */
    suspend fun loadHijriData(
        mMonth: String,
        mYear: String,
        context: Context
    ): Result<HijriUpdate> {
        // This flag is passed to `buildHijriUrl`, so the URL form depends on its value.
        val entry = FirebaseHelper.getBoolean("cloud_db_direct_blob")

        val key = MetaKeyFactory.buildHijriUrl(entry, mMonth, mYear)
        val lastMeta = MetaKeyFactory.createMetaKey(key)
        val remoteFetcher = RemoteFetcher
        val dataStore = createDataStore(context)

        // The caller stays suspended until the launched coroutine resumes this continuation.
        // Resuming it a second time throws `IllegalStateException`, and never resuming it leaves
        // the caller suspended forever.
        return suspendCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                LoadCloudDataCoroutine(
                    dataStore,
                    lastMeta,
                    context,
                    key,
                    continuation
                )
            }
        }
    }

    /**
     * Performs one GET on `url` and resumes `continuation` exactly once with either a parsed
     * `CloudPage` or a failure. `dataStore` is written only when parsing yields a model.
     */
    suspend fun loadDirect(
        context: Context,
        url: String,
        continuation: Continuation<Result<CloudPage>>,
        dataStore: MetaStore,
        lastMeta: MetaKey
    ) {
        val remoteFetcher = RemoteFetcher
        // Suspends until one of the two listeners resumes `callback` with the decoded body or a
        // failure. The listeners carry no other state.
        val response: Result<String> = suspendCoroutine { callback ->
            DeviceIdProvider.getInstance(context)
                .add(
                    StringRequest(
                        Request.Method.GET,
                        url,
                        LoadDirectContinuation.CloudDataListener(callback),
                        LoadDirectContinuation.CloudErrorListener(callback)
                    )
                )
        }

        if (response.isSuccess()) {
            // Gson returns null for empty input, which is handled below. Malformed JSON throws
            // `JsonSyntaxException`, which is not caught here, so it leaves this method without
            // resuming `continuation`.
            val model = Gson().fromJson(response.getOrNull()!!, CloudPage::class.java)
            if (model == null) {
                continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
            } else {
                continuation.resume(Result.success(model))
                // This runs after the caller has been resumed. It stores the decoded JSON string,
                // not the parsed model, under `lastMeta`.
                dataStore.setMeta(
                    lastMeta,
                    response.getOrNull()!!
                )
            }
        } else {
            // The underlying `VolleyError` or decode failure is dropped here and replaced with a
            // fixed message.
            continuation.resume(Result.failure(Exception("Data Unavailable")))
        }
    }

    /**
     * Follows the same request, decode, parse, resume and store steps as `loadDirect`, using the
     * `LoadDirectRetryContinuation` listeners.
     */
    suspend fun loadDirectRetry(
        context: Context,
        url: String,
        continuation: Continuation<Result<CloudPage>>,
        dataStore: MetaStore,
        lastMeta: MetaKey
    ) {
        val remoteFetcher = RemoteFetcher
        val response: Result<String> = suspendCoroutine { callback ->
            DeviceIdProvider.getInstance(context)
                .add(
                    StringRequest(
                        Request.Method.GET,
                        url,
                        LoadDirectRetryContinuation.CloudDataListener(callback),
                        LoadDirectRetryContinuation.CloudErrorListener(callback)
                    )
                )
        }

        if (response.isSuccess()) {
            val model = Gson().fromJson(response.getOrNull()!!, CloudPage::class.java)
            if (model == null) {
                continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
            } else {
                continuation.resume(Result.success(model))
                dataStore.setMeta(
                    lastMeta,
                    response.getOrNull()!!
                )
            }
        } else {
            continuation.resume(Result.failure(Exception("Data Unavailable")))
        }
    }

    /**
     * Follows the same steps as `loadDirect`, using the `LoadDirectFallbackContinuation`
     * listeners.
     */
    suspend fun loadDirectFallback(
        context: Context,
        url: String,
        continuation: Continuation<Result<CloudPage>>,
        dataStore: MetaStore,
        lastMeta: MetaKey
    ) {
        val remoteFetcher = RemoteFetcher
        val response: Result<String> = suspendCoroutine { callback ->
            DeviceIdProvider.getInstance(context)
                .add(
                    StringRequest(
                        Request.Method.GET,
                        url,
                        LoadDirectFallbackContinuation.CloudDataListener(callback),
                        LoadDirectFallbackContinuation.CloudErrorListener(callback)
                    )
                )
        }

        if (response.isSuccess()) {
            val model = Gson().fromJson(response.getOrNull()!!, CloudPage::class.java)
            if (model == null) {
                continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
            } else {
                continuation.resume(Result.success(model))
                dataStore.setMeta(
                    lastMeta,
                    response.getOrNull()!!
                )
            }
        } else {
            continuation.resume(Result.failure(Exception("Data Unavailable")))
        }
    }

    /**
     * Groups the success and error listeners used by `loadDirect`. Each listener resumes its
     * callback once per Volley response.
     */
    private class LoadDirectContinuation {

        class CloudDataListener(private val callback: Continuation<Result<String>>) :
            Response.Listener<String> {
            /**
             * Volley delivers this callback on its response-delivery thread, which is the main
             * thread in its default setup.
             */
            override fun onResponse(response: String) {
                val contentDecoder = ContentDecoder
                val decryptBase64 = contentDecoder.decryptBase64(response)
                // A null result from `decryptBase64` is reported as a parse failure, so the load
                // function takes its `Data Unavailable` branch.
                if (decryptBase64 == null) {
                    val remoteFetcher = RemoteFetcher
                    callback.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    callback.resume(Result.success(decryptBase64))
                }
            }
        }

        class CloudErrorListener(private val callback: Continuation<Result<String>>) :
            Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // The original `VolleyError` is passed on unchanged, but the load functions
                // discard it and report only a fixed message.
                callback.resume(Result.failure(error))
            }
        }
    }

    /**
     * Listener pair for `loadDirectRetry`. Its behaviour matches `LoadDirectContinuation`.
     */
    private class LoadDirectRetryContinuation {

        class CloudDataListener(private val callback: Continuation<Result<String>>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                val contentDecoder = ContentDecoder
                val decryptBase64 = contentDecoder.decryptBase64(response)
                if (decryptBase64 == null) {
                    val remoteFetcher = RemoteFetcher
                    callback.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    callback.resume(Result.success(decryptBase64))
                }
            }
        }

        class CloudErrorListener(private val callback: Continuation<Result<String>>) :
            Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                callback.resume(Result.failure(error))
            }
        }
    }

    /**
     * Listener pair for `loadDirectFallback`. Its behaviour matches `LoadDirectContinuation`.
     */
    private class LoadDirectFallbackContinuation {

        class CloudDataListener(private val callback: Continuation<Result<String>>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                val contentDecoder = ContentDecoder
                val decryptBase64 = contentDecoder.decryptBase64(response)
                if (decryptBase64 == null) {
                    val remoteFetcher = RemoteFetcher
                    callback.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    callback.resume(Result.success(decryptBase64))
                }
            }
        }

        class CloudErrorListener(private val callback: Continuation<Result<String>>) :
            Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                callback.resume(Result.failure(error))
            }
        }
    }
}
