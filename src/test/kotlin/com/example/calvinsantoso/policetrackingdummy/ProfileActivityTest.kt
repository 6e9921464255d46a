/*
 * Tests the profile editor, which opens prefilled from officer 102. Saving sends the edited phone
 * and unit to the server replacement and rewrites the stored dataUser JSON before the activity
 * finishes. An empty phone is refused with a toast, and both the server and the stored data stay
 * as they were.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rest.datacom.response.SignResponse

class ProfileActivityTest : AppTest() {

    @Test
    fun savesTheEditedProfileAndCloses() {
        signIn("budi", "budi123")
        val profile = launch(ProfileActivity::class.java)
        val phone = profile.findViewById<EditText>(R.id.etPhone)
        assertEquals(server.officer(102).phone, phone.text.toString())
        assertEquals("SABHARA", profile.findViewById<Spinner>(R.id.spinnerKesatuan).selectedItem)
        assertEquals("Polres", profile.findViewById<Spinner>(R.id.spinnerFungsi).selectedItem)

        phone.setText("081299990000")
        // Item 2 of the unit spinner is expected to be Polsek. profile.fungsi takes the selection
        // only later, hence the wait before saving.
        profile.findViewById<Spinner>(R.id.spinnerFungsi).setSelection(2)
        waitUntil { profile.fungsi == "Polsek" }
        profile.findViewById<Button>(R.id.btSave).performClick()
        waitUntil { profile.isFinishing }
        assertEquals("081299990000", server.officer(102).phone)
        assertEquals("Polsek", server.officer(102).fungsi)
        // dataUser holds the officer as SignResponse JSON. If the key is missing, the "" default
        // makes Gson return null, and the asserts below then fail with a NullPointerException.
        val dataUser = Gson().fromJson(pref.getString("dataUser", ""), SignResponse::class.java)
        assertEquals("081299990000", dataUser.PhoneNo)
        assertEquals("Polsek", dataUser.fungsi)
    }

    @Test
    fun anEmptyPhoneIsRefused() {
        signIn("budi", "budi123")
        val profile = launch(ProfileActivity::class.java)
        val before = server.officer(102).phone
        profile.findViewById<EditText>(R.id.etPhone).setText("")
        profile.findViewById<Button>(R.id.btSave).performClick()
        // The refusal happens at once: the toast, the finishing state and the server are checked
        // with no wait.
        assertEquals("Data tidak boleh kosong", toast())
        assertFalse(profile.isFinishing)
        assertEquals(before, server.officer(102).phone)
        assertTrue(pref.getString("dataUser", "")!!.contains(before))
        answerPermissions(profile, profile.dialog)
    }
}
