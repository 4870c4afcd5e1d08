package com.google.common.util.concurrent;

import R2.h_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class b_2 extends c_2 {
    public static void a(d_2 future, com.google.common.util.concurrent.a_2 callback, Executor executor) {
        h_2.i(callback);
        future.e(new a_2(future, callback), executor);
    }

    public static Object b(Future future) throws ExecutionException {
        // Only completed futures are accepted, so reading the result here never blocks.
        h_2.p(future.isDone(), "Future was expected to be done: %s", future);
        return e_2.a(future);
    }

    /**
     * Listener run when the future completes: unwraps its outcome and reports it to the callback
     * exactly once, as either a value or a failure.
     */
    private static final class a_2 implements Runnable {
        final Future q;
        final com.google.common.util.concurrent.a_2 r;

        a_2(Future q, com.google.common.util.concurrent.a_2 r) {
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
                this.r.b(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                this.r.b(e);
                return;
            }
            this.r.a(value);
        }

        @Override
        public String toString() {
            return R2.d_2.a(this).c(this.r).toString();
        }
    }
}
