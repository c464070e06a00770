/*
 * Fullscreen video wrapper configured by a context and an STTVideoConfig given at construction.
 * load builds a fullscreen request with builder loadType 1, the video settings and the base
 * class's download-confirm listener, then starts it through loadFullScreenVideoWithType. Every
 * callback is logged and forwarded to the caller's STTFullScreenVideoAdListener2. onAdLoaded keeps
 * the controller that show needs. show returns nothing and raises no error: it does nothing when
 * no controller is held or the activity is null.
 */
package com.garralia.sdk.interfaces.video;

import android.app.Activity;
import android.content.Context;

import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;
import com.garralia.sdk.log.Logger;

public class STTFullScreenVideoAd2 extends STTBasicAd implements STTFullScreenVideoAdListener2 {

    static final String TAG = "STTFullScreenVideoAd2";

    /**
     * Held for the lifetime of this object and reused by every load, so whatever Context is passed
     * in stays referenced until this ad object is dropped.
     */
    private Context context;


    private String codeId;
    private STTVideoConfig videoSettings;

    private STTFullScreenVideoAdListener2 fullScreenVideoAdListener2;

    private AdRequest adreq;
    private STTAdController sttAdController;

    public STTFullScreenVideoAd2(Context context, String codeId, STTFullScreenVideoAdListener2 fullScreenVideoAdListener2, STTVideoConfig videoSettings) {
        this.context = context;
        this.fullScreenVideoAdListener2 = fullScreenVideoAdListener2;

        this.codeId = codeId;
        this.videoSettings = videoSettings;
    }

    @Override
    public boolean isRecycled() {
        return adreq != null && adreq.isRecycled();
    }

    /**
     * 先加载 全屏视频广告
     */
    public void load() {
        Logger.debugFormatted(TAG, "load");
        // Each load builds a new request and replaces adreq, so isRecycled and recycle act only on
        // the newest one.
        AdRequest.Builder builder = new AdRequest.Builder(context).setCodeId(codeId);
        builder.fullscreen = true;
        builder.downloadConfirmListener = sttDownloadConfirmListener;
        builder.videoSettings = videoSettings;
        builder.loadType = 1;
        adreq = builder.build();

        // This object is passed as the listener, so the loader's events come back through the
        // callback methods below before reaching the caller's listener.
        adreq.loadFullScreenVideoWithType(this, true, 2);
    }

    @Override
    public void onAdClicked() {
        Logger.debugFormatted(TAG, "onAdClicked(%s)", fullScreenVideoAdListener2 != null);
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdClicked();
        }
    }

    @Override
    public void onAdDismissed() {
        Logger.debugFormatted(TAG, "onAdDismissed(%s)", fullScreenVideoAdListener2 != null);
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdDismissed();
        }
    }

    @Override
    public void onAdError(STTAdError error) {
        // error must not be null, because its code and message are read for the log before any
        // null check.
        Logger.debugFormatted(TAG, "onAdError(%s,%s,%s)", fullScreenVideoAdListener2 != null, error.getCode(), error.getMessage());
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdError(error);
        }
    }

    @Override
    public void onAdExposure() {
        Logger.debugFormatted(TAG, "onAdExposure(%s)", fullScreenVideoAdListener2 != null);
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdExposure();
        }
    }

    @Override
    public void onAdLoaded(STTAdController adController) {
        // The logged flag is whether a listener exists, not whether a controller was already held.
        Logger.debugFormatted(TAG, "onAdLoaded(%s)", fullScreenVideoAdListener2 != null);
        // Stored before forwarding, so a listener that calls show from inside onAdLoaded finds the
        // controller already set.
        this.sttAdController = adController;
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdLoaded(adController);
        }
    }

    @Override
    public void onAdShow() {
        Logger.debugFormatted(TAG, "onAdShow(%s)", fullScreenVideoAdListener2 != null);
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdShow();
        }
    }

    @Override
    public void onAdVideoCached() {
        Logger.debugFormatted(TAG, "onAdVideoCached(%s)", fullScreenVideoAdListener2 != null);
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdVideoCached();
        }
    }

    @Override
    public void onAdVideoCompleted() {
        Logger.debugFormatted(TAG, "onAdVideoComplete(%s)", fullScreenVideoAdListener2 != null);
        if (fullScreenVideoAdListener2 != null) {
            fullScreenVideoAdListener2.onAdVideoCompleted();
        }
    }

    @Override
    public boolean recycle() {
        Logger.debugFormatted(TAG, "recycle");
        // False when load has never run; otherwise it returns the result of recycling the current
        // request.
        return adreq != null && adreq.recycle();
    }

    public void show(Activity activity) {
        // Only null counts as not loaded here. The controller's own show result is discarded, and
        // neither failure path calls onAdError.
        boolean arg = sttAdController != null;
        Logger.debugFormatted(TAG, "show arg(%s,%s)", arg, isRecycled());
        if (arg) {
            // With a null activity the call is skipped entirely rather than passing null to the
            // controller.
            if (activity != null) {
                this.sttAdController.show(activity);
            }
        }
    }
}
