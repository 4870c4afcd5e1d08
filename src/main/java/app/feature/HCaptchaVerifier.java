/*
 * Runs an hCaptcha challenge on an activity and reports the outcome to a PromptCallback. verify
 * starts the request, and the SDK's success and failure listeners route to handleToken and
 * handleError. A finished request ends in onToken with the token, or in onFailure.
 */
package app.feature;

import platform.PromptCallback;
import services.CaptchaVerifier;

import android.app.Activity;
import android.util.Log;

import com.hcaptcha.sdk.HCaptcha;
import com.hcaptcha.sdk.HCaptchaException;
import com.hcaptcha.sdk.HCaptchaTokenResponse;

import kotlin.jvm.internal.Intrinsics;

public final class HCaptchaVerifier implements CaptchaVerifier {
    public static final HCaptchaVerifier instance = new HCaptchaVerifier();

    private HCaptchaVerifier() {
    }

    private static final void handleToken(PromptCallback callback, HCaptchaTokenResponse tokenResult) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        // A success result can still carry no token. That case is logged and sent to onFailure, so
        // onToken never receives null.
        if (tokenResult.getTokenResult() != null) {
            String token = tokenResult.getTokenResult();
            Intrinsics.checkNotNull(token);
            callback.onToken(token);
            return;
        }
        Log.d("AWFI", "Captcha Error: tokenResult is null");
        callback.onFailure();
    }

    private static final void handleError(PromptCallback callback, HCaptchaException exception) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        // The SDK message and status code go only to the debug log; the callback gets no detail
        // about the cause.
        Log.d("AWFI", "Captcha Error: " + exception.getMessage() + " (" + exception.getStatusCode() + ")");
        callback.onFailure();
    }

    @Override
    public void verify(Activity activity, PromptCallback callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        HCaptcha.getClient(activity).verifyWithHCaptcha("YOUR_HCAPTCHA_SITE_KEY").addOnSuccessListener(result -> {
            handleToken(callback, result);
        }).addOnFailureListener(error -> {
            handleError(callback, error);
        });
    }
}
