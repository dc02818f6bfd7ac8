/*
 * Implements RequestFilter for WebView requests: prefix checks and URL wrapping use strings from
 * StringDecoder.decode, the filter always reports itself enabled, and it never returns an
 * interception result or a response.
 */
package com.app.webfilter;

import android.webkit.WebView;

import com.StringDecoder;
import com.net.FilterResult;
import com.net.RequestFilter;

public class UrlFilter implements RequestFilter {

    @Override
    public boolean hasPrefix(String data) {
        // A null data throws NullPointerException, since startsWith is called on it.
        return data.startsWith(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public String wrapUrl(String data) {
        // Decodes separately for the text before and after data; a null data is concatenated as
        // "null".
        return StringDecoder.decode(new byte[]{}, "") + data + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getPrefix() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public FilterResult interceptRequest(WebView webView, String request, String cmnd) {
        // Returns null for every argument, so callers never get a FilterResult.
        return null;
    }

    @Override
    public String getResponse() {
        return null;
    }
}
