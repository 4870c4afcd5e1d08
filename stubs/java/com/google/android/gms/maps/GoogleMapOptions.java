// Stands in for Play services' GoogleMapOptions (not served here) under the shrunken setter names
// the app calls; the map stand-in draws nothing, so the options change nothing.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    /** liteMode */
    public GoogleMapOptions F(boolean enabled) {
        return this;
    }

    /** compassEnabled */
    public GoogleMapOptions l(boolean enabled) {
        return this;
    }

    /** zoomControlsEnabled */
    public GoogleMapOptions S(boolean enabled) {
        return this;
    }

    /** zoomGesturesEnabled */
    public GoogleMapOptions T(boolean enabled) {
        return this;
    }

    /** scrollGesturesEnabled */
    public GoogleMapOptions N(boolean enabled) {
        return this;
    }

    /** mapToolbarEnabled */
    public GoogleMapOptions I(boolean enabled) {
        return this;
    }

    /** tiltGesturesEnabled */
    public GoogleMapOptions P(boolean enabled) {
        return this;
    }

    /** rotateGesturesEnabled */
    public GoogleMapOptions M(boolean enabled) {
        return this;
    }
}
