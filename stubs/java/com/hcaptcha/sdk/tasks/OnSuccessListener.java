// Stands in for the hCaptcha SDK's OnSuccessListener (not served here).
package com.hcaptcha.sdk.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
