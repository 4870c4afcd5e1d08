// Stands in for Play services' AppMeasurementSdk (not served here) under its shrunken name q2.a_2:
// a = logEvent, c = setUserProperty. There is no measurement service behind it, so it drops what
// it is given.
package q2;

import android.os.Bundle;

public final class a_2 {
    /** logEvent(origin, name, params) */
    public void a(String origin, String name, Bundle params) {
    }

    /** setUserProperty(origin, name, value) */
    public void c(String origin, String name, Object value) {
    }

    public void setMeasurementEnabled(boolean enabled) {
    }
}
