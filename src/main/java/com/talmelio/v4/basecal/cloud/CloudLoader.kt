/*
 * Loads a CloudPage for a base, group and name, using the cached JSON when it is still valid and
 * parsable, and loading remotely otherwise. loadPage builds the request URL and MetaKey and gets a
 * MetaStore, then loadCloudData asks that store whether the meta changed before choosing between
 * the cache and loadDirect. localMetaCheck compares the remote meta with the cached copy and saves
 * the fresh one. Every cache write runs on its own IO scope, and nothing waits for it.
 */
package com.talmelio.v4.basecal.cloud

import android.content.Context
import android.util.Log
import app.core.FirebaseHelper
import app.cloud.CloudCacheLookUP
import app.cloud.CloudDBTransport
import app.crypto.MetaKeyFactory
import app.crypto.MetaStore
import app.crypto.Result
import com.talmelio.azr.model.CloudPage
import com.talmelio.azr.model.MetaKey
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object CloudLoader {
    suspend fun loadPage(context: Context, base: String, group: String, name: String): Result<CloudPage> {
        return withContext(Dispatchers.IO) {
            // The remote boolean flag is handed to buildDbUrl together with the fixed "pages" and
            // "page" arguments, so it shapes the URL for every call.
            val directBlob = FirebaseHelper.getBoolean("cloud_db_direct_blob")
            val requestUrl = MetaKeyFactory.buildDbUrl(directBlob, base, group, name, "pages", "page")
            val metaKey = MetaKeyFactory.createMetaKey(requestUrl)
            val dataStore = createDataStore(context)
            loadCloudData(dataStore, metaKey, requestUrl, context)
        }
    }

    // Runs the lookup on a background scope and hands the result back to the suspended caller.
    private suspend fun loadCloudData(
        dataStore: MetaStore,
        key: MetaKey,
        requestUrl: String,
        context: Context
    ): Result<CloudPage> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            // When the store reports a change, the cached page is not read at all.
            if (dataStore.isMetaChanged(key)) {
                continuation.resume(loadDirect(context, requestUrl, dataStore, key))
            } else {
                // Reached when isMetaChanged is false. Cached JSON is used only if it parses into a
                // CloudPage, otherwise the page is loaded remotely.
                val json = dataStore.getMeta(key)
                Log.d("CLOUDDB", "Local data $json")
                if (json != null) {
                    val parsedMeta = Gson().fromJson(json, CloudPage::class.java)
                    if (parsedMeta != null) {
                        continuation.resume(Result.success(parsedMeta))
                    } else {
                        continuation.resume(loadDirect(context, requestUrl, dataStore, key))
                    }
                } else {
                    continuation.resume(loadDirect(context, requestUrl, dataStore, key))
                }
            }
        }
    }

    // True when the cached meta is missing or differs from the remote one.
    suspend fun localMetaCheck(context: Context, key: MetaKey): Boolean {
        return withContext(Dispatchers.IO) {
            val freshMeta: String? = CloudDBTransport.fetch(context, key.metaUrl)
            val currentMeta: String? = CloudCacheLookUP(context).getCache(key.metaKey)
            // If the remote meta can't be fetched, the result is true only when nothing is cached
            // either, and nothing is stored.
            if (freshMeta == null) {
                return@withContext currentMeta == null
            }
            // For example, cached "a" and remote "b" gives true and saves "b". Cached "b" and
            // remote "b" gives false, and "b" is still saved again.
            val metaChanged = currentMeta != freshMeta
            storeData(context, key.metaKey, freshMeta)
            metaChanged
        }
    }

    /**
     * Returns before the write finishes, so a read made right after this call may still see the
     * old value.
     */
    fun saveToLocal(context: Context, key: String, value: String) {
        CoroutineScope(Dispatchers.IO).launch {
            CloudCacheLookUP(context).saveCache(key, value)
        }
    }

    private fun createDataStore(context: Context): MetaStore {
        return CloudDBTransport.createDataStore(context)
    }

    /**
     * Meta writes go through saveToLocal, so they are asynchronous too.
     */
    private fun storeData(context: Context, metaKey: String, value: String) {
        saveToLocal(context, metaKey, value)
    }

    /**
     * Runs the transport's load, typed to CloudPage, on a new IO coroutine and resumes the caller
     * with its Result unchanged.
     */
    private suspend fun loadDirect(
        context: Context,
        requestUrl: String,
        dataStore: MetaStore,
        key: MetaKey
    ): Result<CloudPage> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            continuation.resume(CloudDBTransport.loadDirect<CloudPage>(context, requestUrl, dataStore, key))
        }
    }

}
