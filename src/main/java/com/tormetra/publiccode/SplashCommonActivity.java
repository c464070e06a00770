/*
 * Shows a splash ad in the subclass's container, trying ad platforms in turn until one responds.
 * onCreate inflates the layout, and initPlatformOrder picks a start index into the configured
 * platform codes. loadNextPlatform dispatches each code to a loader, and a failed load or the
 * 3-second watchdog message handled in onMessage moves on. shownPlatforms records tried indices,
 * so returning to one ends the activity. exitArmed is set while resumed and cleared on pause, so
 * an ad that ends in the background finishes the activity on the next resume.
 */
package com.tormetra.publiccode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.splash.STTSplashAd;
import com.garralia.sdk.interfaces.splash.STTSplashAdExtListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.tormetra.publiccode.util.WeakCallbackHandler;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class SplashCommonActivity extends Activity implements WeakCallbackHandler.MessageListener{
	private String TAG = "SplashCommonActivity";
	/**
	 * Delivers delayed messages to onMessage; what 1 is the watchdog posted by the csj and stt
	 * loaders.
	 */
	private final WeakCallbackHandler handler = new WeakCallbackHandler(this);

	private boolean exitArmed;
	private ViewGroup adContainer;
	private String[] adPlatformOrder;
	/**
	 * Set by csj and stt responses and never reset, so once it is set no watchdog advances the
	 * platform.
	 */
	private boolean adResponded;
	/**
	 * Set by a csj click; onResume then ends the splash when the user returns.
	 */
	private boolean adClicked;
	private TTAdNative csjAdNative;
	STTSplashAd sttSplashAd;

	/**
	 * Holds boxed int indices already tried; contains compares them by value.
	 */
	private ArrayList shownPlatforms = new ArrayList();
	private int platformIndex = 0;

	/**
	 * Its errors fall back to loadCsjSplash(true), the last attempt; a loaded ad is shown in the
	 * container.
	 */
	private STTSplashAdExtListener sttListener = new STTSplashAdExtListener() {
		@Override
		public void onAdDismissed() {
			onSplashDone();
		}

		@Override
		public void onAdError(STTAdError error) {
			adResponded = true;
			loadCsjSplash(true);
		}

		@Override
		public void onAdExposure() {
			adResponded = true;
		}

		@Override
		public void onAdLoaded(STTAdController sttAdController) {
			sttSplashAd.show(adContainer);
		}

		@Override
		public void onAdClicked() {
			if (ConfigPrefs.isRecordUserActionOn(SplashCommonActivity.this)) {
				HttpClient.get(SplashCommonActivity.this, SearchUrlTracker.buildReportUrl(SplashCommonActivity.this, "click") + "&adplatform=stt&adtype=开屏1");
			}
		}

		@Override
		public void onAdShow() {
			adResponded = true;
		}

		@Override
		public void onAdSkip() {
			finishWithFade();
		}

		@Override
		public void onAdTick(long l) {

		}
	};


	public abstract ViewGroup getSplashContainer();
	public abstract int getLayoutResId();

	/**
	 * E.g. three codes and run number 5 start at (5 - 1) % 3 = 1; a single code keeps index 0.
	 */
	private void initPlatformOrder() {
		adPlatformOrder = ConfigPrefs.getSplashAdConfig(this);
		// 多个平台时按运行次数轮播
		if (adPlatformOrder.length > 1) {
			// 获取运行的次数
			long appRunNumber = ConfigPrefs.getAppRunNumber(this);
			// 按运行次数取模选出起始平台
			platformIndex = (int)((appRunNumber - 1) % adPlatformOrder.length);
			// Run number 0 would give -1, since Java's remainder keeps the sign; clamped to the
			// first code.
			if (platformIndex < 0) {
				platformIndex = 0;
			}
		}
		// 依次从当前索引开始，直到其中一个请求成功
		loadNextPlatform(false);
	}

	/**
	 * The fade transition is set right after finish, which the platform requires for it to apply
	 * to this exit.
	 */
	private void finishWithFade() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onMessage(Message message) {
		// Watchdog: if nothing has responded 3 seconds after a load began, this moves to the next
		// platform.
		if (message.what == 1) {
			if (!adResponded) {
				loadNextPlatform(true);
			}
		}
	}

	/**
	 * csjOver marks a final attempt: failures finish the activity instead of advancing.
	 */
	private void loadCsjSplash(final boolean csjOver) {
		try {
			// The watchdog is posted before loading, also when the SDK has no manager; a successful
			// load cancels it, and errors set adResponded so it does nothing.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessageDelayed(msg, 3000);
			TTAdManager mTTAdManager = AdSdkHelper.getAdManager();
			if (mTTAdManager == null) {
				// As the last try after an STT error the watchdog would do nothing: end here.
				if (csjOver) {
					finishWithFade();
				}
				return;
			}
			csjAdNative = mTTAdManager.createAdNative(this);
			// Each advance adds to shownPlatforms, so a changed size means this load is stale.
			final int attempt = shownPlatforms.size();

			String codeId = getString(R.string.csj_splashid);
			AdSlot adSlot = new AdSlot.Builder()
					.setCodeId(codeId)
					.setSupportDeepLink(true)
					.setImageAcceptedSize(1080, 1920)
					.build();

			if (csjAdNative == null) {
				csjAdNative = TTAdSdk.getAdManager().createAdNative(this);
			}
			csjAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
				@MainThread
				@Override
				public void onError(int code, String message) {
					if (attempt != shownPlatforms.size()) {
						return;
					}
					adResponded = true;
					if (csjOver) {
						finishWithFade();
					} else {
						loadNextPlatform(true);
					}
				}

				@MainThread
				@Override
				public void onTimeout() {
					if (attempt != shownPlatforms.size()) {
						return;
					}
					adResponded = true;
					if (csjOver) {
						finishWithFade();
					} else {
						loadNextPlatform(true);
					}
				}

				@MainThread
				@Override
				public void onSplashAdLoad(TTSplashAd ad) {
					if (attempt != shownPlatforms.size()) {
						return;
					}
					adResponded = true;
					// Drops the pending watchdog message now that an ad has arrived.
					handler.removeCallbacksAndMessages(null);
					if (ad == null) {
						if (csjOver) {
							finishWithFade();
						} else {
							loadNextPlatform(true);
						}
						return;
					}
					//获取SplashView
					View view = ad.getSplashView();
					//把SplashView添加到ViewGroup中
					adContainer.removeAllViews();
					adContainer.addView(view);

					//设置SplashView的交互监听器
					ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
						@Override
						public void onAdClicked(View view, int type) {
							adClicked = true;
							if (ConfigPrefs.isRecordUserActionOn(SplashCommonActivity.this)) {
								HttpClient.get(SplashCommonActivity.this, SearchUrlTracker.buildReportUrl(SplashCommonActivity.this, "click") + "&adplatform=csj&adtype=开屏1");
							}
						}

						@Override
						public void onAdShow(View view, int type) {
						}

						@Override
						public void onAdSkip() {
							finishWithFade();
						}

						@Override
						public void onAdTimeOver() {
							// Normal completion goes through onSplashDone, which defers the finish
							// while paused.
							onSplashDone();
						}
					});
				}
			}, 3000);

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(this, e);
		}
	}

	/**
	 * Posts no watchdog: only onNoAD advances, and dismissal goes through onSplashDone.
	 */
	private void loadGdtSplash() {
		String gdtAppid = getString(R.string.gdt_splashid);
		new SplashAD(this, gdtAppid, new SplashADListener() {
			@Override
			public void onADClicked() {
				if (ConfigPrefs.isRecordUserActionOn(SplashCommonActivity.this)) {
					HttpClient.get(SplashCommonActivity.this, SearchUrlTracker.buildReportUrl(SplashCommonActivity.this, "click") + "&adplatform=gdt&adtype=开屏1");
				}
			}

			@Override
			public void onADDismissed() {
				onSplashDone();
			}

			@Override
			public void onADPresent() {
			}

			@Override
			public void onADExposure() {
			}

			@Override
			public void onADLoaded(long expireTimestamp) {
			}

			@Override
			public void onNoAD(AdError adError) {
				loadNextPlatform(true);
			}

			@Override
			public void onADTick(long millisUntilFinished) {
			}
		}).fetchAndShowIn(adContainer);
	}

	private void loadSttSplash() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 3000);

		adContainer.removeAllViews();

		sttSplashAd = new STTSplashAd(getResources().getString(R.string.stt_splashid), sttListener);
		try {
			// A load that throws falls back the same way as onAdError.
			sttSplashAd.load(this);
		} catch (Exception e) {
			e.printStackTrace();
			adResponded = true;
			loadCsjSplash(true);
		}

	}

	/**
	 * Finishes if resumed; otherwise arms exitArmed so the next onResume finishes.
	 */
	private void onSplashDone() {
		if (exitArmed) {
			finishWithFade();
		} else {
			exitArmed = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		adContainer = getSplashContainer();
		initPlatformOrder();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//页面退出时销毁开屏广告
		if(sttSplashAd != null){
			sttSplashAd.recycle();
			sttSplashAd = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home key-down events are consumed here rather than passed to the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		exitArmed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning after a csj click ends the splash.
		if (adClicked) {
			finishWithFade();
			return;
		}
		// exitArmed is still true here only if the ad ended while paused.
		if (exitArmed) {
			onSplashDone();
		}
		exitArmed = true;
	}

	/**
	 * With next true, marks the current index as tried and steps to the following one before
	 * loading.
	 */
	private void loadNextPlatform(boolean next) {
		if (next) {
			shownPlatforms.add(platformIndex);
			platformIndex++;
			// A single configured code expands to a fixed three-code order starting with the same
			// code, so the incremented index 1 exists; codes other than 0, 1 and 2 stay
			// unexpanded.
			if (adPlatformOrder.length == 1) {
				switch (adPlatformOrder[0]) {
					case "0":
						adPlatformOrder = new String[]{"0", "2", "1"};
						break;
					case "1":
						adPlatformOrder = new String[]{"1","0","2"};
						break;
					case "2":
						adPlatformOrder = new String[]{"2", "1", "0"};
						break;
				}
			}
			// Wraps to the start; reaching an index already in shownPlatforms then ends the splash
			// below.
			if (platformIndex == adPlatformOrder.length) {
				platformIndex = 0;
			}
		}
		if (!shownPlatforms.contains(platformIndex)) {
			switch (adPlatformOrder[platformIndex]) {
				case "0":
					loadGdtSplash();
					break;
				case "1":
					// Code 1 uses the stt loader only on the first pass with a single configured
					// code and its SDK initialised; otherwise it uses the csj loader.
					if (adPlatformOrder.length == 1) {
						if (ConfigPrefs.isSttsdkInited(this)) {
							loadSttSplash();
						} else {
							loadCsjSplash(false);
						}
					} else {
						loadCsjSplash(false);
					}
					break;
				case "2":
					loadCsjSplash(false);
					break;
				// Unknown codes end the splash.
				default:
					finishWithFade();
			}
		} else {
			finishWithFade();
		}
	}
}
