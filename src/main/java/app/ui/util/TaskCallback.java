/*
 * Base for a unit of work: subclasses supply execute and may override the start, error and finish
 * hooks, which do nothing by default.
 */
package app.ui.util;

import kotlin.jvm.internal.Intrinsics;

public abstract class TaskCallback {
    public TaskCallback() {
    }

    public void onStart() {
    }

    public void onError(Exception exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
    }

    public void onFinish() {
    }

    public abstract void execute();
}
