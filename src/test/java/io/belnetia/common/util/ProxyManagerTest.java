/*
 * Checks ProxyManager's free-use quota through its shared singleton. Five starts of a stopped
 * proxy each count one use, and a repeat start while it runs counts none; once five are used, a
 * further start is refused and posts a single false state. The test registers itself on the
 * default EventBus and records every BooleanHolder it receives. Setup replaces the bus singleton
 * before each test, and teardown unregisters the test and stops the proxy.
 */
package io.belnetia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.belnetia.events.BooleanHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {
    /**
     * Holds every enabled flag posted while this test is registered, in arrival order; it is
     * cleared before the refused start so only that start's posts are compared.
     */
    public final List<Boolean> states = new ArrayList<>();

    @Subscribe
    public void onState(BooleanHolder holder) {
        states.add(holder.enabled);
    }

    @Before
    public void freshEventBus() throws Exception {
        // pages of earlier tests stay registered on the static default bus
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so the target is null; with it null, the next EventBus.getDefault()
        // builds a new bus for this test.
        bus.set(null, null);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Unregistering before stop keeps anything stop posts out of states, and stopping leaves
        // the singleton idle for the next test.
        ProxyManager.getInstance().stop();
    }

    @Test
    public void eachStartUsesOneOfTheFreeUsesAndAStartOverTheQuotaIsRefused() {
        ProxyManager proxy = ProxyManager.getInstance(); // set up by MainApplication's start, over-quota stop on
        EventBus.getDefault().register(this);
        for (int i = 0; i < 5; i++) {
            assertFalse(proxy.isQuotaUsedUp());
            assertTrue(proxy.start());
            assertTrue(proxy.start()); // already running: not counted again
            proxy.stop();
        }
        assertEquals(5, proxy.getUsedCount());
        assertTrue(proxy.isQuotaUsedUp());
        // Drops the flags of the five earlier runs, so the final check sees only what the refused
        // start posts.
        states.clear();
        assertFalse(proxy.start());
        assertFalse(proxy.isRunning());
        assertFalse(proxy.isEnabled());
        assertEquals(5, proxy.getUsedCount());
        // The refused start posts exactly one false, the only event since the clear.
        assertEquals(List.of(false), states);
    }
}
