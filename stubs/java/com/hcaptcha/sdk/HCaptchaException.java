// Stands in for the hCaptcha SDK's HCaptchaException (not served here).
package com.hcaptcha.sdk;

public final class HCaptchaException extends Exception {
    private final int statusCode;

    public HCaptchaException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
