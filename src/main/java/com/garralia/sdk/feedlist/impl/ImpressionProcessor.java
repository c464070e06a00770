package com.garralia.sdk.feedlist.impl;

import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.bidding.AdRequester;
import com.garralia.sdk.bidding.BidResponse;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.view.ad.ClickableNativeAdData;
import com.garralia.sdk.view.ad.NativeAdController;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads feed ads from the SDK's own bidding API (the slot's request URL): each bid becomes a
 * {@link NativeAdBinder} and the list is posted as "loaded"; a failed request as "error".
 */
public final class ImpressionProcessor extends NativeAdController {

    @Override
    protected void doLoad(final AdResponse response, AdSlot slot) {
        AdRequester.requestAd(response, slot, new AdRequester.AdRequestCallback() {
            @Override
            public void onSuccess(BidResponse bidResponse) {
                List<ClickableNativeAdData> data = new ArrayList<>();
                for (BidResponse.Bid bid : bidResponse.bids) {
                    NativeAdBinder ad = new NativeAdBinder(bidResponse, bid);
                    ads.add(ad);
                    data.add(new ClickableNativeAdData(response, ad));
                }
                EventCenter.post(Event.obtainWithExtras("loaded", response, data));
            }

            @Override
            public void onError(STTAdError error) {
                EventCenter.post(Event.obtainWithExtras("error", response, error));
            }
        });
    }
}
