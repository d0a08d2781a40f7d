/*
 * Logging calls that fill in the tag "AppLog" by default; the tagged variants have empty bodies,
 * so each call returns without any output.
 */
package com.lordavia.gifmaker.utils;

public final class AppLogger {

    public static void logInfo(String message) {
        logInfoTagged("AppLog", message);
    }

    public static void logInfoTagged(String tag, String message) {
    }

    public static void logWarning(String message) {
        logWarningTagged("AppLog", message);
    }

    public static void logWarningTagged(String tag, String message) {
    }

    public static void logError(String message) {
        logErrorTagged("AppLog", message);
    }

    public static void logErrorTagged(String tag, String message) {
    }
}
