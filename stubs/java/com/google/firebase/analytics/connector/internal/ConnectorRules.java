// Stands in for the Firebase analytics connector's checks (not served here): which origins, events
// and user properties other SDKs may pass to measurement.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class ConnectorRules {
    // Origins of measurement itself, which others may not use.
    private static final List<String> RESERVED_ORIGINS = Arrays.asList("auto", "app", "am");
    // Events and parameters that only measurement itself logs.
    private static final List<String> RESERVED_EVENTS = Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd");
    private static final List<String> RESERVED_PARAMS = Arrays.asList("_r", "_dbg");

    private ConnectorRules() {
    }

    /** Is the origin one that others may log under? */
    public static boolean isOriginAllowed(String origin) {
        return !RESERVED_ORIGINS.contains(origin);
    }

    /** May the origin set this user property? */
    public static boolean isUserPropertyAllowed(String origin, String name) {
        if ("_ce1".equals(name) || "_ce2".equals(name)) {
            return "fcm".equals(origin) || "frc".equals(origin);
        }
        if ("_ln".equals(name)) {
            return "fcm".equals(origin) || "fiam".equals(origin);
        }
        // Other names starting with "_" belong to measurement itself.
        return !name.startsWith("_");
    }

    /** Are the event name and its parameters open to others? */
    public static boolean isEventAllowed(String name, Bundle params) {
        if (RESERVED_EVENTS.contains(name)) {
            return false;
        }
        for (String key : RESERVED_PARAMS) {
            if (params != null && params.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /** May the origin log this event? A campaign event ("_cmp") only from fcm, fdl or fiam. */
    public static boolean isEventAllowedForOrigin(String origin, String name, Bundle params) {
        if (!"_cmp".equals(name)) {
            return true;
        }
        return "fcm".equals(origin) || "fdl".equals(origin) || "fiam".equals(origin);
    }

    /** Adds what measurement needs to the event: a Crashlytics ("clx") app exception is marked. */
    public static void addEventParams(String origin, String name, Bundle params) {
        if ("clx".equals(origin) && "_ae".equals(name)) {
            params.putLong("_r", 1L);
        }
    }
}
