/*
 * Stand-in for the Google Maps library's BitmapDescriptorFactory. The library is a renderer that
 * draws through Google Play services and Google's map servers, which Robolectric here lacks.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
