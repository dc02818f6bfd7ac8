package io.belnetia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import io.belnetia.app.MainProcessService;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FusionDownloadServiceIpcTest {
    private final List<Throwable> rxErrors = new CopyOnWriteArrayList<>();
    private final TestScheduler clock = new TestScheduler();
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> new Thread(r, "test-io"));

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        // only this test's io thread: start-up work of earlier tests' apps may still fail on RxJava's own threads
        RxJavaPlugins.setErrorHandler(e -> {
            if (Thread.currentThread().getName().equals("test-io")) {
                rxErrors.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        io.shutdownNow();
    }

    @Test
    public void pingIsQueuedUntilConnectedThenReachesMainProcessService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MainProcessService.class),
                new ComponentName(app, MainProcessService.class),
                Robolectric.buildService(MainProcessService.class).create().get().onBind(null));
        ServiceController<FusionDownloadService> service = Robolectric.buildService(FusionDownloadService.class);
        int[] reachedBefore = {-1};
        // runs after onCreate has bound MainProcessService and before the binding's connection is delivered
        new Handler(Looper.getMainLooper()).post(() -> {
            service.get().onStartCommand(null, 0, 1);
            drainIo();
            clock.triggerActions();
            drainIo();
            reachedBefore[0] = rxErrors.size();
        });
        service.create();
        drainIo();
        // the first ping came before the connection: the void call waited in the client and ran once connected
        assertEquals(0, reachedBefore[0]);
        // MainProcessService.onSplashFinished ran: EntryDao.observeByKey's hidden SQL "" fails on the io thread
        assertEquals(1, rxErrors.size());
        Throwable cause = rxErrors.get(0).getCause();
        assertTrue(String.valueOf(cause), cause instanceof SQLiteException && cause.getMessage().contains("not an error"));
        assertTrue(Arrays.toString(cause.getStackTrace()).contains("EntryDaoImpl"));

        // the next ping, 15 minutes on, goes straight through
        clock.advanceTimeBy(15, TimeUnit.MINUTES);
        drainIo();
        assertEquals(2, rxErrors.size());
    }

    private void drainIo() {
        try {
            io.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
