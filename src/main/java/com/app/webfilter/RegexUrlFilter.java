package com.app.webfilter;

import android.text.TextUtils;
import android.webkit.WebView;

import com.StringDecoder;
import com.net.FilterResult;
import com.net.RequestFilter;

import java.util.regex.Pattern;

public class RegexUrlFilter implements RequestFilter {
    private Pattern pattern;

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public String getRule() {
        return StringDecoder
                .decode(
                        new byte[]{}, "");
    }

    @Override
    public boolean matchesUrl(String url) {
        // Compiled lazily on first use
        if (pattern == null) {
            pattern = Pattern.compile(StringDecoder
                    .decode(
                            new byte[]{}, ""));
        }

        return !TextUtils.isEmpty(url) && pattern.matcher(url).find();
    }

    @Override
    public String getLabel() {
        return StringDecoder
                .decode(
                        new byte[]{}, "");
    }

    @Override
    public FilterResult intercept(WebView view, String url, String args) {
        return null;
    }

    @Override
    public String wrapUrl(String url) {
        return StringDecoder
                .decode(
                        new byte[]{}, "")
                + url
                + StringDecoder
                .decode(
                        new byte[]{}, "")
                + url
                + StringDecoder
                .decode(
                        new byte[]{}, "");
    }
}
