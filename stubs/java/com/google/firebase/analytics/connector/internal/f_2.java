// Stands in for the Firebase analytics connector's Crashlytics ("clx") listener adapter (not served
// here) under its shrunken name f_2: it would join a connector listener to the measurement SDK,
// which has no events to pass on here.
package com.google.firebase.analytics.connector.internal;

import app.analytics.connector.AnalyticsConnector;

public final class f_2 {
    public f_2(q2.a_2 sdk, AnalyticsConnector.Listener listener) {
    }
}
