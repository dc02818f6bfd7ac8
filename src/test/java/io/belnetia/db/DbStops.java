/*
 * Waits on data jobs that run through Room and RxJava and inspects the errors they raise. The
 * constructor empties the AppDatabase singleton, routes uncaught Rx errors into a list and gives
 * Schedulers.io() a cached pool. drain, awaitIo and stopAt poll the pool's task counts or the
 * error list every 10 ms for up to 1000 rounds, and errors are matched by the stack frames they
 * passed through. close must follow every test to stop the pool and reset the Rx hooks.
 */
package io.belnetia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.AccessibleObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowLooper;

/** For the data jobs' tests: a fresh database per test, the Rx errors captured, Schedulers.io() on a pool the test can wait for. */
public class DbStops {
    /**
     * The list is synchronized because pool threads add to it while the test thread reads;
     * iteration and streams still take its lock explicitly below.
     */
    public final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    /**
     * The cast holds because newCachedThreadPool returns a ThreadPoolExecutor, whose task counts
     * the wait loops compare.
     */
    public final ThreadPoolExecutor io = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    public DbStops() throws Exception {
        // statics outlive a test in Robolectric's class loader: start as a fresh process
        open(AppDatabase.class.getDeclaredField("instance")).set(null, null);
        // errors on RxJava's own threads come from the start-up timers of earlier tests' apps
        RxJavaPlugins.setErrorHandler(e -> {
            // RxJava names its own threads with an Rx prefix, while this pool's threads get the
            // executor's default names, so errors from io jobs are kept.
            if (!Thread.currentThread().getName().startsWith("Rx")) {
                errors.add(e);
            }
        });
        // not a trampoline: Room refuses queries on the main thread, where the test runs
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
    }

    public void close() {
        // shutdownNow interrupts any job still running, so no pool thread outlives the test.
        io.shutdownNow();
        RxJavaPlugins.reset();
    }

    /** Runs what the main looper holds and waits (at most 10 s) until io is idle. */
    public void drain() throws Exception {
        // i == 0 forces one pass even when io is idle, so work already posted to the main looper
        // runs at least once; a pass can queue new io work that the next count check sees.
        for (int i = 0; i < 1000 && (i == 0 || io.getCompletedTaskCount() < io.getTaskCount()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Waits (at most 10 s) until io has run all it was given; the main looper is left alone. */
    public void awaitIo() throws InterruptedException {
        // The pool's task counts are approximate while tasks run, so the loop rechecks every 10
        // ms, up to 1000 times or 10 s.
        for (int i = 0; i < 1000 && io.getCompletedTaskCount() < io.getTaskCount(); i++) {
            Thread.sleep(10);
        }
    }

    /** The root cause of the captured error that went through frame ("class.method", or its start), waiting at most 10 s. */
    public Throwable stopAt(String frame) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // Running the main looper each round lets main-thread callbacks start the io work that
            // may fail.
            ShadowLooper.idleMainLooper();
            // Iterating a synchronized list without holding its lock can throw if a pool thread
            // adds an error meanwhile.
            synchronized (errors) {
                for (Throwable t : errors) {
                    if (through(t, frame)) {
                        return root(t);
                    }
                }
            }
            Thread.sleep(10);
        }
        // Reached after 1000 rounds of 10 ms with no match; the message lists every captured
        // error.
        throw new AssertionError("nothing stopped in " + frame + ": " + errors);
    }

    public static Throwable root(Throwable t) {
        // Follows getCause to the innermost throwable; an error wrapped once returns the inner
        // one, and one with no cause returns itself.
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }

    public boolean anyThrough(String frame) {
        synchronized (errors) {
            return errors.stream().anyMatch(t -> through(t, frame));
        }
    }

    public static boolean through(Throwable t, String frame) {
        for (; t != null; t = t.getCause()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // Matches a prefix of class.method, so a package or class-name prefix such as
                // io.belnetia.db.PageDaoImpl matches every method of every class whose name starts
                // with it; causes are searched as well.
                if ((e.getClassName() + "." + e.getMethodName()).startsWith(frame)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hidden SQL (""): the first CREATE TABLE of the first open is empty and fails. */
    public static void assertStopsAtOpen(Throwable t) {
        // The failure message is the throwable itself, so a wrong type shows in the report.
        assertTrue(String.valueOf(t), t instanceof SQLiteException);
        assertEquals("AppDatabase_Impl$1.createAllTables(AppDatabase_Impl.java:25)", where(t));
    }

    /** The project's frame where t was thrown. */
    private static String where(Throwable t) {
        for (StackTraceElement e : t.getStackTrace()) {
            // Takes the first project frame in the trace, the one nearest where t was thrown, and
            // skips library frames.
            if (e.getClassName().startsWith("io.belnetia")) {
                String c = e.getClassName();
                // Drops the package, so io.belnetia.db.X$1 becomes X$1, followed by the method,
                // file and line.
                return c.substring(c.lastIndexOf('.') + 1) + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
            }
        }
        // Null when no project frame is on the stack, which makes the assertEquals fail.
        return null;
    }

    /**
     * Returns the member it was given, so a field can be opened and used in one expression, as the
     * constructor does.
     */
    public static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }
}
