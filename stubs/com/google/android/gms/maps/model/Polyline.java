/*
 * Stand-in for the Google Maps library's Polyline. The library is a renderer that draws through
 * Google Play services and Google's map servers, which Robolectric here lacks.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() { return points; }
}
