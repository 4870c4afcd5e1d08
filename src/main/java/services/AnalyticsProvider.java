package services;

import android.os.Bundle;

import platform.TrackerApi;

/**
 * Analytics backend: events, the names of the standard event parameters and the collection
 * switch. It serves as the Tracker facade's implementation: the facade's members map onto these;
 * the backend has no ids, so those stay null.
 */
public interface AnalyticsProvider extends TrackerApi {
    @Override
    void logEvent(String key, Bundle params);

    /**
     * Parameter names for the standard event parameters, used as Bundle keys in logEvent.
     */
    String getFlightNumberKey();

    String getItemIdKey();

    String getDestinationKey();

    void setCollectionEnabled(boolean enabled);

    @Override
    default void setAnalyticsEnabled(boolean enabled) {
        setCollectionEnabled(enabled);
    }

    @Override
    default String getAppInstanceId() {
        return null;
    }

    @Override
    default String getSessionId() {
        return null;
    }

    @Override
    default String getUserId() {
        return null;
    }
}
