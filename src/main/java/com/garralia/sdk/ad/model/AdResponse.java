/*
 * Carries one ad request with the config result it was answered by, a callback source rank and a
 * priority. Instances come from create or its shortcuts, and the getters derive labels from the
 * config result.
 */
package com.garralia.sdk.ad.model;

import android.text.TextUtils;

import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.base.config.BaseConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.helper.TagStore;
import com.garralia.sdk.view.ad2.AdState;

/**
 * 广告请求返回的数据
 */
public final class AdResponse extends BaseConfig {

    /**
     * 广告请求
     */
    public AdRequest request;
    /**
     * 广告返回来源
     */
    public AdConfigResult type = AdConfigResult.NONE;
    public AdCallback sourceRank = AdCallback.NONE;
    /**
     * 广告优先级
     */
    public int priority = 0;
    /**
     * 广告配置
     */
    private AdState config = AdState.NONE;

    public static AdResponse create(AdRequest request, AdConfigResult type, AdCallback sourceRank) {
        AdResponse data = new AdResponse();
        data.request = request;
        data.type = type;
        data.sourceRank = sourceRank;
        return data;
    }

    public static AdResponse fromRequest(AdRequest request) {
        return create(request, AdConfigResult.NONE, AdCallback.NONE);
    }

    public static AdResponse fromResponse(AdRequest request) {
        Object old = null;
        // Looks in the request's extras under a key built by TagStore from the request. A response
        // is built only when the stored value is an AdConfigResult; otherwise, or for a null
        // request, the method returns null.
        if (request != null && !TextUtils.isEmpty("arequesresponsedata")) {
            String key = TagStore.buildKey(request, "arequesresponsedata");
            old = request.extras.getValue(key);
        }
        AdResponse adResponse = null;
        if (old != null && old instanceof AdConfigResult) {
            AdConfigResult existing = (AdConfigResult) old;
            adResponse = create(request, existing, AdCallback.NONE);
        }
        return adResponse;
    }

    public final String getSourceKind() {
        // Yields "unknow" for NONE, otherwise "sdk" or "api" according to type.isSdk().
        return AdConfigResult.NONE == type ? "unknow" : (type.isSdk() ? "sdk" : "api");
    }

    public final String getTypeName() {
        // Returns null rather than failing when type is null.
        String typeName = type != null ? type.typeName : null;
        return typeName;
    }

    @Override
    public final boolean recycle() {
        // Runs the base recycle, but always reports false whatever the base call returned.
        super.recycle();
        return false;
    }
}
