// Stands in for the hCaptcha SDK's client (not served here). There is no challenge to show:
// verifyWithHCaptcha(siteKey) answers at once with a token made for that request, and never
// fails. As in the real task, a listener added after the answer is called right away.
package com.hcaptcha.sdk;

import android.app.Activity;

import com.hcaptcha.sdk.tasks.OnFailureListener;
import com.hcaptcha.sdk.tasks.OnSuccessListener;

import java.util.UUID;

public final class HCaptcha {
    private HCaptchaTokenResponse result;

    private HCaptcha() {
    }

    public static HCaptcha getClient(Activity activity) {
        return new HCaptcha();
    }

    public HCaptcha verifyWithHCaptcha(String siteKey) {
        result = new HCaptchaTokenResponse("standin-" + UUID.randomUUID());
        return this;
    }

    public HCaptcha addOnSuccessListener(OnSuccessListener<HCaptchaTokenResponse> listener) {
        listener.onSuccess(result);
        return this;
    }

    public HCaptcha addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
