/*
 * Fetches encoded pages from a URL built from env and appSpace, decodes and parses them into a
 * CloudPageContainer, then narrows that container to a Hijri update, a display page or date data.
 * Every typed fetch goes through fetchPageContainer, which turns the queue's response and error
 * listeners into a suspending call. After a successful parse, it hands the raw decoded string to a
 * store that writes it locally in the background. Failures become Result.failure with fixed
 * messages, and requestDateData serves callers that take a callback instead of suspending.
 */
package app.cloud

import android.content.Context
import app.crypto.Callback
import app.crypto.ContentDecoder
import app.crypto.MetaStore
import app.crypto.Result
import com.talmelio.azr.model.CloudDateData
import com.talmelio.azr.model.CloudPage
import com.talmelio.azr.model.CloudPageContainer
import com.talmelio.azr.model.HijriUpdate
import com.talmelio.azr.model.MetaKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import m1.o_2
import s6.e_2
import x7.DeviceIdProvider
import java.util.Calendar

/**
 * Loads cloud data over the request queue and keeps the raw payload in the meta store.
 */
object CloudDBTransport {

    suspend fun fetchHijriUpdate(context: Context, env: String, appSpace: String): Result<HijriUpdate> =
        withContext(Dispatchers.IO) {
            // The data key of HIJRI_UPDATE is used as a page id, so its URL comes from
            // MetaKey.page applied to that key.
            val result = fetchPageContainer(context, env, appSpace, MetaKey.HIJRI_UPDATE.dataKey)
            val update = result.value?.cloudHijriData
            if (result.isSuccess() && update != null) {
                Result.success(update)
            } else {
                // Covers both a failed fetch and a container without cloudHijriData, and the
                // underlying error is not passed on.
                Result.failure(Exception("Data Unavailable"))
            }
        }

    suspend fun fetchPage(context: Context, env: String, appSpace: String, id: String): Result<CloudPage> =
        withContext(Dispatchers.IO) {
            val result = fetchPageContainer(context, env, appSpace, id)
            val page = result.value?.cloudPage?.displayPage
            if (result.isSuccess() && page != null) {
                Result.success(page)
            } else {
                Result.failure(Exception("Data Unavailable"))
            }
        }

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
            // The outer suspension is resumed from a child coroutine launched in the withContext
            // scope, and that child itself waits on the request's listeners.
            suspendCoroutine<Result<CloudPageContainer>> { continuation ->
                launch {
                    // The response listener resumes with a parser failure when decoding yields
                    // null and with the decoded text otherwise, while the error listener resumes
                    // with the queue's error.
                    val result: Result<String> = suspendCoroutine { cont ->
                        val request = n1.o_2(
                            0, // GET
                            url,
                            o_2.b_2<String> { response ->
                                val decrypted: String? = ContentDecoder.decryptBase64(response)
                                if (decrypted == null) {
                                    cont.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                                } else {
                                    cont.resume(Result.success(decrypted))
                                }
                            },
                            o_2.a_2 { error ->
                                cont.resume(Result.failure(error))
                            }
                        )
                        val queue = DeviceIdProvider.getRequestQueue(context)
                        queue.add(request)
                    }

                    if (result.isSuccess()) {
                        // The decoded string is parsed into CloudPageContainer, and a null result
                        // is treated as a parse failure with nothing cached.
                        val data = e_2().h(result.value!!, CloudPageContainer::class.java)
                        if (data == null) {
                            continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
                        } else {
                            continuation.resume(Result.success(data))
                            // the raw payload is cached only after the caller has been resumed
                            store.setMeta(key, result.value!!)
                        }
                    } else {
                        // Network and decode errors are replaced by a generic failure here, so the
                        // message from the error listener or decoder is lost.
                        continuation.resume(Result.failure(Exception("Data Unavailable")))
                    }
                }
            }
        }

    private suspend fun fetchDateData(
        context: Context,
        env: String,
        appSpace: String,
        calendar: Calendar
    ): Result<CloudDateData> =
        withContext(Dispatchers.IO) {
            // MetaKey.formatDateLink turns the calendar into the page id, so each calendar value
            // is fetched as its own page.
            val result = fetchPageContainer(context, env, appSpace, MetaKey.formatDateLink(calendar))
            val dateData = result.value?.dateData
            if (result.isSuccess() && dateData != null) {
                Result.success(dateData)
            } else {
                Result.failure(Exception("Data Unavailable"))
            }
        }

    /**
     * Loads the date data and hands the result to the callback on the main thread.
     */
    fun requestDateData(
        context: Context,
        env: String,
        appSpace: String,
        calendar: Calendar,
        callback: Callback<CloudDateData>
    ) {
        // fetchDateData switches to IO itself, so only the callback runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            callback.onResult(fetchDateData(context, env, appSpace, calendar))
        }
    }

    private fun createDataStore(context: Context): MetaStore {
        // Reads and change checks each switch to IO, while setMeta returns at once and leaves the
        // write to a background coroutine.
        return object : MetaStore {

            override suspend fun getMeta(key: MetaKey): String =
                readMetaValue(context, key)

            override suspend fun isMetaChanged(key: MetaKey): Boolean =
                readMetaFlag(context, key)

            override fun setMeta(key: MetaKey, data: String) {
                // Writes are keyed by dataKey alone, while reads and flag checks receive the whole
                // MetaKey.
                storeData(context, key.dataKey, data)
            }
        }
    }

    private suspend fun readMetaValue(context: Context, key: MetaKey): String =
        withContext(Dispatchers.IO) {
            context.loadFromLocal(key)
        }

    private suspend fun readMetaFlag(context: Context, key: MetaKey): Boolean =
        withContext(Dispatchers.IO) {
            context.localMetaCheck(key)
        }

    private fun storeData(context: Context, dataKey: String, data: String) {
        // The caller of setMeta is not told when or whether saving finished.
        CoroutineScope(Dispatchers.IO).launch {
            context.saveToLocal(dataKey, data)
        }
    }
}
