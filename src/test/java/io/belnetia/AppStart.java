/*
 * Clicks SplashActivity's next button up to five times and stops at the first started activity,
 * then builds MainActivity from that intent. Any failure is caught and printed with at most eight
 * frames for each cause instead of failing the test, so the outcome is read from the START lines.
 * shot lays the window out at a fixed 480x800 and numbers the files with a counter kept per
 * instance.
 */
package io.belnetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.belnetia.app.MainActivity;
import io.belnetia.app.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): boots the launcher activity with the real MainApplication in Robolectric, walks the
 * first-launch guide into MainActivity, saves a PNG of each screen under target/screens/ and prints how far it got.
 * Run with {@code mvn -B -ntp test -Dtest=AppStart}; surefire does not run it by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Number of screens saved so far. shot increments it before use, so files are numbered 01, 02
     * and onward in capture order.
     */
    private int shots;

    @Test
    public void start() {
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shot(splash, "splash-guide");
            View next = splash.findViewById(R.id.btn_next);
            Intent started = null;
            // At most five clicks. With a three-page guide, clicks one and two capture pages two
            // and three, and click three starts MainActivity, which ends the loop without a
            // capture.
            for (int page = 1; page <= 5 && started == null; page++) {
                next.performClick();
                // Runs posted main-looper work so that the page change or the start request has
                // happened before the started intent is read.
                ShadowLooper.idleMainLooper();
                started = shadowOf(splash).getNextStartedActivity();
                if (started == null) {
                    shot(splash, "splash-guide-page" + (page + 1));
                }
            }
            if (started == null) {
                System.out.println("START: the guide did not lead to MainActivity");
                return;
            }
            System.out.println("START: the guide starts " + started.getComponent().getClassName());
            // Building from the captured intent gives MainActivity exactly the intent the guide
            // sent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
            ShadowLooper.idleMainLooper();
            shot(main, "main");
            System.out.println("START: reached MainActivity");
        } catch (Throwable t) {
            System.out.println("START: stopped by " + t);
            // Walks the cause chain so that a wrapped failure still shows its root.
            for (Throwable c = t; c != null; c = c.getCause()) {
                System.out.println("  " + c);
                StackTraceElement[] trace = c.getStackTrace();
                for (int i = 0; i < Math.min(8, trace.length); i++) {
                    System.out.println("    at " + trace[i]);
                }
            }
        }
    }

    private void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Measure and layout are forced here so the decor view has the bitmap's 480x800 size when
        // it draws.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists, so its result is not checked.
        dir.mkdirs();
        // %02d pads the counter; for example, the third capture named main is saved as
        // 03-main.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screen " + file.getPath());
    }
}
