/*
 * Both logging methods have empty bodies, so every call discards its arguments.
 */
package com.solsatra.qpbrowser.utils;

public class LogUtil {
	public static void logInfo(String title, String desc) {
	}

	public static void logError(String title, String desc) {
	}
}
