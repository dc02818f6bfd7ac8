/*
 * Configures a NestedScrollWebView once, at construction. It turns on JavaScript, DOM storage and
 * databases, turns off the built-in zoom controls, and blocks file-URL pages from reaching other
 * origins. It also points all storage at one folder under the external cache directory and appends
 * a suffix to the user agent. When the window loses focus it pauses the view and its timers, and
 * it resumes them when focus returns.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import com.StringDecoder;

import java.io.File;

public class CustomWebView extends NestedScrollWebView {

    private static final String USER_AGENT_SUFFIX = StringDecoder.decode(new byte[] {}, "");

    public CustomWebView(Context context) {
        super(context);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface(StringDecoder.decode(new byte[] {}, ""));
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Hardware layers are used from KitKat onward and software layers below it; only Lollipop
        // and later also allow mixed content in compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLayoutAlgorithm(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                : WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName(StringDecoder.decode(new byte[] {}, ""));
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(12);
        settings.setGeolocationEnabled(true);
        // One folder backs geolocation, database and app cache storage. The result of mkdirs is
        // ignored, so the path is used whether or not the folder was created.
        File file = new File(getContext().getExternalCacheDir(),
                StringDecoder.decode(new byte[] {}, ""));
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        String absolutePath = file.getAbsolutePath();
        settings.setGeolocationDatabasePath(absolutePath);
        settings.setDatabasePath(absolutePath);
        settings.setAppCachePath(absolutePath);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Appends the constant suffix to the view's current user agent; this runs once per
        // instance, from the constructor.
        settings.setUserAgentString(getSettings().getUserAgentString().concat(USER_AGENT_SUFFIX));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int i) {
        super.onWindowVisibilityChanged(i);
    }

    /**
     * pauseTimers and resumeTimers act on every WebView in the process, not only this one.
     * Exceptions thrown inside the try are ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (hasFocus) {
                onResume();
                resumeTimers();
            } else {
                onPause();
                pauseTimers();
            }
        } catch (Exception unused) {
        }
    }

}
