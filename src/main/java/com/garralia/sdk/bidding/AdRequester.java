/*
 * Sends one bid request for an ad slot and reports the outcome through AdRequestCallback.
 * BidRequestBuilder supplies the JSON body and HttpExecutor runs the HTTP call. A non-empty reply
 * is parsed by BidResponseParser and tagged with the slot type and the originating AdResponse
 * before it is passed on. Each failure path reports an STTAdError with its own code, which shows
 * where the request failed.
 */
package com.garralia.sdk.bidding;

import android.text.TextUtils;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.error.ImageError;
import com.garralia.sdk.base.net.http.AdNetworkRequest;
import com.garralia.sdk.base.net.http.HttpExecutor;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.interfaces.STTAdError;

import org.json.JSONObject;

/**
 * 广告请求工具类。
 */
public final class AdRequester {

    /**
     * 发送广告请求。
     */
    public static void requestAd(final AdResponse adResponse, AdSlot slot, final AdRequestCallback callback) {
        // The body is built from adResponse.type.getSlot(); the slot argument supplies only the
        // URL and the slot type.
        try {
            final int slotType = slot.slotType;
            String requestUrl = slot.requestUrl;
            JSONObject postParams = BidRequestBuilder.buildRequest(adResponse.request.context, adResponse.type.getSlot());
            Logger.logJson(AdHelper.formatJson(postParams.toString()), "api requrl = " + requestUrl + " , prms ↓");

            AdNetworkRequest htpRequest = new AdNetworkRequest(requestUrl, postParams, new ImageCallbacks.ImageLoadListener() {
                @Override
                public void onLoad(Object result) {
                    String response = (String) result;
                    Logger.debug("APIREQS", "APIRSTSERVDTA.ONRES ETR");

                    Logger.debug("APIREQS", "response = " + response);

                    // Success depends only on status 200. An unparsable body leaves status at -1
                    // and gives 150000, an empty body gives 150001, and a successful response may
                    // still carry no bids.
                    if (!TextUtils.isEmpty(response)) {
                        // 解析 Response 数据
                        BidResponse bidResponse = BidResponseParser.parseResponse(response);
                        bidResponse.slotType = slotType;
                        bidResponse.adContext = adResponse;

                        // 广告填充中
                        if (bidResponse.isSuccess()) {
                            callback.onSuccess(bidResponse);
                        } else {
                            callback.onError(new STTAdError(150000, "广告无填充"));
                        }
                    } else {
                        callback.onError(new STTAdError(150001, "广告无填充"));
                    }
                }
            }, new ImageCallbacks.ErrorListener() {
                @Override
                public void onError(ImageError error) {
                    error.logError();
                    Logger.debug("APIREQS", "APILDADTA.ONERRRES ETR");
                    // Network and HTTP failures end here with 150002.
                    callback.onError(new STTAdError(150002, "广告无填充"));
                }
            });

            HttpExecutor.execute(htpRequest);

        } catch (Exception e) {
            e.printStackTrace();
            // An exception while building or submitting the request gives 150003.
            callback.onError(new STTAdError(150003, "广告无填充"));
        }
    }

    public interface AdRequestCallback {

        void onSuccess(BidResponse bidResponse);

        void onError(STTAdError error);

    }
}
