/*
 * Stand-in for the Google Maps library's OnMapReadyCallback. The library is a renderer that draws
 * through Google Play services and Google's map servers, which Robolectric here lacks.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
