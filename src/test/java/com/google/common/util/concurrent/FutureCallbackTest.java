/*
 * Checks that FutureCallbacks.addCallback passes a future's value to onSuccess and its exception
 * to onFailure. One callback is shared by both futures and records each outcome in a list, so the
 * list shows both what was delivered and in what order.
 */
package com.google.common.util.concurrent;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FutureCallbackTest {

    @Test
    public void callbackGetsAFuturesValueAndItsFailure() {
        List<Object> outcomes = new ArrayList<>();
        FutureCallback<Object> callback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                outcomes.add(result);
            }

            @Override
            public void onFailure(Throwable t) {
                outcomes.add(t);
            }
        };
        SettableFuture<Object> value = SettableFuture.create();
        SettableFuture<Object> failure = SettableFuture.create();
        IOException error = new IOException("no board");
        // The direct executor runs the callback on the thread that completes the future, so both
        // outcomes are in the list by the assertion without any waiting.
        FutureCallbacks.addCallback(value, callback, MoreExecutors.directExecutor());
        FutureCallbacks.addCallback(failure, callback, MoreExecutors.directExecutor());

        value.set("A204");
        failure.setException(error);

        // The list order follows the order of completion: the value is set first, the failure
        // second.
        assertEquals(List.of("A204", error), outcomes);
    }
}
