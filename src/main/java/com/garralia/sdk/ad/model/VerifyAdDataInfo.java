/*
 * Holds an ad's industry ID, title and description, which toString prints with the title and
 * description quoted.
 */
package com.garralia.sdk.ad.model;

/**
 * 广告素材校验数据
 */
public final class VerifyAdDataInfo {
    /**
     * 广告行业ID
     */
    public long adIndustryId;
    /**
     * 标题
     */
    public String title;
    /**
     * 详细描述
     */
    public String desc;

    @Override
    public String toString() {
        String strValue = "VerifyAdDataInfo{adIndustryID=" + adIndustryId + ", title='" + title + '\'' + ", desc='" +
                desc + '\'' + '}';
        return strValue;
    }
}
