/*
 * Builds a continuation that, once resumed, runs a suspending lambda with a receiver without going
 * through the context's interceptor, and adds an intercepted() helper. Compiled lambdas create
 * their own state machine. Any other suspend function value is wrapped in a small two-state
 * continuation. That wrapper is restricted when the completion has no context, and otherwise is a
 * ContinuationImpl so the interceptor can be looked up later. The returned continuation is resumed
 * once with Unit to start the block.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package coroutine.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted as interceptedByContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.throwOnFailure

// Creates a continuation that runs this block with the given receiver once it is resumed; it is not intercepted.
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
        receiver: R,
        completion: Continuation<T>
): Continuation<Unit> {
    // Debug probes may replace the completion, and the wrapper built here is the continuation the
    // block finishes into.
    val probeCompletion = probeCoroutineCreated(completion)
    // Blocks that are BaseContinuationImpl build their continuation through create. All others get
    // one of the hand-built continuations below.
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        if (context === EmptyCoroutineContext) {
            // Without a context a restricted continuation is used.
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                /**
                 * label 0 means not started, 1 means the block suspended and its result is
                 * pending, and 2 means done, so a third resume throws.
                 */
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? {
                    when (label) {
                        0 -> {
                            label = 1
                            result.throwOnFailure()
                            // On the JVM a suspend function type is invoked with the continuation
                            // as an extra argument, which is why the cast is needed. The block
                            // returns either its value or COROUTINE_SUSPENDED.
                            return (this@createCoroutineUnintercepted as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.throwOnFailure()
                            // The value delivered after the block suspended is returned as the
                            // block's result.
                            return result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
                }
            } as Continuation<Unit>
        } else {
            // ContinuationImpl keeps the context, so intercepted() can find its interceptor.
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? {
                    when (label) {
                        0 -> {
                            label = 1
                            result.throwOnFailure()
                            return (this@createCoroutineUnintercepted as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.throwOnFailure()
                            return result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
                }
            } as Continuation<Unit>
        }
    }
}

// Returns the intercepted continuation, or this one if there is none.
fun Continuation<Any?>.intercepted(): Continuation<Any?> =
        (this as? ContinuationImpl)?.interceptedByContext() ?: this
