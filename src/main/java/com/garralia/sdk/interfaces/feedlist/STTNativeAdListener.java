package com.garralia.sdk.interfaces.feedlist;

/**
 * 原生自渲染广告回调接口
 */
public interface STTNativeAdListener extends STTAdDataListener {

}
