/*
 * Loads the board, tracks two of its flights, and opens the tracking management screen through the
 * "trackingmanagement" launcher shortcut to check its RecyclerView rows. A row click must open
 * FlightActivity for that flight. Each row's track button untracks its flight, so the list shrinks
 * from two rows to one and then shows the empty view.
 */
package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnenix.awfi.base.Classes.AppInfo;
import com.solnenix.awfi.base.Classes.SettingsStore;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.Classes.Tracking.TrackingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppComponents;
import app.core.ViewIds;
import app.flight.api.FlightInfo;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class TrackingManagementActivityTest extends AppTestCase {

    /**
     * Finds a child view of a row by id and passes it to the one-argument text helper that
     * AppTestCase provides.
     */
    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    @Test
    public void shortcutListsTracksOpensAndUntracks() {
        SettingsStore board = AppComponents.companion.getInstance().getSettings();
        board.loadDefault();
        // findById is called only after the board has flights and is enabled.
        waitFor(() -> board.hasFlights() && board.isEnabled());
        TrackingManager tracker = AppComponents.companion.getInstance().getTracker();
        FlightInfo landed = board.findById("A204");
        tracker.trackFlight(landed);
        tracker.trackFlight(board.findById("D319"));
        Intent shortcut = null;
        for (ShortcutInfo info : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals("trackingmanagement")) {
                shortcut = info.getIntent();
            }
        }
        // The shortcut must target this activity, so the screen below is opened exactly as the
        // launcher would open it.
        assertEquals(TrackingManagementActivity.class.getName(), shortcut.getComponent().getClassName());

        TrackingManagementActivity screen = Robolectric.buildActivity(TrackingManagementActivity.class, shortcut).setup().get();
        RecyclerView list = screen.findViewById(android.R.id.list);
        // Rows are laid out after setup, so the test waits until both tracked flights are children
        // of the list.
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        // The arrival timestamp is in seconds and formatClock takes milliseconds, hence the factor
        // 1000. The German-time setting picks the clock format, so the expected text is built with
        // the same setting.
        String arrived = "ARRIVED " + AppInfo.Companion.formatClock(landed.getArrivalTimestamp() * 1000L, SettingsStore2.accessor.isGermanTime());
        // The three row fields are joined with "|" so that one assertion shows all of them when it
        // fails.
        assertEquals("NW 204|London|" + arrived, text(first, ViewIds.rowFlightNumber) + "|" + text(first, ViewIds.rowCity) + "|" + text(first, ViewIds.rowStatus));
        assertEquals("AC 319", text(list.getChildAt(1), ViewIds.rowFlightNumber));

        first.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlightActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A204", open.getStringExtra("flightId"));

        // isTracked turns false right after the click, but the row is removed later, so the list
        // is awaited.
        first.findViewById(ViewIds.trackButton).performClick();
        assertFalse(tracker.isTracked("A204"));
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), ViewIds.rowFlightNumber).equals("AC 319"));

        list.getChildAt(0).findViewById(ViewIds.trackButton).performClick();
        // The last untrack empties the list. The wait also covers the push subscription update,
        // whose pending flag must clear before the test ends.
        waitFor(() -> screen.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE
                && !SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights());
    }
}
