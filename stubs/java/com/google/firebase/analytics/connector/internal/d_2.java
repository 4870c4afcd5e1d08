// Stands in for the Firebase analytics connector's In-App Messaging ("fiam") listener adapter (not
// served here) under its shrunken name d_2: it would join a connector listener to the measurement SDK,
// which has no events to pass on here.
package com.google.firebase.analytics.connector.internal;

import app.analytics.connector.AnalyticsConnector;

public final class d_2 {
    public d_2(q2.a_2 sdk, AnalyticsConnector.Listener listener) {
    }
}
