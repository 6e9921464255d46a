/*
 * Tests the tracking service and its restart job under Robolectric. The first test starts the
 * service with a token, feeds it simulated fixes and reads the tracks the fake server stored for
 * that officer. The second test schedules the job and advances the main looper in 60-second steps,
 * checking which service start each step queued. Both tests use the preferences, fake server and
 * simulated LocationManager from AppTest, and both destroy the service they built.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import location.GPSService
import location.Scheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class GPSServiceTest : AppTest() {

    /**
     * Runs create and one start command with the token as the api_token extra, as a real start
     * would. It returns the controller so the test can destroy the service later.
     */
    private fun gps(token: String) =
        Robolectric.buildService(GPSService::class.java, Intent(app, GPSService::class.java).putExtra("api_token", token))
            .create().startCommand(0, 1)

    @Test
    fun eachFixIsSentWithTheTokenTheServiceWasStartedWith() {
        server.tokens["tok-budi"] = 102
        // This fix exists before the service does. Only the fixes simulated after the start are
        // expected on the server, one track each.
        locate(0.0, 0.0)
        val service = gps("tok-budi")
        locate(-5.14, 119.42)
        waitUntil { server.officer(102).tracks.size == 1 }
        // Ten seconds of main-looper time pass before the second fix. That fix is then expected as
        // the second stored track, with its exact coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        locate(-5.15, 119.43)
        waitUntil { server.officer(102).tracks.size == 2 }
        assertEquals(-5.15, server.officer(102).tracks[1].lat, 1e-9)
        assertEquals(119.43, server.officer(102).tracks[1].lon, 1e-9)

        // After destroy, the shadow LocationManager must have no listeners left, so the service
        // has unregistered every listener it added.
        service.destroy()
        assertTrue(shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).locationUpdateListeners.isEmpty())
    }

    @Test
    fun theJobRestartsTrackingOnlyForAStoredSessionWhenItIsNotRunning() {
        pref.edit().putBoolean("login_status", true).putString("api_token", "tok").commit()
        Scheduler.scheduleJob(app)
        // Each call advances the main looper by sixty seconds, one step of the job as this test
        // drives it.
        val period = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)) }
        period()
        // With a stored session and no service running, each step starts the service carrying the
        // saved token. The second step starts it again because nothing ran in between.
        assertEquals("tok", shadowOf(app).nextStartedService.getStringExtra("api_token"))
        period()
        assertEquals(GPSService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // While a service runs, a step queues no start. After the service is destroyed and
        // login_status is false, a step still queues none.
        val service = gps("tok")
        period()
        assertNull(shadowOf(app).nextStartedService)
        service.destroy()
        pref.edit().putBoolean("login_status", false).commit()
        period()
        assertNull(shadowOf(app).nextStartedService)
    }
}
