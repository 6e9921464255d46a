/*
 * Tests the task report screen, opened with a dataName extra, reusing the camera and geocoder
 * helpers from the report form tests. The form is prefilled with a time stamp, the passed name and
 * the geocoded address. After two photos and the incident text, submit uploads everything and the
 * server's task 1 moves from status 1 to 4, after which MainActivity starts. Missing input leaves
 * the task at status 1, and photos taken across a rebuild are still uploaded.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Intent
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@Config(shadows = [PointGeocoder::class])
class LaporanTaskActivityTest : AppTest() {

    @Before
    fun setUp() {
        signIn()
        pref.edit().putString("userLocation", "-5.1477---119.4327").commit()
        installCamera()
    }

    /**
     * Every launch passes warga01 as dataName, which the screen shows in etUsername.
     */
    private val intent get() = Intent(app, LaporanTaskActivity::class.java).putExtra("dataName", "warga01")

    private fun open() = launch(LaporanTaskActivity::class.java, intent)

    private fun LaporanTaskActivity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun theTaskReportIsSentWithTwoPhotosAndOpensMain() {
        val activity = open()
        // Only the shape of the prefilled time is checked, as on the report form.
        assertTrue(activity.field(R.id.etTanggal).text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("warga01", activity.field(R.id.etUsername).text.toString())
        assertEquals("Jl. Titik -5.1477,119.4327", activity.field(R.id.etAlamat).text.toString())
        takePhoto(activity, R.id.imageview_foto1)
        takePhoto(activity, R.id.imageview_foto2)
        activity.field(R.id.etInfoKejadian).setText("Pelaku kabur, korban selamat.")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        // Waits for the server's task 1 to reach status 4, the value this submit is expected to
        // set, instead of watching the screen.
        waitUntil { server.task(1).status == 4 }

        val t = server.task(1)
        assertEquals("Pelaku kabur, korban selamat.", t.ket)
        assertTrue(server.file(t.foto1).length() > 0 && server.file(t.foto2).length() > 0)
        waitUntil { nextStarted()?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun aMissingTextOrPhotoIsAskedFor() {
        val activity = open()
        val submit = activity.findViewById<View>(R.id.btnSubmit)
        takePhoto(activity, R.id.imageview_foto1)
        // The text check comes first. With a photo but no text the text toast shows, then with
        // text but one photo the photo toast shows. Task 1 stays at status 1 throughout.
        submit.performClick()
        assertEquals("Mohon isi info kejadian terlebih dahulu!", toast())
        activity.field(R.id.etInfoKejadian).setText("Pelaku kabur.")
        submit.performClick()
        assertEquals("Mohon mengisi foto terlebih dahulu!", toast())
        assertEquals(1, server.task(1).status)
        answerPermissions(activity, activity.dialog)
    }

    @Test
    fun photosTakenWhileTheScreenIsRebuiltAreKept() {
        val activity = rebuildDuringCapture(Robolectric.buildActivity(LaporanTaskActivity::class.java, intent).setup())
        activity.field(R.id.etInfoKejadian).setText("Pelaku kabur.")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { server.task(1).status == 4 }
        assertTrue(server.file(server.task(1).foto1).length() > 0 && server.file(server.task(1).foto2).length() > 0)
    }
}
