/*
 * Builds a static Google Map showing one marked location. createMapFragment returns a lite-mode
 * SupportMapFragment with controls and gestures off, or null when Play services are unavailable.
 * The caller then passes that fragment to configureMapFragment, which waits for the map and
 * applies the marker and zoom through configureMap. createMapFragment does not use its coordinates
 * or alpha, so they must be passed again to configureMapFragment.
 */
package app.feature;

import platform.MapFragmentApi;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.example.awfi.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import kotlin.jvm.internal.Intrinsics;

public final class MapFragmentFactory implements MapFragmentApi {
    public static final MapFragmentFactory instance = new MapFragmentFactory();

    private MapFragmentFactory() {
    }

    /**
     * alpha 0 gives the minimum zoom and 1 the maximum; for example, with bounds 2 and 21, alpha
     * 0.5 gives zoom (21 - 2) * 0.5 + 2 = 11.5.
     */
    private static final void configureMap(float latitude, float longitude, float alpha, GoogleMap map) {
        Intrinsics.checkNotNullParameter(map, "map");
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);
        // Type 3 is GoogleMap.MAP_TYPE_TERRAIN.
        map.setMapType(3);
        map.setTrafficEnabled(false);
        // A null style clears any custom style and restores the default look.
        map.setMapStyle(null);
        LatLng latLng = new LatLng(latitude, longitude);
        map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
        // zoom placed at the fraction alpha between the map's two zoom bounds
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ((map.getMaxZoomLevel() - map.getMinZoomLevel()) * alpha) + map.getMinZoomLevel()));
    }

    @Override
    public Fragment createMapFragment(Context context, float latitude, float longitude, float alpha) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Any status other than 0 (success) returns null, so callers must handle a missing
        // fragment.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
            return null;
        }
        GoogleMapOptions googleMapOptions = new GoogleMapOptions();
        // Lite mode shows a static image of the map; the options below turn off its remaining
        // controls and gestures.
        googleMapOptions.liteMode(true);
        googleMapOptions.compassEnabled(false);
        googleMapOptions.zoomControlsEnabled(false);
        googleMapOptions.zoomGesturesEnabled(false);
        googleMapOptions.scrollGesturesEnabled(false);
        googleMapOptions.mapToolbarEnabled(false);
        googleMapOptions.tiltGesturesEnabled(false);
        googleMapOptions.rotateGesturesEnabled(false);
        return SupportMapFragment.newInstance(googleMapOptions);
    }

    @Override
    public void configureMapFragment(Fragment mapFragment, float latitude, float longitude, float alpha) {
        SupportMapFragment supportMapFragment;
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        // Any fragment that is not a SupportMapFragment is ignored without an error.
        if (mapFragment instanceof SupportMapFragment) {
            supportMapFragment = (SupportMapFragment) mapFragment;
        } else {
            supportMapFragment = null;
        }
        if (supportMapFragment != null) {
            // The map is set up only when getMapAsync delivers it, so the marker and camera can
            // appear after this call returns.
            supportMapFragment.getMapAsync(map -> configureMap(latitude, longitude, alpha, map));
        }
    }
}
