// Stands in for Play services' GoogleMapOptions (not served here) under the shrunken setter names
// the app calls; it keeps the options it is given.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private Boolean liteMode;
    private Boolean compassEnabled;
    private Boolean zoomControlsEnabled;
    private Boolean zoomGesturesEnabled;
    private Boolean scrollGesturesEnabled;
    private Boolean mapToolbarEnabled;
    private Boolean tiltGesturesEnabled;
    private Boolean rotateGesturesEnabled;

    /** liteMode */
    public GoogleMapOptions F(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    /** compassEnabled */
    public GoogleMapOptions l(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    /** zoomControlsEnabled */
    public GoogleMapOptions S(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    /** zoomGesturesEnabled */
    public GoogleMapOptions T(boolean enabled) {
        zoomGesturesEnabled = enabled;
        return this;
    }

    /** scrollGesturesEnabled */
    public GoogleMapOptions N(boolean enabled) {
        scrollGesturesEnabled = enabled;
        return this;
    }

    /** mapToolbarEnabled */
    public GoogleMapOptions I(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    /** tiltGesturesEnabled */
    public GoogleMapOptions P(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }

    /** rotateGesturesEnabled */
    public GoogleMapOptions M(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public Boolean getLiteMode() {
        return liteMode;
    }

    public Boolean getCompassEnabled() {
        return compassEnabled;
    }

    public Boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public Boolean getZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public Boolean getScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public Boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public Boolean getTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public Boolean getRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}
