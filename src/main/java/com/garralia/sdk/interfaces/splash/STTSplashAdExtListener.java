/*
 * Adds load, skip and countdown callbacks to the basic splash listener; STTSplashAd forwards these
 * only to listeners of this type.
 */
package com.garralia.sdk.interfaces.splash;

import com.garralia.sdk.interfaces.STTAdController;

public interface STTSplashAdExtListener extends STTSplashAdListener {
    /**
     * 广告加载成功，调用 {@link STTAdController#show(android.view.ViewGroup)} 展示广告
     */
    void onAdLoaded(STTAdController adController);

    void onAdSkip();    //用户点击跳过广告回调

    /**
     * 广告倒计时
     */
    void onAdTick(long tick);
}
