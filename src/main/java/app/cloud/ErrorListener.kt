package app.cloud

import app.crypto.Result
import m1.o_2
import m1.t_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Request error listener; resumes with the request error as a failure.
 */
class ErrorListener(
    private val continuation: Continuation<Result<String>>
) : o_2.a_2 {

    override fun b(error: t_2) {
        // The request error itself becomes the failure cause; a second call would throw, since a
        // continuation resumes once.
        continuation.resume(Result.failure(error))
    }
}
