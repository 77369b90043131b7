// Stand-in for the maker's common library (com.kasitskyi.common): analytics stand-in, writes to Logger.debug.
package com.kasitskyi.common;

public final class Analytics {
    public static void logException(Throwable e) {
        Logger.debug("exception: " + e);
    }

    public static void logEvent(String event) {
        Logger.debug("event: " + event);
    }

    public static void logValue(String name, String value) {
        Logger.debug(name + " = " + value);
    }

    public static void logDetails(String name, String details) {
        Logger.debug(name + ": " + details);
    }

    public static void logEventValue(String event, String value) {
        Logger.debug("event: " + event + " = " + value);
    }
}
