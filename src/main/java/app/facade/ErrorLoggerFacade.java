/*
 * Forwards exceptions and messages to an ErrorLoggerApi set by setImplementation. Before one is
 * set, both methods check their argument for null and then drop it.
 */
package app.facade;

import kotlin.jvm.internal.Intrinsics;

import platform.ErrorLoggerApi;

public final class ErrorLoggerFacade implements ErrorLoggerApi {

    private static ErrorLoggerApi implementation;

    public static final ErrorLoggerFacade INSTANCE = new ErrorLoggerFacade();

    private ErrorLoggerFacade() {
    }

    @Override
    public void logException(Exception exception) {
        // The null check runs even when no implementation is set, so passing null still throws.
        Intrinsics.checkNotNullParameter(exception, "exception");
        ErrorLoggerApi impl = implementation;
        if (impl != null) {
            impl.logException(exception);
        }
    }

    @Override
    public void logMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        ErrorLoggerApi impl = implementation;
        if (impl != null) {
            impl.logMessage(message);
        }
    }

    public final void setImplementation(ErrorLoggerApi implementation) {
        Intrinsics.checkNotNullParameter(implementation, "implementation");
        ErrorLoggerFacade.implementation = implementation;
    }
}
