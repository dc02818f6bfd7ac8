/*
 * Drives browser tabs through the shared QueueManager singleton under Robolectric. It checks what
 * each tab does to its WebView, to the queue's listeners and to a WebViewListener. Tabs come from
 * tabs.create and are started either by a queue listener's onAdded or directly, and their WebViews
 * are inspected through Robolectric's ShadowWebView. Two reflection helpers support this: record
 * turns every listener call into a string, and watchEngine swaps the WebView's engine so the tab
 * sees a chosen load progress.
 */
package io.belnetia.pojo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabTest {
    static final String U1 = "http://a.test/1", U2 = "http://b.test/2";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One queue serves the whole run, so tabs added by one test stay in it until tearDown clears
     * it.
     */
    private final QueueManager tabs = QueueManager.getInstance();
    /**
     * Method names of every engine call made after watchEngine, in order;
     * backForwardAndReloadOnATab compares the whole list.
     */
    private final List<String> engine = new ArrayList<>();
    /**
     * Progress the watched engine reports: 0 while a page counts as loading, 100 once it counts as
     * loaded.
     */
    private int progress;

    /** A WebViewListener that writes each call as "name arg arg" (web views left out). */
    public static WebViewListener record(List<String> calls) {
        return (WebViewListener) Proxy.newProxyInstance(WebViewListener.class.getClassLoader(),
                new Class<?>[]{WebViewListener.class}, (p, m, a) -> {
                    StringBuilder s = new StringBuilder(m.getName());
                    // The argument array is null for methods without parameters, so the empty
                    // array keeps the loop working.
                    for (Object o : a == null ? new Object[0] : a) {
                        if (!(o instanceof WebView)) {
                            s.append(' ').append(o instanceof Throwable ? where((Throwable) o) : o == null
                                    || o instanceof String || o instanceof Boolean || o instanceof Integer
                                    ? o : o.getClass().getSimpleName());
                        }
                    }
                    calls.add(s.toString());
                    return m.getReturnType() == boolean.class ? false : null;
                });
    }

    // an error as "Type@File:line" of the project's frame that raised it
    static String where(Throwable t) {
        // getStackTrace lists the innermost frame first, so this picks the deepest frame under
        // com.a, com.app, com.net or io.belnetia; get() throws NoSuchElementException when no
        // frame matches.
        StackTraceElement f = Arrays.stream(t.getStackTrace())
                .filter(e -> e.getClassName().matches("(com\\.(a|app|net)|io\\.belnetia)\\..*")).findFirst().get();
        return t.getClass().getSimpleName() + "@" + f.getFileName() + ":" + f.getLineNumber();
    }

    // Robolectric's WebView engine reports progress 0; this one reports `progress` and notes the calls it gets
    private void watchEngine(WebView w) throws Exception {
        // Keeps the real engine (the WebView's mProvider field) so every call except getProgress
        // still reaches it.
        Object old = ReflectionHelpers.getField(w, "mProvider");
        // WebViewProvider is not public SDK API, so it is loaded by name.
        Class<?> c = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(w, "mProvider", Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c},
                (p, m, a) -> {
                    engine.add(m.getName());
                    // progress is read at call time, so setting it later changes what the tab
                    // sees; calls made before watchEngine are not recorded.
                    return m.getName().equals("getProgress") ? progress : m.invoke(old, a);
                }));
    }

    // earlier tests' pages may still listen to the shared queue
    @Before
    @After
    public void tearDown() {
        // Runs before and after every test, so each test starts with an empty queue whatever the
        // previous one left.
        tabs.clear();
    }

    @Test
    public void openTabLoadsThePageAndClosingItGoesBackToThePreviousTab() {
        List<String> events = new ArrayList<>();
        tabs.addSizeListener(new QueueManager.SizeListener() {
            public void onSizeChanged(int size) { events.add("size " + size); }
            public void onFull() { events.add("full"); }
        });
        tabs.addQueueListener(new QueueManager.QueueListener() {
            public void onRemoved(BrowserTab tab) { events.add("removed"); }
            public void onCurrentChanged(BrowserTab oldTab, BrowserTab newTab) { events.add("current"); }
            public void onAdded(BrowserTab tab) { tab.start(); } // as BrowserFragment.onAdded
        });
        BrowserTab first = tabs.create(app, U1);
        BrowserTab second = tabs.create(app, U2);

        // Once added and started, the second tab has loaded its URL and, before any page title
        // arrives, reports the URL as its title.
        assertEquals(U2, shadowOf(second.getWebView()).getLastLoadedUrl());
        assertEquals(U2, second.getTitle());
        assertSame(second, tabs.getCurrent());
        assertEquals(Arrays.asList(first, second), tabs.getItems());
        // Making the second tab current paused the first tab's WebView.
        assertTrue(shadowOf(first.getWebView()).wasOnPauseCalled());

        // remove returns true for a queued tab, makes the previous tab current again and destroys
        // the removed tab's WebView.
        assertTrue(tabs.remove(second));
        assertSame(first, tabs.getCurrent());
        assertTrue(shadowOf(second.getWebView()).wasDestroyCalled());
        // Each create reports the new current tab before the new size; the removal reports the
        // current change, then the removal, then the size; onFull never fires with two tabs.
        assertEquals(Arrays.asList("current", "size 1", "current", "size 2", "current", "removed", "size 1"), events);
    }

    @Test
    public void closingAChildTabGoesBackToItsParentAndAFullQueueOpensNoTab() {
        BrowserTab parent = tabs.create(app, U1);
        tabs.create(app, U2);
        // The U2 tab is current when the child opens, so closing the child must return to parent
        // rather than to that tab.
        BrowserTab child = tabs.openChildTab(app, U1 + "/video", parent);
        tabs.remove(child);
        assertSame(parent, tabs.getCurrent());

        List<String> full = new ArrayList<>();
        tabs.addSizeListener(new QueueManager.SizeListener() {
            public void onSizeChanged(int size) { }
            public void onFull() { full.add("full"); }
        });
        // Two tabs remain after the child closes, so this adds eight more to reach ten.
        while (tabs.getItems().size() < 10) {
            tabs.create(app, U2);
        }
        // With ten tabs, create returns null, and onFull was called exactly once across the
        // filling and the refused create.
        assertNull(tabs.create(app, U2));
        assertEquals(Collections.singletonList("full"), full);
    }

    @Test
    public void backForwardAndReloadOnATab() throws Exception {
        BrowserTab tab = tabs.create(app, U1);
        // No queue listener starts this tab, so the test starts it before watching its engine.
        tab.start();
        watchEngine(tab.getWebView());
        ShadowWebView web = shadowOf(tab.getWebView());
        // Two history entries give the WebView a page to go back to.
        web.pushEntryToHistory(U1);
        web.pushEntryToHistory(U2);

        // while the page loads, back and the refresh button stop it
        tabs.advance();
        tab.refresh();
        // Both advance and refresh asked for the progress first and stopped loading only after
        // seeing 0.
        assertEquals(Arrays.asList("getProgress", "stopLoading", "getProgress", "stopLoading"), engine);
        assertEquals(0, web.getGoBackInvocations());

        // At 100 the page counts as loaded, so back goes back and refresh reloads instead of
        // stopping.
        progress = 100;
        tabs.advance(); // the device's back key goes back in the tab
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(tab.getWebView().canGoForward());
        tab.getWebView().goForward();
        assertEquals(1, web.getGoForwardInvocations());
        // This refresh and the swipe below (the SwipeRefreshLayout's private mListener called
        // directly, as a pull-down would) make the two reloads.
        tab.refresh();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tab.getView(), "mListener")).onRefresh();
        assertEquals(2, web.getReloadInvocations());

        // Back at U1 there is no earlier entry, so the next advance closes the tab.
        tab.getWebView().goBack();
        tabs.advance(); // nothing left to go back to: the tab closes
        assertTrue(tabs.getItems().isEmpty());
        assertNull(tabs.getCurrent());
    }

    @Test
    public void pageCallbacksReachTheirOwnHandlersAndWaitForAListener() {
        BrowserTab tab = tabs.create(app, U1);
        WebView w = tab.getWebView();
        ShadowWebView web = shadowOf(w);
        // These callbacks arrive before any listener is set.
        web.getWebViewClient().onPageStarted(w, U2, null);
        web.getWebChromeClient().onReceivedTitle(w, "Title");
        web.getWebViewClient().onPageFinished(w, U2);
        web.getWebViewClient().doUpdateVisitedHistory(w, U2, false);

        List<String> calls = new ArrayList<>();
        // setListener replays the held callbacks in their original order and then adds
        // onProgressChanged 0.
        tab.setListener(record(calls));
        assertEquals(Arrays.asList("onPageStarted " + U2 + " null", "onReceivedTitle Title", "onPageFinished " + U2,
                "onUpdateVisitedHistory " + U2 + " false", "onProgressChanged 0"), calls);
        // The tab kept the URL and title from those callbacks even with no listener.
        assertEquals(U2, tab.getUrl());
        assertEquals("Title", tab.getTitle());
        // BrowserTab:321 loads the hidden string "" after every finished page
        assertEquals("", web.getLastLoadedUrl());
    }

    @Test
    public void aPageLoadsNoInsecureScriptsAndGetsTheLocationOnlyWhenTheUserAllows() {
        // The tab gets a started EasyFragmentActivity instead of the Application, and its
        // geolocation prompt is then read back as the latest AlertDialog.
        WebView w = tabs.create(Robolectric.buildActivity(EasyFragmentActivity.class).setup().get(), U1).getWebView();
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, w.getSettings().getMixedContentMode());
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Denies first and then allows, showing a new prompt for each; the callback records the
        // origin and the allow flag.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            chrome.onGeolocationPermissionsShowPrompt("https://a.test", (origin, allow, retain) -> answers.add(origin + " " + allow));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Runs work the click posted on the main looper before the next prompt or the final
            // check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The negative button answers false and the positive button true, both for the origin that
        // asked.
        assertEquals(Arrays.asList("https://a.test false", "https://a.test true"), answers);
    }
}
