/*
 * Forwards event logging, id lookups and the analytics switch to a TrackerApi set by
 * setImplementation. Each id getter returns "" when there is no implementation or it returns null.
 */
package app.facade;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import platform.TrackerApi;

public final class Tracker implements TrackerApi {

    private static TrackerApi implementation;

    public static final Tracker INSTANCE = new Tracker();

    private Tracker() {
    }

    @Override
    public void logEvent(String key, Bundle bundle) {
        // Only the key is null-checked. A null bundle is passed on as it is.
        Intrinsics.checkNotNullParameter(key, "key");
        TrackerApi impl = implementation;
        if (impl != null) {
            impl.logEvent(key, bundle);
        }
    }

    @Override
    public String getAppInstanceId() {
        TrackerApi impl = implementation;
        String appInstanceId = impl != null ? impl.getAppInstanceId() : null;
        // The session and user id getters below follow the same rule: null becomes "".
        return appInstanceId != null ? appInstanceId : "";
    }

    @Override
    public String getSessionId() {
        TrackerApi impl = implementation;
        String sessionId = impl != null ? impl.getSessionId() : null;
        return sessionId != null ? sessionId : "";
    }

    @Override
    public String getUserId() {
        TrackerApi impl = implementation;
        String userId = impl != null ? impl.getUserId() : null;
        return userId != null ? userId : "";
    }

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        TrackerApi impl = implementation;
        if (impl != null) {
            // With no implementation set, the enabled flag is dropped and not remembered for a
            // later one.
            impl.setAnalyticsEnabled(enabled);
        }
    }

    public final void setImplementation(TrackerApi implementation) {
        Intrinsics.checkNotNullParameter(implementation, "implementation");
        Tracker.implementation = implementation;
    }
}
