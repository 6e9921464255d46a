package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.util.TimeZone

/**
 * Base of the tests: every test runs the app in Robolectric against the API server replacement
 * on 127.0.0.1, reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: ApiServer by lazy {
            ApiServer(0).also {
                it.start()
                val url = "http://127.0.0.1:" + it.port() + "/"
                System.setProperty("jatanras.api", url)
                System.setProperty("jatanras.api2", url)
            }
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    val pref: SharedPreferences get() = app.getSharedPreferences("jatanras", Context.MODE_PRIVATE)

    private val zone = TimeZone.getDefault()

    @Before
    fun resetServer() {
        server.reset()
        // A crash on the main thread ends the app; here it ends the test.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        Thread.currentThread().uncaughtExceptionHandler = null
    }

    /** Puts the device in Makassar's zone, UTC+8, where the server's UTC times must be converted. */
    fun inMakassar() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Makassar"))

    /** An interrupted permission request shows nothing; a denial after a grant shows the blocking dialog. */
    fun answerPermissions(activity: Activity, blocking: Dialog) {
        activity.onRequestPermissionsResult(100, arrayOf(), IntArray(0))
        assertFalse(blocking.isShowing)
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(blocking.isShowing)
    }

    /** Runs the main looper until the condition holds, as the answers of server calls arrive. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Signs in through LoginActivity, as an officer does. */
    fun signIn(user: String = "andi", password: String = "andi123"): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etUsername).setText(user)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btLogin).performClick()
        waitUntil { pref.getBoolean("login_status", false) }
        nextStarted()
        return login
    }
}
