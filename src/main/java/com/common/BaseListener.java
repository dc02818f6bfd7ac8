/*
 * Callback contract for reporting errors, with or without a message, and named events with
 * optional string extras.
 */
package com.common;

/**
 * Errors and events a service hands on to the main process.
 */
public interface BaseListener {
    void logErrorWithMessage(Throwable error, String message);

    void logError(Throwable error);

    void logEvent(String eventName, String... extras);
}
