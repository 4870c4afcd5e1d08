package services;

import android.app.Activity;

import platform.ActivityApi;
import platform.PromptCallback;

/**
 * Runs a captcha over an activity and answers with its token. It serves as the ActivityFacade's
 * implementation: the prompt is the captcha.
 */
public interface CaptchaVerifier extends ActivityApi {
    void verify(Activity activity, PromptCallback callback);

    @Override
    default void showPrompt(Activity activity, PromptCallback callback) {
        verify(activity, callback);
    }
}
