/*
 * Turns user input into a URL or a search URL, and serves web requests whose URL starts with a
 * fixed prefix from the app's assets. normalizeUrl does the work, while toUrl and getLocalResponse
 * only delegate.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import com.StringDecoder;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    public static final String SEARCH_PLACEHOLDER = StringDecoder.decode(new byte[] {}, "");
    public static final String ENCODED_SPACE = StringDecoder.decode(new byte[] {}, "");
    public static final String DEFAULT_URL = StringDecoder.decode(new byte[] {}, "");
    public static final Pattern URL_PATTERN = Pattern.compile(StringDecoder.decode(new byte[] {}, ""));

    /**
     * Returns null both when the URL lacks the prefix and when the asset cannot be opened. The
     * asset path is the URL with every occurrence of the prefix removed, not only the leading one.
     */
    public static WebResourceResponse loadAssetResponse(Context context, String str) {
        String assetPrefix = StringDecoder.decode(new byte[] {}, "");
        if (str.startsWith(assetPrefix)) {
            try {
                return new WebResourceResponse(
                        StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""),
                        context.getAssets().open(str.replace(assetPrefix, "")));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Handles three cases. Input matching URL_PATTERN keeps its text but gets a lower-cased
     * scheme. Other space-free input that looks like a web URL goes through URLUtil.guessUrl.
     * Anything else becomes a search URL, or an empty string when allowSearch is false. The input
     * is trimmed first, so only inner spaces count.
     */
    public static String normalizeUrl(String input, boolean allowSearch, String searchTemplate) {
        String trim = input.trim();
        boolean contains = trim.contains(" ");
        Matcher matcher = URL_PATTERN.matcher(trim);
        if (matcher.matches()) {
            // Lower-case the scheme part and keep the rest as it is
            String group = matcher.group(1);
            String lowerCase = group.toLowerCase();
            if (lowerCase != group) {
                trim = lowerCase + matcher.group(2);
            }
            // Spaces are replaced with ENCODED_SPACE only when the whole string still matches
            // Patterns.WEB_URL.
            return (contains && Patterns.WEB_URL.matcher(trim).matches()) ? trim
                    .replace(" ", ENCODED_SPACE) : trim;
        } else if (!contains && Patterns.WEB_URL.matcher(trim).matches()) {
            return URLUtil.guessUrl(trim);
        } else {
            return allowSearch ? URLUtil
                    .composeSearchUrl(trim, searchTemplate, SEARCH_PLACEHOLDER) : "";
        }
    }

    public static String toUrl(String input, boolean allowSearch, String searchTemplate) {
        return normalizeUrl(input, allowSearch, searchTemplate);
    }

    public static WebResourceResponse getLocalResponse(Context context, String url) {
        return loadAssetResponse(context, url);
    }

}
