package com.garralia.sdk.ad.loader;

import com.garralia.sdk.service.Service;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.banner.STTBannerAdListener;
import com.garralia.sdk.interfaces.feedlist.STTFeedListAdListener;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeExpressLoadListener;
import com.garralia.sdk.interfaces.interstitial.STTExpressInterstitialAdListener;
import com.garralia.sdk.interfaces.interstitial.STTInterstitialAdListener;
import com.garralia.sdk.interfaces.splash.STTSplashAdListener;
import com.garralia.sdk.interfaces.video.STTFullScreenVideoAdListener;
import com.garralia.sdk.interfaces.video.STTRewardVideoAdListener;

/**
 * 广告加载器接口定义
 */
public interface AdLoader extends Service {

    /**
     * 按请求的广告类型与监听器类型分派到下面的加载方法
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void load(AdRequest request, STTAdListener listener);

    /**
     * Banner 加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadBanner(AdRequest request, STTBannerAdListener listener);

    /**
     * 信息流加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadFeedList(AdRequest request, STTFeedListAdListener listener);

    /**
     * 信息流加载-原生渲染
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadFeedListNative(AdRequest request, STTFeedListNativeAdListener listener);

    /**
     * 原生模版广告加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadNativeExpress(AdRequest request, STTNativeExpressLoadListener listener);

    /**
     * 插屏(Express模版)加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadExpressInterstitial(AdRequest request, STTExpressInterstitialAdListener listener);

    /**
     * 插屏加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadInterstitial(AdRequest request, STTInterstitialAdListener listener);

    /**
     * 开屏加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadSplash(AdRequest request, STTSplashAdListener listener);

    /**
     * 全屏视频加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadFullScreenVideo(AdRequest request, STTFullScreenVideoAdListener listener);

    /**
     * 激励视频加载
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void loadRewardVideo(AdRequest request, STTRewardVideoAdListener listener);

    /**
     * 插屏(Express模版)广告展示
     *
     * @param request  请求参数
     * @param listener 广告监听
     */
    void showExpressInterstitial(AdRequest request, STTExpressInterstitialAdListener listener);
}
