package platform;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Builds a map fragment (null when no map can be shown) and shows a location on it.
 */
public interface MapFragmentApi {
    /**
     * Callers have to handle null, returned when no map can be shown.
     */
    Fragment createMapFragment(Context context, float lat, float lng, float zoom);

    void configureMapFragment(Fragment mapFragment, float lat, float lng, float zoom);
}
