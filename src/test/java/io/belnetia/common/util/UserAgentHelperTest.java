/*
 * Tests UserAgentHelper's id lookup and its rewriting of tab urls, reaching into its static fields
 * cachedId and attempt. The first test runs fetchIdAsync synchronously and checks that no host was
 * tried and nothing was cached. The second plants an id directly and follows it through a tab
 * opened by QueueManager, a loaded url and stripId. The same method runs before and after each
 * test to clear the cached id, the Rx hooks and the tab queue, all of which are static.
 */
package io.belnetia.common.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.QueueManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgentHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // earlier tests' pages may still listen to the shared queue
    @Before
    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        UserAgentHelper.cachedId = null;
        QueueManager.getInstance().clear();
    }

    @Test
    public void idFetchStopsBeforeAskingAnyHost() {
        // The trampoline runs io work on the calling thread, so the fetch has finished when
        // fetchIdAsync returns and the asserts see its outcome.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        UserAgentHelper.fetchIdAsync(app); // MainApplication:57
        // HttpUrl.Builder.scheme("") (UserAgentHelper:50) throws before a host is taken, so no host is asked
        assertEquals(0, UserAgentHelper.attempt.get());
        // Nothing was stored: the cached id is still null after the fetch.
        assertNull(UserAgentHelper.getCachedId(app));
    }

    @Test
    public void aFetchedIdTakesTheHostsPlaceInTabUrls() {
        UserAgentHelper.cachedId = "id7.test"; // where UserAgentHelper:62 keeps a host's answer
        // Creating the tab already applies the rewrite to its first url.
        BrowserTab tab = QueueManager.getInstance().create(app, "http://host.test/p?q=1");
        // contains("") (UserAgentHelper:82) holds for every url, so every host is replaced
        assertEquals("http://id7.test/p?q=1", tab.getUrl());
        tab.loadUrl("https://other.test/x");
        // The shadow records the url actually handed to the WebView, which is the rewritten one.
        assertEquals("https://id7.test/x", shadowOf(tab.getWebView()).getLastLoadedUrl());
        // the address bar shows the url with the id replaced by "" (UserAgentHelper:97)
        assertEquals("https:///x", UserAgentHelper.stripId(app, tab.getUrl()));
    }
}
