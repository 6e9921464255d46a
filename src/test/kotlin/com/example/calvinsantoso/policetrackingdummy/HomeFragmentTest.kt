/*
 * Tests the home tab against the fake server. The running-text line and the news list load when
 * the tab opens, and load again on an "update" local broadcast and on a swipe refresh. Each test
 * changes server.data and then waits for the views to match, so each assertion ties one server
 * state to its rendering. A failed running-text call shows a fixed message and a connection toast,
 * even when the answer arrives after the fragment has been removed.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.example.calvinsantoso.policetrackingdummy.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeFragmentTest : ScreenTest() {

    private fun home() = host(HomeFragment.newInstance())
    /**
     * Reads the running text and the news list from the fragment's own view.
     */
    private val HomeFragment.text get() = tvRunningText.text.toString()
    private val HomeFragment.news get() = view!!.findViewById<RecyclerView>(R.id.recyclerview_newslist)

    @Test
    fun runningTextAndNewsLoadAndReloadOnUpdateAndSwipe() {
        val home = home()
        waitUntil { home.text.isNotEmpty() && home.news.adapter?.itemCount == 2 }
        val (a, b) = server.data.rtexts.map { it.tulisan }
        // With exactly two running texts, they are joined by a bar padded with wide runs of
        // spaces, as the expected string spells out.
        assertEquals("$a          |           $b", home.text)
        val row = home.news.row(0)
        assertEquals("Apel Siaga Banjir", row.text(R.id.tvTitle))
        assertEquals("Seluruh personel mengikuti apel siaga banjir hari Senin.", row.text(R.id.tvDescription))
        assertEquals("Operasi Keselamatan 2020", home.news.row(1).text(R.id.tvTitle))

        val one = server.data.rtexts.removeAt(1)
        server.data.news[1].isShow = 0
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("update"))
        // The second running text is removed and the second news item is hidden, so the list
        // shrinks to one row and the lone text is shown padded.
        waitUntil { home.news.adapter?.itemCount == 1 && home.text.startsWith(" ") }
        // A single text is padded with 22 spaces on each side, so the expected string is pad,
        // text, pad.
        val pad = " ".repeat(22)
        assertEquals("$pad$a$pad", home.text)
        assertEquals("Operasi Keselamatan 2020", home.news.row(0).text(R.id.tvTitle))

        server.data.rtexts.addAll(listOf(one, one))
        server.data.news[1].isShow = 1
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reading that field
        // by reflection lets the test call onRefresh as a real swipe would.
        val swipe = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (swipe.get(home.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner is on while the reload runs and must be off again once both answers are in.
        assertTrue(home.swipeRefresh.isRefreshing)
        waitUntil { home.news.adapter?.itemCount == 2 && home.text.contains(" | ") }
        // With three texts a, b and b, they are joined by a bar with one space on each side,
        // unlike the wide separator used for two.
        assertEquals("$a | $b | $b", home.text)
        assertFalse(home.swipeRefresh.isRefreshing)
    }

    @Test
    fun aFailedRunningTextCallShowsKosong() {
        // A null running-text list on the server makes that call fail.
        server.data.rtexts = null
        val home = home()
        waitUntil { home.text == "KOSONG, HIT API GAGAL" }
        assertTrue(toast()!!.startsWith("Tidak dapat terhubung ke server"))
    }

    @Test
    fun answersAfterTheTabIsGoneAreDropped() {
        server.data.rtexts = null
        // The fragment is opened, marked refreshing and removed while the server object is locked,
        // so its answers are expected only after removal.
        val home = synchronized(server) {
            home().also {
                it.swipeRefresh.isRefreshing = true
                it.fragmentManager!!.beginTransaction().remove(it).commitNow()
            }
        }
        // Even after removal, the failure still shows the connection toast and turns the spinner
        // off.
        waitUntil { toast() != null && !home.swipeRefresh.isRefreshing }
        assertTrue(toast()!!.startsWith("Tidak dapat terhubung ke server"))
    }
}
