/*
 * Keeps a list of listeners and notifies them all on demand. Adding, removing and dispatching all
 * synchronize on the ticker. dispatch copies the list and starts a new thread for each listener,
 * so callbacks run concurrently, in no fixed order, and may still be running after dispatch
 * returns.
 */
package app.ui.util;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TimeTicker {

    public interface CallbackListener {

        public void onEvent();
    }
    private final ArrayList callbacks = new ArrayList();

    public TimeTicker() {
    }

    private static void invokeCallback(CallbackListener callback) {
        Intrinsics.checkNotNullParameter(callback, "$cb");
        callback.onEvent();
    }

    public final synchronized void addCallback(CallbackListener callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The contains check keeps each listener at most once, compared by equals.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    // Each callback runs on its own thread.
    public final synchronized void dispatch() {
        try {
            ArrayList cbs = new ArrayList();
            // Walking a copy means a callback that adds or removes listeners doesn't change this
            // round.
            cbs.addAll(this.callbacks);
            for (CallbackListener cb: (ArrayList<CallbackListener>) cbs) {
                Thread handler = new Thread(() -> TimeTicker.invokeCallback(cb));
                handler.start();

            }
            cbs.clear();
        } catch (Exception unused) {
        }
    }

    public final synchronized void removeCallback(CallbackListener callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (this.callbacks.contains(callback)) {
            this.callbacks.remove(callback);
        }

    }
}
