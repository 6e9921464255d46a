/*
 * Tests the report detail screen, which gets a report id and a DetailNews built from the fake
 * server's report 1 through its intent. It checks the shown fields, the formatted time and the
 * loaded comment list. Sending a comment stores it on the server, finishes the screen and starts
 * it again for the same report id. The second test checks that the signed-in officer's own comment
 * is labelled Me, and that an empty comment is refused with a toast while nothing is sent.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import rest.datacom.body.DetailNews

class LaporanDetailActivityTest : ScreenTest() {

    private fun open(): LaporanDetailActivity {
        val r = server.report(1)
        // Only foto1 goes into the DetailNews, together with the text fields and both time stamps.
        val news = DetailNews(r.id, r.korban, r.kasus, r.kronologis, r.waktu, r.tempat, r.saksi, r.pelapor, r.foto1, r.crttime, r.mdftime)
        return launch(LaporanDetailActivity::class.java, Intent(app, LaporanDetailActivity::class.java)
            .putExtra("reportId", r.id).putExtra("detailNews", news))
    }

    private fun firstComment(activity: LaporanDetailActivity): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_commentlist)
        // Waits for the list's single comment to load, then returns its first row.
        waitUntil { list.adapter?.itemCount == 1 }
        return list.row(0)
    }

    @Test
    fun showsTheReportAndItsCommentsAndSendsAComment() {
        signIn("andi", "andi123")
        inMakassar()
        // With the zone set by inMakassar, a 12:30 UTC time is expected as 20:30, written as
        // hour:minute then day-month-year.
        server.report(1).waktu = "2020-02-03T12:30:00.000Z"
        val activity = open()
        assertEquals("20:30 03-02-2020", activity.window.decorView.text(R.id.tvDateTime))
        assertEquals(listOf("Andi Pratama", "Pencurian sepeda motor", server.report(1).kronologis, "Jl. Somba Opu, Makassar", "Rahmat", "Sri"),
            listOf(R.id.tvPelapor, R.id.tvKasus, R.id.tvKronologis, R.id.tvTempat, R.id.tvKorban, R.id.tvSaksi)
                .map { activity.window.decorView.text(it) })
        val row = firstComment(activity)
        assertEquals("Budi Santoso", row.text(R.id.textview_comment_username))
        assertEquals("Saksi sudah dimintai keterangan.", row.text(R.id.textview_comment_content))

        activity.findViewById<EditText>(R.id.edittext_commentbox_text).setText("Pelaku sudah teridentifikasi.")
        activity.findViewById<View>(R.id.button_commentbox_send).performClick()
        waitUntil { activity.isFinishing }
        val c = server.data.comments.last()
        // The comment is stored against report 1 by officer 101, the signed-in account.
        assertEquals(listOf(1, 101, "Pelaku sudah teridentifikasi."), listOf(c.report, c.by, c.text))
        // Sending finishes the screen and starts a new LaporanDetailActivity carrying the same
        // reportId.
        val again = nextStarted()!!
        assertEquals(LaporanDetailActivity::class.java.name, again.component!!.className)
        assertEquals(1, again.getIntExtra("reportId", 0))
    }

    @Test
    fun ownCommentsReadMeAndAnEmptyCommentIsRefused() {
        signIn("budi", "budi123")
        val activity = open()
        // A comment written by the signed-in officer shows Me instead of a name.
        assertEquals("Me", firstComment(activity).text(R.id.textview_comment_username))
        // An empty box gives a toast, adds no comment and keeps the screen open.
        activity.findViewById<View>(R.id.button_commentbox_send).performClick()
        assertEquals("Komentar tidak boleh kosong", toast())
        assertEquals(1, server.data.comments.size)
        assertFalse(activity.isFinishing)
        answerPermissions(activity, activity.dialog)
    }
}
