/*
 * Receiving end for reported exceptions, with or without a message, and for named events with
 * string parameters.
 */
package com.tracking;

/**
 * Where ErrorReporter hands events and errors on to (set by the application).
 */
public interface AnalyticsSink {
    void recordExceptionWithMessage(Throwable t, String message);

    void recordException(Throwable t);

    void trackEvent(String eventName, String... eventParam);
}
