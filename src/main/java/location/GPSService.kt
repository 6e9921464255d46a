/*
 * onStartCommand records the token and registers this service with both location providers, once
 * per instance. Every fix then reaches onLocationChanged, which posts it with the token and a
 * GMT+7 timestamp. onDestroy unregisters the listener. isRunning follows the create/destroy pair,
 * and Scheduler reads it to decide whether the service needs starting.
 */
package location

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Log

import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.Tracking

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Sends every location fix to the server's tracking call with the token it was started with, from
 * start until it is stopped.
 */
class GPSService : Service(), LocationListener {

    private var token: String = ""
    private var locationManager: LocationManager? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        isRunning = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start without the extra keeps the earlier token. A sticky restart delivers a null
        // intent, so a newly created instance then tracks with an empty token.
        token = intent?.getStringExtra("api_token") ?: token
        // Later start commands only replace the token; the listeners are never registered twice.
        if (locationManager == null) {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                try {
                    // Both providers feed the same listener, so GPS and network fixes each trigger
                    // a post. The 10000 ms and 10 m values are the minimum spacing asked of each
                    // provider.
                    locationManager!!.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper())
                } catch (e: Exception) {
                    // Missing permission or provider: the other provider may still answer.
                    Log.e("GPSService", provider + ": " + e.message)
                }
            }
        }
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        // Each fix is sent as its own call, without a dialog. The outcome is only logged, and a
        // failed fix is not sent again.
        RestApiCall(RestApi.JATANRAS.create(Tracking::class.java)
            .tracking(token, location.latitude, location.longitude, getCurrentTime()))
            .start({ response ->
                Log.e("tracking", response.status.message)
            }, { _: Throwable, message: String ->
                Log.e("tracking", message)
            })
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onDestroy() {
        locationManager?.removeUpdates(this)
        isRunning = false
        super.onDestroy()
    }

    private fun getCurrentTime(): String {
        // The time is always formatted in GMT+7, whatever the device zone; a fix at 01:00 UTC is
        // sent as 08:00.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("GMT+7")
        return sdf.format(Date())
    }

    companion object {
        private const val MIN_TIME_MS = 10000L
        private const val MIN_DISTANCE_M = 10f

        /** True between onCreate and onDestroy of the service in this process. */
        @JvmStatic
        var isRunning = false
            private set
    }
}
