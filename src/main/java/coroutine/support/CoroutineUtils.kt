package coroutine.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

// Creates a continuation that runs this block with the given receiver once it is resumed; it is not intercepted.
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
        receiver: R,
        completion: Continuation<T>
): Continuation<Unit> {
    // Both branches use the wrapped completion, never the one passed in.
    val probeCompletion = e4.h_2.a(completion)
    // Blocks that are e4.a_2 build their continuation through g. All others get one of the
    // hand-built continuations below.
    return if (this is e4.a_2) {
        g(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        if (context === EmptyCoroutineContext) {
            // Without a context a restricted continuation is used.
            object : e4.j_2(probeCompletion as Continuation<Any?>) {
                /**
                 * label counts resumes. The first runs the block with this continuation, the
                 * second returns the block's result, and any further resume throws.
                 */
                private var label = 0

                override fun x(result: Any?): Any? {
                    when (label) {
                        0 -> {
                            label = 1
                            Y3.l_2.b(result)
                            // The cast invokes the suspend lambda directly with the receiver and
                            // this continuation as its completion.
                            return (this@startCoroutineUndispatched as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            Y3.l_2.b(result)
                            return result
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
                }
            } as Continuation<Unit>
        } else {
            // Same resume sequence as above, but this continuation carries the completion's
            // context.
            object : e4.d_2(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun x(result: Any?): Any? {
                    when (label) {
                        0 -> {
                            label = 1
                            Y3.l_2.b(result)
                            return (this@startCoroutineUndispatched as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            Y3.l_2.b(result)
                            return result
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
        (this as? e4.d_2)?.z() ?: this
