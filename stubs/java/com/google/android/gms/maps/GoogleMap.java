// Stands in for Play services' GoogleMap (not served here) under the shrunken names the app calls.
// It has fixed zoom bounds, keeps the markers and the camera it is given, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    /** setBuildingsEnabled: nothing is drawn, so there is nothing to switch. */
    public void e(boolean enabled) {
    }

    /** setIndoorEnabled */
    public void f(boolean enabled) {
    }

    /** setTrafficEnabled */
    public void i(boolean enabled) {
    }

    /** setMapStyle(MapStyleOptions); the app only passes null, the default style. */
    public void h(Object style) {
    }

    public void setMapType(int type) {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** moveCamera */
    public void d(CameraUpdate update) {
        camera = update;
    }

    /** getMaxZoomLevel */
    public float b() {
        return 21f;
    }

    /** getMinZoomLevel */
    public float c() {
        return 2f;
    }

    public List<MarkerOptions> getMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraUpdate getCamera() {
        return camera;
    }
}
