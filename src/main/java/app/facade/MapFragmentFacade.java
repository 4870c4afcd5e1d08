/*
 * Forwards map fragment creation and setup to a MapFragmentApi set by setImplementation. Without
 * one, createMapFragment returns null and configureMapFragment does nothing.
 */
package app.facade;

import android.content.Context;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import platform.MapFragmentApi;

public final class MapFragmentFacade implements MapFragmentApi {

    private static MapFragmentApi implementation;

    public static final MapFragmentFacade INSTANCE = new MapFragmentFacade();

    private MapFragmentFacade() {
    }

    @Override
    public Fragment createMapFragment(Context context, float lat, float lng, float zoom) {
        Intrinsics.checkNotNullParameter(context, "context");
        MapFragmentApi fragment = implementation;
        // Returns null when no implementation is set, even though context was checked for null.
        // Callers must handle a null fragment.
        return fragment != null ? fragment.createMapFragment(context, lat, lng, zoom) : null;
    }

    @Override
    public void configureMapFragment(Fragment mapFragment, float lat, float lng, float level) {
        // The fragment is checked for null before the implementation lookup, so null throws even
        // when nothing is set.
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        MapFragmentApi fragment = implementation;
        if (fragment != null) {
            fragment.configureMapFragment(mapFragment, lat, lng, level);
        }
    }

    public final void setImplementation(MapFragmentApi implementation) {
        Intrinsics.checkNotNullParameter(implementation, "implementation");
        MapFragmentFacade.implementation = implementation;
    }
}
