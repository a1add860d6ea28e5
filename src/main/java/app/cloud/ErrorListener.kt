package app.cloud

import app.crypto.Result
import com.android.volley.Response
import com.android.volley.VolleyError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Request error listener; resumes with the request error as a failure.
 */
class ErrorListener(
    private val continuation: Continuation<Result<String>>
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        // The request error itself becomes the failure cause; a second call would throw, since a
        // continuation resumes once.
        continuation.resume(Result.failure(error))
    }
}
