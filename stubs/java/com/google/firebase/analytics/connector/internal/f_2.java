// Stands in for the Firebase analytics connector's Crashlytics ("clx") listener adapter (not served
// here) under its shrunken name f_2: it joins a connector listener to the measurement SDK.
package com.google.firebase.analytics.connector.internal;

import app.analytics.connector.AnalyticsConnector;

public final class f_2 {
    final q2.a_2 sdk;
    final AnalyticsConnector.Listener listener;

    public f_2(q2.a_2 sdk, AnalyticsConnector.Listener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }
}
