// Stands in for Play services' AppMeasurementSdk (not served here). There is one per process, and
// it passes what it is given on to the Firebase Analytics stand-in.
package com.google.android.gms.measurement.api;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AppMeasurementSdk {
    private static AppMeasurementSdk instance;
    private final Context context;

    private AppMeasurementSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppMeasurementSdk getInstance(Context context, String origin, String appId,
                                                             String appIdOrigin, Bundle params) {
        if (instance == null) {
            instance = new AppMeasurementSdk(context);
        }
        return instance;
    }

    public void logEvent(String origin, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public void setUserProperty(String origin, String name, Object value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value == null ? null : value.toString());
    }

    public void setMeasurementEnabled(boolean enabled) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
    }
}
