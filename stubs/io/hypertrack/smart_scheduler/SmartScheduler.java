// Stand-in for io.hypertrack smart-scheduler: SmartScheduler. A job runs once, on the main looper, after its
// delay, while the process lives; adding a job replaces the pending one with the same id.
package io.hypertrack.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SmartScheduler {
    private static SmartScheduler instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> pending = new HashMap<>();

    private SmartScheduler(Context context) {
        this.context = context;
    }

    public static synchronized SmartScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new SmartScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean removeJob(int jobId) {
        Runnable run = pending.remove(jobId);
        if (run == null) {
            return false;
        }
        handler.removeCallbacks(run);
        return true;
    }

    /**
     * Every job becomes a single Handler post here, whatever its type, while smart-scheduler can
     * also schedule through alarms or periodic tasks.
     */
    public synchronized boolean addJob(Job job) {
        removeJob(job.jobId);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartScheduler.this) {
                    pending.remove(job.jobId, this);
                }
                job.callback.onJobScheduled(context, job);
            }
        };
        pending.put(job.jobId, run);
        handler.postDelayed(run, Math.max(0L, job.intervalMillis));
        return true;
    }

    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }
}
