/*
 * Formats epoch milliseconds as text in the default time zone, using a fresh SimpleDateFormat on
 * each call because that class is not thread-safe.
 */
package com.garralia.sdk.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for logs and cache stamps.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        // Example output: "13:05:09.042".
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
