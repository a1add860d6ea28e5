/*
 * Volley success listener that base64-decodes the response body with ContentDecoder and resumes a
 * waiting continuation with the decoded string. A null decode is reported as a failure instead.
 * Each instance must get only one response, since a continuation resumes once.
 */
package app.cloud

import app.crypto.ContentDecoder
import app.crypto.Result
import com.android.volley.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Request success listener.
 * Decodes the response with ContentDecoder and resumes with the result.
 */
class ResultListener(
    private val continuation: Continuation<Result<String>>
) : Response.Listener<String> {

    override fun onResponse(response: String) {
        handleResult(response)
    }

    /**
     * Public, so the same decode-and-resume step can also be driven without a network response.
     */
    fun handleResult(response: String) {
        val decrypted = ContentDecoder.decryptBase64(response)
        if (decrypted == null) {
            continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
        } else {
            continuation.resume(Result.success(decrypted))
        }
    }
}
