package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.scheduling.Task

/**
 * Runs one resume of the delegate continuation as a scheduler task; resumeMode selects whether a
 * cancelled job overrides the taken state.
 */
abstract class ResumableTask<in T>(
        /**
         * Resume mode of this task.
         */
        @JvmField public var resumeMode: Int
) : Task() {

    /**
     * Delegate continuation of this task.
     */
    abstract val delegate: Continuation<T>

    /**
     * Takes the state of this task.
     */
    abstract fun takeState(): Any?

    /**
     * Invoked with the taken state and the cancellation cause when the job of the continuation is no longer active.
     */
    open fun onStateTaken(state: Any?, cause: Throwable?) {}

    open fun exceptionOf(state: Any?): Throwable? = (state as? CompletedExceptionally)?.cause

    @Suppress("UNCHECKED_CAST")
    open fun <T> unboxState(state: Any?): T = state as T

    /**
     * Reports an exception thrown while running this task and/or while finishing it
     * to the exception handler of the delegate's context.
     */
    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        // Nothing to report when both the task and afterTask completed normally.
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            // When both failed, the finally failure travels as a suppressed exception of the task
            // failure.
            exception.addSuppressed(finallyException)
        }
        val results_ = exception ?: finallyException
        val cause = CoroutinesInternalError(
                "Fatal exception in coroutines machinery for $this. " +
                        "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
                results_!!)
        // Reported to the delegate's context handler, not thrown, so the worker running this task
        // keeps going.
        handleCoroutineException(delegate.context, cause)
    }

    final override fun run() {
        // With assertions on, a resumeMode of -1 is rejected before any state is taken.
        if (ASSERTIONS_ENABLED && resumeMode == -1) throw AssertionError()
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            // Any other delegate type fails this cast and is reported through
            // handleFatalException.
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val context = continuation.context
            val oldValue = updateThreadContext(context, delegate.countOrElement)
            // An undispatched completion is tracked only when some thread context element was
            // actually installed.
            val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) continuation.updateUndispatchedCompletion(context, oldValue) else null
            try {
                val state = takeState()
                // Check if we have a regular or exceptional completion here
                val exception = exceptionOf(state)
                // Check for cancellation only without an exception and in a cancellable mode
                val job = if (exception == null && resumeMode.isCancellableMode) continuation.context[Job] else null
                val result: Result<T> = when {
                    // Cancellation wins only when the state carries no exception and the mode is
                    // cancellable; the taken state is then handed to onStateTaken.
                    job != null && !job.isActive -> {
                        val cause = job.getCancellationException()
                        onStateTaken(state, cause)
                        Result.failure(if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame) recoverFromStackFrame(cause, continuation) else cause)
                    }
                    exception != null -> Result.failure(exception)
                    else -> Result.success(unboxState<T>(state))
                }
                continuation.resumeWith(result)
            } finally {
                // When clearThreadContext() returns false, the old context is not restored here.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // afterTask always runs; its failure is captured rather than thrown so it cannot
            // replace the task's own failure.
            val afterTaskResult = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, afterTaskResult.exceptionOrNull())
        }
    }
}
