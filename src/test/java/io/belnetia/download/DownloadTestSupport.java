/*
 * Builds a download environment for each test. It empties the singletons, creates
 * FusionDownloadService under Robolectric and makes binds to that service return the engine's own
 * binder, then initialises DownloadManager and DownloadRegistry on top. Files come from a local
 * HttpServer whose handlers honour an open Range header and can stall halfway on a latch, so tests
 * can interrupt a transfer midway. Engine events and request headers are collected into lists for
 * the tests, and await polls the main looper until a condition holds. close releases the latch,
 * stops the server and resets the Rx hooks.
 */
package io.belnetia.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.uc.android.library.easydownload.service.DefaultDownloadService;
import cn.uc.android.library.easyipc.g;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import io.belnetia.analytics.DownloadRegistry;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Joins the download engine as MainApplication.initSdks does, and serves test files on 127.0.0.1. */
public class DownloadTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    public final HttpServer server;
    /** the engine's events under its own keys, as they reach an easyipc subscriber */
    public final List<Object> events = new ArrayList<>();
    /** headers of the requests served */
    public final List<Headers> requests = new ArrayList<>();
    /**
     * Its binder is what every bind to FusionDownloadService in this app receives, so client and
     * engine run in one process.
     */
    public final FusionDownloadService engine;
    /** when set, a request without Range gets half the body and waits for it before the rest */
    public CountDownLatch gate;

    public DownloadTestSupport() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // statics outlive a test in Robolectric's class loader: start each test as a fresh process
        set(DownloadManager.class, null, "instance", null);
        set(DownloadRegistry.class, null, "instance", null);
        ((List<?>) get(g.a(), "listeners")).clear();
        engine = Robolectric.buildService(FusionDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FusionDownloadService.class),
                new ComponentName(app, FusionDownloadService.class), engine.onBind(null));
        DownloadManager.init(app);
        DownloadManager.getTaskApi().setMaxTaskCount(500);
        DownloadRegistry.init(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Only the added, progress, fail and tasks events are recorded; other keys are not
        // subscribed.
        for (String key : new String[]{DefaultDownloadService.EVENT_ADDED, DefaultDownloadService.EVENT_PROGRESS,
                DefaultDownloadService.EVENT_FAIL, DefaultDownloadService.EVENT_TASKS}) {
            DownloadManager.subscribe(key, events::add);
        }
        // Runs the main looper so the binding's connection and any initial posts are delivered
        // before the test starts.
        idle();
    }

    /** Serves body at path; status 200, or 206 for a "Range: bytes=n-" request. */
    public String serve(String path, int status, byte[] body) {
        server.createContext(path, x -> {
            String range = x.getRequestHeaders().getFirst("Range");
            requests.add(x.getRequestHeaders());
            // Only the header's digits are kept, so bytes=4096- gives an offset of 4096; without
            // the header the body starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            x.getResponseHeaders().add("Content-Type", "video/mp4");
            // A ranged request always gets 206 with the remaining length, whatever status was
            // asked for, and that length stays fixed even when the write below is split.
            x.sendResponseHeaders(range == null ? status : 206, body.length - from);
            try {
                if (range == null && gate != null) {
                    // With a gate set, from becomes half the body, for example 500 of 1000 bytes,
                    // and the flush pushes that half out before the handler waits.
                    x.getResponseBody().write(body, 0, from = body.length / 2);
                    x.getResponseBody().flush();
                    // Waits up to 10 s for the test to count the latch down; close counts it down
                    // too, so the handler cannot block past the test.
                    gate.await(10, TimeUnit.SECONDS);
                }
                // Writes from from to the end: the whole body when not gated, the second half
                // after the gate, or the tail for a ranged request.
                x.getResponseBody().write(body, from, body.length - from);
            } catch (Exception ignored) {
                // the engine hung up (pause or cancel)
            }
            // Reached after both a full and an aborted write, so every exchange is closed.
            x.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Bytes 0..n-1 that are not all alike. */
    public static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // For example i = 0, 1, 2 gives 0, 31, 62; the i / 251 term adds 1 every 251 bytes, so the
        // sequence does not simply repeat every 256 bytes.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + i / 251);
        return b;
    }

    public void close() {
        // Releasing the gate first lets a handler stalled mid-body finish before the server stops.
        if (gate != null) gate.countDown();
        server.stop(0);
        RxJavaPlugins.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; fails when it does not within 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, and each round runs the main looper so posted callbacks are
        // delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One last run of the looper and one last check, so a condition met during the final sleep
        // still passes.
        idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done within 10 s");
        }
    }

    public static Object get(Object target, String name) throws Exception {
        // Starts at the object's runtime class and walks up the class chain, since the field may
        // be declared in a superclass.
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // Rethrows only after Object has been searched, so a missing field fails instead
                // of looping.
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    public static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        // Only fields declared on c itself are found; target is null for static fields, as the
        // constructor passes it.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
