package platform;

/**
 * Non-fatal exceptions and log messages for the crash reporter.
 */
public interface ErrorLoggerApi {
    /**
     * ErrorReporter maps this onto reportException.
     */
    void logException(Exception exception);

    void logMessage(String message);
}
