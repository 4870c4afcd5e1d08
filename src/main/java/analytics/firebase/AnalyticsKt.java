/*
 * Lazily creates one FirebaseAnalytics handle for the whole process and returns it from
 * getAnalytics. The receiver argument is only checked for null; the handle is built from the
 * default Firebase app's application context.
 */
package analytics.firebase;

import com.google.firebase.Firebase;
import com.google.firebase.FirebaseKt;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public abstract class AnalyticsKt {
    private static volatile FirebaseAnalytics instance;
    private static final Object lock = new Object();

    public static final FirebaseAnalytics getAnalytics(Firebase applicationHolder) {
        Intrinsics.checkNotNullParameter(applicationHolder, "<this>");
        // Double-checked locking: the volatile field lets later reads skip the lock, and the
        // second check stops two racing threads from each creating a handle.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = FirebaseAnalytics.getInstance(FirebaseKt.getApp(Firebase.INSTANCE).getApplicationContext());
                }
            }
        }
        FirebaseAnalytics firebaseAnalytics = instance;
        Intrinsics.checkNotNull(firebaseAnalytics);
        return firebaseAnalytics;
    }
}
