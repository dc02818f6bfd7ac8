/*
 * Tests the AdBlocker singleton after loadBlockList. With I/O work run on the calling thread, the
 * load finishes inside the call. The first test checks that the blocked host set stays empty, that
 * no URL is blocked or counted, and that getEmptyResponse throws. The second test switches
 * blocking off and on through setEnabled, and checks that reading the blocked count then throws
 * ClassCastException. tearDown resets the RxJava hooks and clears the shared tab queue.
 */
package io.belnetia.common.util;

import static org.junit.Assert.*;

import android.app.Application;

import io.belnetia.pojo.QueueManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdBlockerTest {
    private static final String AD = "http://ads.test/banner.js";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton, so its state carries from one test to the next; tearDown resets only RxJava and
     * the queue.
     */
    private final AdBlocker blocker = AdBlocker.getInstance();

    @After
    public void tearDown() {
        // Removes the trampoline hook, so other tests get the real I/O scheduler.
        RxJavaPlugins.reset();
        QueueManager.getInstance().clear();
    }

    @Test
    public void hostListLoadsNothingSoNoRequestIsBlocked() {
        // trampoline runs the I/O work in place, so the list is loaded by the time loadBlockList
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        blocker.loadBlockList(app); // MainApplication:90
        assertTrue(blocker.isEnabled());
        // the host list asset is named "" (AdBlocker:105): it cannot be opened and the list stays empty
        assertTrue(((Set<?>) ReflectionHelpers.getField(blocker, "blockedHosts")).isEmpty());

        // BrowserFragment.shouldInterceptRequest: a local asset first (UrlUtils:22 prefix ""), then the block list,
        // whose host is cut out of the url with "" (AdBlocker:71,77)
        assertNull(UrlUtils.getLocalResponse(app, AD));
        assertFalse(blocker.shouldBlock(AD));
        assertEquals(0, blocker.getBlockedCount());
        // a blocked request's empty response has the reason phrase "" (AdBlocker:54), which WebResourceResponse refuses
        assertThrows(IllegalArgumentException.class, blocker::getEmptyResponse);
    }

    @Test
    public void switchingAdBlockOffStopsBlockingAndStoresTheSwitchUnderTheHiddenKey() {
        blocker.loadBlockList(app);
        blocker.setEnabled(app, false); // BrowserFragment:643, the menu switch
        assertFalse(blocker.isEnabled());
        // While disabled, the URL is not blocked, whatever the list holds.
        assertFalse(blocker.shouldBlock(AD));
        // the switch is a boolean under "" (AdBlocker:46), the blocked count an int under "" too (HomeFragment:77)
        assertThrows(ClassCastException.class, blocker::getBlockedCount);

        // Switched back on, which leaves the shared singleton enabled for later tests.
        blocker.setEnabled(app, true);
        assertTrue(blocker.isEnabled());
    }
}
