package platform;

import android.app.Activity;

/**
 * Shows a prompt over an activity (the captcha check); the answer comes back through the callback.
 */
public interface ActivityApi {
    /**
     * CaptchaVerifier implements this by running its verify.
     */
    void showPrompt(Activity activity, PromptCallback callback);
}
