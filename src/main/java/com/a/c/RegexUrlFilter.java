package com.a.c;

import com.net.FilterResult;
import com.net.RequestFilter;
import com.StringDecoder;

import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUrlFilter implements RequestFilter {

    @Override
    public String getPrefix() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String wrapUrl(String str) {
        return StringDecoder.decode(new byte[]{}, "") + str + StringDecoder.decode(new byte[]{}, "") + str + StringDecoder.decode(new byte[]{}, "") + str + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getSuffix() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String url) {
        Matcher matcher = Pattern.compile(StringDecoder.decode(new byte[]{}, "")).matcher(url);
        return matcher.find();
    }

    @Override
    public FilterResult intercept(WebView view, String url, String params) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
