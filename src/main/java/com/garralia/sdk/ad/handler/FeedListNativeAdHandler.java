/*
 * Loads feed-list native ads and keeps a cache of wrapped ads for each code id, held in a static
 * map that every handler instance shares, so ads from one load can serve later requests. doLoad
 * reads the slot's limits, tries to serve returnCount ads from the cache on the main thread, and
 * sends a network load through AdHandler unless enough ads remain cached afterwards. When a load
 * arrives, handleEvent wraps each ad, appends it to the cache and passes the first returnCount to
 * the listener. Wrapped ads leave the cache when taken, exposed or recycled, or when found expired
 * during a take. doLoad must run first because it sets feedListener.
 */
package com.garralia.sdk.ad.handler;

import android.view.View;

import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.feedlist.STTAdDataListener;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTMediaAdView;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdCallbackInterceptor;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdDataInterceptor;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdMediaListener;
import com.garralia.sdk.service.AdEvents;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.ad.loader.CacheEntry;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.util.queue.BoundedAdQueue;
import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.event.EventParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class FeedListNativeAdHandler extends AdDispatcher {

    // Cached native ads, keyed by code id.
    private static LinkedHashMap<String, BoundedAdQueue> cacheByKey = new LinkedHashMap<>();
    /**
     * Null until doLoad sets it. It is replaced with EMPTY after cached ads are delivered, or when
     * stopIfDisabled finds the flag.
     */
    STTFeedListNativeAdListener feedListener;
    /**
     * Minimum number of ads that must stay cached to skip a network load. It comes from the slot,
     * and canLoad refuses caching when it exceeds request.flags.
     */
    int requestCount=1;
    /**
     * Number of ads handed to the listener per request. doLoad sets it from request.flags.
     */
    int returnCount=1;
    /**
     * Capacity used only when a code id's queue is first created. Later calls reuse the existing
     * queue whatever its capacity.
     */
    int cacheSize = 25;
    /**
     * Copied into each new entry's ttlSeconds. doLoad replaces it with the slot value.
     */
    int cacheTimeout = 72000;
    /**
     * Number of exposures a video ad may have within one view binding before ExposureInterceptor
     * drops it from the cache.
     */
    int videoExposureLimit=1;

    private FeedListNativeAdHandler(AdRequest request) {
        super(request);
    }

    @Override
    protected final EventParams getAdType() {
        return AdEvents.AdProviderFactory.createFor(AdEvents.FEED_LIST);
    }

    private void stopIfDisabled() {
        // When the request carries this flag, later events go to the EMPTY listener and the
        // request is passed to SdkManager.resetRequest.
        boolean isEspReq = request != null && request.hasFlag("com.sdk.key.ESP", 2048);
        Logger.sendToRemote("FLNAD", "spreed etr , isautrece = " + isEspReq);
        if (isEspReq) {
            feedListener = STTFeedListNativeAdListener.EMPTY;
            SdkManager.resetRequest(this.request);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final boolean handleEvent(String type, AdResponse adResponse, Object obj) {
        if ("error".equals(type)) {
            feedListener.onAdError((STTAdError) obj);
        } else if ("loaded".equals(type)) {
            List<STTNativeAdData> list = (List<STTNativeAdData>) obj;
            // Without cache support the list reaches the listener untouched. With it, the same
            // list object is rewritten below to hold only wrapped ads.
            if (canLoad(request, adResponse)) {

                BoundedAdQueue<CacheEntry<STTNativeAdData>> cacheQueque = getOrCreateCache(adResponse.request.codeId, cacheSize);

                final List<STTNativeAdData> newList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {

                    final STTNativeAdData adData = list.get(i);

                    // Recycled ads are neither cached nor delivered.
                    if (adData.isRecycled()) continue;

                    final CacheEntry<STTNativeAdData> entry = CacheEntry.create();
                    // The wrapper hooks view binding and recycling so the cache entry can be
                    // removed when the ad is exposed or recycled. Media binding passes through
                    // unchanged.
                    entry.value = new STTNativeAdDataInterceptor(adData){
                        @Override
                        public STTNativeAdMediaListener onHandleBindMediaViewBefore(STTMediaAdView adMediaView, STTNativeAdMediaListener mediaListener, STTNativeAdData adTargetData) {
                            return mediaListener;
                        }

                        @Override
                        public STTAdDataListener onHandleBindViewBefore(View adContainerView, STTAdDataListener dataListener, STTNativeAdData adTargetData) {
                            // A new interceptor is built for each binding, so its video exposure
                            // count starts from zero every time a view is bound.
                            return new ExposureInterceptor(dataListener, cacheQueque, entry);
                        }

                        @Override
                        public boolean recycle() {
                            Logger.debug("FLNAD","rcy ert, adtil = " + adData.getTitle());
                            // Removing the entry here keeps a recycled ad from being handed out
                            // again by takeUnusedAds.
                            if (cacheQueque.contains(entry)) {
                                cacheQueque.remove(entry);
                                Logger.debug("FLNAD","rmit(" + adData.getTitle() + ") , rsonrecl , surplussze = " + cacheQueque.size());
                            }
                            return super.recycle();
                        }


                    };
                    entry.timestamp = System.currentTimeMillis();
                    entry.retries = videoExposureLimit;
                    entry.ttlSeconds = cacheTimeout;
                    Logger.debug("FLNAD","putcachetitle = " + adData.getTitle());
                    // A capacity of 0 turns caching off. When the queue is full, index 0 is
                    // dropped; entries are appended, so that is the oldest. Every wrapped ad is
                    // cached, including those delivered below.
                    if (cacheQueque.capacity != 0) {
                        if (cacheQueque.items.size() == cacheQueque.capacity) {
                            cacheQueque.items.remove(0);
                        }
                        cacheQueque.items.add(entry);
                    }
                    newList.add(entry.value);
                }

                Logger.debug("FLNAD","toalcacesze = " + cacheQueque.size());
                // Example: 5 usable ads with returnCount 2 gives count 2. The listener gets two
                // wrapped ads and all five stay cached.
                int count = newList.size() > returnCount ? returnCount : newList.size();
                list.clear();
                for (int j = 0; j < count; j++) {
                    list.add(newList.get(j));
                }
            }

            feedListener.onAdLoaded(list);
            // Called after delivery, so the listener still receives this load.
            stopIfDisabled();
        }
        return true;
    }

    public static boolean startFeedLoad(AdRequest request, STTAdListener listener) {
        return new FeedListNativeAdHandler(request).request(listener);
    }

    private boolean canLoad(final AdRequest request2, final AdResponse adResponse) {
        // Example: requestCount 3 with flags 2 returns false. request.flags is also the value
        // doLoad puts into returnCount.
        if(requestCount> request2.flags){
            Logger.debug("FLNAD","NTSUPPRTCCEGC = "+requestCount);
            return false;
        }
        boolean isHasEspFlag = request2.hasEspFlag();
        boolean isAdResponse = adResponse.type.supportsCache();
        Logger.debug("FLNAD","CINPORTCHCE = " + isHasEspFlag + " , SVERECCH = " + isAdResponse);
        // Either the request's flag or the response type's cache support is enough to allow
        // caching.
        return isHasEspFlag || isAdResponse;
    }

    @Override
    public final void doLoad(AdHandler adHandler, AdResponse adResponse, STTAdListener listener) throws STTException {
        Logger.debugFormatted("FLNAD", "FDLT-SP-1");
        this.feedListener = (STTFeedListNativeAdListener) selectListener(listener, STTFeedListNativeAdListener.EMPTY);
        // If getSlot throws, none of the four limits change, and the current values (initially the
        // field defaults) stay in use.
        try{
            AdSlot adSloto=adResponse.type.getSlot();
            requestCount = adSloto.requestCount;
            cacheTimeout = adSloto.cacheTimeout;
            videoExposureLimit = adSloto.videoExposureLimit;
            returnCount = request.flags;
            Logger.debug("FLNAD","reqccgcc= "+requestCount+" , mccache = "+cacheTimeout+" , vemc = "+videoExposureLimit);
        }catch (STTException ex){
            ex.printStackTrace();
        }
            final AdRequest clientRequest = this.request;
            // True means enough ads stay cached after serving, so the network load is skipped.
            boolean isCanLoad = false;
            if (canLoad(clientRequest, adResponse)) {
                final BoundedAdQueue<CacheEntry<STTNativeAdData>> cache = getOrCreateCache(clientRequest.codeId, cacheSize);
                if (cache.isEmpty()) {
                    Logger.debug("FLNAD","tucced cced sizezeor");
                } else {
                    // Returns either exactly returnCount usable ads or an empty list, never a
                    // partial set.
                    final List<STTNativeAdData> newList = takeUnusedAds(cache, returnCount);
                    if (newList == null || newList.isEmpty()) {
                        isCanLoad = false;
                    } else {
                        // Serve cached ads on the main thread.
                        ThreadPool.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                feedListener.onAdLoaded(newList);
                                feedListener = STTFeedListNativeAdListener.EMPTY;
                            }
                        });
                        // Example: flags 3, requestCount 2, six cached. Three are taken and three
                        // remain; 3 >= 2, so no load runs. With four cached, one remains and a
                        // load runs to refill the cache.
                        if (cache.size() >= requestCount) {
                            isCanLoad = true;
                        } else {
                            Logger.debug("FLNAD","surpsesie(" + cache.size() + ") < ret3rddkunt(" + requestCount + ")");
                        }
                    }
                }
            } else {
                Logger.debug("FLNAD","ntsupt cch");
            }
            if (!isCanLoad) {
                int resetReq=requestCount;
                if(resetReq>0) {
                    // The slot's requestCount is passed on before the load. A value of 0 or less
                    // is not passed.
                    SdkManager.setRequestType(clientRequest, resetReq);
                    Logger.debug("FLNAD", "RESETADREQ CNT,SVETREQ = " + requestCount);
                }
                adHandler.handle(adResponse);
            }
        }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        Logger.debugFormatted("FLNAD", "FDLT-SP-2");
        if (listener != null) {
            ((STTFeedListNativeAdListener) listener).onAdError(adError);
            // stopIfDisabled acts on this handler's fields, not on the listener argument.
            stopIfDisabled();
        }
    }

    // Takes up to reqc usable ads from the cache and drops expired or recycled ones.
    private static List<STTNativeAdData> takeUnusedAds(BoundedAdQueue<CacheEntry<STTNativeAdData>> boundedAdQueue, int reqc) {
        int tccsize = boundedAdQueue.size();

        List<STTNativeAdData> datalist = new ArrayList<>();
        Logger.debug("FLNAD","galenveaddlist reqc = " + reqc + " , tccsize = " + tccsize);
        // Returns early when the cache cannot hold reqc ads at all. Nothing is removed in that
        // case.
        if (reqc > tccsize) {
            Logger.debug("FLNAD","galenveaddlist erqc > cces");
            return Collections.emptyList();
        }

        List<CacheEntry<STTNativeAdData>> wrlsze = new ArrayList<>();

        int expcnt=0,rcycout=0;

        // Example: reqc 2 with entries [expired A, B, unloaded video C, D, E] returns B and D,
        // removes A, B and D, and leaves C and E.
        for (int i = 0; i < tccsize; i++) {
            CacheEntry<STTNativeAdData> ce=boundedAdQueue.items.get(i);
            final STTNativeAdData adData = ce.value;
            // Expired or recycled entries are marked for removal and never returned.
            if (ce.isExpired() || adData.isRecycled()) {
                if(ce.isExpired()){
                    expcnt++;
                }
                if(adData.isRecycled()){
                    rcycout++;
                }
                wrlsze.add(ce);
            }else if (datalist.size() >= reqc) {
                Logger.debug("FLNAD","galenveaddlist continue, datalistiill");

            } else if (adData.isVideoAd() && !adData.isLoaded()){
                Logger.debug("FLNAD","galenveaddlist continue, STTAdData is video and no loaded");
            }else {
                Logger.debug("FLNAD","alitm = "+ce+" , ce.title = "+adData.getTitle()+" , cehdrt = "+adData.isRecycled());
                datalist.add(ce.value);
                wrlsze.add(ce);
            }
        }
        Logger.debug("FLNAD", "galenveaddlist wrlsze = " + wrlsze.size() + " , expcnt = " + expcnt + " , rcycout = " + rcycout);
        // When too few ads are usable, this returns an empty list and removes nothing, not even
        // the entries marked as expired or recycled.
        if (reqc > datalist.size()) {
            Logger.debug("FLNAD","galenveaddlist reqc > newtaistsie");
            return Collections.emptyList();
        }
        // With reqc 0 nothing is taken, but stale entries are still removed and an empty list is
        // returned.
        if (wrlsze.size() > 0) {
            boundedAdQueue.items.removeAll(wrlsze);
        }
        return datalist;
    }

    /**
     * maxSize applies only when the queue is created.
     */
    private static BoundedAdQueue<CacheEntry<STTNativeAdData>> getOrCreateCache(String codeId, int maxSize) {
        BoundedAdQueue boundedAdQueue = null;
        if(cacheByKey.containsKey(codeId))
            boundedAdQueue =cacheByKey.get(codeId);
        else{
            boundedAdQueue = BoundedAdQueue.create(maxSize);
            cacheByKey.put(codeId,boundedAdQueue);
        }

        return boundedAdQueue;
    }

    public static int countCachedAds(AdRequest request) {
        BoundedAdQueue<CacheEntry<STTNativeAdData>> obj = cacheByKey.get(request.codeId);
        // The count includes entries that are expired or recycled but not yet removed.
        return (obj == null || obj.isEmpty()) ? 0 : obj.size();
    }

    // Removes a cached ad once it has been exposed (video ads after enough exposures).
    final class ExposureInterceptor extends STTNativeAdCallbackInterceptor {
        BoundedAdQueue<CacheEntry<STTNativeAdData>> cache;
        private CacheEntry<STTNativeAdData> adItem;
        private int videoExposureCount = 0;

        public ExposureInterceptor(STTAdDataListener listener, BoundedAdQueue<CacheEntry<STTNativeAdData>> queue, CacheEntry<STTNativeAdData> entry) {
            super(listener);
            this.cache = queue;
            this.adItem = entry;
        }

        @Override
        public final void onCallbackADExposedBefore() {
            // Non-video ads are removed on their first exposure. Video ads are removed once this
            // interceptor has counted videoExposureLimit exposures, a value read from the outer
            // handler at exposure time. Example: a limit of 2 keeps the ad after the first
            // exposure and removes it on the second. A limit of 0 or less removes it on the first.
            boolean needRemove = false;
                if (adItem.value.isVideoAd()) {
                    videoExposureCount++;
                    if (videoExposureLimit <= videoExposureCount) {
                        needRemove = true;
                    }
                } else  {
                    needRemove = true;
                }

            // An entry already taken or removed by recycle is left alone.
            if (needRemove && cache.contains(adItem)) {
                cache.remove(adItem);
            }
        }

        @Override
        public final void onCallbackADClickedBefore() {

        }
    }

    @Override
    protected final boolean isAsync() {
        return false;
    }
}
