/*
 * Walks the three-page first-launch guide in SplashActivity and checks the pager position and
 * button text after each click. It checks that the third click starts MainActivity and finishes
 * the splash, and that building MainActivity from that intent fails in
 * FeatureFlags.incrementLaunchCount. A second SplashActivity in the same test has no guide pager
 * and goes straight to MainActivity, so the first walk's stored state persists within the test.
 */
package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import io.belnetia.R;
import io.belnetia.common.util.FeatureFlags;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchGuideLeadsToMainAndLaterLaunchSkipsIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.vp_main);
        Button next = splash.findViewById(R.id.btn_next);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page shows the normal next label from resources.
        assertEquals(splash.getString(R.string.next), next.getText().toString());

        next.performClick();
        // Runs posted UI work so the page change has happened before the position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        // SplashActivity:120: both button labels are hidden strings ("")
        assertEquals("", next.getText().toString());
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        // Clicks on pages one and two only move the pager and start nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The click on the last page starts MainActivity at once; the started intent is read
        // without idling the looper.
        next.performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // hidden key "": SplashActivity:92 put a boolean, MainActivity:46 reads the launch count as an int
        ClassCastException stop = assertThrows(ClassCastException.class,
                () -> Robolectric.buildActivity(MainActivity.class, started).setup());
        assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(f -> f.getClassName().equals(FeatureFlags.class.getName())
                && f.getMethodName().equals("incrementLaunchCount")));

        // Built after the guide has been completed once, so it takes the path for later launches.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The guide layout is not set, so the pager view cannot be found.
        assertNull(later.findViewById(R.id.vp_main));
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
