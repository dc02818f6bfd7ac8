// Stand-in for io.hypertrack smart-scheduler: SmartScheduler under the name b the callers use
// (a(Context) getInstance, a(int) removeJob, a(job) addJob). A job runs once, on the main looper, after its
// delay, while the process lives; adding a job replaces the pending one with the same id.
package io.hypertrack.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class b {
    private static b instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> pending = new HashMap<>();

    private b(Context context) {
        this.context = context;
    }

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean a(int jobId) {
        Runnable run = pending.remove(jobId);
        if (run == null) {
            return false;
        }
        handler.removeCallbacks(run);
        return true;
    }

    public synchronized boolean a(io.hypertrack.smart_scheduler.a_2 job) {
        a(job.jobId);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (b.this) {
                    pending.remove(job.jobId, this);
                }
                job.callback.onJobScheduled(context, job);
            }
        };
        pending.put(job.jobId, run);
        handler.postDelayed(run, Math.max(0L, job.intervalMillis));
        return true;
    }

    // JobScheduledCallback
    public interface a_2 {
        void onJobScheduled(Context context, io.hypertrack.smart_scheduler.a_2 job);
    }
}
