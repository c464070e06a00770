package com.garralia.sdk.ad.model;

/**
 * 广告竞价配置
 */
public final class BidInfo {
    /**
     * 广告竞价名称
     */
    public String name;
    /**
     * 广告竞价权重
     */
    public float weight;
}
