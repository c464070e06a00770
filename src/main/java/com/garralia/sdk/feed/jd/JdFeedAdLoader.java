/*
 * Requests a Jad feed ad for one AdResponse and AdSlot. It first fills in missing image
 * dimensions, initializes the SDK with the slot's appId, builds a JadNativeSlot and loads against
 * the top Activity. The load callback wraps the first material item in a JdFeedAd, converts it and
 * posts it inside a one-element list. Empty results, SDK failures and a missing Activity each post
 * an error event instead.
 */
package com.garralia.sdk.feed.jd;

import android.app.Activity;
import android.content.Context;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.activity.ActivityStack;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.base.util.ActivityUtils;
import com.garralia.sdk.debug.Converter;
import com.garralia.sdk.helper.SdkInitializer;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.view.ad.ClickableNativeAdData;
import com.garralia.sdk.view.ad.NativeAdController;
import com.jd.ad.sdk.JadAdNative;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a single JD feed ad per request. Success and failure reach subscribers as "loaded" or
 * "error" events on EventCenter, not as a return value.
 */
public final class JdFeedAdLoader extends NativeAdController {

    private volatile boolean loading = false;
    private boolean requested = false;

    @Override
    public void doLoad(final AdResponse adRequest, AdSlot adSlot) throws STTException {

        try {
            Logger.debug("JDNIVFLAHI", "hadetr");
            Context context = adRequest.request.context;
            String cid = adSlot.appId;
            String slot = adSlot.placementId;

            int iw = adSlot.imageWidth;
            int ih = adSlot.imageHeight;
            Logger.debug("JDNIVFLAHI", "iw = " + iw + " , ih = " + ih);
            // A non-positive width falls back to the screen width of the request context.
            if (iw <= 0) {
                iw = ActivityUtils.getScreenWidth(context);
            }
            if (ih <= 0) {
                // A missing height is derived from the width at a 1.7 ratio, truncated, with a
                // floor of 1. For example, a width of 1080 gives 635.29, truncated to 635, while a
                // width of 1 gives 0, which is raised to 1.
                ih = (int) (iw / 1.7);
                if (ih <= 0) {
                    ih = 1;
                }
            }
            Logger.debug("JDNIVFLAHI", "iw1 = " + iw + " , ih1 = " + ih);
            // The SDK is initialized with the slot's appId before the slot is built and the load
            // starts.
            SdkInitializer.initJdSdk(context, cid);
            Logger.infoFormatted("JDNIVFLAHI", "w = %s,h = %s", iw, ih);
            JadNativeSlot nativeSlot = new JadNativeSlot.Builder()
                    .setPlacementId(slot)
                    .setImageSize(iw, ih)
                    .setSupportDeepLink(false) //是否需要deep link
                    .build();
            Activity activity = ActivityStack.getInstance().getTopActivity();
            Logger.infoFormatted("JDNIVFLAHI", "TA %s", activity);
            // The load needs a top Activity. Without one, an error event with code 60000 is posted
            // and nothing is requested.
            if (activity == null) {
                EventCenter.post(Event.obtainWithExtras("error", adRequest, new STTAdError(60000, "广告请求失败!")));
                return;
            }
            //三参形式
            JadAdNative.getInstance().loadFeedAd(activity, nativeSlot,
                    new JadNativeAdCallback() {
                        @Override
                        public void nativeAdDidLoad(JadNativeAd nativeAd) {
                            Logger.debug("JDNIVFLAHI", "onAdLoaded");
                            // Each condition guards the next call: the ad, its data list, a
                            // non-empty list and a non-null first item.
                            if (nativeAd != null && nativeAd.getDataList() != null && !nativeAd.getDataList().isEmpty()
                                    && nativeAd.getDataList().get(0) != null) {
                                List<ClickableNativeAdData> dataList = new ArrayList<>();
                                JadMaterialData materialData = nativeAd.getDataList().get(0);
                                // Only the first material item is used, and any further items are
                                // ignored.
                                JdFeedAd feedAd = new JdFeedAd(nativeAd, materialData, adRequest);

                                STTNativeAdData stt = Converter.wrap(feedAd);
                                ClickableNativeAdData data = new ClickableNativeAdData(adRequest, stt);

                                dataList.add(data);

                                // priority is set to 1 on the response before the loaded event is
                                // posted.
                                adRequest.priority = 1;

                                EventCenter.post(Event.obtainWithExtras("loaded", adRequest, dataList));
                                return;
                            }
                            // Any failed check ends here with error code 110000.
                            EventCenter.post(Event.obtainWithExtras("error", adRequest, new STTAdError(110000, "数据为空")));
                        }

                        @Override
                        public void nativeAdDidFail(JadNativeAd nativeAd, JadError error) {
                            Logger.debug("JDNIVFLAHI", "onAdError " + error);
                            // The Jad error code and message are passed through unchanged.
                            STTAdError sttAdError = new STTAdError(error.getCode(), error.getMessage());
                            EventCenter.post(Event.obtainWithExtras("error", adRequest, sttAdError));
                        }

                    });
        } catch (Exception e) {
            Logger.debug("JDNIVFLAHI", "handleEx e " + e);
            // Exceptions raised while preparing or starting the load are rethrown as STTException
            // with code 7.
            throw new STTException(7, e);
        }
    }
}
