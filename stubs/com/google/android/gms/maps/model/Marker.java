/*
 * Stand-in for the Google Maps library's Marker. The library is a renderer that draws through
 * Google Play services and Google's map servers, which Robolectric here lacks.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }
}
