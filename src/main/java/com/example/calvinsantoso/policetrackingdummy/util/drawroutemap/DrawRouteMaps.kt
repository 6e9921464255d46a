package com.example.calvinsantoso.policetrackingdummy.util.drawroutemap

import android.content.Context
import android.location.Location
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.example.calvinsantoso.policetrackingdummy.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions

import java.util.Locale

/**
 * Draws the route from the officer to the task as a line on the map and writes the distance and a
 * travel-time estimate, both worked out from the two points, into a TextView.
 */
class DrawRouteMaps private constructor(private val context: Context) {

    fun draw(origin: LatLng, destination: LatLng, googleMap: GoogleMap, textView: TextView): DrawRouteMaps {
        googleMap.addPolyline(PolylineOptions()
            .add(origin, destination)
            .width(8f)
            .color(ContextCompat.getColor(context, R.color.colorAccent)))
        val distance = FloatArray(1)
        Location.distanceBetween(origin.latitude, origin.longitude,
            destination.latitude, destination.longitude, distance)
        val km = distance[0] / 1000.0
        val minutes = Math.ceil(km / AVERAGE_SPEED_KMH * 60).toInt()
        textView.text = String.format(Locale.US, "%.1f km, %d menit", km, minutes)
        return this
    }

    companion object {
        private const val AVERAGE_SPEED_KMH = 40.0

        fun getInstance(context: Context?): DrawRouteMaps = DrawRouteMaps(context!!)
    }
}
