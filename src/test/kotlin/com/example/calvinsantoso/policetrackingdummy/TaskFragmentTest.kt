/*
 * Tests the task tab. setUp signs in and stores a location; each test then hosts the fragment and
 * waits for the task view. The tests check the task's details, its route and markers on the map
 * stub, and the accept and report steps. They also check that the view empties when the server
 * gives the task to another officer or when the user declines it, and that the report still opens
 * with no stored location.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.example.calvinsantoso.policetrackingdummy.fragment.TaskFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class TaskFragmentTest : ScreenTest() {

    @Before
    fun setUp() {
        signIn()
        // userLocation holds latitude and longitude joined by "---". This value becomes the
        // "Lokasi Anda" point, LatLng(-5.1477, 119.4327), asserted below.
        pref.edit().putString("userLocation", "-5.1477---119.4327").commit()
    }

    private fun openTask(): TaskFragment {
        val fragment = host(TaskFragment())
        // The task comes from the server, so the view shows only once that answer has arrived.
        waitUntil { fragment.view!!.shown(R.id.viewTask) }
        return fragment
    }

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theTaskIsDrawnOnTheMapAndAcceptedThenReported() {
        val fragment = openTask()
        val view = fragment.view!!
        assertEquals("Siti Aminah", view.findViewById<TextView>(R.id.tvName).text)
        assertEquals("Jl. Penghibur No. 10, Makassar", view.findViewById<TextView>(R.id.tvAddress).text)
        assertEquals("1.9 km, 3 menit", view.findViewById<TextView>(R.id.tvEstimate).text)
        lateinit var map: GoogleMap
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // map is lateinit and throws if it is read before the getMapAsync callback has run. This
        // wait gives the posted callback a chance to run.
        waitUntil { true }
        val here = LatLng(-5.1477, 119.4327)
        // The route is one polyline from the stored location to the task's point, and the markers
        // are added in the same order.
        assertEquals(listOf(here, LatLng(-5.1405, 119.4170)), map.polylines.single().points)
        assertEquals(listOf("Lokasi Anda" to here, "Lokasi Tujuan" to LatLng(-5.1405, 119.4170)),
            map.markers.map { it.title to it.position })
        // Before the task is accepted, only the first button row shows.
        assertEquals(listOf(true, false), listOf(view.shown(R.id.viewButton1), view.shown(R.id.viewButton2)))

        view.findViewById<View>(R.id.btAccept).performClick()
        waitUntil { view.shown(R.id.viewButton2) }
        // Accepting sets the task's status to 3; declining, in the next test, leads to 2.
        assertEquals(3, server.task(1).status)
        assertFalse(view.shown(R.id.viewButton1))

        view.findViewById<View>(R.id.btLapor).performClick()
        val lapor = nextStarted()!!
        assertEquals(LaporanTaskActivity::class.java.name, lapor.component!!.className)
        assertEquals("warga01", lapor.getStringExtra("dataName"))
    }

    @Test
    fun aTaskGoneElsewhereOrDeclinedEmptiesTheView() {
        val view = openTask().view!!
        // Giving the task to officer 102 and sending the update broadcast empties the view. Giving
        // it back to 101 brings the task view back.
        server.task(1).officer = 102
        update()
        waitUntil { view.shown(R.id.viewEmpty) }
        assertFalse(view.shown(R.id.viewTask))
        server.task(1).officer = 101
        update()
        waitUntil { view.shown(R.id.viewTask) }

        view.findViewById<View>(R.id.btDecline).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { view.shown(R.id.viewEmpty) && server.task(1).status == 2 }
        assertFalse(view.shown(R.id.viewTask))
    }

    @Test
    fun withoutAStoredLocationTheTaskAndItsReportStillOpen() {
        // With userLocation gone the task still loads, and the report screen then shows the "GPS
        // mati" toast.
        pref.edit().remove("userLocation").commit()
        val view = openTask().view!!
        assertEquals("Siti Aminah", view.findViewById<TextView>(R.id.tvName).text)
        view.findViewById<View>(R.id.btLapor).performClick()
        launch(LaporanTaskActivity::class.java, nextStarted()!!)
        assertEquals("GPS mati", toast())
    }

    /**
     * Sends the local "update" broadcast, which the tests use to make the fragment reload its
     * task.
     */
    private fun update() = LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("update"))
}
