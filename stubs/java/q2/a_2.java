// Stands in for Play services' AppMeasurementSdk (not served here) under its shrunken name q2.a_2:
// a = logEvent, c = setUserProperty. It passes what it is given on to the Firebase Analytics
// stand-in.
package q2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** logEvent(origin, name, params) */
    public void a(String origin, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    /** setUserProperty(origin, name, value) */
    public void c(String origin, String name, Object value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value == null ? null : value.toString());
    }

    public void setMeasurementEnabled(boolean enabled) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
    }
}
