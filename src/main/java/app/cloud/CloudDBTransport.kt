/*
 * Resolves cloud page containers into typed results, preferring a locally kept copy and falling
 * back to a network GET. The public fetch methods build a MetaKey and URL and call loadCloudData.
 * loadCloudData asks the MetaStore from createDataStore whether the key is flagged as changed,
 * then reads the stored text and parses it with Gson. A change flag, missing text or a null parse
 * sends it to loadDirect. loadDirect queues a request, decodes the body with ContentDecoder,
 * parses it and writes the decoded text back to the store. The narrower fetch methods then pick
 * one field and turn any gap into a "Data Unavailable" failure.
 */
package app.cloud

import android.content.Context
import android.util.Log
import app.core.FirebaseHelper
import app.crypto.Callback
import app.crypto.ContentDecoder
import app.crypto.MetaKeyFactory
import app.crypto.MetaStore
import app.crypto.Result
import app.network.DeviceIdProvider
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.talmelio.azr.model.CloudDateData
import com.talmelio.azr.model.CloudPage
import com.talmelio.azr.model.CloudPageContainer
import com.talmelio.azr.model.HijriUpdate
import com.talmelio.azr.model.MetaKey
import com.talmelio.v4.basecal.cloud.CloudLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.util.Calendar

/**
 * Loads cloud data either from the copy kept in the meta store or over the request queue, and
 * keeps the raw payload in the meta store.
 */
object CloudDBTransport {

    /**
     * Uses MetaKey.HIJRI_UPDATE.dataKey as the page id. A failed load and a container without
     * cloudHijriData both end as the same generic failure, so the underlying exception is not
     * passed on.
     */
    suspend fun fetchHijriUpdate(context: Context, env: String, appSpace: String): Result<HijriUpdate> =
        withContext(Dispatchers.IO) {
            val result = fetchPageContainer(context, env, appSpace, MetaKey.HIJRI_UPDATE.dataKey)
            val update = result.value?.cloudHijriData
            if (result.isSuccess && update != null) {
                Result.success(update)
            } else {
                Result.failure(Exception("Data Unavailable"))
            }
        }

    /**
     * Both cloudPage and its displayPage must be non-null for success; a null at either level
     * gives "Data Unavailable".
     */
    suspend fun fetchPage(context: Context, env: String, appSpace: String, id: String): Result<CloudPage> =
        withContext(Dispatchers.IO) {
            val result = fetchPageContainer(context, env, appSpace, id)
            val page = result.value?.cloudPage?.displayPage
            if (result.isSuccess && page != null) {
                Result.success(page)
            } else {
                Result.failure(Exception("Data Unavailable"))
            }
        }

    /**
     * Each call builds a fresh store around context, and both the cache key and the request URL
     * are derived from id, so equal ids share one stored copy.
     */
    suspend fun fetchPageContainer(
        context: Context,
        env: String,
        appSpace: String,
        id: String
    ): Result<CloudPageContainer> =
        withContext(Dispatchers.IO) {
            val store = createDataStore(context)
            val key = MetaKey.page(id)
            val url = key.url(env, appSpace)
            loadCloudData<CloudPageContainer>(store, key, context, url)
        }

    /**
     * MetaKey.formatDateLink turns the calendar into the page id, so the date alone selects which
     * container is cached and requested.
     */
    private suspend fun fetchDateData(
        context: Context,
        env: String,
        appSpace: String,
        calendar: Calendar
    ): Result<CloudDateData> =
        withContext(Dispatchers.IO) {
            val result = fetchPageContainer(context, env, appSpace, MetaKey.formatDateLink(calendar))
            val dateData = result.value?.dateData
            if (result.isSuccess && dateData != null) {
                Result.success(dateData)
            } else {
                Result.failure(Exception("Data Unavailable"))
            }
        }

    /**
     * Loads the date data and hands the result to the callback on the main thread.
     */
    fun fetchDateDataAsync(
        context: Context,
        env: String,
        appSpace: String,
        calendar: Calendar,
        callback: Callback<CloudDateData>
    ) {
        // The scope is created per call and is not tied to any lifecycle; fetchDateData moves its
        // own work to IO, so the callback runs back on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val result = fetchDateData(context, env, appSpace, calendar)
            // The !! operators rely on value being set whenever isSuccess is true and exc being
            // set otherwise.
            if (result.isSuccess) callback.onSuccess(result.value!!) else callback.onFailure(result.exc!!)
        }
    }

    suspend fun loadHijriData(
        mMonth: String,
        mYear: String,
        context: Context
    ): Result<HijriUpdate> {
        // The remote flag only changes the URL form built next; the cache key is then derived from
        // that URL.
        val directBlob = FirebaseHelper.getBoolean("cloud_db_direct_blob")

        val url = MetaKeyFactory.buildHijriUrl(directBlob, mMonth, mYear)
        val metaKey = MetaKeyFactory.createMetaKey(url)
        val dataStore = createDataStore(context)

        // suspendCoroutine ignores cancellation, so the caller stays suspended until
        // LoadCloudDataCoroutine's run resumes this continuation, exactly once. The IO scope is
        // not tied to the caller's scope.
        return suspendCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                continuation.resume(
                    LoadCloudDataCoroutine(
                        dataStore,
                        metaKey,
                        context,
                        url
                    ).run()
                )
            }
        }
    }

    /**
     * The function is inline with a reified type so T::class.java can reach Gson. The change flag
     * is checked before any stored text is read, so a flagged key goes to the network even when a
     * copy exists.
     */
    suspend inline fun <reified T> loadCloudData(
        store: MetaStore,
        key: MetaKey,
        ctx: Context,
        dbPath: String
    ): Result<T> = suspendCoroutine { cont ->
        CoroutineScope(Dispatchers.IO).launch {

            if (store.isMetaChanged(key)) {
                cont.resume(loadDirect<T>(ctx, dbPath, store, key))
                return@launch
            }
            val localData: String? = store.getMeta(key)
            Log.d("CLOUDDB", "Local data $localData")
            if (localData == null) {
                cont.resume(loadDirect<T>(ctx, dbPath, store, key))
                return@launch
            }
            // A null parse result is treated like a missing copy and falls back to the network,
            // not to a failure.
            val container: T? =
                Gson().fromJson(localData, T::class.java)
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
            // The inner suspendCoroutine bridges the Volley listener and error listener; exactly
            // one of them resumes it per request.
            val response = suspendCoroutine<Result<String>> { continuation ->
                DeviceIdProvider.getInstance(ctx).add(
                    StringRequest(
                        Request.Method.GET,
                        path,
                        Response.Listener<String> { result ->
                            val decoded = ContentDecoder.decryptBase64(result)
                            // A body that ContentDecoder cannot decode becomes a parser-error
                            // failure, so undecodable data never reaches Gson or the store.
                            if (decoded == null) {
                                continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                            } else {
                                continuation.resume(Result.success(decoded))
                            }
                        },
                        Response.ErrorListener { error ->
                            continuation.resume(Result.failure(error))
                        }
                    )
                )
            }
            if (response.isSuccess) {
                // Gson reads the decoded text, not the raw response body.
                val data: T? = Gson().fromJson(response.value!!, T::class.java)
                if (data == null) {
                    cont.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                } else {
                    cont.resume(Result.success(data))
                    // The decoded text is written only after a successful parse and after the
                    // caller is resumed. storeData launches the write without waiting, so the
                    // caller may run before the copy is saved.
                    store.setMeta(key, response.value!!)
                }
            } else {
                // The Volley or decode error in response is replaced by a generic failure here.
                cont.resume(Result.failure(Exception("Data Unavailable")))
            }
        }
    }

    /**
     * The body of a plain GET of url, as it comes, or null when the request fails.
     */
    suspend fun fetch(context: Context, url: String): String? = suspendCoroutine { cont ->
        DeviceIdProvider.getInstance(context).add(
            StringRequest(
                Request.Method.GET,
                url,
                Response.Listener<String> { response -> cont.resume(response) },
                Response.ErrorListener { cont.resume(null) }
            )
        )
    }

    /**
     * The returned store captures context; reads switch to IO and wait for their result, while
     * setMeta returns at once.
     */
    fun createDataStore(context: Context): MetaStore {
        return object : MetaStore {

            override suspend fun getMeta(key: MetaKey): String? =
                readMetaValue(context, key)

            /**
             * The flag comes from CloudLoader.localMetaCheck; true means the stored copy must be
             * bypassed.
             */
            override suspend fun isMetaChanged(key: MetaKey): Boolean =
                readMetaFlag(context, key)

            override fun setMeta(key: MetaKey, data: String) {
                // The data is saved under key.dataKey, the field the caller's key exposes.
                storeData(context, key.dataKey, data)
            }
        }
    }

    private suspend fun readMetaValue(context: Context, key: MetaKey): String? =
        withContext(Dispatchers.IO) {
            loadFromLocalCoroutine(context, key)
        }

    private suspend fun readMetaFlag(context: Context, key: MetaKey): Boolean =
        withContext(Dispatchers.IO) {
            CloudLoader.localMetaCheck(context, key)
        }

    private fun storeData(context: Context, dataKey: String, data: String) {
        // The save runs in a new detached IO scope, so its errors and completion are not seen by
        // setMeta's caller.
        CoroutineScope(Dispatchers.IO).launch {
            CloudLoader.saveToLocal(context, dataKey, data)
        }
    }
}
