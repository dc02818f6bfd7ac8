/*
 * Wraps one WebView inside a swipe-to-refresh layout and relays its page, chrome and filter-bridge
 * events to a single attachable WebViewListener. Navigation events first update the tab's own url,
 * title, favicon or progress. They then either call the listener at once or, when none is
 * attached, queue a runnable that setListener replays in arrival order. Filter results come from
 * WebViewBridge through the BridgeListener methods, or straight from ArrayCache when parse finds a
 * cached entry. They are only kept and forwarded when their url still matches the tab's current
 * url. destroy unwinds the proxy registration, view parent, queue, bridge and clients before
 * destroying the WebView.
 */
package io.belnetia.pojo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.StringDecoder;
import com.core.ErrorReporter;
import com.net.FilterResult;
import com.net.RequestFilter;
import com.net.UrlParser;

import io.belnetia.R;
import io.belnetia.analytics.EventLogger;
import io.belnetia.common.ui.CustomWebView;
import io.belnetia.common.util.ArrayCache;
import io.belnetia.common.util.PrefsHelper;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.UserAgentHelper;
import io.belnetia.common.util.WebViewBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserTab implements WebViewBridge.BridgeListener {

    public static final String DEFAULT_TEXT = StringDecoder.decode(new byte[]{}, "");

    /**
     * Bridge that runs the request filter for this WebView; its getState value backs every load
     * and parse state query on this tab.
     */
    private WebViewBridge loader;
    private WebView webView;
    /**
     * Current page url, overwritten by navigate, parse and the page-started, page-finished and
     * history callbacks; the bridge callbacks compare against it to drop results for pages the tab
     * has left.
     */
    private String url;
    private Bitmap favicon;
    private String title;
    /**
     * While null, page, title, icon and bridge events are queued in pendingActions; errors,
     * interception, custom views, console messages and onBlock are not queued and simply fall back
     * or are dropped.
     */
    private WebViewListener listener;
    // Callbacks queued while no listener is attached; replayed in setListener
    private List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Millisecond timestamp joined directly to the object's hash code, e.g. time 1000 and hash 42
     * give "100042".
     */
    private String uniqueId;
    private BrowserTab parent;
    /**
     * Last value from the chrome client, sent to a newly attached listener so it can show the
     * current progress.
     */
    private int progress;
    /**
     * Holds only results whose url matched the current url when they arrived; reset clears it.
     */
    private FilterResult[] results;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Free-form label, also read and written as the tip site.
     */
    private String tag;

    /**
     * Rewrites the id placeholder in the initial url but does not load it; loading starts with
     * start, loadCurrentUrl or navigate.
     */
    public BrowserTab(Context context, String url) {
        this.url = UserAgentHelper.replaceIdPlaceholder(context, url);
        this.uniqueId = String.valueOf(System.currentTimeMillis()) + String.valueOf(hashCode());
        this.webView = new CustomWebView(context);
        this.refreshLayout = new SwipeRefreshLayout(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The WebView sits inside the refresh layout, so callers must add getView(), not the
        // WebView, to their hierarchy.
        refreshLayout.addView(webView);
        // The bridge is given this tab as its listener, so the BridgeListener overrides below are
        // how it reports back.
        this.loader = new WebViewBridge(webView, this);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        refreshLayout.setOnRefreshListener(this::reloadPage);
        // Proxy registration is posted to the view's message queue rather than done inline in the
        // constructor.
        webView.post(this::registerWebView);
    }

    private void reloadPage() {
        webView.reload();
    }

    private void registerWebView() {
        ProxyManager.getInstance().addWebView(webView);
    }

    /**
     * The url is stored first so the current-url check in onResults passes for it. On a cache hit
     * onResults runs synchronously with the cached array, which also adds its length to the stored
     * counter again; on a miss the bridge loads the url.
     */
    public void parse(String url) {
        this.url = url;
        FilterResult[] results = ArrayCache.get(url);
        if (results != null) {
            onResults(url, results, WebViewBridge.isMatchingType(UrlParser.parse(url)));
        } else {
            loader.load(url);
        }
    }

    public FilterResult[] getResults() {
        return results;
    }

    public int getLoadState() {
        return loader.getState();
    }

    public boolean isLoadFailed() {
        return loader.getState() == 3;
    }

    public boolean isLoadComplete() {
        return loader.getState() == 4;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Drops accepted results and cancels the bridge's work; the page shown in the WebView is left
     * as is.
     */
    public void reset() {
        this.results = null;
        this.loader.cancel();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Passing null discards queued events. A non-null listener receives every queued event in
     * order, then the last stored progress; each runnable is removed only after it runs.
     */
    public void setListener(WebViewListener listener) {
        this.listener = listener;
        if (this.listener == null)
            pendingActions.clear();
        else {
            Iterator<Runnable> iterator = pendingActions.iterator();
            while (iterator.hasNext()) {
                iterator.next().run();
                iterator.remove();
            }
            this.listener.onProgressChanged(webView, progress);
        }
    }

    public BrowserTab getParent() {
        return parent;
    }

    /**
     * True while a page is still loading, because goBack then uses the back action to stop the
     * load instead of navigating.
     */
    public boolean canGoBack() {
        return isProgressing() || webView.canGoBack();
    }

    /**
     * Stopping an in-progress load takes priority over history; returns false only when the page
     * is loaded and there is no history to go back to.
     */
    public boolean goBack() {
        if (isProgressing()) {
            webView.stopLoading();
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setParent(BrowserTab parent) {
        this.parent = parent;
    }

    /**
     * A null or empty title, e.g. before onReceivedTitle has fired, is replaced by the url.
     */
    public void applyTitleFallback() {
        if (TextUtils.isEmpty(title))
            title = url;
    }

    /**
     * pauseTimers acts on all WebViews in the process, not just this tab's.
     */
    public void pause() {
        webView.onPause();
        webView.pauseTimers();
    }

    public void resume() {
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Clients are cleared before the final loadUrl and destroy, so teardown triggers no further
     * callbacks into this tab; the listener field itself is not cleared.
     */
    public void destroy() {
        ProxyManager.getInstance().removeWebView(webView);
        ViewParent parent = webView.getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(webView);
        pendingActions.clear();
        reset();
        loader.detach();
        setParent(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.loadUrl(StringDecoder.decode(new byte[]{}, ""));
        webView.destroy();
    }

    public void loadCurrentUrl() {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public View getView() {
        return refreshLayout;
    }

    /**
     * WebView progress runs from 0 to 100; any value below 100 counts as loading.
     */
    public boolean isProgressing() {
        return webView.getProgress() < 100;
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    public String getCurrentTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Acts as a stop/reload toggle: stops while loading, otherwise reloads and takes focus.
     */
    public void toggleLoading() {
        if (webView.getProgress() < 100)
            webView.stopLoading();
        else {
            webView.reload();
            webView.requestFocus();
        }
    }

    /**
     * Like the constructor, rewrites the id placeholder before loading; parse and the page
     * callbacks store urls as given.
     */
    public void navigate(String uri) {
        url = UserAgentHelper.replaceIdPlaceholder(webView.getContext(), uri);
        loadCurrentUrl();
    }

    /**
     * Errors, overrides and interception go straight to the listener; start, finish and history
     * first update url and then deliver or queue.
     */
    private class WebClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (listener != null)
                listener.onReceivedError(view, request, error.getErrorCode(), error.getDescription());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP status code and reason phrase share onReceivedError with network errors, so the
            // listener sees status numbers in that callback too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (listener != null)
                    listener.onReceivedError(view, request, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null)
                return listener.shouldOverrideUrlLoading(view, url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // On API 21+ the request is reduced to its url string, so the listener decides on the
            // url alone, not on headers or method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                return shouldInterceptRequest(view, request.getUrl().toString());
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (listener != null) {
                WebResourceResponse response = listener.shouldInterceptRequest(view, url);
                // A null response from the listener falls through to the default, which lets the
                // WebView fetch normally.
                if (response != null) {
                    return  response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The url is updated before queuing so getUrl and the bridge callbacks' url checks see
            // the new page even with no listener.
            BrowserTab.this.url = url;
            Runnable runnable = () -> notifyPageStarted(view, url, favicon);
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        private void notifyPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null)
                listener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BrowserTab.this.url = url;
            // Stops the refresh spinner whether or not a listener exists, ending any
            // pull-to-refresh.
            refreshLayout.setRefreshing(false);
            Runnable runnable = () -> handleUrlFallback(view, url);
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        /**
         * Loads the decoded string into the view, then forwards the finish event; when queued,
         * both happen when a listener attaches, not when the page finished.
         */
        private void handleUrlFallback(WebView view, String url) {
            view.loadUrl(StringDecoder.decode(new byte[]{}, ""));
            if (listener != null)
                listener.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Runs on each history update, reloads included, keeping url in step with in-page
            // navigation.
            BrowserTab.this.url = url;
            Runnable runnable = () -> notifyHistoryUpdated(view, url, isReload);
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        private void notifyHistoryUpdated(WebView view, String url, boolean isReload) {
            if (listener != null)
                listener.onUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Title and icon events are stored and queued like page events; progress is stored but only
     * forwarded live.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (listener != null)
                return listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Blank full-size layout shown while a video loads.
            FrameLayout frameLayout = new FrameLayout(webView.getContext());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (listener != null)
                listener.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (listener != null)
                listener.onClose();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Stored before queuing so getTitle and applyTitleFallback see it immediately.
            BrowserTab.this.title = title;
            Runnable runnable = () -> notifyTitle(view, title);
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        private void notifyTitle(WebView view, String title) {
            if (listener != null)
                listener.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // Accepts the icon only if the tab's url equals the view's current or original url, so
            // an icon for a page the tab has since left is ignored.
            if (TextUtils.equals(getUrl(), view.getUrl()) || TextUtils.equals(getUrl(), view.getOriginalUrl())) {
                favicon = icon;
                Runnable runnable = () -> notifyIcon(view, icon);
                if (listener != null) {
                    runnable.run();
                } else {
                    pendingActions.add(runnable);
                }
            }
        }

        private void notifyIcon(WebView view, Bitmap icon) {
            if (listener != null)
                listener.onPageIconReceived(view, icon);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Not queued: missed updates are covered by setListener sending the latest stored
            // value.
            BrowserTab.this.progress = newProgress;
            if (listener != null)
                listener.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning false without a listener leaves console messages to the WebView's default
            // handling.
            if (listener != null)
                return listener.onConsoleMessage(consoleMessage);
            return false;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // retain is passed as false, so the choice is not remembered and the prompt returns
            // for that origin next time.
            new AlertDialog.Builder(webView.getContext())
                    .setMessage(webView.getContext().getString(R.string.location_prompt, origin))
                    .setPositiveButton(R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .show();
        }
    }

    @Override
    public void onPageReady(String url, RequestFilter filter, boolean isHandled) {
        if (!url.equals(getUrl())) {
            if (isHandled) {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            } else {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            }
            return;
        }

        if (isHandled) {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
        } else {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
        }

        Runnable runnable = () -> dispatchResult(url, filter, isHandled);
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    /**
     * Rechecks the listener because a queued copy runs later from setListener.
     */
    private void dispatchResult(String url, RequestFilter filter, boolean isHandled) {
        if (listener != null)
            listener.onPageReady(url, filter, isHandled);
    }

    @Override
    public void onResults(String url, FilterResult[] results, boolean isHandled) {
        ArrayCache.put(url, results);

        int commonCount = PrefsHelper.getIntWithDefault(webView.getContext(), StringDecoder.decode(new byte[]{}, ""), 0);
        PrefsHelper.putInt(webView.getContext(), StringDecoder.decode(new byte[]{}, ""), commonCount + results.length);

        if (!url.equals(getUrl())) {
            if (isHandled) {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            } else {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            }
            return;
        }

        if (isHandled) {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
        } else {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
        }

        this.results = results;

        Runnable runnable = () -> dispatchResults(isHandled, url, results);
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    /**
     * Logs once more at the moment of delivery, then hands the results to the listener.
     */
    private void dispatchResults(boolean isHandled, String url, FilterResult[] results) {
        if (listener != null) {
            if (isHandled) {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            } else {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{},
                        ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            }
            listener.onResults(url, results, isHandled);
        }
    }

    @Override
    public void onError(String url, Throwable exception, boolean isHandled) {
        ErrorReporter.getInstance().report(exception, url);
        if (!url.equals(getUrl())) {
            if (isHandled) {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            } else {
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
            }
            return;
        }

        if (isHandled) {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
        } else {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
        }
        Runnable runnable = () -> dispatchError(url, exception, isHandled);
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    private void dispatchError(String url, Throwable exception, boolean isHandled) {
        if (listener != null)
            listener.onError(url, exception, isHandled);
    }

    @Override
    public void onBlockChecked(String url, boolean isHandled) {
        if (isHandled) {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""),
                    ErrorReporter.format(url));
        } else {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{},
                    ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.format(url));
        }
        Runnable runnable = () -> dispatchFlag(url, isHandled);
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    private void dispatchFlag(String url, boolean isHandled) {
        if (listener != null)
            listener.onBlockChecked(url, isHandled);
    }

    @Override
    public void onDownloadDialog(String s, String s1, String s2) {
        Runnable runnable = () -> dispatchPair(s, s1, s2);
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    private void dispatchPair(String s, String s1, String s2) {
        if (listener != null)
            listener.onDownloadDialog(s, s1, s2);
    }

    @Override
    public void onBlock(boolean isHandled) {
        if (listener != null)
            listener.onBlock(isHandled);
    }

    /**
     * Passes the string to the bridge's evaluate; runScript is the same call under another name.
     */
    public void setRequestParam(String param) {
        loader.evaluate(param);
    }

    /**
     * Alias of navigate, so placeholder rewriting applies.
     */
    public void loadUrl(String uri) {
        navigate(uri);
    }

    /**
     * Loads the stored url without rewriting it.
     */
    public void start() {
        loadCurrentUrl();
    }

    public void refresh() {
        toggleLoading();
    }

    public boolean isLoading() {
        return isProgressing();
    }

    public boolean isParseFinished() {
        return loader.getState() == 3;
    }

    public boolean isParseFailed() {
        return loader.getState() == 4;
    }

    public int getParseState() {
        return getLoadState();
    }

    public String getTipSite() {
        return getTag();
    }

    public void setTipSite(String site) {
        setTag(site);
    }

    public void setWebViewListener(WebViewListener listener) {
        setListener(listener);
    }

    public View getLayout() {
        return getView();
    }

    public void runScript(String script) {
        setRequestParam(script);
    }
}
