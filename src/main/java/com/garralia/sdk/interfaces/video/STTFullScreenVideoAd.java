/*
 * Fullscreen video wrapper. load copies the reward name, reward amount, user id and volume flag
 * into an AdRequest and starts it as a fullscreen video, with this object receiving the events.
 * Each callback is relayed to the caller's STTFullScreenVideoAdListener when one is set.
 * onAdLoaded saves the controller, and only listeners implementing STTFullScreenVideoAdListenerExt
 * receive it. show then plays the saved ad, and reports failure both as a false return and through
 * onAdError.
 */
package com.garralia.sdk.interfaces.video;

import android.app.Activity;

import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.common.STTBasicAd;

public class STTFullScreenVideoAd extends STTBasicAd implements STTFullScreenVideoAdListenerExt {

    private AdRequest adreq;

    private String codeId;
    private String rewardName;
    private int rewardAmount;
    private String userId;
    private boolean volumnOn;

    private STTFullScreenVideoAdListener rewardVideoAdListener;
    private STTAdController adController;

    public STTFullScreenVideoAd(String codeId, String rewardName, int rewardAmount, String userId, boolean volumnOn, STTFullScreenVideoAdListener rewardVideoAdListener) {
        this.codeId = codeId;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.userId = userId;
        this.volumnOn = volumnOn;
        this.rewardVideoAdListener = rewardVideoAdListener;
    }

    @Override
    public boolean isRecycled() {
        // Returns false while no request exists, that is, before the first load.
        return adreq != null && adreq.isRecycled();
    }
    
    public void load(Activity activity) {
        AdRequest.Builder builder = new AdRequest.Builder(activity).setCodeId(codeId);
        builder.rewardName = rewardName;
        builder.rewardAmount = rewardAmount;
        builder.userId = userId;
        // This download-confirm listener is inherited from the base class, and loadAndShow leaves
        // it out.
        builder.downloadConfirmListener = sttDownloadConfirmListener;
        builder.volumeOn = volumnOn;
        adreq = builder.build();
        adreq.loadFullScreenVideoAsFullscreen(this);
    }

    /**
     * Same request as load minus the download-confirm listener, started with loadFullScreenVideo
     * rather than loadFullScreenVideoAsFullscreen.
     */
    private void loadAndShow(Activity activity) {
        AdRequest.Builder builder = new AdRequest.Builder(activity).setCodeId(codeId);
        builder.rewardName = rewardName;
        builder.rewardAmount = rewardAmount;
        builder.userId = userId;
        builder.volumeOn = volumnOn;
        adreq = builder.build();
        adreq.loadFullScreenVideo(this);
    }

    @Override
    public void onAdClicked() {
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdDismissed() {
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdDismissed();
        }
    }

    @Override
    public void onAdError(STTAdError error) {
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdError(error);
        }
    }

    @Override
    public void onAdExposure() {
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdExposure();
        }
    }

    @Override
    public void onAdLoaded(STTAdController adController) {
        // Saved whatever the listener type is, so show can use it even when the listener is never
        // told of the load.
        this.adController = adController;
        // instanceof already rules out null. Listeners of the base type only learn of the ad
        // through later callbacks.
        if (rewardVideoAdListener != null && rewardVideoAdListener instanceof STTFullScreenVideoAdListenerExt) {
            ((STTFullScreenVideoAdListenerExt) rewardVideoAdListener).onAdLoaded(adController);
        }
    }

    @Override
    public void onAdShow() {
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdShow();
        }
    }

    @Override
    public void onAdVideoCompleted() {
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdVideoCompleted();
        }
    }

    @Override
    public boolean recycle() {
        // Returns false before any load; afterwards it returns the latest request's recycle
        // result.
        return adreq != null && adreq.recycle();
    }

    public boolean show() {
        // A null controller or STTAdController.EMPTY means there is nothing to show.
        if (adController != null && adController != STTAdController.EMPTY) {
            if (this.adController.show()) {
                return true;
            }
        }
        // Covers both a missing ad and a controller whose show returned false. Either way the
        // listener receives error code 39 before the method returns false.
        onAdError(new STTAdError(39, "展示失败"));
        return false;
    }
}
