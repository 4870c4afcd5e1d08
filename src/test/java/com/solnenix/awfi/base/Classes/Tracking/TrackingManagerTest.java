/*
 * Tests TrackingManager against the test server and Robolectric's notification manager. Tracking a
 * board flight must store it and add it to this device's subscribed flights, and untracking must
 * remove both. A reload over tracks built from older data must post one notification per changed
 * flight, with the flight id's hash code as its id. The same reload must hide a flight the server
 * lacks, and a notification's cancel action must untrack through TrackingService. Offline, a
 * reload posts one retry prompt with id 11 and enqueues the "pullToReloadJob" work, which reloads
 * once a validated network is back.
 */
package com.solnenix.awfi.base.Classes.Tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solnenix.awfi.base.Activities.FlightActivity;
import com.solnenix.awfi.base.Classes.AppInfo;
import com.solnenix.awfi.base.Classes.SettingsStore;
import com.solnenix.awfi.base.Classes.SettingsStore2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

import app.core.AppComponents;
import app.core.StringIds;
import app.flight.api.FlightInfo;
import app.qualadex.FlightRecord;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void allowNotifications() {
        // Granted before each test so that the tracker is allowed to post notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static TrackingManager tracker() {
        return AppComponents.companion.getInstance().getTracker();
    }

    /** A track made from an earlier state of the flight, so the server's data is newer. */
    private static void trackEarlier(String id, boolean arrival, String status) {
        // Example: trackEarlier("A204", true, "expected") parses
        // {"id":"A204","arrival":true,"status":"expected","updated":1}. That track has no number,
        // city or times, and it is older than anything the server sends.
        tracker().trackFlight(FlightInfo.factory.parse("{\"id\":\"" + id + "\",\"arrival\":" + arrival + ",\"status\":\"" + status + "\",\"updated\":1}"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> subscribedFlights() {
        Map<String, Object> device = server.getDevice(SettingsStore2.accessor.getUniqId());
        // A device the server does not know, or one without a flights entry, counts as subscribed
        // to nothing.
        return device == null || device.get("flights") == null ? List.of() : (List<String>) device.get("flights");
    }

    private static String clock(long seconds) {
        // Timestamps arrive in seconds, and formatClock takes milliseconds plus the German-time
        // setting, so expected texts match the format the app uses.
        return AppInfo.Companion.formatClock(seconds * 1000L, SettingsStore2.accessor.isGermanTime());
    }

    private static boolean reloadWorkEnqueued() {
        try {
            // True when any run of the unique reload work is waiting to run; a failed lookup fails
            // the test.
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("pullToReloadJob").get()
                    .stream().anyMatch(work -> work.getState() == WorkInfo.State.ENQUEUED);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A reload has the board reloaded 500 ms later (ReloadTimerTask); that happens in this test, not a later one. */
    private static void waitForReloadTimer() {
        // 600 ms of wall-clock time covers the 500 ms delay with 100 ms to spare.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void trackedBoardFlightIsStoredAndSubscribed() {
        SettingsStore board = AppComponents.companion.getInstance().getSettings();
        board.loadDefault();
        waitFor(() -> board.hasFlights() && board.isEnabled());
        FlightInfo flight = board.findById("A318");

        tracker().trackFlight(flight);
        // The subscription reaches the server later than trackFlight returns, so the test waits
        // for the device's flight list to include A318.
        waitFor(() -> subscribedFlights().contains("A318"));
        // a new start reads the track from the store
        FlightRecord stored = new TrackingManager().findTrack("A318");
        // The stored track must match the board flight in number, city, status and departure time.
        assertEquals(flight.getFlightNumber() + "|" + flight.getCity() + "|" + flight.getStatus() + "|" + flight.getDepartureTimestamp(),
                stored.getFlightNumber() + "|" + stored.getCity() + "|" + stored.getStatus() + "|" + stored.getDepartureTimestamp());
        assertTrue(stored.isArrival() && stored.isVisible());

        tracker().untrackFlight("A318");
        // The pending flag must also clear, so the removal has reached the server.
        waitFor(() -> !subscribedFlights().contains("A318") && !SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights());
        assertFalse(new TrackingManager().isTracked("A318"));
    }

    @Test
    public void reloadNotifiesChangedFlightsAndCancelActionUntracks() {
        // X999 has no counterpart on the server. A204 and D319 do, and the server's data for them
        // is newer than these tracks.
        trackEarlier("X999", true, "");
        trackEarlier("A204", true, "expected");
        trackEarlier("D319", false, "");

        tracker().reload();
        // Both changed flights are looked up by the hash code of their id, since that is the id
        // their notifications are posted under.
        waitFor(() -> notifications.getNotification("A204".hashCode()) != null && notifications.getNotification("D319".hashCode()) != null);

        FlightRecord landed = tracker().findTrack("A204");
        Notification n = notifications.getNotification("A204".hashCode());
        // The flight notification's channel must have high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals("NW 204 from London", n.extras.getString(Notification.EXTRA_TITLE));
        // The landed flight shows its scheduled time from the departure timestamp and its arrival
        // time after "Arrived", joined by an en dash.
        assertEquals("Scheduled arrival: " + clock(landed.getDepartureTimestamp()) + " \u2013 Status: Arrived " + clock(landed.getArrivalTimestamp()),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FlightActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("A204", tap.getStringExtra("flightId"));

        // a flight still under way: the promise of further news, no cancel action
        FlightRecord boarding = tracker().findTrack("D319");
        Notification d = notifications.getNotification("D319".hashCode());
        assertEquals("AC 319 to Munich", d.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Scheduled departure: " + clock(boarding.getDepartureTimestamp()) + " \u2013 boarding \u2013 You will be notified of further changes.",
                d.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(d.actions);

        // a flight the server no longer has is hidden, but stays tracked and stored
        assertTrue(tracker().isTracked("X999"));
        // findTrack still returns the record, which lets the test show that the active tracks
        // leave it out.
        assertFalse(tracker().getActiveTracks().contains(tracker().findTrack("X999")));
        assertFalse(new TrackingManager().findTrack("X999").isVisible());

        // the landed flight's cancel action, through TrackingService
        Intent cancel = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The action's saved intent is delivered to a newly built service as a start command, and
        // the service must stop itself once it has handled it.
        TrackingService service = Robolectric.buildService(TrackingService.class, cancel).create().startCommand(0, 1).get();
        assertFalse(tracker().isTracked("A204"));
        assertNull(notifications.getNotification("A204".hashCode()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Untracking also updates the subscription on the server, and its pending flag must clear
        // before the test ends.
        waitFor(() -> !SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights());
        waitForReloadTimer();
    }

    @Test
    public void offlineReloadPromptsOnceAndWorkerReloadsOnceOnline() throws Exception {
        trackEarlier("A512", true, "");
        Notification prompt;
        // With the server stopped, the reload cannot reach it.
        server.stop();
        try {
            tracker().reload();
            // The first failure both posts the prompt under id 11 and enqueues the reload work.
            waitFor(() -> notifications.getNotification(11) != null && reloadWorkEnqueued());
            prompt = notifications.getNotification(11);
            assertEquals(app.getString(StringIds.retryPromptMessage), prompt.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // a second offline failure posts nothing new; its retry request replaces the cancelled one
            WorkManager.getInstance(app).cancelUniqueWork("pullToReloadJob").getResult().get();
            tracker().reload();
            waitFor(TrackingManagerTest::reloadWorkEnqueued);
            // The same Notification object means that no new prompt was posted.
            assertSame(prompt, notifications.getNotification(11));
        } finally {
            // The server is restarted in finally so that a failed wait does not leave later tests
            // without a server.
            startServer();
        }

        // a validated network again: the worker reloads, and the changed flight replaces the prompt
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // A512's notification must appear and the prompt with id 11 must be gone.
        waitFor(() -> notifications.getNotification("A512".hashCode()) != null && notifications.getNotification(11) == null);

        // the prompt's retry action reloads as well
        int requests = server.getRequests("/flights.json.php").size();
        // The prompt's first action carries the retry intent, which a newly built service handles
        // as a start command.
        Robolectric.buildService(TrackingService.class, shadowOf(prompt.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        waitFor(() -> server.getRequests("/flights.json.php").size() > requests);
        // As after the cancel action, the delayed board reload is left to run out within this
        // test.
        waitForReloadTimer();
    }
}
