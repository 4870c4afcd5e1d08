package app.facade;

import android.app.Activity;

import m4.l_2;

import platform.ActivityApi;
import platform.PromptCallback;

/**
 * Forwards showPrompt. With no implementation set, no prompt is shown and this class never invokes
 * the callback.
 */
public final class ActivityFacade implements ActivityApi {

    private static ActivityApi implementation;

    public static final ActivityFacade INSTANCE = new ActivityFacade();

    private ActivityFacade() {
    }

    @Override
    public void showPrompt(Activity activity, PromptCallback callback) {
        l_2.e(activity, "activity");
        l_2.e(callback, "callback");
        ActivityApi impl = implementation;
        if (impl != null) {
            impl.showPrompt(activity, callback);
        }
    }

    public final void setImplementation(ActivityApi implementation) {
        l_2.e(implementation, "implementation");
        ActivityFacade.implementation = implementation;
    }
}
