/*
 * Gates SDK log output on a nibble test of logLevel, then sends each message to the native core's
 * report channel when that core is ready and unified logging is on, and separately appends it to a
 * timestamped file on external storage when writeToFile is set. logJson and infoFormatted feed the
 * same two outputs, while debugFormatted and infoThrowable check environment readiness and the
 * config's isOpenLog flag instead of logLevel. All state is static and shared by every caller.
 */
package com.garralia.sdk.log;

import android.os.Environment;
import android.util.Log;

import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.SdkManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {

    /**
     * Logging is enabled by any value whose high nibble is 0xC; the default 0xff disables it (see
     * isLoggable).
     */
    public static int logLevel = 0xff;

    /**
     * Off by default; when set, the logging methods also append to the log file, but only while
     * their own gate passes.
     */
    public static boolean writeToFile = false;

    /**
     * Rebuilt on every appendToFile call, so it holds just the line being written.
     */
    private static StringBuffer logBuffer;

    /**
     * Created on the first append and reused; only accessed inside the synchronized appendToFile.
     */
    private static SimpleDateFormat timeFormat;

    /**
     * Opened lazily in append mode and kept for later writes, so the path and size check run only
     * until a writer has been opened.
     */
    private static FileWriter logWriter;

    /**
     * Used by logJson to join the key with the body and split the result back into lines.
     */
    static final String  lineSeparator = System.getProperty("line.separator");

    /**
     * Adds the SDK marker and goes through debug, so the marked text also reaches the native
     * report and the file.
     */
    public static void info(String key, String message) {
        debug(key, " [STTSdk] " + message);
    }

    /**
     * Ignores isLoggable and uniLogEnabled; the message is dropped when the native core is not
     * ready.
     */
    public static void sendToRemote(final String tag, final String msg) {
        if (SdkManager.isNativeReady()) {
            SdkManager.getNativeCore().report(tag, msg);
        }
    }

    /**
     * Prints a banner-framed block with one debug call per line; message must be non-null and text
     * that fails to parse as JSON is printed unchanged. Example: key "resp" with {"a":1} gives
     * rows "* resp", "* {", "*     \"a\": 1", "* }".
     */
    public static void logJson(String message, String key) {
        if (!isLoggable()) {
            return;
        }
        try {
            if (message.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(message);
                message = jsonObject.toString(4);
            } else if (message.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(message);
                message = jsonArray.toString(4);
            }
        } catch (JSONException e) {
        }

        String logMsg = new StringBuilder().append(key).append(lineSeparator).append(message).toString();

        String[] logs = logMsg.split(lineSeparator);
        debug("STTSdk", "###############################################");
        for (String log : logs) {
            debug("STTSdk", "* " + log);
        }
        debug("STTSdk", "###############################################");
    }

    /**
     * The native route and the file route are independent: the file append happens whether or not
     * the report was sent.
     */
    public static void debug(String key, String message) {
        if (isLoggable()) {
            if (SdkManager.isNativeReady() && SdkConfig.getInstance().uniLogEnabled) {
                SdkManager.getNativeCore().report(key, message);
            } else {
                " [STTSdk] ".concat(String.valueOf(message));

            }
            if (writeToFile) {
                appendToFile(message);
            }

        }
    }


    /**
     * Never uses the native reporter; its only output is the file append when writeToFile is set.
     */
    public static void verbose(String key, String message) {
        if (isLoggable()) {
            " [STTSdk] ".concat(String.valueOf(message));
            if (writeToFile)
                appendToFile(message);
        }
    }

    /**
     * Only bits 4 to 7 matter: XOR with 0x04 equals 0x08 exactly when that nibble is 0xC. Example:
     * 0xC3 >> 4 is 0xC and 0xC ^ 0x4 is 0x8, so loggable; 0x40 gives 0x4 ^ 0x4 = 0, so not.
     */
    public static boolean isLoggable() {
        if (logLevel == 0xff)
            return false;
        else
            return (((logLevel >> 4) & 0x0F) ^ 0x04) == 0x08;
    }


    /**
     * Formats only when args are given, so with no args a '%' in fmt stays literal; a bad pattern
     * or mismatched args also leave the raw fmt. Example: ("net", "%d retries", 3) yields "3
     * retries".
     */
    public static void infoFormatted(String key, final String fmt, final Object... args) {
        if (isLoggable()) {
            String content = fmt;
            if (args.length > 0) {
                try {
                    content = String.format(fmt, args);
                } catch (Exception e) {
                }
            }

            if (SdkManager.isNativeReady() && SdkConfig.getInstance().uniLogEnabled)
                SdkManager.getNativeCore().report(key, content);
            else
                " [STTSdk] ".concat(String.valueOf(content));

            if (writeToFile)
                appendToFile(content);
        }
    }


    /**
     * Gated by environment readiness and the config's isOpenLog rather than logLevel; formatting
     * falls back to the raw fmt as in infoFormatted.
     */
    public static void debugFormatted(String key, final String fmt, final Object... args) {
        if (SdkManager.isEnvironmentReady() && SdkManager.getConfig().isOpenLog()) {
            String content = fmt;
            if (args.length > 0) {
                try {
                    content = String.format(fmt, args);
                } catch (Exception e) {
                }
            }

            String line = key + " " + content;

        }
    }


    /**
     * Writes one line, " TIME: " plus the date to milliseconds and then the message, to sttsdk.log
     * at the external storage root, flushing after each write. It is synchronized on the class, so
     * one caller's line is built and written before another's starts; nothing is written when
     * external storage is not mounted, and any I/O error is printed and swallowed.
     */
    public static synchronized void appendToFile(String message) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                logBuffer = new StringBuffer();

                StringBuilder sb = new StringBuilder();
                sb.append(" TIME:");

                if (timeFormat == null) {
                    timeFormat = new SimpleDateFormat(" yyyy-MM-dd hh:mm:ss SSS ");
                }

                long current = System.currentTimeMillis();
                Date curDate = new Date(current);

                String curTime = timeFormat.format(curDate);
                sb.append(curTime);

                logBuffer.append(sb.toString());

                logBuffer.append(message + "\n");
                String outputInfo = logBuffer.toString();

                if (logWriter == null) {
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                    File logDir = new File(dir);
                    if (!logDir.exists()) {
                        logDir.mkdir();
                    }

                    File logFile = new File(logDir, "sttsdk.log");
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }

                    // The cap is 50 * 1024 * 1024 = 52,428,800 bytes, checked only when the writer
                    // is opened; an oversized file is deleted and the append-mode FileWriter then
                    // starts a new empty one.
                    if (logFile.length() > (50 * 1024 * 1024)) {
                        logFile.delete();
                        logFile = new File(logDir, "sttsdk.log");
                    }
                    logWriter = new FileWriter(logFile, true);
                }

                logWriter.write(outputInfo);
                logWriter.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns "1" for null and "0" for any other value, e.g. nullToFlag(0) is "0".
     */
    public static String nullToFlag(Object v) {
        return (v == null ? "1" : "0");
    }

    /**
     * The stack trace text is passed as the format string with no args, so it is logged without
     * formatting.
     */
    public static void infoThrowable(String msg, Throwable tr) {
        if (SdkManager.isEnvironmentReady() && SdkManager.getConfig().isOpenLog()) {
            String info = Log.getStackTraceString(tr);
            debugFormatted(msg, info);
        }
    }

    /**
     * Appends msg alone to the file when logging is enabled and writeToFile is set.
     */
    public static void infoWithThrowable(String tag, String msg, Throwable tr)
    {
        if (isLoggable())
        {
            " [STTSdk] ".concat(String.valueOf(msg));
            if (writeToFile)
                appendToFile( msg);
        }
    }


    /**
     * File-only path with both gates: logLevel must pass isLoggable and writeToFile must be set.
     */
    public static void logToFile(String message) {
        if (isLoggable() && writeToFile)
            appendToFile(message);
    }
}
