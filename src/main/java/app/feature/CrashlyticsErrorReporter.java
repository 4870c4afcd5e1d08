/*
 * Forwards error reports to Firebase Crashlytics through one eager instance. Exceptions are
 * recorded as non-fatal reports, and messages are added to the Crashlytics log.
 */
package app.feature;

import services.ErrorReporter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

public final class CrashlyticsErrorReporter implements ErrorReporter {
    public static final CrashlyticsErrorReporter instance = new CrashlyticsErrorReporter();

    private CrashlyticsErrorReporter() {
    }

    @Override
    public void reportException(Exception exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @Override
    public void reportMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // log only adds the text to the log attached to later reports; it does not send a report
        // by itself.
        FirebaseCrashlytics.getInstance().log(message);
    }
}
