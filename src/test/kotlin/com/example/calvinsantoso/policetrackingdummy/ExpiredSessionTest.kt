/*
 * Signs in, invalidates every server token, then opens the task screen and follows the
 * expired-session dialog's Ya button. Afterwards it checks that LoginActivity opens as a fresh
 * task, that GPSService is stopped, and that the stored session is gone.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import location.GPSService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ExpiredSessionTest : AppTest() {

    @Test
    fun anExpiredSessionSendsTheOfficerBackToLogin() {
        signIn()
        // Clearing the server's tokens makes the one stored by signIn unknown, so the next call
        // should answer with an expired session.
        server.tokens.clear()
        launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("menuFragment", "taskFragment"))
        shadowOf(app).nextStartedService
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Expired Session", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val login = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only these two flags are compared, so any other flag on the intent, such as CLEAR_TOP,
        // does not affect the check.
        assertEquals(flags, login.flags and flags)
        assertEquals(GPSService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // LoginActivity finishes itself when login_status is true, so staying open proves
        // endSession reset the session.
        assertFalse(launch(LoginActivity::class.java, login).isFinishing)
    }
}
