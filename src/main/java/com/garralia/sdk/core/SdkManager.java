/*
 * Holds the SDK's global static state: application context, config, screen metrics, timing values
 * and the native view provider. init fills it in a fixed order: basic state and metrics first,
 * then thread pool, cache, HTTP executors and storage, then the native core and, if it loads, the
 * EventCodes indices, and finally logging, services, lifecycle watching, device info and view
 * registration. AdRequest calls isEnvironmentReady before every load, and it passes only after
 * init has stored a context and config and an AdViewProvider is registered.
 */
package com.garralia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.garralia.sdk.view.ad2.EventCodes;
import com.garralia.sdk.view.ad2.ViewProvider;
import com.garralia.sdk.ads.view.registry.ViewRegistrar;
import com.garralia.sdk.nativeinterop.NativeLib;
import com.garralia.sdk.base.cache.LocalCache;
import com.garralia.sdk.base.storage.CacheProvider;
import com.garralia.sdk.base.util.ActivityUtils;
import com.garralia.sdk.base.util.DeviceInfo;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.base.net.http.ClientConfig;
import com.garralia.sdk.base.net.http.HttpClientFactory;
import com.garralia.sdk.base.net.http.HttpExecutor;
import com.garralia.sdk.base.net.http.NetworkProvider;
import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.STTSdkConfig;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.exception.STTRuntimeException;
import com.garralia.sdk.g.a.lifecycle.ActivityWatcher;
import com.garralia.sdk.debug.AdLogWriter;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.event2.GlobalEventReporter;
import com.garralia.sdk.ad.click.AdViewProvider;

public final class SdkManager {
	/**
	 * initTime is set by init, and resetTimers zeroes all three values.
	 */
	public static long lastAdTime;
	public static long initTime;
	public static long lastRequestTime;

	static Context appContext;
	static STTSdkConfig config;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenOrientation;
	public static int statusBarHeight;
	public static float density;

	public static String statusMessage = "";

	/**
	 * Set from nativeCore.canShow during init, and false if that call throws.
	 */
	private static volatile boolean nativeLoaded = false;
	static ViewProvider nativeCore;
	/**
	 * Set true by init before the rest of setup runs; reset() clears only this flag, leaving
	 * context and config, so isEnvironmentReady is unaffected.
	 */
	private static boolean sdkReady = false;

	public static void reset() {
		sdkReady = false;
	}

	public static boolean isSdkReady() {
		return sdkReady;
	}

	/**
	 * True only within 30,000 ms of the last init: with init at t, a check at t + 29,999 passes
	 * and one at t + 30,000 fails; always false after reset().
	 */
	public static boolean isSessionValid() {
		return sdkReady && (System.currentTimeMillis() - initTime) < 30000;
	}

	public static boolean isNativeReady() {
		return nativeLoaded && nativeCore != null;
	}

	public static ViewProvider getNativeCore() {
		return nativeCore;
	}

	public static long getInitTime() {
		return initTime;
	}

	/**
	 * Throws STTRuntimeException instead of returning null when init has not stored a context.
	 */
	public static Context getAppContext() {
		Context context = appContext;
		if (context ==null) {

			throw new STTRuntimeException("mstciit");
		}
		return context;
	}

	/**
	 * All three conditions must hold; any exception from the registry lookup counts as not ready.
	 */
	public static boolean isEnvironmentReady() {
		try {
			boolean p = ServiceRegistry.isRegistered(AdViewProvider.class);
			boolean p1 = appContext != null;
			boolean p2 = SdkManager.config != null;
			String s = "p = " + p + " , p1 = " + p1 + " , p2 = " + p2;
			return p1 && p2 && p;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static STTSdkConfig getConfig() {
		return config;
	}

	public static Context requireContext() throws STTException {
		Context s = getAppContext();
		if (s == null) {
			throw new STTException("aiblectxtnfnd!!");
		} else {
			return s;
		}
	}

	public static void resetTimers() {
		lastAdTime = 0;
		initTime = 0;
		lastRequestTime = 0;
	}

	public static long getLastRequestTime() {
		return lastRequestTime;
	}

	public static long getLastAdTime() {
		return lastAdTime;
	}

	/**
	 * Returns false on a null context or config without touching any state; otherwise returns true
	 * once every step finishes, even when the native core does not load.
	 */
	public static boolean init(Context context, STTSdkConfig config) {

		if (context == null) {
			return false;
		}

		if (config == null) {
			return false;
		}

		// initTime and sdkReady are set before the rest of setup, so the 30 s window of
		// isSessionValid starts here.
		initTime = System.currentTimeMillis();
		sdkReady = true;
		appContext = context;
		// Stores a config rebuilt through STTSdkConfig.Builder rather than the caller's reference.
		SdkManager.config = new STTSdkConfig.Builder(config).build();
		// Screen metrics and density are read once, here.
		screenHeight = ActivityUtils.getScreenHeight(context);
		screenWidth = ActivityUtils.getScreenWidth(context);
		screenOrientation = ActivityUtils.getOrientation(context);
		statusBarHeight = ActivityUtils.getStatusBarHeight(context);

		density = context.getResources().getDisplayMetrics().density;

		// Start time for the two duration logs below.
		final long l = System.currentTimeMillis();
		ThreadPool.init();
		LocalCache.init(context);
		// Two executors: the primary one wraps a NetworkProvider built from
		// NetworkProvider.getDefault(), and the secondary one a provider built from null.
		HttpExecutor.primaryExecutor = HttpClientFactory.create(context, new ClientConfig(new NetworkProvider(NetworkProvider.getDefault())));
		HttpExecutor.secondaryExecutor = HttpClientFactory.create(context, new ClientConfig(new NetworkProvider(null)));
		CacheProvider.init(context);

		Logger.debugFormatted("ACCONTTXT", "iit-s1 = %s", System.currentTimeMillis() - l);

		SdkConfig.getInstance();

		// An UNSUPPORTED result is swapped for ViewProvider.DEFAULT before canShow is called, so
		// canShow never runs on UNSUPPORTED.
		nativeCore = NativeLib.create();
		if (nativeCore == ViewProvider.UNSUPPORTED) {
			nativeCore = ViewProvider.DEFAULT;
			Logger.debugFormatted("ACCONTTXT", "cre null");
		}
		// Any Throwable from canShow, errors included, leaves nativeLoaded false instead of
		// aborting init.
		try {
			nativeLoaded = nativeCore.canShow(context);
			Logger.debugFormatted("ACCONTTXT", "cre rel = %s", nativeLoaded);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			Logger.infoThrowable("ACCONTTXT", throwable);
			nativeLoaded = false;
		}

		// Indices are resolved through the native core only when it loaded; otherwise nativeCore
		// falls back to DEFAULT and EventCodes is not touched.
		if (nativeLoaded) {
			// Resolve the service indices through the native core
			ViewProvider core = nativeCore;
			EventCodes.baseIndex = 0;
			EventCodes.indexA1 = core.resolveCode(161, 7, -1, 5);
			EventCodes.indexC210 = core.resolveCode(49680, 15, 14, 9);
			EventCodes.indexC203 = core.resolveCode(49667, 15, 14, 9);
			EventCodes.index04 = core.resolveCode(4, -1, -1, 5);
			EventCodes.index9006 = core.resolveCode(36870, 15, 12, -1);
			EventCodes.index9012 = core.resolveCode(36882, 15, 12, -1);
			EventCodes.indexC205 = core.resolveCode(49669, 15, 14, 9);
			EventCodes.index9007 = core.resolveCode(36871, 15, 12, -1);
			EventCodes.indexC20A = core.resolveCode(49674, 15, 14, 9);
			EventCodes.indexA208 = core.resolveCode(41480, 15, 13, 9);
			EventCodes.index900F = core.resolveCode(36879, 15, 12, -1);
			EventCodes.indexA2 = core.resolveCode(162, 7, 5, -1);
			EventCodes.indexC209 = core.resolveCode(49673, 15, 14, 9);
			EventCodes.index8A0D = core.resolveCode(35341, 15, 11, 9);
			EventCodes.index8A0B = core.resolveCode(35339, 15, 11, 9);
			EventCodes.index900C = core.resolveCode(36876, 15, 12, -1);
			EventCodes.indexC20E = core.resolveCode(49678, 15, 14, 9);
			EventCodes.indexC211 = core.resolveCode(49681, 15, 14, 9);
			EventCodes.indexC213 = core.resolveCode(49683, 15, 14, 9);
			Logger.info("init", "srv index ok");
		} else {
			nativeCore = ViewProvider.DEFAULT;
		}

		String nativeErrMsg =
				NativeLib.np + " , ndp = " + NativeLib.ndp;
		// AdLogWriter.init is handed to ThreadPool.executeCached instead of running inline.
		ThreadPool.executeCached(new Runnable() {
			@Override
			public final void run() {
				AdLogWriter.init();
			}
		});
		SdkConfig.warmUp();
		ServiceRegistry.initAll(context);
		GlobalEventReporter.getInstance();
		// Lifecycle callbacks are registered only when the SdkConfig flag is false.
		if (!SdkConfig.getInstance().flag) {
			ActivityWatcher.registerLifecycleCallbacks(context);
		}
		DeviceInfo.load(context);
		ViewRegistrar.register(context);

		Logger.debugFormatted("ACCONTTXT", "iit-s2 = = %s", System.currentTimeMillis() - l);

		return true;
	}

	/**
	 * Releases the callback and sets the listener to EMPTY, but unlike recycle leaves the retry
	 * policy and extras in place.
	 */
	public static void resetRequest(AdRequest request) {
		request.releaseCallback();
		request.adListener = STTAdListener.EMPTY;
	}

	public static void setRequestType(AdRequest request, int flags) {
		request.flags = flags;
	}

	/**
	 * An explicit activity wins, then the request's own; null when neither is set.
	 */
	public static Activity resolveActivity(AdRequest request, Activity explicit) {
		if (explicit != null) return explicit;
		if (request.activity != null) return request.activity;
		return null;
	}

	/**
	 * Prefers the activity's inflater and falls back to LayoutInflater.from(request.context) when
	 * no activity is set.
	 */
	public static LayoutInflater getLayoutInflater(AdRequest request) {
		if (request.activity != null) {
			return request.activity.getLayoutInflater();
		}
		return LayoutInflater.from(request.context);
	}
}
