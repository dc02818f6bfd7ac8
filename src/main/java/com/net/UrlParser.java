/*
 * Chooses the RequestFilter for a url by asking a fixed list of filters, one shared instance each,
 * whether they match.
 */
package com.net;

import com.a.c.ChapterListParser;
import com.a.c.DefaultSniffer;
import com.a.c.KeywordUrlFilter;
import com.a.c.SeriesParser;
import com.a.c.WebInterceptor;
import com.app.webfilter.LoggingInterceptor;
import com.app.webfilter.NullInterceptor;
import com.app.webfilter.VideoSniffer;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the page filters and site parsers and picks the one that takes a url.
 */
public class UrlParser {
    /**
     * Order is priority: the first filter whose matches returns true wins, so the site parsers at
     * the head are tried before the general sniffers and url filters. Two classes share the names
     * RegexUrlFilter and UrlFilter, hence the full package names.
     */
    private static final List<RequestFilter> FILTERS = Arrays.asList(
            new SeriesParser(),
            new ChapterListParser(),
            new VideoSniffer(),
            new DefaultSniffer(),
            new KeywordUrlFilter(),
            new com.a.c.RegexUrlFilter(),
            new com.a.c.UrlFilter(),
            new WebInterceptor(),
            new LoggingInterceptor(),
            new NullInterceptor(),
            new com.app.webfilter.RegexUrlFilter(),
            new com.app.webfilter.UrlFilter());

    /**
     * Returns null when no filter matches.
     */
    public static RequestFilter parse(String url) {
        for (RequestFilter filter : FILTERS) {
            if (filter.matches(url)) {
                return filter;
            }
        }
        return null;
    }
}
