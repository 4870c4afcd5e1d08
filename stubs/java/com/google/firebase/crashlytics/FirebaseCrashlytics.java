// Stands in for Firebase Crashlytics (not served here). It keeps the non-fatal exceptions and the
// log messages it is given, so that a test can read them.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    /**
     * Needs no FirebaseApp here; the real one throws without it.
     */
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public synchronized void log(String message) {
        messages.add(message);
    }

    /** The non-fatal exceptions recorded so far, oldest first. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    /** The log messages so far, oldest first. */
    public synchronized List<String> getLogMessages() {
        return new ArrayList<>(messages);
    }
}
