/*
 * Forwards prompt requests to an ActivityApi set at runtime through setImplementation. Until one
 * is set, showPrompt does nothing.
 */
package app.facade;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import platform.ActivityApi;
import platform.PromptCallback;

public final class ActivityFacade implements ActivityApi {

    private static ActivityApi implementation;

    public static final ActivityFacade INSTANCE = new ActivityFacade();

    private ActivityFacade() {
    }

    @Override
    public void showPrompt(Activity activity, PromptCallback callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The static field is copied to a local first, so the null check and the call use the same
        // reference.
        ActivityApi impl = implementation;
        if (impl != null) {
            impl.showPrompt(activity, callback);
        }
    }

    public final void setImplementation(ActivityApi implementation) {
        Intrinsics.checkNotNullParameter(implementation, "implementation");
        ActivityFacade.implementation = implementation;
    }
}
