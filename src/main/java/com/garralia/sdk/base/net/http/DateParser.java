package com.garralia.sdk.base.net.http;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads an HTTP date header ("Tue, 15 Nov 1994 08:12:31 GMT").
 */
public final class DateParser {
    private DateParser() {
    }

    /**
     * Milliseconds since the epoch, or 0 when the text is not an HTTP date.
     */
    public static long parse(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
