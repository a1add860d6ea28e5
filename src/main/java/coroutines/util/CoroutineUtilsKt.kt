@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.jvm.functions.Function2
import kotlin.throwOnFailure

/**
 * Creates an unintercepted coroutine that runs this function with [receiver] and reports to [completion].
 * A [BaseContinuationImpl] creates its own continuation; any other function is wrapped in a
 * continuation that invokes it on the first resumption and returns the result on the second.
 */
fun <R, T> Function2<R,Continuation<@UnsafeVariance T>,Any?>.
        createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Debug probes may return a wrapped completion, so everything below reports to probeCompletion
    // rather than completion.
    val probeCompletion = probeCoroutineCreated(completion)
    return when (this) {
        is BaseContinuationImpl -> create(receiver, probeCompletion)
        else -> {
            val context: CoroutineContext = probeCompletion.context
            // An empty context needs no context-bound continuation
            if (context === EmptyCoroutineContext)
                // RestrictedContinuationImpl requires a completion whose context is
                // EmptyCoroutineContext, which is why the context test picks this branch.
                object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            // The first resumption runs the function; a COROUTINE_SUSPENDED return
                            // means it will resume this continuation again later.
                            0 -> {
                                // Label moves before the call, so a resumption made during invoke
                                // lands in state 1.
                                label = 1
                                // A failure passed to the first resumption is rethrown, and the
                                // function never runs.
                                result.throwOnFailure()
                                this@createCoroutineUnintercepted.invoke(
                                    receiver,
                                    this
                                ) as Any?
                            }
                            // The second resumption carries the function's final outcome; label 2
                            // makes any further resumption an error.
                            1 -> {
                                label = 2
                                result.throwOnFailure()
                                result.getOrNull()
                            }
                            else -> error("This coroutine had already completed")
                        }
                } else
                object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                this@createCoroutineUnintercepted.invoke(
                                    receiver,
                                    this
                                ) as Any?
                            }
                            1 -> {
                                label = 2
                                result.throwOnFailure()
                                result.getOrNull()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
        }
    } as Continuation<Unit>
}

/**
 * Returns the intercepted form of this continuation if it is a [ContinuationImpl],
 * otherwise this continuation itself.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
