/*
 * Calls the Kotlin coroutine helpers createCoroutineUnintercepted and intercepted from Java, using
 * a plain lambda as the suspend block and a hand-built completion continuation. The first test
 * shows that the block runs only when resumed and that its return value reaches the completion.
 * The second puts an interceptor into the context that hands back a fixed continuation, and checks
 * that intercepted returns that continuation.
 */
package coroutine.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineUtilsTest {

    /**
     * Reports the given context and stores whatever resumeWith receives in completed[0], so a test
     * can see whether the coroutine finished and with what result.
     */
    private static <T> Continuation<T> completion(CoroutineContext context, Object[] completed) {
        return new Continuation<T>() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Object result) {
                completed[0] = result;
            }
        };
    }

    @Test
    public void createdCoroutineRunsOnlyWhenResumed() {
        List<String> ran = new ArrayList<>();
        Object[] completed = new Object[1];
        // The block returns a value and never suspends, so one resume runs it to completion and
        // passes its value to the completion.
        Function2<String, Continuation<? super String>, Object> block = (receiver, continuation) -> {
            ran.add(receiver);
            return receiver + " landed";
        };
        Continuation<String> completion = completion(EmptyCoroutineContext.INSTANCE, completed);

        Continuation<Unit> coroutine = CoroutineUtilsKt.createCoroutineUnintercepted(block, "A204", completion);
        // Creating the coroutine neither runs the block nor completes it.
        assertEquals(List.of(), ran);
        assertNull(completed[0]);

        coroutine.resumeWith(Unit.INSTANCE);
        assertEquals(List.of("A204"), ran);
        assertEquals("A204 landed", completed[0]);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void interceptedGivesWhatTheContextsInterceptorHandsBack() {
        Continuation<Object> handed = completion(EmptyCoroutineContext.INSTANCE, new Object[1]);
        // The interceptor is put into the completion's context, which the created coroutine takes
        // on as its own.
        Continuation<String> completion = completion(new Interceptor(handed), new Object[1]);
        Function2<String, Continuation<? super String>, Object> block = (receiver, continuation) -> receiver;

        Continuation coroutine = CoroutineUtilsKt.createCoroutineUnintercepted(block, "A204", completion);
        assertSame(handed, CoroutineUtilsKt.intercepted(coroutine));
        // A continuation whose context has no interceptor comes back unchanged.
        assertSame(handed, CoroutineUtilsKt.intercepted(handed));
    }

    /**
     * Registered under ContinuationInterceptor.Key so context lookups find it; it ignores the
     * continuation it is given, returns the stored one, and does nothing on release.
     */
    private static final class Interceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
        private final Continuation<Object> handed;

        Interceptor(Continuation<Object> handed) {
            super(ContinuationInterceptor.Key);
            this.handed = handed;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            return (Continuation<T>) handed;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
        }
    }
}
