package app.cloud

import app.crypto.ContentDecoder
import app.crypto.Result
import m1.o_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Request success listener.
 * Decodes the response with ContentDecoder and resumes with the result.
 */
class ResultListener(
    private val continuation: Continuation<Result<String>>
) : o_2.b_2 {

    override fun a(response: Any?) {
        // A non-String or null response makes this cast throw, and the continuation is then never
        // resumed.
        handleResult(response as String)
    }

    fun handleResult(response: String) {
        val decrypted = ContentDecoder.decryptBase64(response)
        // A response that cannot be decoded becomes a failure, not a null success.
        if (decrypted == null) {
            continuation.resume(Result.failure(Exception("Data Unavailable/Parser Error")))
        } else {
            continuation.resume(Result.success(decrypted))
        }
    }
}
