/*
 * Lazily created single instance that hands out one shared cached thread pool, which starts
 * threads on demand and reuses idle ones.
 */
package com.solsatra.qpbrowser.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private ExecutorService executor = null;
	private static ThreadPoolManager instance;

	private ThreadPoolManager() {
		executor = getExecutor();
	}

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}
}
