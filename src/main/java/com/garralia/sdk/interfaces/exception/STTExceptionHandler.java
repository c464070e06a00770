/*
 * Static entry point for handling SDK errors by code. The Throwable overload reduces the exception
 * to its message and forwards it, so exp must be non-null. The String overload returns true for
 * every input.
 */
package com.garralia.sdk.interfaces.exception;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 异常处理入口。
 */
public final class STTExceptionHandler {
	static final String TAG = "STTEXPHDLER";

	// 默认为30min
	static final int    DEFAULT_MAX_INTERVAL_TIME = 30 * 60 * 1000;
	static int      sCurrentIntervalTime      = DEFAULT_MAX_INTERVAL_TIME;

	/**
	 * 键为异常错误码,值是其报告时间。
	 */
	static final ConcurrentHashMap<Integer, Long> errorReportRecords = new ConcurrentHashMap<Integer, Long>();

	/**
	 * 处理异常
	 */
	public static boolean handleException(int code,
			Throwable exp) {
        return handleException(code, exp.getMessage());
    }

	/**
	 * @see STTExceptionHandler#handleException(int, Throwable)
	 */
	public static boolean handleException(int code,
			String message) {
		return true;
	}
}
