// Stands in for Play services' AppMeasurementSdk (not served here) under its shrunken name q2.a_2:
// a = logEvent, c = setUserProperty. It keeps what it is given.
package q2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a_2 {
    private final List<String> events = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private boolean measurementEnabled;

    public a_2(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    /** logEvent(origin, name, params): kept as "origin/name" while measurement is on. */
    public synchronized void a(String origin, String name, Bundle params) {
        if (measurementEnabled) {
            events.add(origin + "/" + name);
        }
    }

    /** setUserProperty(origin, name, value) */
    public synchronized void c(String origin, String name, Object value) {
        userProperties.put(name, value);
    }

    public synchronized void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }

    public synchronized boolean isMeasurementEnabled() {
        return measurementEnabled;
    }

    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, Object> getUserProperties() {
        return new HashMap<>(userProperties);
    }
}
