/*
 * Tests MainApplication.onCreate in the main process and in a download process. The computation
 * scheduler is replaced with a TestScheduler, so delayed work runs only when the test advances
 * virtual time. DbStops follows database access so the test can see which caller reached an open.
 * trace turns a stack trace into text that other tests in this package search.
 */
package io.belnetia.app;

import static io.belnetia.db.DbStops.assertStopsAtOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.core.ErrorReporter;
import com.tracking.AnalyticsSink;

import io.belnetia.db.DbStops;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * Virtual clock: delayed computation work runs only when advanceTimeBy passes its due time.
     */
    private final TestScheduler timer = new TestScheduler();
    private DbStops db;

    @Before
    public void setUp() throws Exception {
        db = new DbStops();
        // Installed before onCreate runs, so any delay scheduled during start lands on the virtual
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void startInitialisesTheSdksAndShowsDueNotificationsThreeSecondsLater() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.onCreate(); // the main process: initSdks runs (JNIHelper.init included) to its end

        ImageView image = new ImageView(app);
        cn.uc.android.lib.valuebinding.a.f.a().b(image, "http://127.0.0.1:9/a.png");
        assertNotNull("the app's image loader puts the placeholder up while Glide loads", image.getDrawable());

        // Splitting the advance into 2900 ms and 100 ms pins the timing: showAllDue must not have
        // run at 2900 ms and must be attempted once 3000 ms is reached.
        db.drain();
        timer.advanceTimeBy(2900, TimeUnit.MILLISECONDS);
        db.drain();
        assertFalse(db.anyThrough("io.belnetia.common.util.NotificationHelper.showAllDue"));
        // These last 100 ms bring virtual time to exactly 3000 ms.
        timer.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        // hidden CREATE statements (AppDatabase_Impl:25 execSQL("")): showAllDue's first query cannot open the database
        assertStopsAtOpen(db.stopAt("io.belnetia.common.util.NotificationHelper.showAllDue"));
    }

    @Test
    public void aServiceProcessSkipsTheSdkStart() {
        List<Throwable> reported = new ArrayList<>();
        ErrorReporter.setHandler(new AnalyticsSink() {
            public void recordExceptionWithMessage(Throwable t, String message) {
                reported.add(t);
            }

            public void recordException(Throwable t) {
            }

            public void trackEvent(String eventName, String... eventParam) {
            }
        });
        // A process name with the :download suffix stands for a non-main process.
        ShadowApplication.setProcessName("io.belnetia:download");
        try {
            RuntimeEnvironment.getApplication().onCreate();
        } finally {
            // Restored in finally, so later tests see the main process name even if onCreate
            // throws.
            ShadowApplication.setProcessName("io.belnetia");
        }
        // initSdks (which hands errors to EventLogger) did not run here
        ErrorReporter.getInstance().report(new IllegalStateException(), "");
        // The handler set above still receives a direct report, so nothing replaced it during
        // onCreate.
        assertEquals(1, reported.size());
    }

    /**
     * One frame per line, in the form a printed stack trace uses, so callers can search for a
     * class, method and file position.
     */
    static String trace(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : t.getStackTrace()) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }
}
