package platform;

import android.os.Bundle;

/**
 * Analytics events, the analytics ids and the collection switch.
 */
public interface TrackerApi {
    void logEvent(String key, Bundle bundle);

    /**
     * AnalyticsProvider returns null for all three ids.
     */
    String getAppInstanceId();

    String getSessionId();

    String getUserId();

    void setAnalyticsEnabled(boolean enabled);
}
