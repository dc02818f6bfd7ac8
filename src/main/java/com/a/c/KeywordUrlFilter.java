package com.a.c;

import android.text.TextUtils;
import android.webkit.WebView;

import com.net.FilterResult;
import com.net.RequestFilter;
import com.StringDecoder;

public class KeywordUrlFilter implements RequestFilter {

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
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains(StringDecoder.decode(new byte[]{}, ""))
                && url.toLowerCase().contains(StringDecoder.decode(new byte[]{}, ""));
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
