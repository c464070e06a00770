/*
 * Supplies the bidding flow's ad handlers, creating a new instance per call: an
 * ImpressionProcessor for feeds, whatever the config, and a SplashAdLoader for splash ads.
 */
package com.garralia.sdk.bidding;

import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.ads.factory.TypedAdFactory;
import com.garralia.sdk.feedlist.impl.ImpressionProcessor;
import com.garralia.sdk.splash.SplashAdLoader;

/**
 * 工厂（抽象工厂）
 */
public final class BidFactory extends TypedAdFactory {
    @Override
    public final AdHandler createFeedHandler(AdConfigResult adConfigResult) {
        return new ImpressionProcessor();
    }

    @Override
    public final AdHandler createSplashHandler() {
        return new SplashAdLoader();
    }
}
