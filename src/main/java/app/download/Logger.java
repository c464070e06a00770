/*
 * Static logging entry points taking a tag and a message; each body is empty, so calls produce no
 * output.
 */
package app.download;

public class Logger {
    public static void logInfo(String className, String message) {
    }

    public static void logWarning(String className, String message) {
    }

    public static void logError(String className, String message) {
    }
}
