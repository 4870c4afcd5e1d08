/*
 * Loads the board through SettingsStore and checks what reaches its listeners and its state. The
 * first test records the store's flags at each callback: start comes before the flights exist,
 * refresh after them, and finish after loading has ended. It also checks seven arrivals and seven
 * departures. The second test sets a service message and a status code on the test server, then a
 * broken board, and expects a "Parsing Error" that clears the flights, the message and the code.
 */
package com.solnenix.awfi.base.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.core.AppComponents;
import app.ui.util.TaskCallback;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest extends AppTestCase {

    @Test
    public void boardLoadFillsListsAndTellsStartRefreshFinish() {
        SettingsStore store = AppComponents.companion.getInstance().getSettings();
        // Each event runs on its own thread, so the order shows in what the store holds at each.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        store.addListener(new TaskCallback() {
            @Override
            public void onStart() {
                events.add("start, flights " + store.hasFlights());
            }

            @Override
            public void execute() {
                events.add("refresh, flights " + store.hasFlights());
            }

            @Override
            public void onFinish() {
                events.add("finish, flights " + store.hasFlights() + ", loading " + store.getLoading());
            }
        });

        store.loadDefault();
        // One event per callback, so the wait ends once all three have been recorded.
        waitFor(() -> events.size() == 3);

        // The events are compared as a set because the threads may record them in any order; the
        // flag values inside each entry carry the order instead.
        assertEquals(Set.of("start, flights false", "refresh, flights true", "finish, flights true, loading false"),
                new HashSet<>(events));
        assertEquals(7, store.getArrivals().size());
        assertEquals(7, store.getDepartures().size());
        // The first arrival is A204, the same flight that the search and tracking tests use.
        assertEquals("A204", store.getArrivals().get(0).getId());
        assertTrue(store.getArrivals().get(0).isArrival());
        assertFalse(store.getDepartures().get(0).isArrival());
        assertFalse(store.getDepartures().get(0).getDepartureTimeText().isEmpty());
        // After a load, the store's last date must be positive.
        assertTrue(store.getLastDate() > 0);
    }

    @Test
    public void serverMessageAndCodeReachStoreAndBadReplyReportsParsingError() {
        SettingsStore store = AppComponents.companion.getInstance().getSettings();
        // finished counts onFinish calls over both loads, so the second wait looks for 2.
        AtomicInteger finished = new AtomicInteger();
        AtomicReference<Exception> error = new AtomicReference<>();
        store.addListener(new TaskCallback() {
            @Override
            public void execute() {
            }

            @Override
            public void onFinish() {
                finished.incrementAndGet();
            }

            @Override
            public void onError(Exception exception) {
                error.set(exception);
            }
        });
        try {
            server.setServiceMessage("Runway closed", 3);
            store.loadDefault();
            waitFor(() -> finished.get() == 1);
            assertEquals("Runway closed", store.getServiceMessage());
            assertEquals(3, store.getStatusCode());
            assertTrue(store.hasFlights());

            // The broken board makes the next load fail to parse.
            server.setBoardBroken(true);
            store.loadDefault();
            waitFor(() -> finished.get() == 2 && error.get() != null);
            assertEquals("Parsing Error", error.get().getMessage());
            assertTrue(store.getFailed());
            assertFalse(store.hasFlights());
            // A failed load resets the message to empty and the code to 0; it does not keep the
            // values from the previous load.
            assertEquals("", store.getServiceMessage());
            assertEquals(0, store.getStatusCode());
        } finally {
            // The server is a static field that outlives this test, so its message and broken flag
            // are reset even when an assertion fails.
            server.setServiceMessage(null, 0);
            server.setBoardBroken(false);
        }
    }
}
