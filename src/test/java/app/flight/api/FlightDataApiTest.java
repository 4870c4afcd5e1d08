/*
 * Calls the flight API against the server the tests run against: a batch lookup by ids, then
 * detail lookups for a known and an unknown flight. Results arrive through callbacks, so each test
 * stores them in AtomicReferences and polls with waitFor before asserting.
 */
package app.flight.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class FlightDataApiTest extends AppTestCase {

    @Test
    public void flightsByIdComeBackParsed() {
        AtomicReference<Map<String, FlightInfo>> flights = new AtomicReference<>();
        // X999 is asked for along with two known ids and is left out of the result, so the map
        // holds two entries rather than three.
        FlightDataApi.requests.fetchFlightsById(new ArrayList<>(List.of("A318", "D017", "X999")),
                new FlightDataApi.Requests.FlightMapCallback() {
                    @Override
                    public void onSuccess(Map<String, FlightInfo> result) {
                        flights.set(result);
                    }

                    // The error callbacks do nothing, so a failed request leaves flights null and
                    // the wait below never sees a result.
                    @Override
                    public void onStatusError(int statusCode, String message) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
        waitFor(() -> flights.get() != null);

        assertEquals(2, flights.get().size());
        FlightInfo arrival = flights.get().get("A318");
        // A318 is expected as an arrival that has landed, with non-empty time text and summary;
        // D017 as a departure that was cancelled.
        assertTrue(arrival.isArrival());
        assertEquals("AC 318", arrival.getFlightNumber());
        assertEquals("arrived", arrival.getStatus());
        assertFalse(arrival.getArrivalTimeText().isEmpty());
        assertFalse(arrival.getSummary().isEmpty());
        assertFalse(flights.get().get("D017").isArrival());
        assertEquals("cancelled", flights.get().get("D017").getStatus());
    }

    @Test
    public void detailsComeBackParsedOrAsServerError() throws Exception {
        AtomicReference<JSONObject> details = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        DetailApi.Callback callback = new DetailApi.Callback() {
            @Override
            public void onError(int statusCode, String message) {
                // Status code and message are joined with a space, giving the string checked for
                // X999 at the end.
                error.set(statusCode + " " + message);
            }

            @Override
            public void onException(Exception exception) {
                error.set(exception.toString());
            }

            @Override
            public void onSuccess(JSONObject json) {
                details.set(json);
            }
        };
        DetailApi.INSTANCE.fetch("device-1", "session-1", "D319", callback);
        waitFor(() -> details.get() != null);

        JSONObject json = details.get();
        // Each of these eight top-level keys must be in the reply, and the history array must hold
        // at least one entry.
        for (String key : List.of("airlineLogo", "city", "airline", "location", "fleet", "weather", "images", "history")) {
            assertTrue(key, json.has(key));
        }
        assertTrue(json.getJSONArray("history").length() > 0);
        // Munich's 0.3 degrees keep their leading zero.
        assertEquals("0.3", WeatherData.Companion.parse(json.getJSONObject("weather")).getTempC());
        // The first recorded request to details.json.php must carry the device id that was passed
        // to fetch.
        assertEquals("device-1", server.getRequests("/details.json.php").get(0).params().get("deviceUUID"));

        // The same callback is reused: details is already set, so this wait watches error, which
        // the unknown flight fills through onError with status 3.
        DetailApi.INSTANCE.fetch("device-1", "session-1", "X999", callback);
        waitFor(() -> error.get() != null);
        assertEquals("3 There are no details for flight X999.", error.get());
    }
}
