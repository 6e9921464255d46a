/*
 * Tests the reports tab. It checks the list of the fake server's reports, a row's button that
 * opens the detail screen with the report passed along, and the label that opens a new report
 * form. It also checks the GPS label, which toggles the officer's invisible flag on the server.
 * Each click is read back from the next started intent or from the server's officer record.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.calvinsantoso.policetrackingdummy.fragment.LaporanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rest.datacom.body.DetailNews

class LaporanFragmentTest : ScreenTest() {

    @Test
    fun listsReportsThatOpenTheirDetailAndTheLabelOpensANewReport() {
        signIn()
        inMakassar()
        server.report(1).crttime = "2020-02-03T12:30:00.000Z"
        val view = host(LaporanFragment()).view!!
        val list = view.findViewById<RecyclerView>(R.id.recyclerview_laporanlist)
        waitUntil { list.adapter?.itemCount == 1 }
        val row = list.row(0)
        assertEquals("Pencurian sepeda motor", row.text(R.id.tvKasus))
        // With the zone set by inMakassar, a 12:30 UTC creation time is expected as 20:30,
        // followed by the day.
        assertEquals("20:30 03-02-2020", row.text(R.id.tvDateTime))
        assertEquals(server.report(1).kronologis, row.text(R.id.tvDescription))

        row.findViewById<View>(R.id.btMore).performClick()
        val detail = nextStarted()!!
        assertEquals(LaporanDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1, detail.getIntExtra("reportId", 0))
        // The detail intent carries the whole report as a serializable DetailNews, checked here
        // through its saksi field.
        assertEquals("Sri", (detail.getSerializableExtra("detailNews") as DetailNews).saksi)

        view.findViewById<View>(R.id.textview_laporan).performClick()
        assertEquals(LaporanActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theGpsLabelSwitchesTheOfficerInvisibleAndBack() {
        signIn()
        val gps = host(LaporanFragment()).view!!.findViewById<TextView>(R.id.textview_gps)
        assertEquals("GPS ON", gps.text)
        // The label flips at once, while the toast and the server's invisible flag follow only
        // after the call returns. A second click reverses both.
        gps.performClick()
        assertEquals("GPS OFF", gps.text)
        waitUntil { toast() == "GPS OFF" }
        assertTrue(server.officer(101).invisible)

        gps.performClick()
        assertEquals("GPS ON", gps.text)
        waitUntil { toast() == "GPS ON" }
        assertFalse(server.officer(101).invisible)
    }
}
