/*
 * Tests the report form screen and holds helpers shared with the task report tests. The helpers
 * are a Geocoder shadow that names the point it is asked about, camera setup, and a capture step
 * that writes a real JPEG where the screen told the camera to save. Each test signs in, stores a
 * location and installs the camera, then takes photos, fills the text fields and taps send. It
 * then reads the report the fake server stored. The failure cases check the toasts and that no
 * report was added, and the rebuild case checks that a photo result delivered to a recreated
 * screen is still sent.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.File
import java.util.Locale
import javax.imageio.ImageIO

/** Geocoder whose one address names the point asked for (Robolectric's keeps its list per instance). */
@Implements(Geocoder::class)
class PointGeocoder {
    /**
     * Returns one address whose first line embeds the coordinates asked for, so the shown address
     * reveals which point was looked up. The max count is ignored.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        listOf(Address(Locale.getDefault()).apply { setAddressLine(0, "Jl. Titik $lat,$lng") })
}

/** Grants the camera and installs a camera app; FileProvider forgets the last test's folders. */
fun AppTest.installCamera() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    // Granting the camera and registering a resolver for ACTION_IMAGE_CAPTURE makes the capture
    // intent resolvable to an app called camera.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
}

/** Taps the photo view; the camera writes a real JPEG to the file behind EXTRA_OUTPUT. */
fun AppTest.capture(activity: Activity, id: Int): Intent {
    // Clicking the photo view is expected to start the capture intent, which nextStarted returns
    // so its EXTRA_OUTPUT Uri can be read.
    activity.findViewById<View>(id).performClick()
    val camera = nextStarted()!!
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
    val uri = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    // Rebuilds the file path from the Uri's last segment inside the external Pictures folder. This
    // relies on the screen's Uri ending in that file name.
    val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
    // A 40 by 30 RGB image is written as JPEG, so the uploaded photo is a non-empty, readable
    // file.
    ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file)
    return camera
}

/** Takes a photo: the camera answers OK. */
fun AppTest.takePhoto(activity: Activity, id: Int) =
    shadowOf(activity).receiveResult(capture(activity, id), Activity.RESULT_OK, Intent())

/** Takes the first photo, then rebuilds the screen while the camera takes the second, as a rotation does. */
fun <T : Activity> AppTest.rebuildDuringCapture(controller: ActivityController<T>): T {
    takePhoto(controller.get(), R.id.imageview_foto1)
    capture(controller.get(), R.id.imageview_foto2)
    // Recreating the controller stands in for a rotation while the second capture is pending. The
    // OK result for request code 1 then goes to the new instance, not the old one.
    val rebuilt = controller.recreate().get()
    shadowOf(rebuilt).callOnActivityResult(1, Activity.RESULT_OK, Intent())
    return rebuilt
}

@Config(shadows = [PointGeocoder::class])
class LaporanActivityTest : AppTest() {

    @Before
    fun setUp() {
        signIn()
        // The stored location is latitude and longitude joined by three dashes. PointGeocoder
        // turns it into the address line the tests expect.
        pref.edit().putString("userLocation", "-5.1477---119.4327").commit()
        installCamera()
    }

    private fun fill(activity: Activity, korban: String) {
        activity.findViewById<EditText>(R.id.etKorban).setText(korban)
        activity.findViewById<EditText>(R.id.etKasus).setText("Penjambretan")
        activity.findViewById<EditText>(R.id.etKronologis).setText("Tas dirampas pengendara motor.")
        activity.findViewById<EditText>(R.id.etSaksi).setText("Joko")
    }

    @Test
    fun aReportWithTwoPhotosIsSentWithTheAddressAndTime() {
        val activity = launch(LaporanActivity::class.java)
        assertEquals("Jl. Titik -5.1477,119.4327", activity.findViewById<TextView>(R.id.textview_lokasi).text)
        val time = activity.findViewById<TextView>(R.id.textview_time).text.toString()
        // Only the shape of the time stamp is checked, yyyy-MM-dd HH:mm:ss, since its value
        // depends on the clock.
        assertTrue(time.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        takePhoto(activity, R.id.imageview_foto1)
        takePhoto(activity, R.id.imageview_foto2)
        fill(activity, "Ani")
        activity.findViewById<View>(R.id.button_buat_laporan).performClick()
        waitUntil { activity.isFinishing }

        val r = server.data.reports.last()
        // The new report is expected as id 2, after the server's existing report 1.
        assertEquals(2, r.id)
        // The fields come from the form, the geocoded address and the signed-in officer's full
        // name as pelapor.
        assertEquals(listOf("Ani", "Penjambretan", "Joko", "Jl. Titik -5.1477,119.4327", "Andi Pratama"),
            listOf(r.korban, r.kasus, r.saksi, r.tempat, r.pelapor))
        assertTrue(server.file(r.foto1).length() > 0 && server.file(r.foto2).length() > 0)
        // After a successful send the screen finishes and starts MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aMissingPhotoOrFieldSendsNothing() {
        val activity = launch(LaporanActivity::class.java)
        val send = activity.findViewById<View>(R.id.button_buat_laporan)
        takePhoto(activity, R.id.imageview_foto1)
        fill(activity, "Ani")
        // With only one photo the photo check refuses first, even though all the fields are
        // filled.
        send.performClick()
        assertEquals("Mohon mengisi foto terlebih dahulu!", toast())

        takePhoto(activity, R.id.imageview_foto2)
        fill(activity, "")
        // With both photos but an empty etKorban, the field check refuses, and the server still
        // holds only its one earlier report.
        send.performClick()
        assertEquals("Mohon mengisi data-data terlebih dahulu!", toast())
        assertEquals(1, server.data.reports.size)
        answerPermissions(activity, activity.dialog)
    }

    @Test
    fun photosTakenWhileTheScreenIsRebuiltAreKept() {
        // Both photos must survive the rebuild: the report sent from the new instance has two
        // non-empty files.
        val activity = rebuildDuringCapture(Robolectric.buildActivity(LaporanActivity::class.java).setup())
        fill(activity, "Ani")
        activity.findViewById<View>(R.id.button_buat_laporan).performClick()
        waitUntil { activity.isFinishing }
        val r = server.data.reports.last()
        assertTrue(server.file(r.foto1).length() > 0 && server.file(r.foto2).length() > 0)
    }
}
