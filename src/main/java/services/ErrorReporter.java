package services;

import platform.ErrorLoggerApi;

/**
 * Crash reporter for non-fatal exceptions and log messages. It serves as the ErrorLoggerFacade's
 * implementation.
 */
public interface ErrorReporter extends ErrorLoggerApi {
    void reportException(Exception exception);

    void reportMessage(String message);

    @Override
    default void logException(Exception exception) {
        reportException(exception);
    }

    @Override
    default void logMessage(String message) {
        reportMessage(message);
    }
}
