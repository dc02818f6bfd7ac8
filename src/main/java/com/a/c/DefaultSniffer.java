/*
 * Implements the request filter contract with fixed answers: name, label and header come from
 * decoded constants, a URL matches when it is non-empty and contains a decoded marker, sniffing
 * returns null, and the filter reports itself disabled.
 */
package com.a.c;

import android.text.TextUtils;
import android.webkit.WebView;

import com.net.FilterResult;
import com.net.RequestFilter;

public class DefaultSniffer implements RequestFilter {

    @Override
    public String getName() {
        return com.StringDecoder.decode(new byte[]{},"");
    }

    @Override
    public String getHeader(String line1) {
        // The given value is inserted three times, between four decoded fragments.
        return com.StringDecoder.decode(new byte[]{},"") + line1 + com.StringDecoder.decode(new byte[]{},"") + line1 + com.StringDecoder.decode(new byte[]{},"") + line1 + com.StringDecoder.decode(new byte[]{},"");
    }

    @Override
    public String getLabel() {
        return com.StringDecoder.decode(new byte[]{},"");
    }

    @Override
    public boolean matchesUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(com.StringDecoder.decode(new byte[]{},""));
    }

    @Override
    public FilterResult sniff(WebView view, String url, String userInput) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
