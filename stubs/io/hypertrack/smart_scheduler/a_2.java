// Stand-in for io.hypertrack smart-scheduler: Job under the name a_2 the callers use, with its Builder a_2.a_3
// (a(int) network type, a(boolean) requires charging, a(long) delay in ms, a() build).
package io.hypertrack.smart_scheduler;

public class a_2 {
    final int jobId;
    final b.a_2 callback;
    final long intervalMillis;

    a_2(int jobId, b.a_2 callback, long intervalMillis) {
        this.jobId = jobId;
        this.callback = callback;
        this.intervalMillis = intervalMillis;
    }

    public static class a_3 {
        private final int jobId;
        private final b.a_2 callback;
        private long intervalMillis;

        public a_3(int jobId, b.a_2 callback, int jobType, String periodicTaskTag) {
            this.jobId = jobId;
            this.callback = callback;
        }

        // setRequiredNetworkType: the stand-in runs the job whatever the network
        public a_3 a(int networkType) {
            return this;
        }

        // setRequiresCharging: the stand-in runs the job whether charging or not
        public a_3 a(boolean requiresCharging) {
            return this;
        }

        public a_3 a(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public a_2 a() {
            return new a_2(jobId, callback, intervalMillis);
        }
    }
}
