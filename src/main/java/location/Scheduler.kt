/*
 * scheduleJob registers one periodic job, firing every 60000 ms, whose callback runs keepTracking.
 * keepTracking decides from the stored login_status and GPSService.isRunning whether to start the
 * service. Because any existing job with the same id is removed first, calling scheduleJob
 * repeatedly leaves just one job.
 */
package location

import android.content.Context
import android.content.Intent

import com.example.calvinsantoso.policetrackingdummy.R

import io.hypertrack.smart_scheduler.Job
import io.hypertrack.smart_scheduler.SmartScheduler

/**
 * The periodic job that keeps tracking alive: while a session is stored and GPSService is not
 * running, it starts GPSService with the stored token.
 */
object Scheduler {

    private const val JOB_ID = 690
    private const val PERIOD_MS = 60000L

    @JvmStatic
    fun scheduleJob(context: Context) {
        // The callback keeps only the application context, so the periodic job holds no activity
        // alive.
        val appContext = context.applicationContext
        val callback = SmartScheduler.JobScheduledCallback { _, _ -> keepTracking(appContext) }
        val builder = Job.Builder(JOB_ID, callback, 2, "keepTracking")
        builder.setRequiredNetworkType(2)
            .setRequiresCharging(false)
            .setIntervalMillis(3000)
        builder.setPeriodic(PERIOD_MS)

        val jobScheduler = SmartScheduler.getInstance(appContext)
        // Removing first makes a repeated call replace the job instead of adding one with a
        // duplicate id.
        if (jobScheduler.contains(JOB_ID)) {
            jobScheduler.removeJob(JOB_ID)
        }
        jobScheduler.addJob(builder.build())
    }

    private fun keepTracking(context: Context) {
        val pref = context.getSharedPreferences(context.getString(R.string.jatanras), Context.MODE_PRIVATE)
        // isRunning prevents a second start while the service lives. The token is read fresh each
        // time, so a restart uses the newest login's token.
        if (pref.getBoolean("login_status", false) && !GPSService.isRunning) {
            val intent = Intent(context, GPSService::class.java)
            intent.putExtra("api_token", pref.getString("api_token", ""))
            context.startService(intent)
        }
    }
}
