/*
 * Checks that the download service's periodic ping reaches MainProcessService over a bound
 * connection, even when the first ping is sent before the connection arrives. Both services are
 * built in one Robolectric process, and binds to MainProcessService return the binder of a
 * separately built instance. DbStops captures the database error that the ping's work raises on
 * the io pool, and that error serves as proof the ping arrived. A TestScheduler replaces
 * computation-scheduler time, so the 15-minute interval can be advanced by hand.
 */
package io.belnetia.download;

import static io.belnetia.db.DbStops.assertStopsAtOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.belnetia.app.MainProcessService;
import io.belnetia.db.DbStops;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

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
    // what MainProcessService.onSplashFinished runs on io: EntryDao.observeByKey's query
    private static final String SPLASH_FINISHED = "io.belnetia.db.EntryDaoImpl$";
    /**
     * A virtual clock for every computation-scheduler timer; nothing fires until triggerActions or
     * advanceTimeBy is called.
     */
    private final TestScheduler clock = new TestScheduler();
    private DbStops db;

    @Before
    public void setUp() throws Exception {
        db = new DbStops();
        // Installed after DbStops, whose constructor sets only the error and io hooks; close
        // resets all of them.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void pingIsQueuedUntilConnectedThenReachesMainProcessService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds to MainProcessService now return this instance's binder, so the call stays in this
        // process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MainProcessService.class),
                new ComponentName(app, MainProcessService.class),
                Robolectric.buildService(MainProcessService.class).create().get().onBind(null));
        ServiceController<FusionDownloadService> service = Robolectric.buildService(FusionDownloadService.class);
        // Starts true, so the later assert shows the posted block actually ran and found no
        // arrival.
        boolean[] reachedBefore = {true};
        // runs after onCreate has bound MainProcessService and before the binding's connection is delivered
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // Sends the first ping, then runs the io and timer work it queued before checking.
                service.get().onStartCommand(null, 0, 1);
                db.awaitIo();
                // Fires actions due at the current virtual time without advancing it.
                clock.triggerActions();
                db.awaitIo();
                // Records whether the ping's database work ran before the connection was
                // delivered.
                reachedBefore[0] = db.anyThrough(SPLASH_FINISHED);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        service.create();
        // the first ping came before the connection: the void call waited in the client and ran once connected;
        // MainProcessService.onSplashFinished ran: EntryDao.observeByKey's hidden SQL "" fails on the io thread
        assertStopsAtOpen(db.stopAt(SPLASH_FINISHED));
        assertFalse(reachedBefore[0]);
        // Exactly one: the queued ping ran once and was not sent again when the connection came.
        assertEquals(1, splashFinishedErrors());

        // the next ping, 15 minutes on, goes straight through
        clock.advanceTimeBy(15, TimeUnit.MINUTES);
        db.drain();
        // A second matching error, one for each ping, so advancing 15 minutes fired the next ping
        // once.
        assertEquals(2, splashFinishedErrors());
    }

    private long splashFinishedErrors() {
        // Streaming a synchronized list needs its lock, since pool threads may still be adding
        // errors.
        synchronized (db.errors) {
            return db.errors.stream().filter(e -> DbStops.through(e, SPLASH_FINISHED)).count();
        }
    }
}
