/*
 * A RequestFilter that, for URLs that both begin with and contain configured strings, performs a
 * blocking HTTP GET through the client held by HttpClientHolder and writes the response body to
 * the error log. It hands back no FilterResult and reports itself disabled.
 */
package com.app.webfilter;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.StringDecryptor;
import com.net.FilterResult;
import com.net.RequestFilter;

import java.io.IOException;

import cn.uc.library.easydownload.net.HttpClientHolder;
import okhttp3.Request;

/**
 * Fetches a matched URL and logs the response body.
 */
public class LoggingInterceptor implements RequestFilter {
    @Override
    public boolean matches(String url) {
        // Null or empty URLs are rejected first, so startsWith and contains never run on them.
        return !TextUtils.isEmpty(url) && url.startsWith(StringDecryptor.decrypt(new byte[]{}, ""))
                && url.contains(StringDecryptor.decrypt(new byte[]{}, ""));
    }

    @Override
    public String getTag() {
        return StringDecryptor.decrypt(new byte[]{}, "");
    }

    @Override
    public String wrap(String s) {
        // The argument appears three times, separated and enclosed by four configured strings.
        return StringDecryptor.decrypt(new byte[]{}, "") + s
                + StringDecryptor.decrypt(new byte[]{}, "") + s
                + StringDecryptor.decrypt(new byte[]{}, "") + s
                + StringDecryptor.decrypt(new byte[]{}, "");
    }

    @Override
    public String getPrefix() {
        return StringDecryptor.decrypt(new byte[]{},"");
    }

    @Override
    public FilterResult intercept(WebView webView, String url, String s) {
        try {
            // execute() blocks the calling thread until the whole body is read. An IOException is
            // only printed.
            String res = HttpClientHolder.getClient().newCall(new Request.Builder().url(url).build())
                    .execute().body().string();
            Log.e(StringDecryptor.decrypt(new byte[]{},""), res);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null whether or not the fetch succeeded.
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
