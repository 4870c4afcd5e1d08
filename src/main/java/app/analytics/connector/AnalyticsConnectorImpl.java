/*
 * Passes origin-tagged listeners, user properties and events to one AppMeasurementSdk, checking
 * each call against ConnectorRules before it reaches the SDK. getInstance builds the shared
 * connector lazily. For the default app it also subscribes to data-collection default changes, so
 * the SDK's measurement switch follows them. Listener adapters are kept in a concurrent map keyed
 * by origin, and a second registration for an origin already in the map returns null.
 */
package app.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.ConnectorRules;
import com.google.firebase.analytics.connector.internal.CrashlyticsListenerAdapter;
import com.google.firebase.analytics.connector.internal.FiamListenerAdapter;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connects analytics listeners and the Google app measurement library.
 */

public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built connector that another
     * thread published.
     */
    private static volatile AnalyticsConnector instance;

    private final AppMeasurementSdk delegate;

    /**
     * Maps an origin string to the adapter created for it in registerListener.
     */
    final Map listeners;

    private AnalyticsConnectorImpl(AppMeasurementSdk delegate) {
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
        this.listeners = new ConcurrentHashMap<>();
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp,
                                                 Context appContext,
                                                 Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(appContext);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(appContext.getApplicationContext());
        // Double-checked locking: the outer check skips the lock once the connector exists, and
        // the inner check stops two racing threads from each building one.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Runnable::run runs the handler on the thread that publishes the event.
                        // The handler reads instance, which is only assigned further down, after
                        // this subscription.
                        subscriber.subscribe(DataCollectionDefaultChange.class,
                                Runnable::run, event -> {
                                    // Hands the app's new data-collection default to the measurement SDK.
                                    ((AnalyticsConnectorImpl) instance).delegate.setMeasurementEnabled(event.getPayload().enabled);
                                });
                        // This key is only added for the default app; otherwise the bundle passed
                        // on is empty.
                        bundle.putBoolean(
                                "dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(
                            AppMeasurementSdk.getInstance(appContext, null, null, null, bundle));
                }
            }
        }
        return instance;
    }

    /**
     * An empty origin never counts as registered. The get check also treats a key mapped to null
     * as free.
     */
    private boolean hasListener(String eventName) {
        return !eventName.isEmpty() && listeners.containsKey(eventName)
                && listeners.get(eventName) != null;
    }

    @Override
    public ListenerRegistration registerListener(String origin, Listener listener) {
        Preconditions.checkNotNull(listener);
        // A disallowed origin, an origin already in the map, or an origin other than "fiam" or
        // "clx" each return null without touching the map.
        if (!ConnectorRules.isOriginAllowed(origin)) {return null;}
        if (hasListener(origin)) {return null;}
        AppMeasurementSdk proxy = delegate;
        Object callback = null;
        if ("fiam".equals(origin)) {
            callback = new FiamListenerAdapter(proxy, listener);
        } else if ("clx".equals(origin)) {
            callback = new CrashlyticsListenerAdapter(proxy, listener);
        }
        if (callback == null) {
            return null;
        }
        listeners.put(origin, callback);
        // The returned registration is an empty object with no methods, so the adapter stays in
        // the map.
        return new ListenerRegistration(){};
    }

    @Override
    public void setUserProperty(String originString, String name, Object value) {
        if (!ConnectorRules.isOriginAllowed(originString)) {return;}
        if (!ConnectorRules.isUserPropertyAllowed(originString, name)) {return;}
        delegate.setUserProperty(originString, name, value);
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null bundle is replaced so the rule checks and the SDK always get a non-null one.
        if (params == null) {
            params = new Bundle();
        }
        if (!ConnectorRules.isOriginAllowed(origin)) {return;}
        if (!ConnectorRules.isEventAllowed(name, params)) {return;}
        if (!ConnectorRules.isEventAllowedForOrigin(origin, name, params)) {return;}
        // The bundle passed in may be changed in place here, before it is sent.
        ConnectorRules.addEventParams(origin, name, params);
        delegate.logEvent(origin, name, params);
    }

}
