package app.analytics.connector;

import X1.n_2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.d1_2;
import com.google.firebase.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import t3.d_2;

/**
 * Connects analytics listeners and the Google app measurement library.
 */

public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * Volatile so that a thread that reads a non-null value in the unsynchronized check also sees
     * a fully constructed connector.
     */
    private static volatile AnalyticsConnector instance;

    private final q2.a_2 delegate;

    /**
     * Keyed by origin, with at most one callback per origin. ConcurrentHashMap rejects null keys
     * and values, and so does containsKey with a null key.
     */
    final Map listeners;

    private AnalyticsConnectorImpl(q2.a_2 delegate) {
        n_2.l(delegate);
        this.delegate = delegate;
        this.listeners = new ConcurrentHashMap<>();
    }

    /**
     * The first successful call builds the singleton. Later calls return that same object and
     * ignore their arguments, apart from the argument checks above.
     */
    public static AnalyticsConnector getInstance(f_2 firebaseApp,
                                                 Context appContext,
                                                 d_2 subscriber) {
        n_2.l(firebaseApp);
        n_2.l(appContext);
        n_2.l(subscriber);
        n_2.l(appContext.getApplicationContext());
        // Double-checked locking: the second check stops two threads that passed the first check
        // from each building a connector.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.u()) {
                        subscriber.a(com.google.firebase.b_2.class,
                                Runnable::run, event -> {
                                    // Hands the app's new data-collection default to the measurement SDK.
                                    ((AnalyticsConnectorImpl) instance).delegate.setMeasurementEnabled(event.a);
                                });
                        // This key is only added when firebaseApp.u() is true; otherwise the
                        // bundle passed on is empty.
                        bundle.putBoolean(
                                "dataCollectionDefaultEnabled", firebaseApp.t());
                    }
                    instance = new AnalyticsConnectorImpl(
                            d1_2.f(appContext, null, null, null, bundle).B());
                }
            }
        }
        return instance;
    }

    private boolean hasListener(String eventName) {
        // An empty origin never counts as registered.
        return !eventName.isEmpty() && listeners.containsKey(eventName)
                && listeners.get(eventName) != null;
    }

    @Override
    public ListenerRegistration registerListener(String origin, Listener listener) {
        n_2.l(listener);
        if (!com.google.firebase.analytics.connector.internal.a_2.g(origin)) {return null;}
        // A second registration for the same origin returns null instead of replacing the first.
        if (hasListener(origin)) {return null;}
        q2.a_2 proxy = delegate;
        Object callback = null;
        // Only the "fiam" and "clx" origins get a callback. Any other origin that passes the check
        // above returns null and stores nothing.
        if ("fiam".equals(origin)) {
            callback = new com.google.firebase.analytics.connector.internal.d_2(proxy, listener);
        } else if ("clx".equals(origin)) {
            callback = new com.google.firebase.analytics.connector.internal.f_2(proxy, listener);
        }
        if (callback == null) {
            return null;
        }
        listeners.put(origin, callback);
        return new ListenerRegistration(){};
    }

    @Override
    public void setUserProperty(String originString, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.a_2.g(originString)) {return;}
        if (!com.google.firebase.analytics.connector.internal.a_2.d(originString, name)) {return;}
        delegate.c(originString, name, value);
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null bundle becomes an empty one, so the checks and the delegate always receive a
        // bundle.
        if (params == null) {
            params = new Bundle();
        }
        if (!com.google.firebase.analytics.connector.internal.a_2.g(origin)) {return;}
        if (!com.google.firebase.analytics.connector.internal.a_2.c(name, params)) {return;}
        if (!com.google.firebase.analytics.connector.internal.a_2.e(origin, name, params)) {return;}
        // This runs only after all three checks pass. A failed check drops the event without
        // reaching the delegate.
        com.google.firebase.analytics.connector.internal.a_2.b(origin, name, params);
        delegate.a(origin, name, params);
    }

}
