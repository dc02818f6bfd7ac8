/*
 * Drives BrowserTab's page parsing through its WebView bridge without a browser engine. A tab
 * opened through QueueManager gets a listener that records each callback as a string, and answer()
 * stands in for the page script by calling the bridge's JavaScript interface reflectively and then
 * running the main looper. The tests follow one page through parse, an answer and reset; a site
 * page through the series parser, with a local HttpServer counting requests; and handed results
 * through the tab and ArrayCache. Rx io work runs on the trampoline, and the queue and cache are
 * cleared around each test because both are shared statics.
 */
package io.belnetia.common.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.net.FilterResult;
import com.net.MediaTrack;
import com.net.util.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.BrowserTabTest;
import io.belnetia.pojo.QueueManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {
    /**
     * One page serves as the tab's url, the parse target and the results' url, so the per-page
     * checks line up.
     */
    private static final String URL = "http://video.test/watch/1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by BrowserTabTest.record with one string per listener call; the string format comes
     * from that helper.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Removes tabs that earlier tests left in the shared queue.
        QueueManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        QueueManager.getInstance().clear();
        // ArrayCache keeps results per url across tests, and a cached entry makes a later parse
        // skip the filter, as the last test shows.
        ArrayCache.clear();
    }

    private BrowserTab openTab(String url) {
        BrowserTab tab = QueueManager.getInstance().create(app, url);
        tab.setListener(BrowserTabTest.record(calls));
        // Whatever the listener logged while being attached is dropped, so each test's first entry
        // comes from its own action.
        calls.clear();
        return tab;
    }

    // what the injected page script does: call the bridge's JavaScript interface
    private static void answer(BrowserTab tab, String method, String url, String text) throws Exception {
        Object js = shadowOf(tab.getWebView()).getJavascriptInterface(""); // WebViewBridge:64 registers it under ""
        // Looked up by name with two String parameters, the url and the payload, the shape every
        // bridge call here takes.
        Method m = js.getClass().getMethod(method, String.class, String.class);
        m.setAccessible(true);
        m.invoke(js, url, text);
        // Running the main looper executes anything the bridge posted there, so the caller's
        // asserts see the finished outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadingAPageRunsTheFilterButNoScriptResultReachesTheTab() throws Exception {
        BrowserTab tab = openTab(URL);
        tab.parse(URL); // BrowserFragment.pause, on each visited page

        assertEquals(Collections.singletonList("onPageReady " + URL + " SeriesParser false"), calls);
        // The parse state is 1 after parse has started and before any answer has come.
        assertEquals(1, tab.getParseState());
        // the script injected is String.format of the hidden "" (WebViewBridge:119)
        assertEquals("", shadowOf(tab.getWebView()).getLastEvaluatedJavascript());

        // WebViewBridge:279 startsWith("") is true for every answer: each one is refused as malformed
        answer(tab, "onExecuteResult", URL, "[{\"url\":\"" + URL + "\",\"tracks\":[{\"label\":\"hd\"}]}]");
        // calls.get(1) is the entry after onPageReady; the error string names the exception and
        // the frame that threw it.
        assertEquals("onError " + URL + " JsonSyntaxException@WebViewBridge.java:280 false", calls.get(1));
        assertTrue(tab.isParseFailed());
        assertFalse(tab.isParseFinished());
        // A refused answer leaves the tab with no results and caches nothing for the url.
        assertNull(tab.getResults());
        assertNull(ArrayCache.get(URL));

        // reset brings the failed parse back to state 0, the same value a cached page shows after
        // parse in the last test.
        tab.reset();
        assertEquals(0, tab.getParseState());
    }

    @Test
    public void sitePageHtmlGoesToTheSiteParserWhichStopsBeforeFetchingAnything() throws Exception {
        // Counts every request the local server receives, so the test can show that no page was
        // fetched.
        AtomicInteger requests = new AtomicInteger();
        String page = "<html><body><div class=player><a href=/player>Episode 1</a></div></body></html>";
        // Port 0 lets the system pick a free port; the url is built from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.incrementAndGet();
            byte[] body = page.getBytes("UTF-8");
            // The declared length is the byte count of the UTF-8 body; the page is ASCII, so it
            // equals the character count.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // The path only shapes the tab url, because the root context answers every path.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/show/1";
            BrowserTab tab = openTab(url);
            tab.parse(url);
            // SeriesParser:36 selectFirst("") makes jsoup refuse the query before the player page is fetched
            answer(tab, "onHtmlLoaded", url, page);
            assertEquals("onError " + url + " IllegalArgumentException@SeriesParser.java:36 false", calls.get(1));
            // After this error the parse state is 4, distinct from the 0 and 1 seen in the first
            // test.
            assertEquals(4, tab.getParseState());
            // the fetch itself would stop too: HttpUtils:52 System.getProperty("")
            assertThrows(IllegalArgumentException.class, () -> HttpUtils.fetchDocument(url, 2));
            // Zero requests confirm that neither the parser nor the direct fetch reached the
            // server.
            assertEquals(0, requests.get());
        } finally {
            // stop(0) closes the server at once, and the finally block runs it even when an assert
            // above failed.
            server.stop(0);
        }
    }

    @Test
    public void resultsHandedToTheTabAreCachedAndShownOnlyForItsPage() {
        BrowserTab tab = openTab(URL);
        FilterResult found = new FilterResult(URL, "Episode", null);
        found.tracks.add(new MediaTrack().setTitle("hd").setUrls(new String[]{URL + ".mp4"}));
        FilterResult[] results = {found};

        tab.onResults(URL, results, false); // as WebViewBridge.notifyResults hands them on
        // assertSame checks identity, so the tab and ArrayCache both hold this exact array and no
        // copy.
        assertSame(results, tab.getResults());
        assertSame(results, ArrayCache.get(URL));
        // onResults is logged once, with the array's class name and the false flag.
        assertEquals(Collections.singletonList("onResults " + URL + " FilterResult[] false"), calls);

        // a later visit of the page takes the cached results and does not run the filter again
        tab.parse(URL);
        // A cached page leaves the parse state at 0 and evaluates no script.
        assertEquals(0, tab.getParseState());
        assertNull(shadowOf(tab.getWebView()).getLastEvaluatedJavascript());
        // Parse from the cache added exactly one callback after onResults.
        assertEquals(2, calls.size());

        // Results for a different url, as results from a page the tab no longer shows would
        // arrive.
        FilterResult[] late = {new FilterResult(URL + "/old", null, null)};
        tab.onResults(URL + "/old", late, false);
        // They are still cached under their own url.
        assertSame(late, ArrayCache.get(URL + "/old"));
        // The tab keeps the first array and its listener hears nothing, so only results for its
        // current page reach the tab.
        assertSame(results, tab.getResults());
        assertEquals(2, calls.size());
    }
}
