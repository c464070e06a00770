/*
 * Forwards rewarded video ad events to the client's listener. These are error, dismiss, click,
 * show, exposure, reward, video complete and video loaded. startRewardVideoLoad builds a handler
 * for one request and calls the inherited request method. doLoad stores the listener that
 * handleEvent reads, so doLoad must run before any event is handled. Only listeners implementing
 * STTRewardVideoAdListener2 are told of a load.
 */
package com.garralia.sdk.ad.handler;

import com.garralia.sdk.ads.factory.AdHandler;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTAdListener;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.video.STTRewardVideoAdListener;
import com.garralia.sdk.interfaces.video.STTRewardVideoAdListener2;
import com.garralia.sdk.service.AdEvents;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.event.EventParams;

public final class RewardVideoAdHandler extends AdDispatcher {

    /**
     * Null until doLoad sets it. handleEvent reads it for every event.
     */
    private STTRewardVideoAdListener rewardListener;

    private RewardVideoAdHandler(AdRequest request) {
        super(request);
    }

    public static boolean startRewardVideoLoad(AdRequest request, STTAdListener listener) {
        return new RewardVideoAdHandler(request).request(listener);
    }

    @Override
    protected final EventParams getAdType() {
        // Takes the default event set and adds the four video events that handleEvent checks.
        return AdEvents.AdProviderFactory.createDefault().add("video_reward").add("video_completed").add("video_loaded").add("video_cached");
    }

    @Override
    public final void doLoad(AdHandler adHandler, AdResponse adResponse, STTAdListener listener) throws STTException {
        Logger.debugFormatted("CRVdDISTAG", "RDVE-SP-1");
        // EMPTY is given as the fallback. The chosen listener must implement
        // STTRewardVideoAdListener, or the cast fails.
        this.rewardListener = (STTRewardVideoAdListener) selectListener(listener, STTRewardVideoAdListener.EMPTY);
        adHandler.handle(adResponse);
    }

    @Override
    public final void onError(STTAdError adError, STTAdListener listener) {
        Logger.debugFormatted("CRVdDISTAG", "RDVE-SP-2");
        // Uses the listener argument rather than the stored field. A null listener is ignored.
        if (listener != null) {
            ((STTRewardVideoAdListener) listener).onAdError(adError);
        }
    }

    @Override
    protected final boolean handleEvent(String str, AdResponse adResponse, Object obj) {
        if ("error".equals(str)) {
            rewardListener.onAdError((STTAdError) obj);
        } else if ("dismiss".equals(str)) {
            rewardListener.onAdDismissed();
        } else if ("click".equals(str)) {
            rewardListener.onAdClicked();
        } else if ("show".equals(str)) {
            rewardListener.onAdShow();
        } else if ("exposure".equals(str)) {
            rewardListener.onAdExposure();
        } else if ("video_reward".equals(str)) {
            rewardListener.onReward();
        } else if ("video_completed".equals(str)) {
            rewardListener.onAdVideoCompleted();
        } else if("video_loaded".equals(str)) {
            // The load is reported only to STTRewardVideoAdListener2 listeners. A payload that is
            // not an STTAdController is replaced with STTAdController.EMPTY.
            if(rewardListener instanceof STTRewardVideoAdListener2){
                STTAdController adController = STTAdController.EMPTY;
                if(obj!=null && obj instanceof STTAdController ){
                    adController = (STTAdController) obj;
                }
                ((STTRewardVideoAdListener2) rewardListener).onAdLoaded(adController);
            }
        } else if("video_cached".equals(str)){
            // Cached video is accepted but not forwarded.
        }
        return true;
    }
}
