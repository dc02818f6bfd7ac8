/*
 * Base for filters that match by pattern and extract a FilterResult from the page html with Jsoup
 * instead of a custom page script.
 */
package com.net;

import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A filter that parses the page's html in Java (its page script is the default one that sends the html back).
 */
public abstract class SiteParser implements RequestFilter {

    public abstract boolean matchesPattern(String url);

    @Override
    public abstract String getName();

    public abstract String getDomain();

    protected abstract FilterResult parse(String url, Document document) throws IOException;

    @Override
    public boolean matches(String url) {
        return matchesPattern(url);
    }

    /**
     * Answering null here stops the RequestFilter chain before it reaches getName, so the site
     * name is never used as a script.
     */
    @Override
    public String getCssScript() {
        return null;
    }

    @Override
    public FilterResult parse(WebView view, String url, String html) {
        try {
            // Passing the page url as base URI lets Jsoup resolve relative links. An IOException
            // from the subclass is rethrown unchecked because the overridden signature declares
            // none.
            return parse(url, Jsoup.parse(html, url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
