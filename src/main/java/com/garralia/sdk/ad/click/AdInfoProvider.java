/*
 * Declares a Service contract for getting a verification config from an AdRequest, building an
 * AdHandler view from an AdResponse, running verification asynchronously through an AdCallback,
 * and loading a CidConfig by cid.
 */
package com.garralia.sdk.ad.click;

import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.config.CidConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.service.Service;

public interface AdInfoProvider extends Service {

    AdConfigResult getVerifyRequest(AdRequest request);

    AdHandler createView(AdResponse adResponse);

    /**
     * 验证广告，获取广告结果
     */
    void requestVerify(final AdRequest adRequest, final AdCallback<AdResponse, String> callback);

    CidConfig loadSettings(String cid);

}
