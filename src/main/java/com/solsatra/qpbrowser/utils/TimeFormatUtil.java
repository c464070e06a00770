/*
 * Formats a time given in seconds since the epoch, multiplied by 1000 for Date, in the device's
 * default time zone and locale, so 0 gives 1970-01-01 00:00:00 only under UTC. Each call builds
 * its own SimpleDateFormat.
 */
package com.solsatra.qpbrowser.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtil {

    public static String formatDateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time * 1000L));
    }

    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(time * 1000L));
    }

    public static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time * 1000L));
    }

}
