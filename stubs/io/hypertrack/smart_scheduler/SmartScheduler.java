/*
 * Stand-in for the Smart Scheduler library's SmartScheduler, which no registry here serves: runs
 * each added job's callback on the main looper, a periodic job every period until removed, any
 * other job once after its interval.
 */
package io.hypertrack.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SmartScheduler {
    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }

    private static SmartScheduler instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> runs = new HashMap<>();

    private SmartScheduler(Context context) {
        this.context = context;
    }

    public static synchronized SmartScheduler getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new SmartScheduler(app != null ? app : context);
        }
        return instance;
    }

    public synchronized boolean contains(int jobId) {
        return runs.containsKey(jobId);
    }

    public synchronized boolean removeJob(int jobId) {
        Runnable run = runs.remove(jobId);
        if (run == null) return false;
        handler.removeCallbacks(run);
        return true;
    }

    /** Returns false when a job with the same id is already added. */
    public synchronized boolean addJob(final Job job) {
        final int id = job.getJobId();
        if (runs.containsKey(id)) return false;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartScheduler.this) {
                    if (runs.get(id) != this) return;
                    if (job.isPeriodic()) handler.postDelayed(this, job.getPeriodMillis());
                    else runs.remove(id);
                }
                job.getCallback().onJobScheduled(context, job);
            }
        };
        runs.put(id, run);
        handler.postDelayed(run, job.isPeriodic() ? job.getPeriodMillis() : job.getIntervalMillis());
        return true;
    }
}
