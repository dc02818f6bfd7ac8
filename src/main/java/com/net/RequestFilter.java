/*
 * Defines the hooks the page pipeline calls on a filter, each as a chain of default methods that
 * ends in a neutral answer: false, null, or no result.
 */
package com.net;

import android.webkit.WebView;

/**
 * One filter of the page pipeline, run by WebViewBridge. The filters name each role under one of
 * several names; every name hands on to the next one, so each filter answers under the one it gives.
 */
public interface RequestFilter {

    /**
     * Chain: matches, matchesUrl, isLocalUrl, isBlockedUrl, then hasPrefix, which answers false.
     * Overriding any link changes the answer of every name above it but not of those below.
     */
    default boolean matches(String url) {
        return matchesUrl(url);
    }

    default boolean matchesUrl(String url) {
        return isLocalUrl(url);
    }

    default boolean isLocalUrl(String url) {
        return isBlockedUrl(url);
    }

    default boolean isBlockedUrl(String url) {
        return hasPrefix(url);
    }

    default boolean hasPrefix(String url) {
        return false;
    }

    /**
     * getType, getLabel, getSuffix and getScheme all end at getPrefix, which gives null unless
     * overridden.
     */
    default String getType() {
        return getLabel();
    }

    default String getLabel() {
        return getSuffix();
    }

    default String getSuffix() {
        return getScheme();
    }

    default String getScheme() {
        return getPrefix();
    }

    default String getPrefix() {
        return null;
    }

    /**
     * Runs through getName, getHost, getPath, getTag, getRule and getResponse and then loops back
     * to getPrefix, so a filter that only sets a prefix answers getCssScript with that same
     * prefix.
     */
    default String getCssScript() {
        return getName();
    }

    default String getName() {
        return getHost();
    }

    default String getHost() {
        return getPath();
    }

    default String getPath() {
        return getTag();
    }

    default String getTag() {
        return getRule();
    }

    default String getRule() {
        return getResponse();
    }

    default String getResponse() {
        return getPrefix();
    }

    /**
     * Ends at wrap, which gives null, so a filter with no override has no matcher script for any
     * url.
     */
    default String getMatcherScript(String url) {
        return getHeader(url);
    }

    default String getHeader(String url) {
        return wrapUrl(url);
    }

    default String wrapUrl(String url) {
        return buildUrl(url);
    }

    default String buildUrl(String url) {
        return wrap(url);
    }

    default String wrap(String url) {
        return null;
    }

    /**
     * Ends at interceptRequest; a null result means the filter found nothing on the page.
     */
    default FilterResult parse(WebView view, String url, String html) {
        return sniff(view, url, html);
    }

    default FilterResult sniff(WebView view, String url, String html) {
        return intercept(view, url, html);
    }

    default FilterResult intercept(WebView view, String url, String html) {
        return interceptRequest(view, url, html);
    }

    default FilterResult interceptRequest(WebView view, String url, String html) {
        return null;
    }

    /**
     * usesFrame and isIgnored both reach isEnabled and then isActive, so by default every filter
     * reports false for all four.
     */
    default boolean usesFrame() {
        return isEnabled();
    }

    default boolean isIgnored() {
        return usesFrame();
    }

    default boolean isEnabled() {
        return isActive();
    }

    default boolean isActive() {
        return false;
    }
}
