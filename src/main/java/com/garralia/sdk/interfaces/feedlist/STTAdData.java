package com.garralia.sdk.interfaces.feedlist;

/**
 * 广告数据的标记接口
 */
public interface STTAdData {
}
