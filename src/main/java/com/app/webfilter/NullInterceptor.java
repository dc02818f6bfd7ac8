/*
 * A RequestFilter that matches URLs containing one configured string and has a null tag. Its
 * intercept does nothing and returns null, yet it reports itself enabled.
 */
package com.app.webfilter;

import android.webkit.WebView;

import com.StringDecryptor;
import com.net.FilterResult;
import com.net.RequestFilter;

public class NullInterceptor implements RequestFilter {
    @Override
    public boolean matches(String url) {
        return url.contains(StringDecryptor.decrypt(new byte[]{}, ""));
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public String wrap(String s) {
        // The argument is placed between two configured strings.
        return StringDecryptor.decrypt(new byte[]{}, "") + s
                + StringDecryptor.decrypt(new byte[]{}, "");
    }

    @Override
    public String getPrefix() {
        return StringDecryptor.decrypt(new byte[]{}, "");
    }

    @Override
    public FilterResult intercept(WebView webView, String url, String s) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
