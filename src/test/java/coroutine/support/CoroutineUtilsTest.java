package coroutine.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineUtilsTest {

    @Test
    public void createdCoroutineRunsOnlyWhenResumed() {
        List<String> ran = new ArrayList<>();
        Object[] completed = new Object[1];
        Function2<String, Continuation<? super String>, Object> block = (receiver, continuation) -> {
            ran.add(receiver);
            return receiver + " landed";
        };
        Continuation<String> completion = new Continuation<String>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                completed[0] = result;
            }
        };

        Continuation<Unit> coroutine = CoroutineUtilsKt.startCoroutineUndispatched(block, "A204", completion);
        assertEquals(List.of(), ran);
        assertNull(completed[0]);

        coroutine.resumeWith(Unit.INSTANCE);
        assertEquals(List.of("A204"), ran);
        assertEquals("A204 landed", completed[0]);
    }
}
