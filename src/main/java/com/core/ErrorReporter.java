/*
 * Forwards errors and events to one static AnalyticsSink and offers small helpers for shaping
 * report values. Every reporting method checks the sink first, so anything sent before setHandler
 * is dropped without trace. The aliases reportError(error, message) and logEvent only call report
 * and trackEvent.
 */
package com.core;

import android.net.Uri;
import android.os.Bundle;

import com.tracking.AnalyticsSink;

import java.util.Map;

/**
 * Hands events and errors on to the AnalyticsSink that the application sets.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();
    /**
     * Static even though the reporter is an instance, so setHandler replaces the sink for every
     * caller of getInstance; null turns reporting off.
     */
    private static AnalyticsSink handler;

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public static void setHandler(AnalyticsSink sink) {
        handler = sink;
    }

    public void report(Throwable error, String message) {
        if (handler != null) {
            handler.recordExceptionWithMessage(error, message);
        }
    }

    public void reportError(Throwable error, String message) {
        report(error, message);
    }

    public void reportError(Throwable error) {
        if (handler != null) {
            handler.recordException(error);
        }
    }

    public void trackEvent(String eventName, String... params) {
        if (handler != null) {
            handler.trackEvent(eventName, params);
        }
    }

    public void logEvent(String eventName, String... params) {
        trackEvent(eventName, params);
    }

    /**
     * Cuts to the first maxLength characters: ("abcdef", 3) gives "abc". Null or shorter values
     * come back as given, and a negative maxLength on a longer value throws from substring.
     */
    public static String truncate(String value, int maxLength) {
        if (value != null && value.length() > maxLength) {
            return value.substring(0, maxLength);
        }
        return value;
    }

    // The host of a url, to report pages without their paths and queries
    public static String format(String url) {
        // A relative path or a value with no host part yields a null host, so the input is
        // returned unchanged.
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    public static String simplify(String url) {
        return format(url);
    }

    /**
     * Copies each entry as a string extra; a null value is stored as null and a null map throws.
     */
    public static Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
