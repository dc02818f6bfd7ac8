// Stand-in for io.hypertrack smart-scheduler: Job and its Builder.
package io.hypertrack.smart_scheduler;

public class Job {
    final int jobId;
    final SmartScheduler.JobScheduledCallback callback;
    final long intervalMillis;

    Job(int jobId, SmartScheduler.JobScheduledCallback callback, long intervalMillis) {
        this.jobId = jobId;
        this.callback = callback;
        this.intervalMillis = intervalMillis;
    }

    public static class Builder {
        private final int jobId;
        private final SmartScheduler.JobScheduledCallback callback;
        private long intervalMillis;

        /**
         * The job type and periodic task tag are dropped in this stub, while in smart-scheduler
         * the type chooses how the job gets scheduled.
         */
        public Builder(int jobId, SmartScheduler.JobScheduledCallback callback, int jobType, String periodicTaskTag) {
            this.jobId = jobId;
            this.callback = callback;
        }

        // the stand-in runs the job whatever the network
        public Builder setRequiredNetworkType(int networkType) {
            return this;
        }

        // the stand-in runs the job whether charging or not
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Job build() {
            return new Job(jobId, callback, intervalMillis);
        }
    }
}
