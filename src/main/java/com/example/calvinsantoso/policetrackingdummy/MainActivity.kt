/*
 * Hosts the app's main screen, swapping fragments into one container from the bottom navigation
 * bar and keeping a GPSService running in the background. onCreate reads the stored api_token,
 * starts the service if ActivityManager does not list it, and works out which permissions are
 * still missing. It also builds the blocking denial dialog, picks the first screen from an intent
 * extra, and calls Scheduler.scheduleJob. onResume requests the missing permissions until a result
 * has arrived, then asks AirLocation for a fix and saves it to shared preferences.
 * onRequestPermissionsResult sets isRequested and may show the dialog built in onCreate, so
 * onCreate must run before either of them.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.example.calvinsantoso.policetrackingdummy.fragment.HomeFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.LaporanFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.PesanFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.ProfilFragment
import com.example.calvinsantoso.policetrackingdummy.fragment.TaskFragment
import com.google.firebase.iid.FirebaseInstanceId

import io.hypertrack.smart_scheduler.Job
import io.hypertrack.smart_scheduler.SmartScheduler

import location.GPSService
import location.Scheduler

import mumayank.com.airlocationlibrary.AirLocation

class MainActivity : AppCompatActivity() {

    /**
     * Holds every permission the screen wants; it is filled once in onCreate.
     */
    private val permissions: ArrayList<String> = ArrayList()
    /**
     * Holds the subset of permissions not yet granted. It is null until onCreate sets it, and
     * onResume dereferences it with !!.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    private var appBarLayout: AppBarLayout? = null

    private var jobId1 = 691
    private var jobId2 = 692
    private var jobId3 = 693
    private var jobId4 = 694
    private var jobId5 = 695
    private var jobId6 = 696

    lateinit var dialog: Dialog
    lateinit var alertDialog: AlertDialog.Builder
    /**
     * Becomes true on the first permission result, after which onResume stops issuing requests.
     */
    private var isRequested: Boolean = false

    @SuppressLint("PrivateResource")
    private fun addFragment(fragment: Fragment) {
        // replace removes whatever fragment is in linearlayout_main. The tag and back-stack name
        // are the class's simple name, for example "HomeFragment". Each call pushes a new
        // back-stack entry, so repeated taps stack up entries.
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.design_bottom_sheet_slide_in, R.anim.design_bottom_sheet_slide_out)
            .replace(R.id.linearlayout_main, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }

    private val mOnBottomNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        // Each selection builds a fresh fragment instance. Returning true lets the bar mark the
        // item as selected; an id not listed returns false and the selection is refused.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home  -> {
                    val fragment = HomeFragment()
                    addFragment(fragment)
                    return true
                }
                R.id.navigation_task -> {
                    val fragment = TaskFragment()
                    addFragment(fragment)
                    return true
                }
                R.id.navigation_laporan -> {
                    val fragment = LaporanFragment()
                    addFragment(fragment)
                    return true
                }
                R.id.navigation_pesan -> {
                    val fragment = PesanFragment()
                    addFragment(fragment)
                    return true
                }
                R.id.navigation_profil -> {
                    val fragment = ProfilFragment()
                    addFragment(fragment)
                    return true
                }
            }
            return false
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The token is null until the push service has made one, as right after install.
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        Log.e("tokentokentoken123", "" + refreshedToken)

        // The preference file name comes from a string resource. api_token falls back to an empty
        // string when it was never stored.
        val sharedPref = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE)!!
        val api_token = sharedPref.getString("api_token", "")

            // The token is passed to the service as an extra with the same key.
            val intentService = Intent(this, GPSService::class.java)
            intentService.putExtra("api_token", api_token)

            // The service is only started when no running service has GPSService's class name. Any
            // exception from startService is logged, and creation carries on.
            if (!isMyServiceRunning(GPSService::class.java)) {
                Log.e("isMyServiceRunning", "NOT RUNNING")
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startService(intentService)
                    } else {
                        startService(intentService)
                    }
                } catch (e: Exception) {
                    Log.e("errorMessage", e.message + " 1")
                }
            }


        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        permissions.add(Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // This is computed only once. A permission granted later is still in this list until the
        // activity is created again.
        permissionsToRequest = permissionsToRequest(permissions)


        // The dialog cannot be cancelled, so its only button is the way out, and that button ends
        // the whole process with System.exit(0).
        alertDialog = AlertDialog.Builder(this)
            .setTitle("Permission Declined")
            .setCancelable(false)
            .setMessage("Permission ditolak tidak bisa melanjutkan menggunakan aplikasi!")
            .setPositiveButton("Tutup") { dialog, _ ->
                dialog.dismiss()
                System.exit(0)
            }

        dialog = alertDialog.create()

        // These item views are looked up so a tab can be selected in code through performClick.
        val viewPesan = findViewById<BottomNavigationView>(R.id.bottom_navigation).findViewById<View>(
            R.id.navigation_pesan
        )
        val viewTask = findViewById<BottomNavigationView>(R.id.bottom_navigation).findViewById<View>(
            R.id.navigation_task
        )
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(
            mOnBottomNavigationItemSelectedListener
        )

        // The menuFragment extra picks the first screen. "pesanFragment" and "taskFragment" open
        // those tabs; any other non-null value adds no fragment at all.
        val menuFragment: String? = intent.getStringExtra("menuFragment")
        if (menuFragment != null) {
            // The click selects the tab, and the tab's listener adds its fragment.
            if (menuFragment == "pesanFragment") {
                viewPesan.performClick()
            }

            if (menuFragment == "taskFragment") {
                viewTask.performClick()
            }
        } else {
            // Without the extra, Home is shown. Its back-stack entry is unnamed, unlike the
            // entries that addFragment creates.
            val homeFragment = HomeFragment.newInstance()
            supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.design_bottom_sheet_slide_in,
                R.anim.design_bottom_sheet_slide_out
            ).replace(
                R.id.linearlayout_main,
                homeFragment,
                homeFragment.javaClass.simpleName
            ).addToBackStack(null).commit()
        }

        Scheduler.scheduleJob(this)

    }

    /**
     * Builds a job that repeats every 5000 ms, with a 3000 ms interval setting, under the given
     * id.
     */
    fun addJob(jobId: Int) {
        val callback = SmartScheduler.JobScheduledCallback { _, _ ->
            Log.e("CREATED", "CLICKCLICKCLICK")
        }
        val builder: Job.Builder = Job.Builder(
            jobId,
            callback,
            2,
            "updateLocation"
        )

        builder.setRequiredNetworkType(2)
            .setRequiresCharging(false)
            .setIntervalMillis(3000)
        builder.setPeriodic(5000)
        val job = builder.build()

        val jobScheduler = SmartScheduler.getInstance(this)

        // A job already registered under this id is removed first. This keeps at most one job per
        // id and makes the new settings take effect.
        if(jobScheduler.contains(jobId)){
            jobScheduler.removeJob(jobId)
        }

        // addJob reports success as a boolean, and the result is only logged.
        val resultSuccess = jobScheduler.addJob(job)

        if (resultSuccess) {
            Log.e("CREATED", "SUKSESSUKSES")
        } else {
            Log.e("CREATED", "FAILFAIL")
        }
    }

    /**
     * Scans the running services with no cap on the list size and matches them by fully qualified
     * class name.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                Log.i("isMyServiceRunning?", true.toString() + "")
                return true
            }
        }
        Log.i("isMyServiceRunning?", false.toString() + "")
        return false
    }

    override fun onResume() {
        super.onResume()
        if (isMyServiceRunning(GPSService::class.java)) {
            Log.e("isMyServiceRunning", "RUNNING RUNNING")
        } else {
            Log.e("isMyServiceRunning", "NOT RUNNING")
        }

        // Below Android M, permissions are granted at install time, so no runtime request is made.
        if (!isRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionsToRequest!!.size > 0)
                    requestPermissions(permissionsToRequest!!.toTypedArray(), 100)
            }
        }

        // A location is requested on every resume. On success the value is stored as "lat---long";
        // for example, -6.2 and 106.8 become "-6.2---106.8". onFailed leaves any earlier stored
        // value in place.
        AirLocation(this, true, true, object : AirLocation.Callbacks {
            override fun onSuccess(location: Location) {
                val centLat: Double = location.latitude
                val centLong: Double = location.longitude

                val sharedPref = getSharedPreferences(
                    getString(R.string.jatanras),
                    Context.MODE_PRIVATE
                )
                val editor = sharedPref.edit()
                editor.putString("userLocation", "" + centLat + "---" + centLong)
                // commit writes synchronously and returns before the next step.
                editor.commit()
            }

            override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back on the first screen leaves the activity rather than popping that screen and leaving
     * the container empty.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) super.onBackPressed() else finish()
    }

    /**
     * Keeps the order of wantedPermissions. Below M, hasPermission is always true, so the result
     * is empty.
     */
    private fun permissionsToRequest(wantedPermissions: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()
        for (str in wantedPermissions) {
            if (!hasPermission(str))
                result.add(str)
        }
        return result
    }

    private fun hasPermission(permission: String): Boolean {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (PackageManager.PERMISSION_GRANTED == this.checkSelfPermission(permission))
    }

    /**
     * Any denied permission makes the dialog appear.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        isRequested = true
        // An interrupted request delivers empty results, which show nothing
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            // These checks stop the same dialog from being shown twice and stop it from being
            // shown on an activity that is finishing.
            if (!dialog.isShowing && !this.isFinishing)
                dialog.show()
        }
    }

}
