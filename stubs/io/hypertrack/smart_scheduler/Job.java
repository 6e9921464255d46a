/*
 * Stand-in for the Smart Scheduler library's Job, which no registry here serves: a job's id,
 * callback and settings, made by Job.Builder.
 */
package io.hypertrack.smart_scheduler;

public class Job {
    private final int jobId;
    private final SmartScheduler.JobScheduledCallback callback;
    private final long intervalMillis;
    private final long periodMillis;

    private Job(Builder b) {
        jobId = b.jobId;
        callback = b.callback;
        intervalMillis = b.intervalMillis;
        periodMillis = b.periodMillis;
    }

    public int getJobId() { return jobId; }
    public SmartScheduler.JobScheduledCallback getCallback() { return callback; }
    public long getIntervalMillis() { return intervalMillis; }
    /** 0 for a job that runs once. */
    public long getPeriodMillis() { return periodMillis; }
    public boolean isPeriodic() { return periodMillis > 0; }

    public static class Builder {
        private final int jobId;
        private final SmartScheduler.JobScheduledCallback callback;
        private long intervalMillis;
        private long periodMillis;

        public Builder(int jobId, SmartScheduler.JobScheduledCallback callback, int jobType, String periodicTaskTag) {
            this.jobId = jobId;
            this.callback = callback;
        }

        /** The job's type, tag, network and charging conditions are not kept: this stand-in runs jobs on time alone. */
        public Builder setRequiredNetworkType(int networkType) { return this; }
        public Builder setRequiresCharging(boolean charging) { return this; }
        public Builder setIntervalMillis(long millis) { intervalMillis = millis; return this; }
        public Builder setPeriodic(long millis) { periodMillis = millis; return this; }
        public Job build() { return new Job(this); }
    }
}
