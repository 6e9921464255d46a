/*
 * Tests the PDF reader, which gets an Attach as JSON in its intent and downloads the file from the
 * fake server's storage path. On success the content view is replaced by a RemotePDFViewPager
 * whose PDFPagerAdapter holds one item per page. A 404 only logs under errorMessage, leaving the
 * layout and the toolbar title in place.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Intent
import android.view.ViewGroup
import com.google.gson.Gson
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import rest.datacom.body.Attach

class PdfReaderActivityTest : ScreenTest() {

    /**
     * The URL points at the fake server on the local host and its port. edaran.pdf is served and
     * hilang.pdf answers 404.
     */
    private fun open(file: String) = launch(PdfReaderActivity::class.java, Intent(app, PdfReaderActivity::class.java)
        .putExtra("attach", Gson().toJson(Attach("Surat Edaran Operasi", "http://127.0.0.1:" + server.port() + "/storage/" + file))))

    /**
     * The first child of the content frame is the screen's root view, which the reader swaps for
     * the pager once the download works.
     */
    private fun PdfReaderActivity.content() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test
    fun theAttachmentIsDownloadedAndShownAsPages() {
        val reader = open("edaran.pdf")
        waitUntil { reader.content() is RemotePDFViewPager }
        val adapter = (reader.content() as RemotePDFViewPager).adapter
        assertTrue(adapter is PDFPagerAdapter)
        // The served edaran.pdf is expected to give two pages.
        assertEquals(2, adapter!!.count)
    }

    @Test
    fun aFailedDownloadKeepsTheLayout() {
        val reader = open("hilang.pdf")
        waitUntil { ShadowLog.getLogsForTag("errorMessage").isNotEmpty() }
        assertTrue(ShadowLog.getLogsForTag("errorMessage")[0].msg.contains("404"))
        assertFalse(reader.content() is RemotePDFViewPager)
        assertEquals("Surat Edaran Operasi", reader.window.decorView.text(R.id.toolbarTitle))
        answerPermissions(reader, reader.dialog)
    }
}
