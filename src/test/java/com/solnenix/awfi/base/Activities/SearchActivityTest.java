/*
 * Tests the flight search screen from two entry paths: an intent with a "searchFlightNo" extra,
 * and the launcher shortcut with the id "flightsearch" among the app's dynamic shortcuts. Both
 * paths wait for the result list's adapter to fill, then check which FlightInfo items it holds.
 * The first test also taps a row and checks the intent that opens FlightActivity. The second types
 * into the search field and checks how the same adapter narrows its items.
 */
package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ViewIds;
import app.flight.api.FlightInfo;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestCase {

    /** The flight screen's "search flight number" action: only that flight is listed; a tap opens it. */
    @Test
    public void flightNumberExtraListsThatFlightAndTapOpensIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // The number is given as the board shows it, with its space, and only the flight with id
        // "A204" matches it.
        intent.putExtra("searchFlightNo", "NW 204");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(ViewIds.searchResults);
        // Results arrive later than setup, so the count is checked only once the adapter holds an
        // item; an earlier check would see an empty list.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A204", ((FlightInfo) list.getAdapter().getItem(0)).getId());

        // performItemClick takes a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(FlightActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A204", next.getStringExtra("flightId"));
        // The default false makes the check fail if the data-source extra is missing.
        assertTrue(next.getBooleanExtra("dataSourceBoard", false));
    }

    /**
     * The launcher shortcut that FlightApp registers opens the search in a process where no board
     * was loaded yet: it lists the whole board, then filters by flight number (case and spaces
     * ignored) or by city, arrivals before departures.
     */
    @Test
    public void launcherShortcutSearchesTheBoardByNumberOrCity() {
        Intent shortcut = null;
        // The dynamic shortcuts are scanned for the id "flightsearch", and its intent is used to
        // open the screen as the launcher would.
        for (ShortcutInfo info : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals("flightsearch")) {
                shortcut = info.getIntent();
            }
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shortcut).setup().get();
        ListAdapter results = ((ListView) search.findViewById(ViewIds.searchResults)).getAdapter();
        waitFor(() -> results.getCount() > 0);
        // 14 is the whole board: the seven arrivals plus the seven departures that
        // SettingsStoreTest reads from the same test server.
        assertEquals(14, results.getCount());

        EditText input = search.findViewById(ViewIds.searchInput);
        // "nw204" has neither the capital letters nor the space of "NW 204", yet it matches. The
        // count changes right after setText, with no wait.
        input.setText("nw204");
        assertEquals(1, results.getCount());
        assertEquals("A204", ((FlightInfo) results.getItem(0)).getId());

        // The lower-cased city of A204 matches one arrival and one departure. A204 comes before
        // D205 because arrivals are listed first.
        input.setText(((FlightInfo) results.getItem(0)).getCity().toLowerCase());
        assertEquals(2, results.getCount());
        assertEquals("A204", ((FlightInfo) results.getItem(0)).getId());
        assertEquals("D205", ((FlightInfo) results.getItem(1)).getId());
    }
}
