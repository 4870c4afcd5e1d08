// Stands in for the Firebase analytics connector's Crashlytics ("clx") listener adapter (not served
// here): it would join a connector listener to the measurement SDK, which has no events to pass on
// here.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.analytics.connector.AnalyticsConnector;

public final class CrashlyticsListenerAdapter {
    public CrashlyticsListenerAdapter(AppMeasurementSdk sdk, AnalyticsConnector.Listener listener) {
    }
}
