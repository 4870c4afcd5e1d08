/*
 * Delivers a future's outcome to a callback once the future completes. addCallback wraps the
 * future and callback in a listener, which the future runs on the given executor. The listener
 * reads the finished result through getDone and sends it to onSuccess or onFailure.
 */
package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class FutureCallbacks extends GwtFuturesCatchingSpecialization {
    public static void addCallback(ListenableFuture future, FutureCallback callback, Executor executor) {
        // A null callback fails here, when it is registered, rather than later when the listener
        // runs.
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackListener(future, callback), executor);
    }

    public static Object getDone(Future future) throws ExecutionException {
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        // The state check above means the future is already done, so this returns or throws at
        // once; an interrupt does not abort the read.
        return Uninterruptibles.getUninterruptibly(future);
    }

    private static final class CallbackListener implements Runnable {
        final Future future;
        final FutureCallback callback;

        CallbackListener(Future future, FutureCallback callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Object value;
            try {
                value = getDone(future);
            } catch (ExecutionException e) {
                // The callback gets the underlying cause, not the ExecutionException wrapper.
                this.callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                this.callback.onFailure(e);
                return;
            }
            this.callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(this.callback).toString();
        }
    }
}
