package io.belnetia.common.ui;

import android.content.Context;
import android.os.Build;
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
        if (Build.VERSION.SDK_INT <= 17) {
            removeJavascriptInterface(StringDecoder.decode(new byte[] {}, ""));
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        settings.setCacheMode(-1);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            setLayerType(2, null);
        } else if (Build.VERSION.SDK_INT >= 19) {
            setLayerType(2, null);
        } else if (Build.VERSION.SDK_INT < 19) {
            setLayerType(1, null);
        }
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLayoutAlgorithm(Build.VERSION.SDK_INT >= 19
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
        File file = new File(getContext().getExternalCacheDir(),
                StringDecoder.decode(new byte[] {}, ""));
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        String absolutePath = file.getAbsolutePath();
        settings.setGeolocationDatabasePath(absolutePath);
        settings.setDatabasePath(absolutePath);
        settings.setAppCachePath(absolutePath);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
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
