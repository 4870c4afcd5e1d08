// Stands in for Play services' BitmapDescriptor (not served here): the image of a marker, which
// the map stand-in never draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
