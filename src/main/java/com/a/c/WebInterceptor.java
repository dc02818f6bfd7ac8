/*
 * Supplies a WebView request filter's host, scheme, URL template and local-URL prefix test from
 * decoded constants, but it intercepts nothing and reports itself disabled.
 */
package com.a.c;

import android.text.TextUtils;
import android.webkit.WebView;
import com.StringDecoder;
import com.net.FilterResult;
import com.net.RequestFilter;

public class WebInterceptor implements RequestFilter {
    @Override
    public String getHost() {
        return StringDecoder.decode(new byte[] {}, "");
    }

    @Override
    public String buildUrl(String path) {
        // Places the path three times between four decoded segments, unchanged.
        return StringDecoder.decode(new byte[] {}, "") + path + StringDecoder.decode(new byte[] {}, "") + path + StringDecoder.decode(new byte[] {}, "") + path + StringDecoder.decode(new byte[] {}, "");
    }

    @Override
    public String getScheme() {
        return StringDecoder.decode(new byte[] {}, "");
    }

    @Override
    public FilterResult interceptRequest(WebView webView, String url, String payload) {
        // Yields no result for any request.
        return null;
    }

    @Override
    public boolean isLocalUrl(String url) {
        // A null or empty URL returns false before startsWith runs.
        return !TextUtils.isEmpty(url) && url.startsWith(StringDecoder.decode(new byte[] {}, ""));
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
