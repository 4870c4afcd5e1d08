package app.ui.util;

import m4.l_2;

/**
 * Only execute is required. The other hooks do nothing by default.
 */
public abstract class TaskCallback {
    public TaskCallback() {
    }

    public void onStart() {
    }

    public void onError(Exception exception) {
        l_2.e(exception, "exception");
    }

    public void onFinish() {
    }

    public abstract void execute();
}
