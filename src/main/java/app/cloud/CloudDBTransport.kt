package app.cloud

import android.content.Context
import android.util.Log

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import com.google.gson.Gson

import com.talmelio.azr.model.MetaKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import network.DeviceIdProvider

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Loads cloud data either from the copy kept in a [MetaStore] or from the network.
 */
object CloudDBTransport {

    /**
     * Inline with reified T so T::class.java can be handed to Gson; the callers' type decides what
     * the JSON is parsed into.
     */
    suspend inline fun <reified T> loadCloudData(
        store: MetaStore,
        key: MetaKey,
        ctx: Context,
        dbPath: String
    ): Result<T> = suspendCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {

            if (store.hasMeta(key)) {
                cont.resume(loadDirect<T>(ctx, dbPath, store, key))
                return@launch
            }
            // A missing stored copy falls back to the network request.
            val localeData: String? = store.getMeta(key)
            Log.d("CLOUDDB", "Local data $localeData")
            if (localeData == null) {
                cont.resume(loadDirect<T>(ctx, dbPath, store, key))
                return@launch
            }
            // Gson returns null for empty input; that case also falls back to the network.
            val container: T? =
                Gson().fromJson(localeData, T::class.java)
            if (container != null) {
                cont.resume(Result.success(container))
            } else {
                cont.resume(loadDirect<T>(ctx, dbPath, store, key))
            }
        }
    }

    /**
     * Requests [path] over the network, decodes and parses the answer and,
     * on success, keeps the raw answer in [store] under [key].
     */
    suspend inline fun <reified T> loadDirect(
        ctx: Context,
        path: String,
        store: MetaStore,
        key: MetaKey
    ): Result<T> = suspendCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {
            // Turns the Volley callbacks into a suspension. Each listener resumes exactly once.
            val response = suspendCoroutine<Result<String>> { continuation ->
                val deviceIdProvider = DeviceIdProvider.getInstance(ctx)
                deviceIdProvider.addToRequestQueue(
                    StringRequest(
                        0,
                        path,
                        Response.Listener<String> { result ->
                            val deconder = ContentDecoder.decryptBase64(result)
                            // A null decode counts as failure, so nothing is parsed or stored.
                            if (deconder == null) {
                                continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                            } else {
                                continuation.resume(Result.success(deconder))
                            }
                        },
                        Response.ErrorListener { error ->
                            continuation.resume(Result.failure(error))
                        }
                    )
                )
            }
            if (response.isSuccess) {
                val data: T? = Gson().fromJson(response.data!!, T::class.java)
                if (data == null) {
                    cont.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    cont.resume(Result.success(data))
                    // Only a decoded answer that parsed is stored, and only after the caller has
                    // been resumed.
                    store.saveMeta(key, response.data!!)
                }
            } else {
                // The network error detail is replaced by a generic message.
                cont.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }
}
