/*
 * Drives real screens under Robolectric and reads the FirebaseAnalytics log to check what the app
 * reports. Tracking and then untracking a flight must log one event each, with the flight's id,
 * number and destination as parameters, and clicking the analytics preference must turn collection
 * off. Flight A204 is expected to come back as NW 204 to London.
 */
package app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solnenix.awfi.base.Activities.FlightActivity;
import com.solnenix.awfi.base.Activities.SettingsActivity;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.SettingsFragments.PrivacyPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest extends AppTestCase {

    private static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void trackingAFlightLogsItsEventsWithTheirKeys() {
        // Notification permission is granted and a stored push token awaited before the screen is
        // built, so tracking runs in that state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        waitFor(() -> !SettingsStore2.accessor.getNotificationToken().isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightActivity.class).putExtra("flightId", "A204");
        FlightActivity screen = Robolectric.buildActivity(FlightActivity.class, intent).setup().get();
        View track = screen.findViewById(ViewIds.trackButton);
        // Events are counted only after the button shows, so logging done while the screen loads
        // falls before the count.
        waitFor(() -> track.getVisibility() == View.VISIBLE);
        int before = analytics().getLoggedEvents().size();

        // The first click tracks and the second untracks, so exactly two events follow:
        // trackFlight with id, number and destination, then untrackFlight with the id.
        track.performClick();
        track.performClick();

        List<FirebaseAnalytics.Event> events = analytics().getLoggedEvents();
        assertEquals(before + 2, events.size());
        Bundle tracked = events.get(before).params;
        assertEquals("trackFlight", events.get(before).name);
        assertEquals("A204", tracked.getString("item_id"));
        assertEquals("NW 204", tracked.getString("flight_number"));
        assertEquals("London", tracked.getString("destination"));
        assertEquals("untrackFlight", events.get(before + 1).name);
        assertEquals("A204", events.get(before + 1).params.getString("item_id"));
    }

    @Test
    public void analyticsSwitchTurnsCollectionOff() {
        // Collection starts on, so the assertion after the click shows that the preference turned
        // it off.
        assertTrue(analytics().isAnalyticsCollectionEnabled());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PrivacyPreferenceFragment privacy = new PrivacyPreferenceFragment();
        // commitNow attaches the fragment at once, so findPreference below can find the switch.
        settings.getSupportFragmentManager().beginTransaction().replace(ViewIds.settingsContainer, privacy).commitNow();

        privacy.findPreference("analyticsEnabled").performClick();

        assertFalse(analytics().isAnalyticsCollectionEnabled());
    }
}
