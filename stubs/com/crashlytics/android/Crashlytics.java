// Stand-in for Crashlytics: accepts log lines and exceptions and reports nothing anywhere.
package com.crashlytics.android;

public class Crashlytics {
    public static void log(String message) {
    }

    public static void logException(Throwable throwable) {
    }
}
