package com.garralia.sdk.view.strategy;

import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.ads.factory.TypedAdFactory;
import com.garralia.sdk.view.strategy.banner.BannerStrategy;
import com.garralia.sdk.view.adapter.gdt.express.ExpressAdHandler;
import com.garralia.sdk.view.adapter.gdt.feed.GdtFeedController;
import com.garralia.sdk.view.adapter.gdt.feed.GdtFeedHandler;
import com.garralia.sdk.gdt.interstitial.GdtHalfScreenInterstitial;
import com.garralia.sdk.gdt.interstitial.GdtInterstitialAd;
import com.garralia.sdk.rewardvideo.InterstitialVideoAd;
import com.garralia.sdk.view.adapter.gdt.video.RewardInterstitialAd;
import com.garralia.sdk.rewardvideo.RewardVideoAd;
import com.garralia.sdk.rewardvideo.RewardVideoController;

/**
 * Picks the handler class for each ad type from the request or config. Every call builds a new
 * handler.
 */
public final class StrategyFactory extends TypedAdFactory {

	@Override
	public final AdHandler createSplashHandler() {
		return new ExpressAdHandler();
	}

	@Override
	public final AdHandler createFeedHandler(AdConfigResult config) {
		if (config.isFeedHandler()) {
			return new GdtFeedHandler();
		} else if (config.isFeedController()) {
			return new GdtFeedController();
		} else {
			// Neither feed flag is set, so no handler is made and callers must cope with null.
			return null;
		}
	}

	@Override
	public final AdHandler createInterstitialHandler(AdRequest request) {
		// Primary and secondary requests both get the half-screen interstitial. Any other request
		// gets the full one.
		if (request.isPrimary()) {
			return new GdtHalfScreenInterstitial();
		} else if (request.isSecondary()) {
			return new GdtHalfScreenInterstitial();
		}
		return new GdtInterstitialAd();
	}

	@Override
	public final AdHandler createBannerHandler() {
		return new BannerStrategy();
	}

	@Override
	public final AdHandler createRewardVideoHandler(final AdRequest request) {
		// Only videoMode 2 selects this handler. Every other value, including 0, uses the
		// controller.
		if (request.adType.loadType == 2) {
			return new RewardVideoAd();
		}
		return new RewardVideoController();
	}

	@Override
	public final AdHandler createFullScreenVideoHandler(final AdRequest request) {
		if (request.adType.loadType == 2) {
			return new RewardInterstitialAd();
		}
		return new InterstitialVideoAd();
	}
}
