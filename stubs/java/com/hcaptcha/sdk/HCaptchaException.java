// Stands in for the hCaptcha SDK's HCaptchaException (not served here) under the shrunken name the
// app calls: c = getStatusCode.
package com.hcaptcha.sdk;

public final class HCaptchaException extends Exception {
    private final int statusCode;

    public HCaptchaException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    /** getStatusCode */
    public int c() {
        return statusCode;
    }
}
