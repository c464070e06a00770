/*
 * Picks an ad handler by ad type. Splash requests always get a new SplashAd and interstitial
 * requests always get the shared EMPTY handler. Feed requests are routed by the config result.
 */
package com.garralia.sdk.feed;

import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.ads.factory.TypedAdFactory;
import com.garralia.sdk.feed.jd.JdFeedAdLoader;
import com.garralia.sdk.feed.standard.SplashAd;

public final class FeedAdProvider extends TypedAdFactory {

    @Override
    public AdHandler createSplashHandler() {
        return new SplashAd();
    }

    @Override
    public AdHandler createFeedHandler(AdConfigResult config) {
        // The empty check runs before the feed-list check, so an empty config gets EMPTY whatever
        // isFeedList says. A non-empty config that is not a feed list gets null.
        if (config.isEmpty()) {
            return AdHandler.EMPTY;
        }
        if (config.isFeedList()) {
            return new JdFeedAdLoader();
        }
        return null;
    }

    @Override
    public AdHandler createInterstitialHandler(AdRequest adRequest) {
        return AdHandler.EMPTY;
    }

}
