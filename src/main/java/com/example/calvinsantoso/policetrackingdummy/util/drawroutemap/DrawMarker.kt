/*
 * Places one marker on a GoogleMap at the given position, titled and with its icon loaded from a
 * drawable resource id. The object keeps no state between calls.
 */
package com.example.calvinsantoso.policetrackingdummy.util.drawroutemap

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Adds a titled marker with a drawable icon to the map.
 */
class DrawMarker private constructor() {

    fun draw(googleMap: GoogleMap, location: LatLng, resDrawable: Int, title: String) {
        googleMap.addMarker(MarkerOptions()
            .position(location)
            .title(title)
            .icon(BitmapDescriptorFactory.fromResource(resDrawable)))
    }

    companion object {
        /**
         * The context is ignored, and each call builds a new instance, so any instance serves
         * equally.
         */
        fun getInstance(context: Context?): DrawMarker = DrawMarker()
    }
}
