/*
 * Describes one ad request: a Builder collects placement, view, video and reward settings, and
 * build() turns them into an AdRequest with a fresh random requestId. Each load method (splash,
 * reward video, full-screen video, feed list) first checks that the SDK environment is ready and
 * that the needed Activity or Context exists, and reports a failure to the listener with error
 * code -101. On success it stamps the ad type and start time, stores the listener and hands the
 * request, with the listener wrapped by AdCallbackProxy, to the registered AdLoader. Every load
 * method returns the request itself, including on failure.
 */
package com.garralia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralia.sdk.ads.factory.RetryPolicy;
import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.common.base.Recyclable;
import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.STTBaseListener;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.dl.STTDownloadConfirmListener;
import com.garralia.sdk.interfaces.feedlist.STTAdSize;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.splash.STTSplashAdListener;
import com.garralia.sdk.interfaces.video.STTFullScreenVideoAdListener;
import com.garralia.sdk.interfaces.video.STTRewardVideoAdListener;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.ad.click.AdViewProvider;

import java.util.UUID;

/**
 * Extends AbstractRecyclable, so hasFlag and recycle depend on its recycled state; the constructor
 * is private, so the Builder is the only way to get an instance.
 */
public final class AdRequest extends AbstractRecyclable {
	/**
	 * Mutable holder for request settings; public fields are set directly, and private ones go
	 * through the setters or the copy constructor.
	 */
	public final static class Builder {
		private Context context;
		private AdType adType = AdType.UNKNOWN;
		private Activity activity;
		public int flags = 1;
		private STTAdSize adSize = STTAdSize.AUTO;
		private String codeId;
		public int loadMode = 0;
		public ViewGroup container;
		private FrameLayout.LayoutParams layoutParams;
		public int requestCount;

		public String slotId;
		public String extra;
		private int retryCount = 0;

		private ServiceRegistry registry = ServiceRegistry.INSTANCE;

		public ParamStore extras = new ParamStore();

		private View customView;

		public STTVideoConfig videoConfig = STTVideoConfig.DEFAULT;
		public boolean muted = false;
		private boolean closed = false;
		public boolean keepScreenOn = true;
		private boolean enabled = true;
		/**
		 * If this is left as RetryPolicy.EMPTY, build2 swaps it for RetryPolicy.FACTORY.create();
		 * only the copy constructor puts another value here.
		 */
		private RetryPolicy loadState = RetryPolicy.EMPTY;
		public boolean fullscreen = false;
		private boolean visible = true;
		private String packageTag;
		public int index = -1;

		public STTDownloadConfirmListener downloadConfirmListener;

		/**
		 * How long a splash load may take before its error reaches the listener, in ms.
		 */
		public int timeoutMs = 0;
		public boolean supportVideo = false;
		public boolean volumeOn = false;
		public String rewardName;
		public int rewardAmount;
		public String userId;
		public STTVideoConfig videoSettings;
		public int loadType;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Keeps the Activity for the load methods that require one, but stores its application
		 * context, not the Activity, as context; a null activity throws NullPointerException here.
		 */
		public Builder(Activity activity) {
			this.activity = activity;
			context = activity.getApplicationContext();
		}

		/**
		 * Starts a builder from an existing request so a variant can be built; container,
		 * customView, listeners and a non-EMPTY retry policy are taken by reference, extras get a
		 * new ParamStore, and refreshInterval and adListener are not carried over. The built copy
		 * gets its own requestId, so it never equals the source.
		 */
		public Builder(AdRequest request) {
			context = request.context;
			adType = request.adType;
			activity = request.activity;
			flags = request.flags;
			adSize = request.adSize;
			codeId = request.codeId;
			loadMode = request.loadMode;
			container = request.container;
			layoutParams = request.layoutParams;
			requestCount = request.requestCount;
			slotId = request.slotId;
			extra = request.extra;
			retryCount = request.retryCount;
			registry = request.registry;
			extras = new ParamStore(request.extras);
			customView = request.customView;
			enabled = request.enabled;
			loadState = request.getLoadState();
			fullscreen = request.fullscreen;
			// A null config on the source leaves the builder at STTVideoConfig.DEFAULT; otherwise
			// the config goes through a new STTVideoConfig.Builder.
			STTVideoConfig s = request.videoConfig;
			if (s != null)
				videoConfig = new STTVideoConfig.Builder(s).build();
			muted = request.muted;
			visible = request.visible;
			index = request.index;
			downloadConfirmListener = request.getDownloadConfirmListener();
			packageTag = request.packageTag;
			// A copied builder replaces a null tag with an empty string, while a builder from the
			// other constructors leaves packageTag null.
			if (packageTag == null) {
				packageTag = "";
			}
			keepScreenOn = request.keepScreenOn;
			enabled = request.enabled;
			closed = request.closed;
			timeoutMs = request.timeoutMs;
			supportVideo = request.supportVideo;
			volumeOn = request.volumeOn;
			rewardName = request.rewardName;
			rewardAmount = request.rewardAmount;
			userId = request.userId;
			videoSettings = request.videoSettings;
			loadType = request.loadType;
		}

		/**
		 * Writes straight into the extras Bundle and returns this for chaining.
		 */
		public final Builder setExtraBoolean(String key, boolean value) {
			extras.bundle.putBoolean(key, value);
			return this;
		}

		/**
		 * Stores null as an empty string; codeId takes part in equals and hashCode of the built
		 * request.
		 */
		public final Builder setCodeId(String codeId) {
			if (codeId == null) {
				codeId = "";
			}
			this.codeId = codeId;
			return this;
		}

		public final Builder setCustomView(View view, FrameLayout.LayoutParams params) {
			this.customView = view;
			this.layoutParams = params;
			return this;
		}

		/**
		 * A null size falls back to STTAdSize.AUTO, so adSize is never null after this call.
		 */
		public final Builder setAdSize(STTAdSize adSize) {
			this.adSize = adSize == null ? STTAdSize.AUTO : adSize;
			return this;
		}

		/**
		 * Copies every builder field onto a new request whose constructor draws a fresh UUID, so
		 * the builder can be reused and each call yields a request with a different requestId.
		 */
		public final AdRequest build2() {
			final AdRequest request = new AdRequest(this.adType);

			request.context = this.context;
			request.activity = this.activity;
			request.flags = this.flags;
			request.adSize = this.adSize;
			request.codeId = this.codeId;
			request.loadMode = this.loadMode;
			request.container = this.container;
			request.requestCount = this.requestCount;
			request.slotId = this.slotId;
			request.extra = this.extra;
			request.retryCount = this.retryCount;
			request.registry = this.registry;
			// A new ParamStore, so later puts on the builder's extras do not reach this request.
			request.extras = new ParamStore(this.extras);
			request.customView = this.customView;
			request.layoutParams = this.layoutParams;
			request.enabled = this.enabled;
			request.videoConfig = this.videoConfig;
			request.muted = this.muted;
			request.closed = this.closed;
			request.index = this.index;
			request.packageTag = this.packageTag;
			request.keepScreenOn = this.keepScreenOn;

			// Assigns and captures the builder's policy in one step; the check below swaps EMPTY
			// for a factory-made policy, while any other policy stays shared with the builder by
			// reference.
			RetryPolicy s = request.loadState = this.loadState;
			request.fullscreen = this.fullscreen;
			request.visible = this.visible;
			if (s == RetryPolicy.EMPTY)
				request.loadState = RetryPolicy.FACTORY.create();
			request.downloadConfirmListener = this.downloadConfirmListener;
			request.timeoutMs = this.timeoutMs;
			request.supportVideo = this.supportVideo;
			request.volumeOn = this.volumeOn;
			request.rewardName = this.rewardName;
			request.rewardAmount = this.rewardAmount;
			request.userId = this.userId;
			request.videoSettings = this.videoSettings;
			request.loadType = this.loadType;

			return request;
		}

		/**
		 * Same as build2.
		 */
		public final AdRequest build() {
			return build2();
		}
	}

	/**
	 * Set to System.currentTimeMillis() by each load method, while createdTime is fixed when the
	 * object is created.
	 */
	public long startTime;
	public long createdTime = System.currentTimeMillis();
	/**
	 * Set to 2 only by loadSplash in this class.
	 */
	private int state = 0;

	public String codeId;
	public int flags = 1;

	public AdType adType = AdType.UNKNOWN;
	public STTAdSize adSize = STTAdSize.AUTO;
	public int loadMode = 0;
	boolean enabled = true;

	private AdChannel adSource = AdChannel.SDK;

	public int retryCount = 0;

	public STTAdListener adListener;
	public Recyclable callback;
	public ViewGroup container;
	public FrameLayout.LayoutParams layoutParams;

	public Context context;
	public Activity activity;
	public int requestCount;

	public String slotId;
	public String extra;

	ServiceRegistry registry = ServiceRegistry.INSTANCE;

	public ParamStore extras = new ParamStore();

	public View customView;
	public STTVideoConfig videoConfig = STTVideoConfig.DEFAULT;
	public boolean muted = false;
	public boolean keepScreenOn = true;
	public boolean closed = false;

	/**
	 * Package-private so the Builder copy constructor and recycle can swap it; read through
	 * getLoadState, which maps null to EMPTY.
	 */
	RetryPolicy loadState = RetryPolicy.EMPTY;
	public boolean fullscreen = false;
	/**
	 * Defaults to false here, but build2 always overwrites it from the builder, whose default is
	 * true.
	 */
	public boolean visible;

	public int index = -1;

	public int timeoutMs = 0;
	public boolean supportVideo = false;
	public boolean volumeOn = false;
	public String rewardName;
	public int rewardAmount;
	public String userId;
	public STTVideoConfig videoSettings;
	public int loadType;
	/**
	 * Seconds between banner refreshes; 0 keeps the first banner.
	 */
	public int refreshInterval = 0;

	/**
	 * Never returns null; callers compare the result with RetryPolicy.EMPTY by identity.
	 */
	public final RetryPolicy getLoadState() {
		return loadState == null ? RetryPolicy.EMPTY : loadState;
	}


	/**
	 * True when the int under "com.sdk.key.ESP" has bit 32 or bit 64 set: 96 or 33 give true, and
	 * 16 gives false; false after recycle or when the key is missing.
	 */
	public final boolean hasEspFlag() {
		return hasFlag("com.sdk.key.ESP", 32) || hasFlag("com.sdk.key.ESP", 64);
	}

	/**
	 * index starts at -1, which is neither primary (0) nor secondary (1).
	 */
	public final boolean isPrimary() {
		return index == 0;
	}

	public final boolean isSecondary() {
		return index == 1;
	}

	String packageTag;

	/**
	 * Falls back to STTDownloadConfirmListener.EMPTY, so callers get a non-null listener.
	 */
	public final STTDownloadConfirmListener getDownloadConfirmListener() {
		return this.downloadConfirmListener == null ? STTDownloadConfirmListener.EMPTY
		                                            : downloadConfirmListener;
	}

	STTDownloadConfirmListener downloadConfirmListener;

	/**
	 * Equal only with the same requestId and codeId; since each constructor call draws a random
	 * UUID, separately built requests differ unless the public requestId is reassigned.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		AdRequest other = (AdRequest) obj;
		if (!requestId.equals(other.requestId)) return false;
		return codeId == null ? other.codeId == null : codeId.equals(other.codeId);
	}

	/**
	 * Matches equals by combining the same two fields: 31 times the requestId hash, plus 0 when
	 * codeId is null.
	 */
	@Override
	public final int hashCode() {
		return requestId.hashCode() * 31 + (codeId == null ? 0 : codeId.hashCode());
	}


	private AdRequest(AdType adType) {
		this.adType = adType;
		requestId = UUID.randomUUID().toString();
	}


	/**
	 * Bitwise test of the int stored under key: with 6 stored, value 2 gives true and value 8
	 * gives false; a recycled request or a missing key gives false.
	 */
	public final boolean hasFlag(String key, int value) {
		if (isRecycled()) return false;
		if (!extras.contains(key)) return false;
		int v = extras.getInt(key);
		return (v & value) != 0;
	}


	public String requestId;


	/**
	 * Fails through the listener when activity is null, then loads with fullscreen true and load
	 * type 1; loadFullScreenVideo does the same with fullscreen false.
	 */
	public final AdRequest loadFullScreenVideoAsFullscreen(STTFullScreenVideoAdListener listener) {
		if (!hasActivity(listener)) return this;
		return loadFullScreenVideoWithType(listener, true, 1);
	}

	/**
	 * Reports error -101 to a non-null callback when no activity is set; with a null callback the
	 * caller only gets false.
	 */
	public final boolean hasActivity(STTBaseListener callback) {
		if (activity == null) {
			if (callback != null) {
				callback.onAdError(new STTAdError(-101, "检测请求的activity是否为null"));
			}
			return false;
		}
		return true;
	}

	/**
	 * Static check used by every load method; it delegates to SdkManager.isEnvironmentReady, so
	 * loads fail until init has stored a context and config and an AdViewProvider is registered.
	 */
	public static boolean checkSdkInitialized(STTBaseListener callback) {
		if (!SdkManager.isEnvironmentReady()) {
			if (callback != null) {
				callback.onAdError(new STTAdError(-101, "初始化失败!"));
			}
			return false;
		}
		return true;
	}


	public final boolean hasCustomView() {
		return customView != null;
	}

	/**
	 * Marks the request recycled through the superclass, then hands the cleanup to
	 * ThreadPool.runOnMainThread instead of running it inline; the result is always true.
	 */
	@Override
	public final boolean recycle() {
		super.recycle();
		ThreadPool.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				releaseCallback();
				RetryPolicy s = getLoadState();
				// Only a real policy is recycled; the shared EMPTY sentinel is left alone before
				// the field is reset to it.
				if (s != RetryPolicy.EMPTY) {
					getLoadState().recycle();
				}
				loadState = RetryPolicy.EMPTY;
				// Both storages of extras are cleared, so contains and hasFlag find nothing
				// afterwards; the listener becomes STTAdListener.EMPTY, not null.
				extras.bundle.clear();
				extras.values.clear();
				adListener = STTAdListener.EMPTY;
			}
		});
		return true;
	}

	/**
	 * The null check and reset mean that repeated calls, from recycle and from
	 * SdkManager.resetRequest, recycle a callback only once.
	 */
	final void releaseCallback() {
		if (callback != null) {
			callback.recycle();
			callback = null;
		}
	}

	/**
	 * Splash needs, in this order, a ready SDK, the main thread and an activity; each failed check
	 * reports -101 and returns the request unchanged. shouldLoad ends up in fullscreen.
	 */
	public final AdRequest loadSplash(STTSplashAdListener listener, boolean shouldLoad) {
		if (!checkSdkInitialized(listener)) return this;
		if (Looper.myLooper() != Looper.getMainLooper()){
			if (listener != null) {
				listener.onAdError(new STTAdError(-101, "必须在主线程中调用!"));
			}
		    return this;
		}

		if (!hasActivity(listener)) return this;

		adType = AdType.SPLASH;
		fullscreen = shouldLoad;
		startTime = System.currentTimeMillis();
		state = 2;
		adListener = listener;

		// Both services come from com.garralia.sdk.service.ServiceRegistry, not from the
		// deprecated core ServiceRegistry held in registry.
		final AdViewProvider adViewProvider = com.garralia.sdk.service.ServiceRegistry.getService(AdViewProvider.class);
		final AdLoader adLoader = com.garralia.sdk.service.ServiceRegistry.getService(AdLoader.class);
		// The view is created and stored in container before load is called, so the request handed
		// to the loader already carries it; any container set on the builder is replaced.
		container = adViewProvider.createView(this);
		adLoader.load(this, AdCallbackProxy.wrap(listener));
		return this;
	}


	public final AdRequest loadFullScreenVideo(STTFullScreenVideoAdListener listener) {
		if (!hasActivity(listener)) return this;
		return loadFullScreenVideoWithType(listener, false, 1);
	}


	/**
	 * Checks SDK readiness but not the activity; the two wrappers above do that check.
	 */
	public final AdRequest loadFullScreenVideoWithType(STTFullScreenVideoAdListener sttFullScreenVideoAdListener, boolean fullscreen, int loadType) {
		if (!checkSdkInitialized(sttFullScreenVideoAdListener)) {
			return this;
		}

		this.adType = AdType.FULL_SCREEN_VIDEO;
		// loadType is written onto the shared AdType.FULL_SCREEN_VIDEO constant, so every request
		// of that type sees the latest value; the request's own loadType field is not touched.
		this.adType.loadType = loadType;
		this.fullscreen = fullscreen;
		startTime = System.currentTimeMillis();
		adListener = sttFullScreenVideoAdListener;
		AdLoader loader = com.garralia.sdk.service.ServiceRegistry.getService(AdLoader.class);
		loader.load(this, AdCallbackProxy.wrap(sttFullScreenVideoAdListener));
		return this;
	}


	/**
	 * Checks SDK readiness before the activity, the reverse of the full-screen wrappers;
	 * eventValue is stored as fullscreen.
	 */
	public final AdRequest loadRewardVideo(final STTRewardVideoAdListener listener, boolean eventValue) {
		if (!checkSdkInitialized(listener)) {
			return this;
		}

		if (!hasActivity(listener)) return this;

		adType = AdType.REWARD_VIDEO;
		fullscreen = eventValue;
		startTime = System.currentTimeMillis();

		adListener = listener;
		AdLoader loader = com.garralia.sdk.service.ServiceRegistry.getService(AdLoader.class);
		loader.load(this, AdCallbackProxy.wrap(listener));
		return this;
	}

	/**
	 * Feed lists need only a context, so a builder made from a plain Context works; a null context
	 * reports -101.
	 */
	public final AdRequest loadFeedList(STTFeedListNativeAdListener listener) {
		if (!checkSdkInitialized(listener)) return this;

		if (context == null) {
			if (listener != null) {
				listener.onAdError(new STTAdError(-101, "检测请求的activity或context是否为null"));
			}
			return this;
		}
		adType = AdType.INFORMATION_FLOW;
		startTime = System.currentTimeMillis();
		adListener = listener;
		AdLoader loader = com.garralia.sdk.service.ServiceRegistry.getService(AdLoader.class);
		loader.load(this, AdCallbackProxy.wrap(listener));
		return this;
	}
}
