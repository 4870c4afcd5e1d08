package app.qualadex;

import java.util.ArrayList;

/**
 * Hears of changes to the tracked flights. Each listener overrides only the events it needs.
 */
public interface FlightListener {

    default void onTrackAdded(String flightId) {
    }

    /**
     * flightIds is a mutable ArrayList. A listener that keeps it beyond the call should copy it.
     */
    default void onTracksChanged(ArrayList<String> flightIds) {
    }

    default void onTrackRemoved(String flightId) {
    }
}
