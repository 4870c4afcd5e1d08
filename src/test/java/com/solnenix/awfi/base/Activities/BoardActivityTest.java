package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnenix.awfi.base.Classes.SettingsStore;
import com.solnenix.awfi.base.Classes.SettingsStore2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.core.AppComponents;
import app.core.StringIds;
import app.core.ViewIds;
import app.flight.api.FlightInfo;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest extends AppTestCase {

    private static SettingsStore store() {
        return AppComponents.companion.getInstance().getSettings();
    }

    /** Starts the app as the launcher does and waits until the board shows the first load. */
    private static BoardActivity openBoard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
        ListView list = board.findViewById(ViewIds.arrivalRows);
        // Rows must exist first; waitForLoad then also waits for the load flag and the overlay.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        waitForLoad(board);
        return board;
    }

    /** Waits until no load runs and the board has hidden its progress overlay. */
    private static void waitForLoad(BoardActivity board) {
        // The loading flag alone is not enough; the progress overlay must be hidden too.
        waitFor(() -> !store().getLoading() && board.findViewById(ViewIds.loadingProgress).getVisibility() != View.VISIBLE);
    }

    /** Reloads with the board's reload button and waits until the load is done. */
    private static void reload(BoardActivity board) {
        board.findViewById(ViewIds.reloadButton).performClick();
        // The click starts the load at once. Without that, waitForLoad could return before the
        // load began.
        assertTrue(store().getLoading());
        waitForLoad(board);
    }

    private static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    /** Long-presses a row as the list does, through its item long-click listener. */
    private static void longPress(ListView list, int position) {
        // The listener is called directly, with the position also given as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    private static FlightInfo flight(String id) {
        return store().findById(id);
    }

    @Test
    public void splashOpensBoardWithFlights() {
        // Cleared so the count below holds only requests made by this start.
        server.clearRequests();
        BoardActivity board = openBoard();
        // The splash's load fills the board; the board starts no second one.
        assertEquals(1, server.getRequests("/board.json.php").size());
        ListView arrivals = board.findViewById(ViewIds.arrivalRows);
        ListView departures = board.findViewById(ViewIds.departureRows);
        // The server's board has seven arrivals and seven departures.
        assertEquals(7, arrivals.getAdapter().getCount());
        assertEquals(7, departures.getAdapter().getCount());
        // Portrait split screen shows both lists.
        assertEquals(View.VISIBLE, board.findViewById(ViewIds.contentArrivals).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(ViewIds.contentDepartures).getVisibility());

        View landed = arrivals.getAdapter().getView(0, null, arrivals);
        FlightInfo a204 = flight("A204");
        assertEquals("NW 204", text(landed, ViewIds.rowFlightNumber));
        assertEquals("London", text(landed, ViewIds.rowCity));
        assertEquals(a204.getDepartureTimeText(), text(landed, ViewIds.rowTime));
        // A landed arrival shows its arrival time after the uppercased status.
        assertEquals("ARRIVED " + a204.getArrivalTimeText(), text(landed, ViewIds.rowStatus));
        // A future flight without a status is shown as upcoming.
        View future = arrivals.getAdapter().getView(5, null, arrivals);
        assertEquals("AC 902", text(future, ViewIds.rowFlightNumber));
        assertEquals(board.getString(StringIds.statusUpcoming).toUpperCase(), text(future, ViewIds.rowStatus));
        // Row 6 is the last departure.
        View departure = departures.getAdapter().getView(6, null, departures);
        assertEquals("NW 17", text(departure, ViewIds.rowFlightNumber));
        assertEquals("CANCELLED", text(departure, ViewIds.rowStatus));
        // A row asked for past the end, as when the store shrinks before the list redraws, is
        // later reused for a row that exists.
        View pastEnd = arrivals.getAdapter().getView(7, null, arrivals);
        assertEquals("NW 204", text(arrivals.getAdapter().getView(0, pastEnd, arrivals), ViewIds.rowFlightNumber));
    }

    /**
     * In landscape only one list shows at a time. The switch and the headers change which one.
     */
    @Test
    @Config(qualifiers = "land")
    public void headersAndSwitchesChangeTheList() {
        BoardActivity board = openBoard();
        View arrivals = board.findViewById(ViewIds.contentArrivals);
        View departures = board.findViewById(ViewIds.contentDepartures);
        // The shown list is kept across boards, so either may come first.
        boolean arrivalsShown = arrivals.getVisibility() == View.VISIBLE;
        assertNotEquals(arrivalsShown, departures.getVisibility() == View.VISIBLE);

        board.findViewById(arrivalsShown ? ViewIds.boardSwitch1 : ViewIds.boardSwitch2).performClick();
        // Lets 300 ms of main-looper time pass, so the change posted by the click has run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(arrivalsShown ? View.GONE : View.VISIBLE, arrivals.getVisibility());
        assertEquals(arrivalsShown ? View.VISIBLE : View.GONE, departures.getVisibility());

        // Clicking the header of the list now shown brings back the other list.
        board.findViewById(arrivalsShown ? ViewIds.boardHeader2 : ViewIds.boardHeader1).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(arrivalsShown ? View.VISIBLE : View.GONE, arrivals.getVisibility());
        assertEquals(arrivalsShown ? View.GONE : View.VISIBLE, departures.getVisibility());
    }

    @Test
    public void serverMessagesAndLoadErrorsShowAsToasts() {
        BoardActivity board = openBoard();
        // The finally block stops and restarts the server, so later tests get one without the
        // message, broken board or outage set here.
        try {
            server.setServiceMessage("Runway 2 closed", 503);
            reload(board);
            // A non-zero code is appended as "(Code: n)"; with code 0 the message stands alone.
            waitForToast("Runway 2 closed (Code: 503)");
            server.setServiceMessage("Gate change", 0);
            reload(board);
            waitForToast("Gate change");

            // The message is cleared so the parse error is the toast that shows.
            server.setServiceMessage(null, 0);
            server.setBoardBroken(true);
            reload(board);
            waitForToast(board.getString(StringIds.errorParsing));
            // A failed load empties the board.
            assertEquals(0, ((ListView) board.findViewById(ViewIds.arrivalRows)).getAdapter().getCount());

            server.stop();
            reload(board);
            waitForToast(board.getString(StringIds.errorNetwork));
        } finally {
            server.stop();
            startServer();
        }
    }

    @Test
    public void longPressTracksAndUntracksFlight() {
        BoardActivity board = openBoard();
        ListView list = board.findViewById(ViewIds.arrivalRows);
        TextView badge = board.findViewById(ViewIds.trackingCount);
        assertEquals(View.GONE, badge.getVisibility());

        // Without the notification permission it is asked for and nothing is tracked.
        longPress(list, 0);
        assertTrue(ShadowToast.showedToast(board.getString(StringIds.notificationPermissionRequested)));
        // A204 is arrival row 0.
        assertFalse(AppComponents.companion.getInstance().getTracker().isTracked("A204"));

        // Once the permission is granted, the same long-press tracks the flight.
        shadowOf(board.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        longPress(list, 0);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows the number of tracked flights and is GONE at zero.
        assertEquals("1", badge.getText().toString());
        assertTrue(ShadowToast.showedToast("Flight NW 204 is tracked."));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(ViewIds.rowTrackedIcon).getVisibility());
        // Untracked rows hide the icon as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(ViewIds.rowTrackedIcon).getVisibility());

        longPress(list, 0);
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertFalse(AppComponents.companion.getInstance().getTracker().isTracked("A204"));
        assertTrue(ShadowToast.showedToast("Flight NW 204 is no longer tracked."));
    }

    @Test
    public void autoReadSpeaksEachChangedFlightOnce() throws Exception {
        BoardActivity board = openBoard();
        // Auto-read can only be switched on while auto-reload is on.
        board.findViewById(ViewIds.navAutoRead).performClick();
        assertFalse(SettingsStore2.accessor.isQuicksettingAutoRead());
        board.findViewById(ViewIds.navAutoReload).performClick();
        board.findViewById(ViewIds.navAutoRead).performClick();
        assertTrue(SettingsStore2.accessor.isQuicksettingAutoRead());
        // The engine counts as ready only after onInit reports SUCCESS, which the test delivers by
        // hand.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // The board shown when auto-read started had NW 17 still delayed; the server now has it
        // cancelled, and all other flights as they were.
        flight("D017").setStatus("delayed");
        reload(board);
        waitFor(() -> !shadowOf(speech).getSpokenTextList().isEmpty());
        // Only the changed flight is spoken, as its summary.
        assertEquals(Collections.singletonList(flight("D017").getSummary()), shadowOf(speech).getSpokenTextList());
        // A second reload with no change must add nothing to the spoken list.
        reload(board);
        // The store tells each listener on a thread of its own; the helper's is given time to run.
        Thread.sleep(300);
        assertEquals(1, shadowOf(speech).getSpokenTextList().size());

        // Auto-read off and on again starts a new engine; where it can't start, auto-read goes off.
        board.findViewById(ViewIds.navAutoRead).performClick();
        // Switching auto-read off shuts the engine down.
        assertTrue(shadowOf(speech).isShutdown());
        board.findViewById(ViewIds.navAutoRead).performClick();
        TextToSpeech failing = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotEquals(speech, failing);
        shadowOf(failing).getOnInitListener().onInit(TextToSpeech.ERROR);
        ShadowLooper.idleMainLooper();
        assertFalse(SettingsStore2.accessor.isQuicksettingAutoRead());
        assertTrue(shadowOf(failing).isShutdown());
        // Auto-read failing leaves auto-reload running.
        assertTrue(AppComponents.companion.getInstance().getHelper().isRefreshActive());
    }
}
