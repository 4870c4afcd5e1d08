package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class b_2 extends GwtFuturesCatchingSpecialization {
    public static void a(ListenableFuture future, FutureCallback callback, Executor executor) {
        Preconditions.checkNotNull(callback);
        future.addListener(new a_2(future, callback), executor);
    }

    public static Object b(Future future) throws ExecutionException {
        // Only completed futures are accepted, so reading the result here never blocks.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }

    /**
     * Listener run when the future completes: unwraps its outcome and reports it to the callback
     * exactly once, as either a value or a failure.
     */
    private static final class a_2 implements Runnable {
        final Future q;
        final FutureCallback r;

        a_2(Future q, FutureCallback r) {
            this.q = q;
            this.r = r;
        }

        @Override
        public void run() {
            Future future = this.q;
            Object value;
            try {
                value = b_2.b(future);
            } catch (ExecutionException e) {
                this.r.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                this.r.onFailure(e);
                return;
            }
            this.r.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(this.r).toString();
        }
    }
}
