/*
 * Stand-in for the Google Maps library's CameraUpdate: the camera position to move to. The library
 * is a renderer that draws through Google Play services and Google's map servers, which Robolectric
 * here lacks.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
