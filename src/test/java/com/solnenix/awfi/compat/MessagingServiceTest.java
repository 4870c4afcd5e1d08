/*
 * Feeds RemoteMessage payloads and new tokens straight into MessagingService and checks what
 * follows: subscription requests logged by the airport server, notifications posted to
 * NotificationManager, the NotificationActivity a tap opens, and flight reloads through
 * TrackingManager. The t key picks the kind of message (h1, h2, h3), and the other short keys
 * carry its content. Each test that triggers a registration ends with waitForSubscriptions, so no
 * request is still running when AppTestCase clears the settings.
 */
package com.solnenix.awfi.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.solnenix.awfi.base.Activities.NotificationActivity;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.Classes.Tracking.TrackingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import airport.AirportServer;
import app.core.AppComponents;
import app.core.ViewIds;
import app.flight.api.FlightInfo;
import app.qualadex.FlightListener;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests call its callbacks directly, and anything the service starts in the background is
     * awaited with waitFor.
     */
    private final MessagingService service = Robolectric.setupService(MessagingService.class);

    /**
     * Takes alternating keys and values, so message("t", "h1") puts t=h1; an odd number of
     * arguments fails on the last key.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /** Whether the server got this device's messaging subscription (switched on) with this token. */
    private static boolean subscribed(String token) {
        // The log is shared across tests, so the check looks for a match anywhere in it rather
        // than at a fixed position.
        for (AirportServer.ReceivedRequest request : server.getRequests("/")) {
            // All four parameters must match: a request with val other than 1, for another device,
            // or with another token does not count.
            if (request.params().get("action").equals("setMessagingSubscription") && request.params().get("val").equals("1")
                    && request.params().get("deviceUUID").equals(SettingsStore2.accessor.getUniqId())
                    && request.params().get("pushToken").equals(token)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until no subscription is pending, so none ends after the test. */
    private static void waitForSubscriptions() {
        waitFor(() -> !SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages() && !SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights());
    }

    private static int flightRequests() {
        return server.getRequests("/flights.json.php").size();
    }

    @Test
    public void tokensReachServerAsMessagingSubscription() {
        // The install's token is registered when the app starts, a new one when the service gets it.
        String installToken = FirebaseMessaging.getInstance().getToken();
        // No call here registers this token; the request comes from app start.
        waitFor(() -> subscribed(installToken));
        service.onNewToken("new-token");
        // The token is stored as soon as onNewToken returns, before its request reaches the
        // server.
        assertEquals("new-token", SettingsStore2.accessor.getNotificationToken());
        waitFor(() -> subscribed("new-token"));
        waitForSubscriptions();
    }

    @Test
    public void imageMessageNotifiesAndItsTapOpensNotificationActivity() {
        // The permission is granted, so that when the first message shows nothing, the switch is
        // the only reason.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // With messaging notifications off, an h2 message posts nothing.
        SettingsStore2.setShowMessagingNotifications(false);
        service.onMessageReceived(message("t", "h2", "tt", "Closed", "m", "Terminal 2 is closed."));
        assertEquals(0, shadowOf(manager).size());

        SettingsStore2.setShowMessagingNotifications(true);
        // dimg is an image the test server serves, and the ac1/ac2 pairs give link titles and
        // URLs; the notification is awaited because it shows up only after work off the test
        // thread.
        service.onMessageReceived(message("t", "h2", "tt", "Gate change", "m", "LH 123 now leaves from B12.",
                "dimg", server.getBaseUrl() + "img/gate-64x32.png", "ac1tt", "Terminal map", "ac1url", "https://airport.example/map",
                "ac2tt", "Timetable", "ac2url", "https://airport.example/timetable"));
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel02", notification.getChannelId());
        // EXTRA_PICTURE being set shows the downloaded image was put into the notification.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // Builds the activity from the intent saved in the content PendingIntent, as tapping the
        // notification would.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Gate change", text(activity.findViewById(ViewIds.notificationTitle)));
        assertEquals("LH 123 now leaves from B12.", text(activity.findViewById(ViewIds.notificationText)));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.notificationImage).getVisibility());
        LinearLayout links = activity.findViewById(ViewIds.links);
        // One link row each for the ac1 and ac2 pairs, in that order.
        assertEquals(2, links.getChildCount());
        assertEquals("Terminal map", text(links.getChildAt(0).findViewById(ViewIds.linkTitle)));
        assertEquals("https://airport.example/timetable", text(links.getChildAt(1).findViewById(ViewIds.linkUrl)));
        waitForSubscriptions();
    }

    @Test
    public void reloadMessageReloadsTracksAtMostOncePerFiveSeconds() {
        // Without a tracked flight the message registers the token again instead.
        SettingsStore2.accessor.setNotificationToken("untracked-token");
        service.onMessageReceived(message("t", "h1"));
        waitFor(() -> subscribed("untracked-token"));

        TrackingManager tracker = AppComponents.companion.getInstance().getTracker();
        // Tracking flight A204 makes the following h1 messages reload tracks instead of
        // registering the token.
        tracker.trackFlight(FlightInfo.factory.parse("{\"id\":\"A204\",\"arrival\":true,\"updated\":1}"));
        AtomicInteger reloads = new AtomicInteger();
        tracker.addListener(new FlightListener() {
            @Override
            public void onTracksChanged(ArrayList<String> flightIds) {
                reloads.incrementAndGet();
            }
        });
        // Only the difference from this count matters, since the log keeps earlier tests'
        // requests.
        int before = flightRequests();
        service.onMessageReceived(message("t", "h1", "a", "1", "ts", "12"));
        waitFor(() -> reloads.get() == 1);
        // Exactly one more flights request shows the reload fetched once.
        assertEquals(before + 1, flightRequests());

        // A second one within 5 s is dropped; the h3 after it registers the token again.
        service.onMessageReceived(message("t", "h1", "a", "2"));
        // Another fresh token tells the h3 registration apart from the one above.
        SettingsStore2.accessor.setNotificationToken("h3-token");
        service.onMessageReceived(message("t", "h3"));
        waitFor(() -> subscribed("h3-token"));
        // The count is unchanged, so the second h1 caused no fetch.
        assertEquals(before + 1, flightRequests());
        waitForSubscriptions();
    }
}
