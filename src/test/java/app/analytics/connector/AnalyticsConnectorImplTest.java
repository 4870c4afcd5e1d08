/*
 * Tests the analytics connector against the app's FirebaseAnalytics instance under Robolectric:
 * which origin and event pairs reach the event log, which origin may set which user property, and
 * that one origin holds at most one listener. Each test counts what was logged before it acts, so
 * events left by earlier code in the run don't change the result.
 */
package app.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest extends AppTestCase {

    /**
     * The subscriber ignores every subscription, so the connector receives no outside events while
     * the test runs.
     */
    private static AnalyticsConnector connector() {
        Subscriber subscriber = new Subscriber() {
            @Override
            public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
            }
        };
        return AnalyticsConnectorImpl.getInstance(FirebaseApp.getInstance(), RuntimeEnvironment.getApplication(), subscriber);
    }

    @Test
    public void connectorForwardsAnAllowedEventAndRefusesASecondListenerForOneOrigin() {
        AnalyticsConnector connector = connector();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Earlier events stay in the log, so the checks below index from this count.
        int before = analytics.getLoggedEvents().size();
        Bundle params = new Bundle();
        params.putString("item_id", "A204");

        // Of these three calls only the first is expected in the log: the second uses event name
        // _e and the third origin app, and the connector drops both.
        connector.logEvent("fiam", "flight_shown", params);
        connector.logEvent("fiam", "_e", params);
        connector.logEvent("app", "flight_shown", params);

        List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
        assertEquals(before + 1, events.size());
        assertEquals("flight_shown", events.get(before).name);
        assertEquals("A204", events.get(before).params.getString("item_id"));
        AnalyticsConnector.Listener listener = (count, bundle) -> { };
        // The first registration for clx returns a handle; a second one for the same origin
        // returns null, even with the same listener.
        assertNotNull(connector.registerListener("clx", listener));
        assertNull(connector.registerListener("clx", listener));
    }

    @Test
    public void connectorSetsOnlyTheUserPropertiesThatTheOriginMaySet() {
        AnalyticsConnector connector = connector();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());

        // Only the first and third calls are expected to take effect: fcm may set both properties,
        // while clx may not set _ln and am may not set home_airport, so the earlier values remain.
        connector.setUserProperty("fcm", "_ln", "ZY 801");
        connector.setUserProperty("clx", "_ln", "ZY 802");
        connector.setUserProperty("fcm", "home_airport", "Fjord Field");
        connector.setUserProperty("am", "home_airport", "Elsewhere");

        Map<String, String> properties = analytics.getUserProperties();
        assertEquals("ZY 801", properties.get("_ln"));
        assertEquals("Fjord Field", properties.get("home_airport"));
    }
}
