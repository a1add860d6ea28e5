/*
 * Runs the daily load and reports its Result to a Callback, so a caller that cannot await gets
 * exactly one onSuccess or onFailure per call.
 */
package app.cloud

import android.content.Context
import app.crypto.Callback
import com.talmelio.azr.model.CloudDateData
import java.util.Calendar

/**
 * Callback-based bridge that lets Java callers receive the daily data
 * through a Callback.
 */
suspend fun loadDailyInfoCallbackCoroutine(
    context: Context,
    firstSegment: String,
    secondSegment: String,
    calendar: Calendar,
    callback: Callback<CloudDateData>
) {
    val result = loadDailyInfoCoroutine(calendar, firstSegment, secondSegment, context)

    // Failure is checked first; a Result that is neither success nor failure gets a generic
    // exception.
    when {
        result.isFailure -> callback.onFailure(result.exc!!)
        result.isSuccess -> callback.onSuccess(result.value!!)
        else -> callback.onFailure(Exception("Unknown error"))
    }
}
