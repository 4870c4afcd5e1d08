package app.facade;

import m4.l_2;

import platform.ErrorLoggerApi;

/**
 * Exceptions and messages logged before setImplementation are dropped. Nothing is buffered for
 * later delivery.
 */
public final class ErrorLoggerFacade implements ErrorLoggerApi {

    private static ErrorLoggerApi implementation;

    public static final ErrorLoggerFacade INSTANCE = new ErrorLoggerFacade();

    private ErrorLoggerFacade() {
    }

    @Override
    public void logException(Exception exception) {
        l_2.e(exception, "exception");
        ErrorLoggerApi impl = implementation;
        if (impl != null) {
            impl.logException(exception);
        }
    }

    @Override
    public void logMessage(String message) {
        l_2.e(message, "message");
        ErrorLoggerApi impl = implementation;
        if (impl != null) {
            impl.logMessage(message);
        }
    }

    public final void setImplementation(ErrorLoggerApi implementation) {
        l_2.e(implementation, "implementation");
        ErrorLoggerFacade.implementation = implementation;
    }
}
