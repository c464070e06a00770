/*
 * Deprecated fullscreen video wrapper. load copies the reward name, reward amount and user id into
 * a new AdRequest and starts it as a fullscreen video, with this object as the listener. Callbacks
 * are passed on to the caller's STTFullScreenVideoAdListener when one exists. onAdLoaded keeps the
 * controller for show, but only forwards it to listeners that also implement
 * STTFullScreenVideoAdListenerExt. show plays the loaded ad without an activity and reports any
 * failure through onAdError.
 */
package com.garralia.sdk.interfaces.video;

import android.app.Activity;

import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.common.STTBasicAd;

@Deprecated
public class STTFullScreenRewardVideoAd extends STTBasicAd implements STTFullScreenVideoAdListenerExt {

    private AdRequest adreq;

    private String codeId;
    private String rewardName;
    private int rewardAmount;
    private String userId;
    private boolean volumnOn;

    private STTFullScreenVideoAdListener rewardVideoAdListener;
    private STTAdController adController;

    public STTFullScreenRewardVideoAd(String codeId, String rewardName, int rewardAmount, String userId, boolean volumnOn, STTFullScreenVideoAdListener rewardVideoAdListener) {
        this.codeId = codeId;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.userId = userId;
        this.volumnOn = volumnOn;
        this.rewardVideoAdListener = rewardVideoAdListener;
    }

    @Override
    public boolean isRecycled() {
        // False until load has built a request.
        return adreq != null && adreq.isRecycled();
    }
    
    public void load(Activity activity) {
        AdRequest.Builder builder = new AdRequest.Builder(activity).setCodeId(codeId);
        builder.rewardName = rewardName;
        builder.rewardAmount = rewardAmount;
        builder.userId = userId;
        // Unlike loadAndShow, load passes in the download-confirm listener inherited from the base
        // class.
        builder.downloadConfirmListener = sttDownloadConfirmListener;
        builder.volumeOn = volumnOn;
        adreq = builder.build();
        adreq.loadFullScreenVideoAsFullscreen(this);
    }

    /**
     * Builds the same request as load, but without the download-confirm listener, and starts it
     * through loadFullScreenVideo instead of the fullscreen variant.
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
        // The controller is stored even when the listener is null or not the extended type, so
        // show still works.
        this.adController = adController;
        // The instanceof test is also false for null. A plain STTFullScreenVideoAdListener is
        // never told about the load and only hears later events such as onAdShow or onAdError.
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
        // False before load; otherwise it returns the result of recycling the latest request.
        return adreq != null && adreq.recycle();
    }

    public boolean show() {
        // Both null and STTAdController.EMPTY mean no ad has been loaded.
        if (adController != null && adController != STTAdController.EMPTY) {
            if (this.adController.show()) {
                return true;
            }
        }
        // Reached when nothing is loaded or the controller's show returned false. Error code 39 is
        // sent to the listener through onAdError before false is returned.
        onAdError(new STTAdError(39, "展示失败"));
        return false;
    }
}
