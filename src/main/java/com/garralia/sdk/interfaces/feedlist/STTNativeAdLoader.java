package com.garralia.sdk.interfaces.feedlist;

/**
 * Covers loading the ad material, which comes after the ad itself has loaded.
 */
public interface STTNativeAdLoader {

    /**
     * 功能描述: 广告是否加载广告素材成功
     * @return: true:加载成功， false:加载失败
     */
    boolean isLoaded();

    /**
     * 功能描述: 加载广告素材
     * @param:listener 广告素材加载回调
     * @return: 返回是否启动了加载请求
     */
    boolean load(STTAdLoadListener listener);
}
