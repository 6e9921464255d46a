/*
 * Tests the main screen and holds locate, which puts a simulated gps fix into the device's
 * LocationManager with location granted. On start, MainActivity is expected to start the tracking
 * service with the stored token and schedule job 690. It also saves the location and shows the tab
 * named by the menuFragment extra, and the tests swap tabs through the bottom navigation. Other
 * tests cover the permission request and the dialog after a denial, and the case where permissions
 * and a running service make both the request and the start unnecessary. The last two cover
 * signing in without a push token and addJob called twice with one id.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.support.v7.app.AlertDialog
import com.example.calvinsantoso.policetrackingdummy.fragment.HomeFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.LaporanFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.PesanFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.ProfilFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.TaskFragment
import com.google.firebase.iid.FirebaseInstanceId
import io.hypertrack.smart_scheduler.SmartScheduler
import location.GPSService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Puts a fix from the gps provider into the device's LocationManager, with location granted. */
fun AppTest.locate(lat: Double, lon: Double): Location {
    // Both location permissions are granted so reading the fix is not refused.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        // Time, realtime stamp and accuracy are all set, which Android requires before a Location
        // counts as complete.
        latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    // The shadow records the fix as the last known location and passes it to registered listeners.
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    return fix
}

class MainActivityTest : AppTest() {

    /**
     * The shown tab is whatever fragment sits in the linearlayout_main container.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.linearlayout_main)

    /**
     * When menu is null the extra is still put with a null value, and the tests then expect the
     * home tab.
     */
    private fun main(menu: String? = null) =
        launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("menuFragment", menu))

    @Test
    fun mainStartsTrackingStoresTheLocationAndSwapsTabs() {
        signIn()
        locate(-5.14, 119.42)
        // Job 690 is removed first, so the later contains check shows that MainActivity scheduled
        // it itself.
        SmartScheduler.getInstance(app).removeJob(690)
        val main = main()
        val service = shadowOf(app).nextStartedService
        assertEquals(GPSService::class.java.name, service.component!!.className)
        assertEquals(pref.getString("api_token", ""), service.getStringExtra("api_token"))
        assertTrue(SmartScheduler.getInstance(app).contains(690))
        // The fix is stored as latitude, three dashes, longitude, the same form the report tests
        // set by hand.
        assertEquals("-5.14---119.42", pref.getString("userLocation", ""))
        assertTrue(shown(main) is HomeFragment)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Builds, from a list id, a check that the RecyclerView in a tab has an adapter, used as
        // that tab's loaded condition.
        val list = { id: Int -> { v: View -> v.findViewById<RecyclerView>(id).adapter != null } }
        // each tab's server answer is awaited, as it must not reach a tab already swapped out
        waitUntil { list(R.id.recyclerview_newslist)(shown(main)!!.view!!) }
        // Each entry pairs a navigation item with the fragment type it must show and a check that
        // its content loaded. The order ends back on Home, so every tab is left once.
        for ((id, type, loaded) in listOf(
                Triple(R.id.navigation_task, TaskFragment::class.java, { v: View -> v.findViewById<View>(R.id.viewTask).isShown }),
                Triple(R.id.navigation_laporan, LaporanFragment::class.java, list(R.id.recyclerview_laporanlist)),
                Triple(R.id.navigation_pesan, PesanFragment::class.java, list(R.id.recyclerview_categorylist)),
                Triple(R.id.navigation_profil, ProfilFragment::class.java, { v: View -> v.findViewById<TextView>(R.id.tvFullName).length() > 0 }),
                Triple(R.id.navigation_home, HomeFragment::class.java, list(R.id.recyclerview_newslist)))) {
            nav.findViewById<View>(id).performClick()
            waitUntil { loaded(shown(main)!!.view!!) }
            // After each tap, both the fragment class and the selected navigation item must match.
            assertEquals(type, shown(main)!!.javaClass)
            assertEquals(id, nav.selectedItemId)
        }
    }

    @Test
    fun theMenuExtraOpensPesanOrTaskAndBackOnTheFirstScreenLeaves() {
        signIn()
        locate(-5.14, 119.42)
        for ((menu, type, id) in listOf(Triple(null, HomeFragment::class.java, R.id.navigation_home),
                Triple("pesanFragment", PesanFragment::class.java, R.id.navigation_pesan),
                Triple("taskFragment", TaskFragment::class.java, R.id.navigation_task))) {
            val main = main(menu)
            assertEquals(type, shown(main)!!.javaClass)
            assertEquals(id, main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
            // Each start leaves one back stack entry. One back press then finishes the activity
            // instead of popping to an empty container, so the last tab stays shown.
            assertEquals(1, main.supportFragmentManager.backStackEntryCount)
            main.onBackPressed()
            assertTrue(main.isFinishing)
            assertEquals(type, shown(main)!!.javaClass)
        }
    }

    @Test
    fun withoutAPushTokenYetTheOfficerStillSignsInAndOpensMain() {
        // Clears FirebaseInstanceId's private token field by reflection, and the finally block
        // puts the old value back so later tests see it unchanged.
        val token = FirebaseInstanceId::class.java.getDeclaredField("token").apply { isAccessible = true }
        val made = token.get(FirebaseInstanceId.getInstance())
        token.set(FirebaseInstanceId.getInstance(), null)
        try {
            signIn()
            assertTrue(shown(main()) is HomeFragment)
        } finally {
            token.set(FirebaseInstanceId.getInstance(), made)
        }
    }

    @Test
    fun permissionsAreAskedOnceAndADenialBlocksTheApp() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val request = shadowOf(main).lastRequestedPermission
        // One request with code 100 asks for six permissions at once, and no location is saved
        // until they are granted.
        assertEquals(100, request.requestCode)
        assertEquals(6, request.requestedPermissions.size)
        assertNull(pref.getString("userLocation", null))

        // After answerPermissions the screen is expected to show a Permission Declined alert that
        // cannot be cancelled.
        answerPermissions(main, main.dialog)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Permission Declined", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        // A pause and resume must not ask again, so the last request is still the very same
        // object.
        controller.pause().resume()
        assertSame(request, shadowOf(main).lastRequestedPermission)
    }

    @Test
    fun grantedPermissionsAndARunningServiceAreLeftAlone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Listing GPSService as a running service tells the screen tracking is already active, so
        // no service start is expected.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, GPSService::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        val main = main()
        assertNull(shadowOf(main).lastRequestedPermission)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun addJobRunsOnePeriodicJobPerId() {
        val main = main()
        // After two adds and two five-second steps, the CREATED tag logs two SUKSESSUKSES lines
        // and then two CLICKCLICKCLICK lines. Job 701 is still scheduled afterwards.
        main.addJob(701)
        main.addJob(701)
        assertTrue(SmartScheduler.getInstance(app).contains(701))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        val logs = ShadowLog.getLogsForTag("CREATED").map { it.msg }
        assertEquals(listOf("SUKSESSUKSES", "SUKSESSUKSES", "CLICKCLICKCLICK", "CLICKCLICKCLICK"), logs)
        assertTrue(SmartScheduler.getInstance(app).contains(701))
    }
}
