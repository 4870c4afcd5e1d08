/*
 * Keeps the last seen arrival and departure lists and reports which flights appeared or changed
 * between calls. filterChanges first checks the shared settings store: nothing is reported until
 * settings have loaded without failure. Turning the feature off clears both snapshots, so the next
 * enabled call starts over as a first call. Flights are keyed by id in two maps, and each
 * reporting call replaces both maps with the new lists.
 */
package app.ui.util;

import app.core.AppComponents;
import app.flight.api.FlightInfo;

import com.solnenix.awfi.base.Classes.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ArrivalDiffer {

    /**
     * Map from flight id to the FlightInfo last seen for it; departures has the same shape.
     */
    private final HashMap arrivals = new HashMap();
    private final HashMap departures = new HashMap();

    public final void clear() {
        this.arrivals.clear();
        this.departures.clear();
    }

    protected final SettingsStore getState() {
        return AppComponents.companion.getInstance().getSettings();
    }

    // Returns the flights that are new or changed since the last snapshot; the first call only records one.
    public final ArrayList filterChanges(ArrayList newArrivals, ArrayList newDepartures) {
        Intrinsics.checkNotNullParameter(newArrivals, "newArrivals");
        Intrinsics.checkNotNullParameter(newDepartures, "newDepartures");
        if (!this.getState().getLoaded() || this.getState().getFailed()) {
            return new ArrayList();
        }
        if (!this.getState().isEnabled()) {
            this.clear();
            return new ArrayList();
        }
        // Both maps empty marks a first call. An update with two empty lists leaves them empty, so
        // the next call is again a first call and returns nothing.
        if (this.arrivals.isEmpty() && this.departures.isEmpty()) {
            this.updateSnapshot(newArrivals, newDepartures);
            return new ArrayList();
        }
        // Departures go into the result before arrivals. Flights that dropped out of the new lists
        // are not reported. The else-if chain adds a flight at most once, on the first of city,
        // number, departure time, arrival time or status that differs. For example, id 7 changing
        // from Delayed to Boarding is added once.
        ArrayList changes = new ArrayList();
        for (FlightInfo departure: (ArrayList<FlightInfo>) newDepartures) {
            FlightInfo current = (FlightInfo) this.departures.get(departure.getId());
            if (current == null) {
                changes.add(departure);
            } else if (!Intrinsics.areEqual(current.getCity(), departure.getCity())) {
                changes.add(departure);
            } else if (!Intrinsics.areEqual(current.getFlightNumber(), departure.getFlightNumber())) {
                changes.add(departure);
            } else if (!Intrinsics.areEqual(current.getDepartureTimeText(), departure.getDepartureTimeText())) {
                changes.add(departure);
            } else if (!Intrinsics.areEqual(current.getArrivalTimeText(), departure.getArrivalTimeText())) {
                changes.add(departure);
            } else if (!Intrinsics.areEqual(current.getStatus(), departure.getStatus())) {
                changes.add(departure);
            }
        }

        for (FlightInfo arrival: (ArrayList<FlightInfo>) newArrivals) {
            FlightInfo current = (FlightInfo) this.arrivals.get(arrival.getId());
            if (current == null) {
                changes.add(arrival);
            } else if (!Intrinsics.areEqual(current.getCity(), arrival.getCity())) {
                changes.add(arrival);
            } else if (!Intrinsics.areEqual(current.getFlightNumber(), arrival.getFlightNumber())) {
                changes.add(arrival);
            } else if (!Intrinsics.areEqual(current.getDepartureTimeText(), arrival.getDepartureTimeText())) {
                changes.add(arrival);
            } else if (!Intrinsics.areEqual(current.getArrivalTimeText(), arrival.getArrivalTimeText())) {
                changes.add(arrival);
            } else if (!Intrinsics.areEqual(current.getStatus(), arrival.getStatus())) {
                changes.add(arrival);
            }
        }

        // The snapshot is replaced only after comparing, so the next call is measured against
        // these lists.
        this.updateSnapshot(newArrivals, newDepartures);
        return changes;
    }

    public final void updateSnapshot(ArrayList newArrivals, ArrayList newDepartures) {
        Intrinsics.checkNotNullParameter(newArrivals, "newArrivals");
        Intrinsics.checkNotNullParameter(newDepartures, "newDepartures");
        // When a list repeats an id, the later entry replaces the earlier one in the map.
        this.arrivals.clear();
        for (FlightInfo arrival: (ArrayList<FlightInfo>) newArrivals) {
            this.arrivals.put(arrival.getId(), arrival);
        }

        this.departures.clear();
        for (FlightInfo departure: (ArrayList<FlightInfo>) newDepartures) {
            this.departures.put(departure.getId(), departure);
        }
    }
}
