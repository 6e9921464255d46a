/*
 * Signs in, opens the profile tab through the bottom navigation and checks its fields against
 * officer 101 on the server replacement. It then presses the edit and logout buttons and checks
 * what each one starts, stops and clears.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.widget.Button
import android.widget.TextView
import location.GPSService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfilFragmentTest : AppTest() {

    @Test
    fun showsTheProfileOpensTheEditorAndLogsOut() {
        signIn()
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_profil
        // The fields fill only after the server answers, so the test waits for a non-empty name
        // before comparing.
        waitUntil { main.findViewById<TextView>(R.id.tvFullName)?.text?.isNotEmpty() == true }
        val officer = server.officer(101)
        assertEquals(officer.fullName, main.findViewById<TextView>(R.id.tvFullName).text)
        assertEquals(officer.phone, main.findViewById<TextView>(R.id.tvPhone).text)
        assertEquals("RESERSE", main.findViewById<TextView>(R.id.tvKesatuan).text)

        // Drains the intents started earlier, so the next nextStarted() returns the one the edit
        // button starts.
        while (nextStarted() != null) Unit
        main.findViewById<Button>(R.id.btEditProfile).performClick()
        assertEquals(ProfileActivity::class.java.name, nextStarted()!!.component!!.className)

        main.findViewById<Button>(R.id.btLogout).performClick()
        // Logout finishes asynchronously. Once login_status reads false, the asserts expect no
        // server tokens, no stored api_token, a stopped GPSService and a login screen started with
        // FLAG_ACTIVITY_CLEAR_TASK.
        waitUntil { !pref.getBoolean("login_status", true) }
        assertTrue(server.tokens.isEmpty())
        assertFalse(pref.contains("api_token"))
        assertEquals(GPSService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val login = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Masks the flags so that other flags on the intent do not fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
