/*
 * Opens flight A204 and checks its map: exactly one marker at the flight's location, with the
 * camera centred on that marker at the expected zoom.
 */
package app.feature;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnenix.awfi.base.Activities.FlightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentFactoryTest extends AppTestCase {

    @Test
    public void flightLocationShowsMapWithMarkerThere() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightActivity.class).putExtra("flightId", "A204");
        FlightActivity screen = Robolectric.buildActivity(FlightActivity.class, intent).setup().get();
        // The fragment is looked up only after the map section has become visible.
        waitFor(() -> screen.findViewById(ViewIds.mapSection).getVisibility() == View.VISIBLE);

        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.mapContainer);
        GoogleMap[] map = new GoogleMap[1];
        // A one-element array lets the lambda store the map; map[0] is read right after
        // getMapAsync, so the test relies on the callback having run by then.
        fragment.getMapAsync(ready -> map[0] = ready);
        // London in the server's data: 51.47, -0.4543, zoom at 0.55 of the way between the bounds.
        List<MarkerOptions> markers = map[0].getMarkers();
        assertEquals(1, markers.size());
        assertEquals(51.47, markers.get(0).getPosition().latitude, 1e-4);
        assertEquals(-0.4543, markers.get(0).getPosition().longitude, 1e-4);
        CameraUpdate camera = map[0].getCamera();
        assertEquals(markers.get(0).getPosition(), camera.target);
        // The 0.55 fraction maps linearly onto the map's zoom range: with bounds 2 and 21 it would
        // give 2 + 19 × 0.55 = 12.45.
        assertEquals(map[0].getMinZoomLevel() + (map[0].getMaxZoomLevel() - map[0].getMinZoomLevel()) * 0.55f, camera.zoom, 1e-4);
    }
}
