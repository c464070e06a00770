/*
 * Implements AdLoader by routing each load call to a static entry point on the handler for that ad
 * format. The load method picks the target from the request's adType together with the listener's
 * runtime interface. Most of the per-format methods first replace the listener with an
 * AdCallbackProxy wrapper, so the handler calls back through the proxy rather than directly into
 * the caller's listener. The class declares no fields of its own, and each call goes straight
 * through to its handler.
 */
package com.garralia.sdk.ad.loader;

import com.garralia.sdk.service.ServiceBase;
import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.STTBaseListener;
import com.garralia.sdk.interfaces.banner.STTBannerAdListener;
import com.garralia.sdk.interfaces.feedlist.STTFeedListAdListener;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeExpressLoadListener;
import com.garralia.sdk.interfaces.interstitial.STTExpressInterstitialAdListener;
import com.garralia.sdk.interfaces.interstitial.STTInterstitialAdListener;
import com.garralia.sdk.interfaces.splash.STTSplashAdListener;
import com.garralia.sdk.interfaces.video.STTFullScreenVideoAdListener;
import com.garralia.sdk.interfaces.video.STTRewardVideoAdListener;
import com.garralia.sdk.ad.handler.BannerHandler;
import com.garralia.sdk.ad.handler.DualSplashLoader;
import com.garralia.sdk.ad.handler.ExpressInterstitialAdHandler;
import com.garralia.sdk.ad.handler.FeedListHandler;
import com.garralia.sdk.ad.handler.FeedListNativeAdHandler;
import com.garralia.sdk.ad.handler.FullScreenVideoAdHandler;
import com.garralia.sdk.ad.handler.InterstitialAdHandler;
import com.garralia.sdk.ad.handler.NativeExpressHandler;
import com.garralia.sdk.ad.handler.RewardVideoAdHandler;

/**
 * 广告加载器具体实现
 */
public final class AdLoaderImpl extends ServiceBase implements AdLoader {

    /**
     * Hands the AdLoader interface to ServiceBase as the type this service is registered under.
     */
    public AdLoaderImpl() {
        super(AdLoader.class);
    }

    /**
     * Sends the request to the loader of its ad type; the listener's type picks among the feed
     * and interstitial loaders. A type no loader serves is reported to the listener as -1.
     */
    @Override
    public void load(AdRequest request, STTAdListener listener) {
        AdType type = request.adType;
        // Branches are tried top to bottom and the first match wins. A listener that implements
        // several interfaces is therefore routed by branch order: one that is both
        // STTFeedListNativeAdListener and STTFeedListAdListener goes to loadFeedListNative. A
        // known type paired with the wrong listener kind, such as SPLASH with a banner listener,
        // falls through to the error branch. When nothing matches and the listener is not an
        // STTBaseListener, load returns without any callback.
        if (AdType.SPLASH == type && listener instanceof STTSplashAdListener) {
            loadSplash(request, (STTSplashAdListener) listener);
        } else if (AdType.INFORMATION_FLOW == type && listener instanceof STTFeedListNativeAdListener) {
            loadFeedListNative(request, (STTFeedListNativeAdListener) listener);
        } else if (AdType.INFORMATION_FLOW == type && listener instanceof STTNativeExpressLoadListener) {
            loadNativeExpress(request, (STTNativeExpressLoadListener) listener);
        } else if (AdType.INFORMATION_FLOW == type && listener instanceof STTFeedListAdListener) {
            loadFeedList(request, (STTFeedListAdListener) listener);
        } else if (AdType.INTERSTITIAL == type && listener instanceof STTExpressInterstitialAdListener) {
            loadExpressInterstitial(request, (STTExpressInterstitialAdListener) listener);
        } else if (AdType.INTERSTITIAL == type && listener instanceof STTInterstitialAdListener) {
            loadInterstitial(request, (STTInterstitialAdListener) listener);
        } else if (AdType.BANNER == type && listener instanceof STTBannerAdListener) {
            loadBanner(request, (STTBannerAdListener) listener);
        } else if (AdType.REWARD_VIDEO == type && listener instanceof STTRewardVideoAdListener) {
            loadRewardVideo(request, (STTRewardVideoAdListener) listener);
        } else if (AdType.FULL_SCREEN_VIDEO == type && listener instanceof STTFullScreenVideoAdListener) {
            loadFullScreenVideo(request, (STTFullScreenVideoAdListener) listener);
        } else if (listener instanceof STTBaseListener) {
            ((STTBaseListener) listener).onAdError(new STTAdError(-1, "unsupported ad type " + type.name));
        }
    }

    /**
     * Banner 加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadBanner(AdRequest request, STTBannerAdListener listener) {
        // The handler receives the proxied listener, so every banner callback passes through
        // AdCallbackProxy before reaching the caller.
        listener = AdCallbackProxy.wrap(listener);
        BannerHandler.start(request, listener);
    }

    /**
     * 信息流加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadFeedList(AdRequest request, STTFeedListAdListener listener) {
        // Same wrap-then-start order as the banner path; the feed handler only ever sees the
        // proxy.
        listener = AdCallbackProxy.wrap(listener);
        FeedListHandler.start(request, listener);
    }

    /**
     * 信息流加载-原生渲染
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadFeedListNative(AdRequest request, STTFeedListNativeAdListener listener) {
        // Native-rendered feed ads use the handler's startFeedLoad entry with the wrapped
        // listener.
        listener = AdCallbackProxy.wrap(listener);
        FeedListNativeAdHandler.startFeedLoad(request, listener);
    }

    /**
     * 原生模版广告加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadNativeExpress(AdRequest request, STTNativeExpressLoadListener listener) {
        // The template feed path wraps the listener before NativeExpressHandler.start, matching
        // the other feed loaders.
        listener = AdCallbackProxy.wrap(listener);
        NativeExpressHandler.start(request, listener);
    }

    /**
     * 插屏(Express模版)加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadExpressInterstitial(AdRequest request, STTExpressInterstitialAdListener listener) {
        // The listener goes to the handler exactly as the caller gave it, with no AdCallbackProxy
        // wrap, unlike the banner, feed, interstitial, splash and reward paths.
        ExpressInterstitialAdHandler.startExpressInterstitialLoad(request, listener);
    }

    /**
     * 插屏加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadInterstitial(AdRequest request, STTInterstitialAdListener listener) {
        listener = AdCallbackProxy.wrap(listener);
        // The wrapped listener is what InterstitialAdHandler keeps and calls back.
        InterstitialAdHandler.startInterstitialLoad(request, listener);
    }

    /**
     * 开屏加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadSplash(AdRequest request, STTSplashAdListener listener) {
        // 广告回调代理
        listener = AdCallbackProxy.wrap(listener);
        // Splash loading goes through DualSplashLoader.load rather than a handler start method,
        // and it receives the proxied listener.
        DualSplashLoader.load(request, listener);
    }

    /**
     * 全屏视频加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadFullScreenVideo(AdRequest request, STTFullScreenVideoAdListener listener) {
        // As with the express interstitial path, the full-screen video handler is given the
        // caller's listener unwrapped.
        FullScreenVideoAdHandler.startFullScreenLoad(request, listener);
    }

    /**
     * 激励视频加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void loadRewardVideo(AdRequest request, STTRewardVideoAdListener listener) {
        listener = AdCallbackProxy.wrap(listener);
        // Reward video callbacks are routed through the proxy, because the handler only holds the
        // wrapped listener.
        RewardVideoAdHandler.startRewardVideoLoad(request, listener);
    }

    /**
     * 插屏(Express模版)广告展示
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    @Override
    public void showExpressInterstitial(AdRequest request, STTExpressInterstitialAdListener listener) {
        ExpressInterstitialAdHandler.startExpressInterstitialLoad(request, listener);
    }
}
