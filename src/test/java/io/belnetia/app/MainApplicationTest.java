package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;
import android.widget.ImageView;

import com.core.ErrorReporter;
import com.tracking.AnalyticsSink;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
    private final TestScheduler timer = new TestScheduler();
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> new Thread(r, "tf-io"));
    private final List<Throwable> errors = new ArrayList<>();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        // the start the runner made already has timers on the real schedulers: keep only this io thread's errors
        RxJavaPlugins.setErrorHandler(e -> {
            if (Thread.currentThread().getName().equals("tf-io")) {
                errors.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        io.shutdownNow();
    }

    @Test
    public void startInitialisesTheSdksAndShowsDueNotificationsThreeSecondsLater() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.onCreate(); // the main process: initSdks runs (JNIHelper.init included) to its end

        ImageView image = new ImageView(app);
        cn.uc.android.lib.valuebinding.a.f.a().b(image, "http://127.0.0.1:9/a.png");
        assertNotNull("the app's image loader puts the placeholder up while Glide loads", image.getDrawable());

        io.submit(() -> { }).get(10, TimeUnit.SECONDS);
        timer.advanceTimeBy(2900, TimeUnit.MILLISECONDS);
        io.submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertFalse(showAllDueFailed());
        timer.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        io.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // hidden CREATE statements (AppDatabase_Impl:25 execSQL("")): showAllDue's first query cannot open the database
        assertTrue(showAllDueFailed());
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
        ShadowApplication.setProcessName("io.belnetia:download");
        try {
            RuntimeEnvironment.getApplication().onCreate();
        } finally {
            ShadowApplication.setProcessName("io.belnetia");
        }
        // initSdks (which hands errors to EventLogger) did not run here
        ErrorReporter.getInstance().report(new IllegalStateException(), "");
        assertEquals(1, reported.size());
    }

    private boolean showAllDueFailed() {
        for (Throwable e : errors) {
            Throwable c = e.getCause() == null ? e : e.getCause();
            if (c instanceof SQLiteException && trace(c).contains("NotificationHelper.showAllDue")
                    && trace(c).contains("AppDatabase_Impl$1.createAllTables(AppDatabase_Impl.java:25)")) {
                return true;
            }
        }
        return false;
    }

    static String trace(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : t.getStackTrace()) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }
}
