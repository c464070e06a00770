/*
 * Loads one batch of GDT native feed ads for a response. Each returned item is wrapped in a
 * GdtNativeAd, kept in the controller's ads list, and wrapped again for the "loaded" event. An
 * empty result goes through the same path as a GDT failure, so listeners see an "error" either
 * way.
 */
package com.garralia.sdk.view.adapter.gdt.feed;

import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.gdt.feed.GdtNativeAd;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.view.ad.ClickableNativeAdData;
import com.garralia.sdk.view.ad.NativeAdController;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads GDT native (self-rendered) feed ads: each loaded ad becomes a {@link GdtNativeAd} and the
 * list is posted as "loaded"; no ad is posted as "error".
 */
public class GdtFeedHandler extends NativeAdController {

    @Override
    protected void doLoad(final AdResponse response, AdSlot slot) {
        // Asks for at least one ad: flags of 0 or below gives 1, and flags 3 asks for 3.
        int count = Math.max(1, response.request.flags);
        new NativeUnifiedAD(response.request.context, slot.posId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list == null || list.isEmpty()) {
                    // A null or empty list becomes error code 110000, so it is reported the same
                    // way as GDT's own no-ad case.
                    onNoAD(new AdError(110000, "数据为空"));
                    return;
                }
                List<ClickableNativeAdData> data = new ArrayList<>();
                for (NativeUnifiedADData item : list) {
                    GdtNativeAd ad = new GdtNativeAd(item, response);
                    // Kept on the controller as well as sent out, so the loaded ads outlive the
                    // event.
                    ads.add(ad);
                    data.add(new ClickableNativeAdData(response, ad));
                }
                // Every ad in the batch shares this response, which is marked priority 1 before
                // "loaded" goes out.
                response.priority = 1;
                EventCenter.post(Event.obtainWithExtras("loaded", response, data));
            }

            @Override
            public void onNoAD(AdError error) {
                // GDT's own code and message are passed on unchanged.
                EventCenter.post(Event.obtainWithExtras("error", response,
                        new STTAdError(error.getErrorCode(), error.getErrorMsg())));
            }
        }).loadData(count);
    }
}
