/*
 * A request filter that reports itself as disabled, flags a URL only when its lowercased text
 * contains two decoded fragments, and never intercepts a request. Its path, scheme and built URL
 * are all assembled from decoded strings.
 */
package com.a.c;

import android.text.TextUtils;
import android.webkit.WebView;
import com.StringDecoder;
import com.net.FilterResult;
import com.net.RequestFilter;

public class UrlFilter implements RequestFilter {

    @Override
    public boolean isEnabled() {
        // Returns false in every case.
        return false;
    }

    @Override
    public boolean isBlockedUrl(String urlLower) {
        // Null or empty input returns false before toLowerCase is reached, so a null URL cannot
        // throw here.
        if (TextUtils.isEmpty(urlLower)) {
            return false;
        }

        // The parameter is lowercased again, so matching does not depend on the caller's casing.
        String lower = urlLower.toLowerCase();

        // Matches only when both encoded fragments are present
        return lower.contains(StringDecoder.decode(new byte[] {}, "")) && lower.contains(StringDecoder.decode(new byte[] {}, ""));
    }

    @Override
    public FilterResult interceptRequest(WebView view, String urlLower, String url) {
        // Always returns null, so no FilterResult is produced for any request.
        return null;
    }

    @Override
    public String getPath() {
        return StringDecoder.decode(new byte[] {}, "");
    }

    @Override
    public String getScheme() {
        return StringDecoder.decode(new byte[] {}, "");
    }

    @Override
    public String buildUrl(String configId) {
        // configId is inserted three times between four decoded segments; a null configId becomes
        // the text "null" through Java string concatenation.
        return StringDecoder.decode(new byte[] {}, "")
                + configId
                + StringDecoder.decode(new byte[] {}, "")
                + configId
                + StringDecoder.decode(new byte[] {}, "")
                + configId
                + StringDecoder.decode(new byte[] {}, "");
    }
}
