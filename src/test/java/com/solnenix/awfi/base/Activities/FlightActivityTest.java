/*
 * Drives FlightActivity against the HTTP server from AppTestCase, reached along each path a user
 * takes. A board row opens the screen at once from the shared store and then asks for details by
 * fid; a notification-style intent or a deep link opens it by id, so the flight is fetched through
 * flights.json.php. Further tests cover retry after a network failure, the share intent, the
 * tracking star and the photo pager. The tests share the AppComponents singleton, SettingsStore2
 * settings and the server's request log. Results that settle later are awaited with waitFor, which
 * polls a condition.
 */
package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.solnenix.awfi.base.Classes.AppInfo;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.Classes.Tracking.TrackingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

import airport.AirportServer;
import app.core.AppComponents;
import app.core.IconRes;
import app.core.StringIds;
import app.core.ViewIds;
import app.flight.api.FlightInfo;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class FlightActivityTest extends AppTestCase {

    /**
     * Returns the resource id the button's current drawable was made from, so the star can be
     * compared against IconRes.trackActive and trackInactive.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the flight as a notification does: only its id, so the screen fetches it. */
    private static FlightActivity openById(String id) {
        // Only the "flightId" extra is set, with no flight object, so the screen has to request
        // the flight from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightActivity.class).putExtra("flightId", id);
        return Robolectric.buildActivity(FlightActivity.class, intent).setup().get();
    }

    /**
     * Both conditions are required, so the wait ends only once the content is shown, not merely
     * once the number is filled in.
     */
    private static void waitForFlight(FlightActivity screen, String flightNumber) {
        waitFor(() -> text(screen.findViewById(ViewIds.flightNumber)).equals(flightNumber)
                && screen.findViewById(ViewIds.scrollView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void boardFlightShowsFieldsDetailsAndHistory() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The board is built from the intent the splash started, as on launch, so the store holds
        // the splash's load.
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView rows = board.findViewById(ViewIds.arrivalRows);
        // Until the first rows appear the store's arrival list may be empty, and indexOf below
        // would then give -1.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        List<FlightInfo> arrivals = AppComponents.companion.getInstance().getSettings().getArrivals();
        FlightInfo a204 = AppComponents.companion.getInstance().getSettings().findById("A204");
        // The position passed is A204's index in the store's arrivals, so the tapped row is that
        // flight wherever it sits in the list.
        rows.performItemClick(null, arrivals.indexOf(a204), 0);
        // Clearing the log here means the checks below see only requests made by the flight
        // screen.
        server.clearRequests();
        FlightActivity screen = Robolectric.buildActivity(FlightActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();

        // Shown at once from the board's store, without a request by id.
        assertEquals("NW 204", text(screen.findViewById(ViewIds.flightNumber)));
        assertEquals("NW 204 - London", screen.getTitle().toString());
        assertEquals("London", text(screen.findViewById(ViewIds.fromCity)));
        // For an arrival the origin is the flight's city and the destination is the home airport
        // string.
        assertEquals(string(StringIds.homeAirport), text(screen.findViewById(ViewIds.toCity)));
        assertEquals("ARRIVED", text(screen.findViewById(ViewIds.flightStatus)));
        assertEquals(a204.getArrivalTimeText(), text(screen.findViewById(ViewIds.expectedTime)));
        assertEquals(a204.getDisplayDate(), text(screen.findViewById(ViewIds.flightDate)));

        LinearLayout forecast = screen.findViewById(ViewIds.forecastList);
        // The weather section shows only after the details have loaded, so once it is visible the
        // details request is in the log.
        waitFor(() -> screen.findViewById(ViewIds.weatherSection).getVisibility() == View.VISIBLE);
        assertEquals("A204", server.getRequests("/details.json.php").get(0).params().get("fid"));
        // No request by id was made, because the flight came from the board's store.
        assertTrue(server.getRequests("/flights.json.php").isEmpty());
        assertEquals("About London", text(screen.findViewById(ViewIds.cityTitle)));
        LinearLayout cityRows = screen.findViewById(ViewIds.cityContents);
        // The city section has two rows, and the second holds the link.
        assertEquals(2, cityRows.getChildCount());
        assertEquals("https://en.wikipedia.org/wiki/London", text(cityRows.getChildAt(1).findViewById(ViewIds.detailItemContent)));
        assertEquals("11.4°C", text(screen.findViewById(ViewIds.weatherTemperature)));
        assertEquals(3, forecast.getChildCount());
        assertEquals("A320  (D-ANWA)", text(screen.findViewById(ViewIds.fleetText)));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.flightradarButton).getVisibility());

        // The history: one row per known event, shown and hidden by the toggle.
        LinearLayout history = screen.findViewById(ViewIds.historyList);
        screen.findViewById(ViewIds.historyToggle).performClick();
        // The first toggle starts the history load; the wait needs all three rows and the progress
        // indicator gone.
        waitFor(() -> history.getChildCount() == 3 && screen.findViewById(ViewIds.historyProgress).getVisibility() == View.GONE);
        assertEquals("ARRIVED", text(history.getChildAt(2).findViewById(ViewIds.historyStatus)));
        assertEquals(string(StringIds.hideHistory), text(screen.findViewById(ViewIds.historyToggle)));
        screen.findViewById(ViewIds.historyToggle).performClick();
        // Hiding removes the rows as well as hiding the container, so the child count drops to 0.
        assertEquals(View.GONE, screen.findViewById(ViewIds.historyContainer).getVisibility());
        assertEquals(0, history.getChildCount());

        // The minute tick shows the fields anew: here in the device's zone once Berlin time is off.
        TimeZone zone = TimeZone.getDefault();
        // TimeZone.setDefault is JVM-wide, so the finally block restores the zone to keep it from
        // reaching later tests.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            SettingsStore2.setGermanTime(false);
            // The timestamp is in seconds and is multiplied by 1000 to give the milliseconds
            // formatClock takes; this is the text the field must show after the tick.
            String local = AppInfo.Companion.formatClock(a204.getArrivalTimestamp() * 1000L, false);
            // Dispatching fires the minute tick now, so the test does not wait for a real minute
            // to pass.
            AppComponents.companion.getInstance().getTimeTicker().dispatch();
            waitFor(() -> text(screen.findViewById(ViewIds.expectedTime)).equals(local));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deepLinkFetchesFlightByIdAndWrongCodeCloses() {
        // The °F setting is changed before any screen opens, so the weather read later follows it.
        SettingsStore2.setWeatherCelsius(false);
        // The code segment in this link is not the one buildFlightUrl makes for D205, so the
        // activity closes and starts nothing.
        Intent wrong = new Intent(Intent.ACTION_VIEW, Uri.parse("https://flights.example/f/D205/XXXX"));
        FlightActivity closed = Robolectric.buildActivity(FlightActivity.class, wrong).setup().get();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());

        // A link from buildFlightUrl is accepted. The activity then finishes and relaunches itself
        // with only the flightId extra, which sends it down the by-id path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.Companion.buildFlightUrl("D205")));
        FlightActivity relay = Robolectric.buildActivity(FlightActivity.class, link).setup().get();
        assertTrue(relay.isFinishing());
        Intent relaunch = shadowOf(relay).getNextStartedActivity();
        assertEquals("D205", relaunch.getStringExtra("flightId"));
        FlightActivity screen = Robolectric.buildActivity(FlightActivity.class, relaunch).setup().get();
        waitForFlight(screen, "NW 205");
        List<AirportServer.ReceivedRequest> byId = server.getRequests("/flights.json.php");
        // The last request is read, since the log may hold earlier ones; the fids parameter is a
        // JSON array string holding the id.
        assertEquals("[\"D205\"]", byId.get(byId.size() - 1).params().get("fids"));
        // A departure: from the home airport to the city; the weather follows the °F setting.
        assertEquals(string(StringIds.homeAirport), text(screen.findViewById(ViewIds.fromCity)));
        assertEquals("London", text(screen.findViewById(ViewIds.toCity)));
        assertEquals("DEPARTED", text(screen.findViewById(ViewIds.flightStatus)));
        waitFor(() -> screen.findViewById(ViewIds.weatherSection).getVisibility() == View.VISIBLE);
        assertEquals("52.5°F", text(screen.findViewById(ViewIds.weatherTemperature)));
    }

    @Test
    public void failedFetchShowsErrorAndRetryLoads() {
        // With the server stopped the first fetch fails. The finally block restarts the server
        // even if the wait times out, so the retry and later tests have it again.
        server.stop();
        FlightActivity screen;
        try {
            screen = openById("A450");
            waitFor(() -> screen.findViewById(ViewIds.errorView).getVisibility() == View.VISIBLE);
        } finally {
            startServer();
        }
        assertEquals(string(StringIds.networkError), text(screen.findViewById(ViewIds.errorMessage)));
        // After the error the swipe indicator must not keep spinning.
        assertTrue(!((SwipeRefreshLayout) screen.findViewById(ViewIds.swipeRefresh)).isRefreshing());

        // The server is back, so retry loads the flight and hides the error view.
        screen.findViewById(ViewIds.errorRetry).performClick();
        waitForFlight(screen, "BL 450");
        assertEquals(View.GONE, screen.findViewById(ViewIds.errorView).getVisibility());
        // Diverted with no status time: the time of the update stands in brackets.
        String expected = text(screen.findViewById(ViewIds.expectedTime));
        // The pattern wants brackets around a one- or two-digit hour and two-digit minutes, for
        // example "(9:05)" or "(14:30 ...)". The actual text is the failure message.
        assertTrue(expected, expected.matches("\\(\\d\\d?:\\d\\d.*\\)"));

        // A flight the server doesn't know: the load error, and the screen closes.
        FlightActivity unknown = openById("X999");
        // An id the server doesn't know ends in the load-error toast, and the screen finishes.
        waitFor(unknown::isFinishing);
        assertEquals(string(StringIds.loadError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsSummaryAndLink() {
        FlightActivity screen = openById("A204");
        waitForFlight(screen, "NW 204");
        screen.findViewById(ViewIds.shareButton).performClick();
        // Sharing goes through a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Flight NW 204", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text has two lines: a summary with number and city, then the link buildFlightUrl
        // gives for the flight.
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertTrue(lines[0], lines[0].contains("NW 204") && lines[0].contains("London"));
        assertEquals(AppInfo.Companion.buildFlightUrl("A204"), lines[1]);
    }

    @Test
    public void starTracksAndUntracksOnlyThisFlight() {
        // The permission is granted and a notification token is awaited before any flight is
        // tracked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        waitFor(() -> !SettingsStore2.accessor.getNotificationToken().isEmpty());
        FlightActivity screen = openById("A512");
        waitForFlight(screen, "NW 512");
        ImageButton star = screen.findViewById(ViewIds.trackButton);
        TrackingManager tracker = AppComponents.companion.getInstance().getTracker();
        star.performClick();
        // The tracker already reports the flight straight after the click, while the icon change
        // has to be waited for.
        assertTrue(tracker.isTracked("A512"));
        waitFor(() -> icon(star) == IconRes.trackActive);

        // Another flight's track and untrack leave this screen's star as it is.
        FlightActivity other = openById("A077");
        waitForFlight(other, "BL 77");
        ImageButton otherStar = other.findViewById(ViewIds.trackButton);
        otherStar.performClick();
        waitFor(() -> icon(otherStar) == IconRes.trackActive);
        otherStar.performClick();
        waitFor(() -> icon(otherStar) == IconRes.trackInactive);
        assertTrue(!tracker.isTracked("A077"));
        // Tracking and untracking A077 leave A512's star active.
        assertEquals(IconRes.trackActive, icon(star));

        star.performClick();
        assertTrue(!tracker.isTracked("A512"));
        waitFor(() -> icon(star) == IconRes.trackInactive);
    }

    @Test
    public void photoPagerOpensAtTappedPhoto() {
        FlightActivity screen = openById("A204");
        LinearLayout images = screen.findViewById(ViewIds.imageContainer);
        // Two images for A204 are expected once details arrive; the second (index 1) is tapped.
        waitFor(() -> images.getChildCount() == 2);
        images.getChildAt(1).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlightPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // All image addresses go along as a string array, so the pager can page through every
        // photo.
        assertEquals(2, intent.getStringArrayExtra("images").length);

        FlightPhotoActivity photos = Robolectric.buildActivity(FlightPhotoActivity.class, intent).setup().get();
        assertEquals("London", photos.getTitle().toString());
        ViewPager pager = photos.findViewById(ViewIds.photoPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at index 1, the photo that was tapped.
        assertEquals(1, pager.getCurrentItem());
        View spacer = photos.findViewById(ViewIds.indicatorSpacer);
        assertEquals(1f, ((LinearLayout.LayoutParams) spacer.getLayoutParams()).weight, 0f);
        // Each page fits its photo once it arrives: the smaller of the two scales, centred.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        for (int i = 0; i < 2; i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            float[] m = new float[9];
            page.getImageMatrix().getValues(m);
            Drawable photo = page.getDrawable();
            // The fit scale is the smaller of the width and height ratios. For a 1000×1000 page
            // and a 500×250 photo, min(2, 4) is 2, so the photo is drawn 1000×500 and shifted down
            // by (1000 − 500) / 2 = 250.
            float scale = Math.min(page.getWidth() / (float) photo.getIntrinsicWidth(), page.getHeight() / (float) photo.getIntrinsicHeight());
            assertEquals(scale, m[Matrix.MSCALE_X], 1e-4f);
            // The vertical offset only has to match within half a pixel.
            assertEquals((page.getHeight() - scale * photo.getIntrinsicHeight()) / 2, m[Matrix.MTRANS_Y], 0.5f);
        }
    }
}
