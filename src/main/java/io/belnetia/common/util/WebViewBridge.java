/*
 * Connects a WebView to a page-parsing flow. The constructor registers a JavaScript interface
 * object, load turns a URL into a RequestFilter and injects a script built from it, and the page
 * script then calls back into JsInterface. Those callbacks parse the returned HTML or JSON on the
 * RxJava IO scheduler, hand the outcome to the BridgeListener on the main thread and advance the
 * numeric state. cancel disposes the latest pending parse and resets the state to idle.
 */
package io.belnetia.common.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.net.FilterResult;
import com.net.RequestFilter;
import com.net.UrlParser;
import com.net.util.HttpUtils;

public class WebViewBridge {

    public interface BridgeListener {

        void onPageReady(String url, RequestFilter pageInfo, boolean isOwner);

        void onDownloadDialog(String url, String subtitle, String mimeType);

        void onError(String url, Throwable error, boolean isOwner);

        void onBlock(boolean blocked);

        void onBlockChecked(String url, boolean parRes);

        void onResults(String url, FilterResult[] results, boolean isOwner);
    }


    private final WebView webView;
    private final BridgeListener listener;
    private RequestFilter pageInfo;
    /**
     * Holds only the most recent parse started by onHtmlLoaded or onExecuteResult, so cancel stops
     * that one alone.
     */
    private io.reactivex.disposables.Disposable disposable;
    // 0: idle, 1-2: script injected, 3: finished, 4: failed
    private int state;

    /**
     * Disposing runs the pipeline's doOnDispose handler, which notifies the listener and sets the
     * state to 3 or 0, before the state is reset to 0 here.
     */
    public void cancel() {
        if (disposable !=null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        setState(0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Both arguments are checked for null before the interface object is added under a fixed name,
     * the same name that detach removes.
     */
    @SuppressLint("RestrictedApi")
    public WebViewBridge (WebView webView, BridgeListener listener) {
        androidx.core.util.Preconditions.checkNotNull(webView);
        androidx.core.util.Preconditions.checkNotNull(listener);

        this.webView = webView;
        this.listener = listener;

        this.webView.addJavascriptInterface(new JsInterface(),
                com.a_2.a(new byte[]{}, ""));
    }

    public void detach() {
        webView.removeJavascriptInterface(com.a_2.a(new byte[]{}, ""));
    }

    /**
     * Ignores a null URL or one without the required prefix. Otherwise it resets the state and
     * reports an error if no filter matches. On a match it tells the listener the page is ready,
     * along with whether the filter's type is the bridge's own, injects the script and sets state
     * 2 for framed pages or 1 otherwise.
     */
    public void load(String url) {
        if (url == null || !url.startsWith(com.a_2.a(new byte[]{}, ""))) {
            return;
        }

        if (webView == null) {
            return;
        }

        setState(0);

        this.pageInfo = UrlParser.parse(url);
        if (this.pageInfo == null) {
            listener.onError(url, new IllegalArgumentException(com.a_2.a(new byte[]{}, "")), true);

            return;
        }

        listener.onPageReady(url, this.pageInfo, isMatchingType(this.pageInfo));
        injectScript(this.pageInfo, url);

        if (this.pageInfo.usesFrame()) {
            setState(2);
        } else {
            setState(1);
        }


    }

    // True when the filter's type equals the bridge's own type
    public static boolean isMatchingType(RequestFilter pageInfo) {
        return pageInfo != null && com.a_2.a(new byte[]{}, "").equalsIgnoreCase(pageInfo.getType());
    }

    /**
     * Without a matcher script from the filter, a default one is built from the escaped URL and is
     * either wrapped with the filter's CSS script or filled into a template by String.format. With
     * a matcher script, it is wrapped with the CSS script and escaped URL, or with fixed text
     * alone.
     */
    private void injectScript(RequestFilter pageInfo, String url) {
        String matcherScript = pageInfo.getMatcherScript(url);
        String scriptUrl = escapeForScript(url);
        if (HttpUtils.isNullOrEmpty(matcherScript)) {
            String execUrl = com.a_2.a(new byte[]{}, "") + scriptUrl + com.a_2.a(new byte[]{}, "");
            String cssScript = pageInfo.getCssScript();
            if (cssScript != null) {
                matcherScript =
                    com.a_2.a(new byte[]{}, "") + cssScript
                        + com.a_2.a(new byte[]{}, "") + execUrl
                        + com.a_2.a(new byte[]{}, "") + scriptUrl
                        + com.a_2.a(new byte[]{}, "");
            } else {
                matcherScript = String.format(com.a_2.a(new byte[]{}, ""), execUrl);
            }

        } else {
            String cssScript = pageInfo.getCssScript();
            if (cssScript != null) {
                matcherScript =
                    com.a_2.a(new byte[]{}, "") + cssScript
                        + com.a_2.a(new byte[]{}, "") + matcherScript
                        + com.a_2.a(new byte[]{}, "") + scriptUrl
                        + com.a_2.a(new byte[]{}, "");
            } else {
                matcherScript = com.a_2.a(new byte[]{}, "") + matcherScript +
                    com.a_2.a(new byte[]{}, "");
            }
        }

        evaluate(matcherScript);
    }

    private static String escapeForScript(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '`' || c == '$') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * execute java script inside current webview
     */
    public void evaluate(String script) {
        // The result callback is null, so any value the script returns is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(script);
        }

    }

    /**
     * Page script calls these methods on a WebView background thread, not the main thread.
     * onBlock, onShowDownloadDialog, onFailedToLoadHtml and onPreconditionFail therefore reach the
     * listener on that thread, whereas the Rx pipelines switch to the main thread first.
     */
    private class JsInterface {



        @JavascriptInterface
        public void onBlock(boolean blocked) {
            listener.onBlock(blocked);
        }

        @JavascriptInterface
        public void test () {
            Log.e(com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""));
        }

        /**
         * Does nothing if load never produced a filter. A parsed result with tracks ends in state
         * 3 and onResults, a missing or empty one ends in state 4 and onError, and disposal
         * through cancel reports onBlockChecked with false.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onHtmlLoaded(final String url, final String html) {
            if (pageInfo == null) {
                return;
            }


            disposable = io.reactivex.Observable.just(pageInfo)
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                .map(pageInfo -> buildResult(url, html, pageInfo))
                                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                .doOnDispose(() -> {
                                                    finishLoad(url);
                                                })
                                                .subscribe(parRes -> {
                                                    finishWithResult(url, parRes);
                                                }, error -> {
                                                    failLoad(url, error);
                                                });
        }

        /**
         * Throwing here sends an empty or missing result to the subscriber's error branch instead
         * of onResults.
         */
        private FilterResult buildResult(String url, String html, RequestFilter pageInfo) {
            final FilterResult result = pageInfo.parse(webView, url, html);
            if (result == null || result.tracks.isEmpty()) {
                throw new IllegalStateException(com.a_2.a(new byte[]{}, ""));
            }

            return result;
        }

        private void finishLoad(String url) {
            setState(3);

            listener.onBlockChecked(url, false);
        }

        private void finishWithResult(String url, FilterResult result) {
            setState(3);

            listener.onResults(url, new FilterResult[]{result}, false);
        }

        private void failLoad(String url, Throwable error) {
            setState(4);

            listener.onError(url, error, false);

        }


        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onFailedToLoadHtml(String url) {
            setState(4);

            listener.onError(url, new IllegalStateException(
                com.a_2.a(new byte[]{}, "")), false);

        }

        @JavascriptInterface
        public void onShowDownloadDialog(String url, String subtitle, String mime) {
            listener.onDownloadDialog(url, subtitle, mime);
        }

        /**
         * Re-parses the URL sent by the page instead of using the stored filter, so the ownership
         * in the error reflects that URL.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onPreconditionFail(String url) {

            setState(4);

            RequestFilter pageInfo = UrlParser.parse(url);

            listener.onError(url, new IllegalStateException(
                com.a_2.a(new byte[]{}, "")), isMatchingType(pageInfo));
        }

        /**
         * Works like onHtmlLoaded but parses a JSON result, and both arguments of parseResults get
         * this same string. Disposal resets the state to idle and reports the URL's ownership.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onExecuteResult(final String url, final String result) {

            disposable = io.reactivex.Observable.just(result)
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                .map(_result -> parseResults(result, _result))
                                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                .doOnDispose(() -> {
                                                    notifyBlockState(url);
                                                })
                                                .subscribe(results -> {
                                                    notifyResults(url, results);
                                                }, error -> {
                                                    notifyError(url, error);
                                                });
        }

        // Parses either an array of results or a single result
        private FilterResult[] parseResults(String result, String _result) {
            // Null, empty, or strings with a set prefix fail as a JSON syntax error before Gson is
            // used.
            if (HttpUtils.isNullOrEmpty(result) || result.startsWith(com.a_2.a(new byte[]{}, ""))) {
                throw new com.google.gson.JsonSyntaxException(result);
            }

            final com.google.gson.Gson gson = new com.google.gson.Gson();

            FilterResult[] results = null;
            // The prefix picks the array form; a single object is wrapped in a one-element array,
            // so callers handle only one shape.
            if (result.startsWith(com.a_2.a(new byte[]{}, ""))) {
                results = gson.fromJson(result, FilterResult[].class);
            } else {
                final FilterResult singleResult = gson.fromJson(result, FilterResult.class);
                if (singleResult != null) {
                    results = new FilterResult[]{singleResult};
                }
            }

            // Only the first result's tracks are checked, so an empty first entry fails the whole
            // batch.
            if (results == null || results.length == 0 || results[0].tracks.isEmpty()) {
                throw new IllegalStateException(com.a_2.a(new byte[]{}, ""));
            }

            return results;
        }

        private void notifyBlockState(String url) {
            setState(0);

            final boolean isCurrentPageOwner = WebViewBridge.isMatchingType(UrlParser.parse(url));

            listener.onBlockChecked(url, isCurrentPageOwner);
        }

        private void notifyResults(String url, FilterResult[] parRes) {
            setState(3);

            // Ownership comes from the first result's owner field, not from parsing the URL as in
            // the disposal and error paths.
            listener.onResults(url, parRes, parRes[0].owner);
        }

        private void notifyError(String url, Throwable error) {
            setState(4);

            final boolean isCurrentPageOwner = WebViewBridge.isMatchingType(UrlParser.parse(url));

            listener.onError(url, error, isCurrentPageOwner);
        }
    }
}
