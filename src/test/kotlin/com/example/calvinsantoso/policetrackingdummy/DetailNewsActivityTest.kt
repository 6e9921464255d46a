/*
 * Checks DetailNewsActivity both when opened from a row of HomeFragment's news list and when
 * opened with a hand-built detail intent. The first test follows the detail's text, its attachment
 * row into PdfReaderActivity, and the full-screen image dialog. The second covers news without
 * attachments and, after the server's news data is cleared, a failed attachment call, followed by
 * the permission dialog.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.example.calvinsantoso.policetrackingdummy.fragment.HomeFragment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import rest.datacom.body.Attach

class DetailNewsActivityTest : ScreenTest() {

    @Test
    fun aNewsRowOpensItsDetailWithAttachmentsAndImage() {
        val news = host(HomeFragment.newInstance()).view!!.findViewById<RecyclerView>(R.id.recyclerview_newslist)
        // Waits for the seeded list to load two rows; row index 1 is the one whose detail is
        // asserted below.
        waitUntil { news.adapter?.itemCount == 2 }
        news.row(1).findViewById<View>(R.id.btMore).performClick()
        val detail = launch(DetailNewsActivity::class.java, nextStarted()!!)
        val screen = detail.window.decorView
        assertEquals("Operasi Keselamatan 2020", screen.text(R.id.tvTitle))
        assertEquals("Tag: Pengumuman", screen.text(R.id.tvTag))
        // The expected text puts the time (HH:mm) before the date (dd-MM-yyyy).
        assertEquals("08:00 01-02-2020", screen.text(R.id.tvDateTime))
        assertEquals("Operasi keselamatan lalu lintas dimulai pekan depan.", screen.text(R.id.tvBerita))

        val attachments = detail.findViewById<RecyclerView>(R.id.rvAttachment)
        waitUntil { attachments.adapter?.itemCount == 1 }
        val row = attachments.row(0)
        assertEquals("Surat Edaran Operasi", row.text(R.id.tvTitle))
        row.performClick()
        val pdf = nextStarted()!!
        assertEquals(PdfReaderActivity::class.java.name, pdf.component!!.className)
        val attach = Gson().fromJson(pdf.getStringExtra("attach"), Attach::class.java)
        // The attachment URL contains the test server's port, since AppTest points both base-URL
        // properties at that server.
        assertEquals("http://127.0.0.1:" + server.port() + "/storage/edaran.pdf", attach.attachment)

        detail.findViewById<ImageView>(R.id.ivImage).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<ImageView>(R.id.fullScreenImageView))
    }

    @Test
    fun newsWithoutAttachmentAndAFailedCall() {
        // Builds the detail JSON the way the list would pass it. The empty title and body are
        // fine, because only the attachment part is checked.
        val plain = launch(DetailNewsActivity::class.java, news(2))
        waitUntil { toast() == "Tidak ada berita" }
        // With no attachments, the area stays visible and gets no adapter. Only the failed call
        // below makes it invisible.
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.viewAttachment).visibility)
        assertEquals(null, plain.findViewById<RecyclerView>(R.id.rvAttachment).adapter)

        // With the news data cleared, the next detail's attachment call is expected to fail, and
        // the invisible attachment area shows that it did.
        server.data.news = null
        val failed = launch(DetailNewsActivity::class.java, news(1))
        waitUntil { failed.findViewById<View>(R.id.viewAttachment).visibility == View.INVISIBLE }
        // answerPermissions checks the activity's blocking dialog: it stays hidden after an empty
        // answer and appears after a denial.
        answerPermissions(failed, failed.dialog)
    }

    private fun news(id: Int) = Intent(app, DetailNewsActivity::class.java).putExtra("detailNews",
        "{\"id\":$id,\"judul\":\"\",\"berita\":\"\",\"gambar\":\"berita.png\",\"crttime\":\"2020-02-02 08:00:00\"}")
}
