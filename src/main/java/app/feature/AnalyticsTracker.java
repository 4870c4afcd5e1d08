/*
 * Adapts the shared Firebase Analytics handle to the AnalyticsProvider contract through one eager
 * instance. Events and the collection switch go to Firebase, and the three key getters return
 * fixed parameter names.
 */
package app.feature;

import android.os.Bundle;

import com.google.firebase.Firebase;

import services.AnalyticsProvider;

import analytics.firebase.AnalyticsKt;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsTracker implements AnalyticsProvider {
    public static final AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    @Override
    public void logEvent(String key, Bundle params) {
        Intrinsics.checkNotNullParameter(key, "key");
        // params is not checked, so a null bundle is passed to Firebase as is.
        AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent(key, params);
    }

    @Override
    public String getFlightNumberKey() {
        return "flight_number";
    }

    @Override
    public String getItemIdKey() {
        return "item_id";
    }

    @Override
    public String getDestinationKey() {
        return "destination";
    }

    @Override
    public void setCollectionEnabled(boolean enabled) {
        // Changes the shared handle, so the setting applies to every event logged through
        // getAnalytics.
        AnalyticsKt.getAnalytics(Firebase.INSTANCE).setAnalyticsCollectionEnabled(enabled);
    }
}
