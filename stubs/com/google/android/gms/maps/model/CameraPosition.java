/*
 * Stand-in for the Google Maps library's CameraPosition. The library is a renderer that draws
 * through Google Play services and Google's map servers, which Robolectric here lacks.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
