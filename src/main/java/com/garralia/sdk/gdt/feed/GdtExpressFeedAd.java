/*
 * Loads native express ads through the com.qq.e library and turns each of its listener callbacks
 * into an event posted to EventCenter: "loaded", "error", "click", "exposure", "dismiss",
 * "render_fail" or "render_success". doLoad builds the NativeExpressAD with an anonymous listener,
 * applies video options, works out the ad count and the loadFailed gate, and then starts the load.
 * onADLoaded wraps each returned view in a GdtExpressAdView and stores it in the static adViewMap
 * and in this instance's loadedViews, so later callbacks for the same view reuse that wrapper.
 * recycle removes this instance's entries from the map. The loadFailed flag is shared by doLoad,
 * the monitor callback and onADLoaded.
 */
package com.garralia.sdk.gdt.feed;

import com.garralia.sdk.view.ad.BaseAdController;
import com.garralia.sdk.ad.monitor.ContentHelper;
import com.garralia.sdk.download.confirm.ExposureReporter;
import com.garralia.sdk.view.ad2.AdStrategy;
import com.garralia.sdk.view.ad2.AdSlot2;
import com.garralia.sdk.ad.container.AdViewCache;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.debug.Converter;
import com.garralia.sdk.service.AdEvents;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.click.AdGate;
import com.garralia.sdk.ad.click.AdInfoProvider;
import com.garralia.sdk.ad.click.AdRecordStore;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.feedlist.STTAdSize;
import com.garralia.sdk.interfaces.feedlist.STTAdView;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.helper.AdHelper;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GdtExpressFeedAd extends BaseAdController {

    private static final String TAG = "GDTTMPADFEDLTAHIMPL";

    /**
     * Static, so it is shared by all instances. Entries are removed in onADClosed, onRenderFail
     * and recycle. Callbacks build a fresh wrapper when a view has no entry.
     */
    static final HashMap<NativeExpressADView, STTAdView> adViewMap = new HashMap<>();

    // Views this instance put into adViewMap, removed from it on recycle
    private final List<NativeExpressADView> loadedViews = new ArrayList<>();

    /**
     * Replaced on every doLoad call; the listener built there refers back to this controller's
     * adRequest and loadFailed.
     */
    private com.qq.e.ads.nativ.NativeExpressAD nativeExpressAd;
    // Set while loaded ads must be reported as an error instead of being delivered
    boolean loadFailed;


    /**
     * Calls super.recycle first, then removes only the views this instance registered, so other
     * instances' entries in the shared map stay in place. The list is cleared, so a second call
     * removes nothing; the method returns true in every case.
     */
    @Override
    public final boolean recycle() {
        super.recycle();
        for (NativeExpressADView view : loadedViews) {
            adViewMap.remove(view);
        }
        loadedViews.clear();
        return true;
    }

    @Override
    public final EventParams createLoader() {
        return AdEvents.AdProviderFactory.createDefault();
    }

    @Override
    public final void doLoad(final AdResponse info, AdSlot slot) throws STTException {
        // Any exception thrown while the ad is built, its options are set or the load is started
        // is printed and rethrown as STTException with code 8.
        try {
            final STTAdSize adSize = adConfig.adSize;
            Logger.debug(TAG, "STTAdSize = " + adSize);
            // The slot's loadCount goes to the constructor, while the number actually requested is
            // passed separately to loadAD at the end of this method.
            nativeExpressAd = new NativeExpressAD(info.request.activity, new ADSize(adSize.getAdWidth(), adSize.getAdHeight()), slot.posId, slot.loadCount, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    // Keeps the library's error code and message unchanged and posts them as an
                    // "error" event.
                    STTAdError sttAdError = new STTAdError(adError.getErrorCode(), adError.getErrorMsg());
                    Logger.debug(TAG, "onNoAD enter , " + sttAdError);
                    EventCenter.post(Event.obtainWithExtras("error", adRequest, sttAdError));
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // Checked before the list, so a gated load reports ContentHelper's error even
                    // when ads came back, and none of those views are registered in the map.
                    if (loadFailed) {
                        STTAdError sttAdError = new STTAdError(ContentHelper.ERROR_CODE, ContentHelper.NOTICE_TEXT);
                        EventCenter.post(Event.obtainWithExtras("error", adRequest, sttAdError));
                        return;
                    }

                    // Only a null list is an error. An empty list falls through and posts "loaded"
                    // with empty data and a priority of 0.
                    if (list == null) {
                        EventCenter.post(Event.obtainWithExtras("error", adRequest, new STTAdError(110000, "数据为空")));
                        return;
                    }
                    List data = new ArrayList<>();
                    // Priority is the number of returned views, for example 3 views gives priority
                    // 3.
                    int priority = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        final NativeExpressADView nativeExpressADView = list.get(i);
                        // The exposure reporter is bound here for each view and bound again in
                        // onADExposure.
                        new ExposureReporter().bindConfirmListener(adRequest, nativeExpressADView);
                        Logger.debug(TAG, "nativeExpressADView = " + nativeExpressADView);
                        GdtExpressAdView expressAdView = new GdtExpressAdView(nativeExpressADView, adRequest);
                        // The event data carries the Converter-wrapped view, while the map keeps
                        // the unwrapped GdtExpressAdView for the callbacks to look up.
                        data.add(Converter.wrap(expressAdView));
                        adViewMap.put(nativeExpressADView, expressAdView);
                        loadedViews.add(nativeExpressADView);
                    }
                    adRequest.priority = priority;

                    // Posted only after every view is in the map, so callbacks that follow the
                    // event find their wrappers.
                    EventCenter.post(Event.obtainWithExtras("loaded", adRequest, data));
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    // A view with no entry gets a fresh wrapper, for example after onADClosed,
                    // onRenderFail or recycle removed it. The cast relies on every stored
                    // STTAdView also being an AdSlot2.
                    STTAdView adView = adViewMap.get(nativeExpressADView);
                    if (adView == null) {
                        adView = new GdtExpressAdView(nativeExpressADView, adRequest);
                    }
                    AdSlot2 unionAdViewExt = (AdSlot2) adView;

                    Logger.debug(TAG, "onADClicked() , adViewExt = " + AdHelper.identityHash(unionAdViewExt));

                    // cc is sent as 1 when AdGate allows the combined case for this view,
                    // otherwise as 0.
                    boolean isCombinedClickAllowed = AdGate.isCombinedAllowed(unionAdViewExt);
                    int cc = (isCombinedClickAllowed ? 1 : 0);
                    AdViewCache.forwardView(unionAdViewExt);

                    EventCenter.post(Event.obtainWithExtras("click", adRequest, unionAdViewExt)
                            .putString("expsid", unionAdViewExt.getSlotId())
                            .putInt("cc", cc)
                    );
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    new ExposureReporter().bindConfirmListener(adRequest, nativeExpressADView);

                    STTAdView adView = adViewMap.get(nativeExpressADView);
                    final AdSlot2 adViewExt;
                    if (adView == null) {
                        adViewExt = new GdtExpressAdView(nativeExpressADView, adRequest);
                    } else {
                        adViewExt = (AdSlot2) adView;
                    }

                    Logger.debug(TAG, "onADExposure() , adViewExt = " + AdHelper.identityHash(adViewExt));
                    // expsid and expose_time are appended to the shared adRequest before the event
                    // is posted, so anything reading the request sees this exposure's values.
                    adRequest.append("expsid", adViewExt.getSlotId());
                    adRequest.append("expose_time", System.currentTimeMillis());
                    EventCenter.post(Event.obtainWithExtras("exposure", adRequest, adViewExt)
                            .putString("expsid", adViewExt.getSlotId()));

                    AdStrategy adStrategy = AdStrategy.getInstance();
                    adViewExt.getView();
                    // A fallback state is built from the request and handles this view with false.
                    adStrategy.createFallbackState(adRequest).handleEvent(adViewExt, false);
                    ServiceRegistry.getService(AdRecordStore.class).isRecorded(adRequest);
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // Unlike the other callbacks, this one builds no fallback wrapper, so an
                    // unmapped view is dismissed with a null view and a null expsid.
                    AdSlot2 adViewExt = (AdSlot2) adViewMap.get(nativeExpressADView);
                    Logger.debug(TAG, "onADClosed enter , mapping adView = " + adViewExt);
                    EventCenter.post(Event.obtainWithExtras("dismiss", adRequest, adViewExt)
                            .putString("expsid", adViewExt != null ? adViewExt.getSlotId() : null)
                    );
                    if (adViewExt != null) {
                        adViewMap.remove(nativeExpressADView);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    Logger.debug(TAG, "onADLeftApplication enter");
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    Logger.debug(TAG, "onADCloseOverlay enter");
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    Logger.debug(TAG, "onADOpenOverlay enter");
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    Logger.debug(TAG, "onRenderFail()");
                    // After posting, the entry is removed, so later callbacks for this view build
                    // new wrappers. onRenderSuccess leaves the entry in place.
                    STTAdView adView = adViewMap.get(nativeExpressADView);
                    AdSlot2 adViewExt = adView == null ? new GdtExpressAdView(nativeExpressADView, adRequest) : (AdSlot2) adView;
                    EventCenter.post(Event.obtainWithExtras("render_fail", adRequest, adViewExt)
                            .putString("expsid", adViewExt.getSlotId())
                    );
                    adViewMap.remove(nativeExpressADView);
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    Logger.debug(TAG, "onRenderSuccess()");
                    STTAdView adView = adViewMap.get(nativeExpressADView);
                    AdSlot2 adViewExt = adView == null ? new GdtExpressAdView(nativeExpressADView, adRequest) : (AdSlot2) adView;
                    EventCenter.post(Event.obtainWithExtras("render_success", adRequest, adViewExt)
                            .putString("expsid", adViewExt.getSlotId())
                    );
                }
            });

            // Video options are applied only when muted is set: autoplay policy 0, the muted flag
            // from videoConfig, and its play policy. A null videoConfig would throw and end as
            // STTException 8.
            boolean isMuted = adConfig.muted;
            if (isMuted) {
                Logger.debug(TAG, "isSupportVideo true");
                final STTVideoConfig videoConfig = adConfig.videoConfig;
                nativeExpressAd.setVideoOption(
                        new com.qq.e.ads.cfg.VideoOption.Builder()
                                .setAutoPlayPolicy(0)
                                .setAutoPlayMuted(videoConfig.isAutoPlayMuted())
                                .build());
                nativeExpressAd.setVideoPlayPolicy(videoConfig.getVideoPlayPolicy());
            }

            // Defaults to the request's flags value. The settings check below may lower it to 1.
            int adCount = adRequest.request.flags;
            // Reset before the settings are read, so a gate left over from an earlier load does
            // not block this one.
            loadFailed = false;

            final AdInfoProvider performanceOptimizer = ServiceRegistry.getService(AdInfoProvider.class);
            com.garralia.sdk.config.CidConfig cidSettings = performanceOptimizer.loadSettings(adConfig.codeId);
            // With no settings, or with backupCount 0, the count and the gate stay as they are.
            // backupCount 1 forces one ad and leaves loadFailed false. backupCount 2 forces one ad
            // and sets loadFailed true until the monitor calls onAllowed.
            if (cidSettings != null && cidSettings.backupCount > 0) {
                adCount = 1;
                if (cidSettings.backupCount > 1) {
                    loadFailed = true;
                }
                // The callback is registered under strategy.startTime. Each onAllowed or onBlocked
                // call overwrites loadFailed, so onADLoaded acts on whichever call came last
                // before delivery.
                ContentHelper.getInstance().registerCallback(strategy.startTime, new ContentHelper.MonitorCallback() {
                    @Override
                    public AdRequest getAdInfo() {
                        return adConfig;
                    }

                    @Override
                    public void onAllowed() {
                        loadFailed = false;
                    }

                    @Override
                    public void onBlocked() {
                        loadFailed = true;
                    }
                });
            }

            // Requests adCount ads. Results arrive through the listener above and not as a return
            // value.
            nativeExpressAd.loadAD(adCount);
        } catch (Exception e) {
            e.printStackTrace();
            throw new STTException(8, e);
        }
    }
}
