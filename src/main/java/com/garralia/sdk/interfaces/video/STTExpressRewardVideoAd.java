/*
 * Wraps an express reward-video ad. load builds an AdRequest from the stored code id, the volume
 * flag and the download-confirm listener inherited from the base class. Only when
 * AdRequest.checkSdkInitialized(this) returns true does it mark the request as a fullscreen
 * reward-video load and hand it to the registered AdLoader, with this object as the callback. Each
 * callback is logged and passed on to the caller's listener when one was given. onAdLoaded also
 * keeps the controller that show needs, so show only succeeds after a successful load.
 */
package com.garralia.sdk.interfaces.video;

import android.app.Activity;
import android.content.Context;

import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.common.STTBasicAd;
import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.log.Logger;

public class STTExpressRewardVideoAd extends STTBasicAd implements STTExpressRewardVideoAdListener {
    static final String TAG = "STTExpressRewardVideoAd";

    private String codeId;
    private boolean volumeOn;

    private STTExpressRewardVideoAdListener rewardVideoAdListener;

    private AdRequest adreq;
    private STTAdController adController;


    public STTExpressRewardVideoAd(String codeId, boolean volumeOn, STTExpressRewardVideoAdListener rewardVideoAdListener) {
        this.codeId = codeId;
        this.volumeOn = volumeOn;
        this.rewardVideoAdListener = rewardVideoAdListener;
    }


    @Override
    public boolean isRecycled() {
        // False before any load, because adreq is still null; after that it reports the state of
        // the request from the most recent load.
        return adreq != null && adreq.isRecycled();
    }

    public void load(Context context) {
        Logger.debugFormatted(TAG, "load");
        AdRequest.Builder builder = new AdRequest.Builder(context).setCodeId(codeId);
        builder.volumeOn = volumeOn;
        builder.downloadConfirmListener = sttDownloadConfirmListener;
        // Each call to load replaces adreq, so isRecycled and recycle only ever see the request
        // built by the latest load.
        adreq = builder.build();

        // When this check returns false, the method returns without contacting the loader and sets
        // none of the request fields below.
        if (AdRequest.checkSdkInitialized(this)) {
            // the load type is set on the ad type instance itself
            (adreq.adType = AdType.REWARD_VIDEO).loadType = 2;
            adreq.fullscreen = true;
            adreq.startTime = System.currentTimeMillis();
            // The request and the AdCallbackProxy wrapper given to the loader both point back to
            // this object, whose callbacks then pass events on to the caller's listener.
            adreq.adListener = this;
            ServiceRegistry.getService(AdLoader.class).loadRewardVideo(adreq, AdCallbackProxy.wrap(this));
        }


    }

    @Override
    public void onAdClicked() {
        Logger.debugFormatted(TAG, "onAdClicked(%s)", rewardVideoAdListener != null);
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdDismissed() {
        Logger.debugFormatted(TAG, "onAdDismissed(%s)", rewardVideoAdListener != null);
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdDismissed();
        }
    }

    @Override
    public void onAdError(STTAdError error) {
        // error must not be null, since its code and message are read for the log before the
        // listener is checked.
        Logger.debugFormatted(TAG, "onAdError(%s,%s,%s)", rewardVideoAdListener != null, error.getCode(), error.getMessage());
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdError(error);
        }
    }

    @Override
    public void onAdExposure() {
        Logger.debugFormatted(TAG, "onAdExposure(%s)", rewardVideoAdListener != null);
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdExposure();
        }
    }

    @Override
    public void onAdLoaded(STTAdController adController) {
        // The log reads the field before it is overwritten, so it shows whether a controller was
        // already held from an earlier load.
        Logger.debugFormatted(TAG, "onAdLoaded(%s)", this.adController != null);
        // The controller is stored before the listener is notified, so a listener that calls show
        // from inside onAdLoaded finds it already set.
        this.adController = adController;
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdLoaded(adController);
        }
    }

    @Override
    public void onAdShow() {
        Logger.debugFormatted(TAG, "onAdShow(%s)", rewardVideoAdListener != null);
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdShow();
        }
    }

    @Override
    public void onAdVideoCached() {
        Logger.debugFormatted(TAG, "onAdVideoCached(%s)", rewardVideoAdListener != null);
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdVideoCached();
        }
    }

    @Override
    public void onAdVideoCompleted() {
        Logger.debugFormatted(TAG, "onAdVideoCompleted(%s)", rewardVideoAdListener != null);
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onAdVideoCompleted();
        }
    }

    @Override
    public void onReward() {
        Logger.debugFormatted(TAG, "onReward(%s)", rewardVideoAdListener != null);
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onReward();
        }
    }

    @Override
    public boolean recycle() {
        Logger.debugFormatted(TAG, "recycle");
        // False before any load; otherwise it returns whatever AdRequest.recycle gives for the
        // latest request.
        return adreq != null && adreq.recycle();
    }


    public boolean show(Activity activity) {
        // STTAdController.EMPTY is treated the same as null, meaning there is no ad to play.
        boolean arg = adController != null && adController != STTAdController.EMPTY;
        Logger.debugFormatted(TAG, "show arg(%s,%s)", arg, isRecycled());
        if (arg) {
            boolean rlt = this.adController.show(activity);
            Logger.debugFormatted(TAG, "show rlt(%s)", rlt);
            if (rlt) {
                return true;
            }
        }
        // Reached when there is no usable controller or the controller's show returned false. The
        // failure, with code 39, goes through onAdError, so the caller's listener hears about it
        // as well as getting false.
        onAdError(new STTAdError(39, "展示失败"));
        return false;
    }
}
