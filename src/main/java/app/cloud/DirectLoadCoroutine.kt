/*
 * Fetches a cloud date record over the network and caches its text when it parses. The caller
 * suspends while a detached IO coroutine queues a GET request. The request's listeners resume an
 * inner continuation with the decoded body or the error. That text is then parsed with Gson, the
 * caller is resumed with the outcome, and only a successful parse is written back to the store.
 */
package app.cloud

import android.content.Context
import app.crypto.MetaStore
import app.crypto.Result
import app.network.DeviceIdProvider
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.talmelio.azr.model.CloudDateData
import com.talmelio.azr.model.MetaKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Direct load: fetches the data from the network and, when it parses,
 * stores the raw response in the meta store.
 */
suspend fun directLoadCoroutine(
    context: Context,
    cacheKey: String,
    loader: MetaStore,
    key: MetaKey
): Result<CloudDateData> = suspendCoroutine { callerContinuation ->
    // Runs detached from the caller's scope and resumes the caller when done
    CoroutineScope(Dispatchers.IO).launch {
        // ResultListener resumes this with the text after ContentDecoder.decryptBase64, so what
        // gets parsed and stored is the decoded text, not the raw body.
        val responseResult = suspendCoroutine<Result<String>> { continuation ->
            val request = StringRequest(
                Request.Method.GET,
                cacheKey,
                ResultListener(continuation),
                ErrorListener(continuation)
            )
            DeviceIdProvider.getInstance(context).add(request)
        }

        if (responseResult.isSuccess) {
            val responseText = responseResult.value!!
            val parsed = Gson().fromJson(responseText, CloudDateData::class.java)
            if (parsed != null) {
                // The caller is resumed before setMeta runs, so the caller may continue while the
                // store write is still running in this coroutine.
                callerContinuation.resume(Result.success(parsed))
                loader.setMeta(key, responseText)
            } else {
                callerContinuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
            }
        } else {
            // The VolleyError or decode failure carried in responseResult is replaced by this
            // generic exception, so the original cause is not passed on.
            callerContinuation.resume(Result.failure(Exception("Data Unavailable")))
        }
    }
}
