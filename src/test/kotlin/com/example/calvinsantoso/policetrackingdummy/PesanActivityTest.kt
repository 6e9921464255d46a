/*
 * Tests the message thread screen, opened with a title and the other officer's id in ccUser.
 * Loading shows the three stored messages, the signed-in officer's own on the right and the other
 * side's on the left, and marks every message read on the server. An empty reply is refused with a
 * toast. A real reply is stored as the fourth message, appended to the list, and the box is
 * cleared.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test

class PesanActivityTest : ScreenTest() {

    @Test
    fun theThreadIsShownMarkedReadAndAnswered() {
        // Message 3 gets a fixed UTC time so its shown stamp can be checked: 12:05 UTC is expected
        // as 19:05 in the test's zone, written hour:minute then day-month-year.
        server.data.messages.single { it.id == 3 }.time = "2020-02-04T12:05:00.000Z"
        signIn()
        val chat = launch(PesanActivity::class.java, Intent(app, PesanActivity::class.java)
            .putExtra("title", "Budi Santoso").putExtra("ccUser", 102))
        val list = chat.findViewById<RecyclerView>(R.id.recyclerview_commandlist)
        // The wait covers both the three loaded rows and every server message being marked read.
        waitUntil { list.adapter?.itemCount == 3 && server.data.messages.all { it.read } }
        // Row 0 is one of the signed-in officer's own messages, so only the right-hand layout is
        // visible.
        val mine = list.row(0)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.linearlayout_right_message).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.linearlayout_left_message).visibility)
        assertEquals("Andi Pratama", mine.text(R.id.textview_receiver_name))
        assertEquals("Selamat pagi, posisi di mana?", mine.text(R.id.textview_chat_receiver))
        val theirs = list.row(2)
        assertEquals(View.VISIBLE, theirs.findViewById<View>(R.id.linearlayout_left_message).visibility)
        assertEquals(View.GONE, theirs.findViewById<View>(R.id.linearlayout_right_message).visibility)
        assertEquals("Budi Santoso", theirs.text(R.id.textview_sender_name))
        assertEquals("Mohon bantuan di Jl. Penghibur.", theirs.text(R.id.textview_chat_sender))
        assertEquals("19:05 04-02-2020", theirs.text(R.id.textview_sender_date))

        val send = chat.findViewById<View>(R.id.ivSend)
        send.performClick()
        assertEquals("Balasan tidak boleh kosong", toast())
        val box = chat.findViewById<EditText>(R.id.edittext_chatbox)
        box.setText("Siap meluncur")
        send.performClick()
        waitUntil { list.adapter?.itemCount == 4 }
        assertEquals(4, server.data.messages.size)
        val sent = server.data.messages[3]
        // The reply goes from officer 101 to 102, the ccUser passed in, and shows as the fourth
        // row.
        assertEquals(listOf(101, 102, "Siap meluncur"), listOf(sent.from, sent.to, sent.pesan))
        assertEquals("", box.text.toString())
        assertEquals("Siap meluncur", list.row(3).text(R.id.textview_chat_receiver))
        answerPermissions(chat, chat.dialog)
    }
}
