/*
 * Robolectric tests of the chat-room list against the in-process server replacement. The first
 * test seeds the server's messages, hosts the fragment, waits for the list to fill, checks each
 * row's name, last message, time and new-message marker, then clicks a row and reads the activity
 * it starts. The second adds and removes the fragment inside a block synchronized on the server
 * object, then waits for the latest dialog to stop showing.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.support.v7.widget.RecyclerView
import android.view.View
import com.example.calvinsantoso.policetrackingdummy.fragment.PesanFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import server.State

class PesanFragmentTest : ScreenTest() {

    @Test
    fun roomsShowTheLastMessageAndOpenTheThread() {
        // Adds a newer, already read message from 103 to 101. The asserts expect its room in row 0
        // with this text and with the marker hidden, so rows run newest first and the marker
        // follows the last message's read flag.
        server.data.messages.add(State.Message().apply {
            id = 4; from = 103; to = 101; pesan = "Siap"; time = "2020-02-05T02:00:00.000Z"; read = true
        })
        // Row 1 expects "20:05 04-02-2020", which is 12:05 UTC plus eight hours, shown as
        // hour:minute day-month-year.
        server.data.messages.single { it.id == 3 }.time = "2020-02-04T12:05:00.000Z"
        inMakassar()
        signIn()
        val rooms = host(PesanFragment.newInstance()).view!!.findViewById<RecyclerView>(R.id.recyclerview_categorylist)
        // The rows arrive only after the server answers, so the test waits for exactly two before
        // reading them.
        waitUntil { rooms.adapter?.itemCount == 2 }
        val citra = rooms.row(0)
        assertEquals("Citra Lestari", citra.text(R.id.tvCategory))
        assertEquals("Siap", citra.text(R.id.tvMessage))
        assertEquals(View.INVISIBLE, citra.findViewById<View>(R.id.ivNew).visibility)
        val budi = rooms.row(1)
        assertEquals("Budi Santoso", budi.text(R.id.tvCategory))
        assertEquals("Mohon bantuan di Jl. Penghibur.", budi.text(R.id.tvMessage))
        assertEquals("20:05 04-02-2020", budi.text(R.id.tvDate))
        assertEquals(View.VISIBLE, budi.findViewById<View>(R.id.ivNew).visibility)

        budi.performClick()
        // The row click starts the thread screen with the room title and the other party's id 102
        // as ccUser.
        val thread = nextStarted()!!
        assertEquals(PesanActivity::class.java.name, thread.component!!.className)
        assertEquals("Budi Santoso", thread.getStringExtra("title"))
        assertEquals(102, thread.getIntExtra("ccUser", 0))
    }

    @Test
    fun roomsAnsweredAfterTheTabIsGoneAreDropped() {
        signIn()
        synchronized(server) {
            val fragment = host(PesanFragment.newInstance())
            fragment.fragmentManager!!.beginTransaction().remove(fragment).commitNow()
        }
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }
}
