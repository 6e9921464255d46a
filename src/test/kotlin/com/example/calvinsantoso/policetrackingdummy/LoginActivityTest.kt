/*
 * Tests sign-in. A valid login stores the server-issued token, the access id, the username and the
 * sign-in response as JSON in preferences, and the screen finishes. A stored login_status skips
 * straight to MainActivity. Empty fields are refused before any call, and a wrong password shows a
 * toast while login_status stays false.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rest.datacom.response.SignResponse

class LoginActivityTest : AppTest() {

    @Test
    fun signingInStoresTheSessionAndOpensMain() {
        val login = signIn("andi", "andi123")
        assertTrue(login.isFinishing)
        // The fake server issued exactly one token, and it is the one saved as api_token.
        assertEquals(pref.getString("api_token", ""), server.tokens.keys.single())
        assertEquals(101, pref.getInt("access_id", 0))
        assertEquals("andi", pref.getString("userName", ""))
        // dataUser holds the sign-in response serialized with Gson, so it parses back into
        // SignResponse with kesatuan intact.
        val dataUser = Gson().fromJson(pref.getString("dataUser", ""), SignResponse::class.java)
        assertEquals("RESERSE", dataUser.kesatuan)
    }

    @Test
    fun aStoredSessionOpensMainAtOnce() {
        pref.edit().putBoolean("login_status", true).commit()
        val login = launch(LoginActivity::class.java)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreRefused() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etUsername).setText("andi")
        // With the password still empty the check refuses before any call, so the server issues no
        // token.
        login.findViewById<Button>(R.id.btLogin).performClick()
        assertEquals("Username dan password tidak boleh kosong", toast())
        assertTrue(server.tokens.isEmpty())

        login.findViewById<EditText>(R.id.etPassword).setText("salah")
        login.findViewById<Button>(R.id.btLogin).performClick()
        // A wrong password goes to the server. The test waits for the toast to change, then checks
        // only that it is non-empty and that the session stays unset.
        waitUntil { toast() != "Username dan password tidak boleh kosong" }
        assertTrue(toast()!!.isNotEmpty())
        assertFalse(pref.getBoolean("login_status", false))
        assertFalse(login.isFinishing)
    }
}
