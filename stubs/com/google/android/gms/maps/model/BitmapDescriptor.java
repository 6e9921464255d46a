/*
 * Stand-in for the Google Maps library's BitmapDescriptor: the drawable resource id of a marker
 * icon. The library is a renderer that draws through Google Play services and Google's map servers,
 * which Robolectric here lacks.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
