/*
 * Exposes a coroutine Job as a Guava ListenableFuture by delegating to a SettableFuture that
 * setResult fills and the Job's completion cancels or fails.
 */
package job.futures

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

class JobFutureAdapter<R>(private val job: Job, private val underlying: SettableFuture<R> = SettableFuture.create()) : ListenableFuture<R> by underlying {

  init {
    job.invokeOnCompletion { throwable ->
      if (throwable == null) {
        // Normal completion requires that setResult was already called; otherwise require throws.
        require(underlying.isDone)
      } else if (throwable is CancellationException) {
        underlying.cancel(true)
      } else {
        underlying.setException(throwable.cause ?: throwable)
      }
    }
  }

  fun setResult(result: R) {
    underlying.set(result)
  }

}
