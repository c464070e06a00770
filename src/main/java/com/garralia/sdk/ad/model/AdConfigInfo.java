package com.garralia.sdk.ad.model;

import java.util.List;

/**
 * 广告配置信息类
 */
public final class AdConfigInfo {
    /**
     * 默认的广告配置信息
     */
    public static AdConfigInfo DEFAULT = new AdConfigInfo();
    /**
     * 广告配置信息标题
     */
    public String name;
    /**
     * 广告配置信息参数名称的集合
     */
    public List<String> keys;
    /**
     * 广告配置信息参数值的集合
     */
    public List<String> values;
    /**
     * 广告配置信息展现形式的等级
     */
    public int level;
}
