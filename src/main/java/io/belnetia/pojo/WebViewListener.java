/*
 * Declares the callbacks a browser view's owner receives for navigation, resource interception,
 * history updates, page start and finish, errors, icons, progress, titles, new windows, custom
 * views, closing and console output. It also inherits the bridge callbacks of
 * WebViewBridge.BridgeListener.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import io.belnetia.common.util.WebViewBridge;

public interface WebViewListener extends WebViewBridge.BridgeListener {
    boolean shouldOverrideUrlLoading(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, WebResourceRequest request, int errorCode, CharSequence desc);

    void onPageIconReceived(WebView view, Bitmap icon);

    void onProgressChanged(WebView view, int newProgress);

    /**
     * The parameters match WebChromeClient.onCreateWindow, where resultMsg carries the transport
     * for the new window's WebView.
     */
    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onReceivedTitle(WebView view, String title);

    /**
     * The parameters match WebChromeClient.onShowCustomView, whose callback is invoked to leave
     * the custom view.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onClose();

    boolean onConsoleMessage(ConsoleMessage consoleMessage);
}
