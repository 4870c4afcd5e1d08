// Stands in for Play services' GoogleMap (not served here) under the shrunken names the app calls.
// It keeps what it is given (settings, markers, camera) within fixed zoom bounds and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private boolean buildingsEnabled = true;
    private boolean indoorEnabled = true;
    private boolean trafficEnabled;
    private int mapType = 1;
    private MapStyleOptions mapStyle;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    GoogleMap() {
    }

    /** setBuildingsEnabled */
    public void e(boolean enabled) {
        buildingsEnabled = enabled;
    }

    /** setIndoorEnabled */
    public void f(boolean enabled) {
        indoorEnabled = enabled;
    }

    /** setTrafficEnabled */
    public void i(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** setMapStyle; null is the default style. */
    public void h(MapStyleOptions style) {
        mapStyle = style;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getIcon());
        markers.add(marker);
        return marker;
    }

    /** moveCamera; the zoom is kept within the map's bounds. */
    public void d(CameraUpdate update) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        cameraPosition = new CameraPosition(update.target, zoom);
    }

    /** getMaxZoomLevel */
    public float b() {
        return MAX_ZOOM;
    }

    /** getMinZoomLevel */
    public float c() {
        return MIN_ZOOM;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public int getMapType() {
        return mapType;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
