/*
 * Routes handler creation by the request's ad type. createHandler picks one per-type hook, and
 * each hook returns null unless a subclass overrides it. In AdFactory's default factory, a null
 * result becomes AdHandler.EMPTY.
 */
package com.garralia.sdk.ads.factory;

import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.interfaces.exception.STTRuntimeException;

/**
 * 按照不同的类型去创建广告
 */
public abstract class TypedAdFactory extends AdFactory {

    /**
     * create is final and always throws STTRuntimeException, so subclasses are reached only
     * through createHandler.
     */
    @Override
    public final AdHandler create(AdResponse response) {
        throw new STTRuntimeException("AHalFctorAdptrnt suortcreatdHder");
    }

    protected AdHandler createSplashHandler() {
        return null;
    }

    /**
     * Only the feed hook receives the config. The interstitial, reward video and full-screen video
     * hooks get the request, and the splash and banner hooks get nothing.
     */
    protected AdHandler createFeedHandler(AdConfigResult type) {
        return null;
    }

    protected AdHandler createInterstitialHandler(AdRequest request) {
        return null;
    }

    protected AdHandler createBannerHandler() {
        return null;
    }

    protected AdHandler createRewardVideoHandler(AdRequest request) {
        return null;
    }

    protected AdHandler createFullScreenVideoHandler(AdRequest request) {
        return null;
    }

    /**
     * Types are compared by identity. REWARD_VIDEO_DOWNLOAD, any unlisted type and null all give
     * null, while a BANNER request calls createBannerHandler and ignores type.
     */
    @Override
    protected final AdHandler createHandler(AdRequest request, AdConfigResult type) {
        AdType adType = request.adType;
        if(AdType.SPLASH==adType){
            return createSplashHandler();
        }else if(AdType.INFORMATION_FLOW==adType){
            return createFeedHandler(type);
        }else if(AdType.INTERSTITIAL==adType){
            return createInterstitialHandler(request);
        }else if(AdType.BANNER==adType){
            return createBannerHandler();
        }else if(AdType.REWARD_VIDEO==adType){
            return createRewardVideoHandler(request);
        }else if(AdType.REWARD_VIDEO_DOWNLOAD==adType){
            return null;
        }else if(AdType.FULL_SCREEN_VIDEO==adType){
            return createFullScreenVideoHandler(request);
        }else{
            return null;
        }
    }
}
