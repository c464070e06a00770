/*
 * Loads one splash ad for a single code id through an AdRequest and passes its events on to the
 * caller's listener. The instance is itself the listener given to AdRequest.loadSplash, so every
 * callback arrives here first. onAdLoaded stores the controller for later show calls. The loaded,
 * skip and tick events are forwarded only when the caller's listener is an STTSplashAdExtListener.
 * load() must run first, because show, isRecycled and recycle rely on the controller or the
 * request it creates.
 */
package com.garralia.sdk.interfaces.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralia.sdk.log.Logger;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.common.STTBasicAd;

/**
 * 开屏广告
 */
public class STTSplashAd extends STTBasicAd implements STTSplashAdExtListener {
    static final String TAG = "STTSplashAd";
    static final int DEFAULT_TIMEOUT_MS = 5 * 1000;
    private int timeoutMs = 0;
    private STTSplashAdListener splashAdListener;
    private String codeId;
    /**
     * Request built by the latest load; null until then, which makes isRecycled and recycle return
     * false.
     */
    private AdRequest adreq;
    /**
     * Set by onAdLoaded; show keeps failing until then.
     */
    private STTAdController adController;
    private View skipContainer;
    private FrameLayout.LayoutParams skipContainerLayoutParams;
    /**
     * True when the request should only fetch data and leave the showing to a later
     * show(ViewGroup) call.
     */
    private boolean isOnlyLoadData;

    public STTSplashAd(String codeId, int timeoutMs, STTSplashAdListener splashAdListener) {
        this(codeId, timeoutMs, splashAdListener, null, null);
    }

    public STTSplashAd(String codeId, STTSplashAdListener splashAdListener) {
        this(codeId, DEFAULT_TIMEOUT_MS, splashAdListener);
    }

    public STTSplashAd(String codeId, int timeoutMs, STTSplashAdListener splashAdListener,
                       View skipContainer, FrameLayout.LayoutParams skipContainerLayoutParams) {
        this.codeId = codeId;
        this.timeoutMs = timeoutMs;
        this.splashAdListener = splashAdListener;
        this.skipContainer = skipContainer;
        this.skipContainerLayoutParams = skipContainerLayoutParams;
    }

    public STTSplashAd(String codeId, STTSplashAdListener splashAdListener, View skipContainer, FrameLayout.LayoutParams skipContainerLayoutParams) {
        this(codeId, DEFAULT_TIMEOUT_MS, splashAdListener, skipContainer, skipContainerLayoutParams);
    }

    public void load(Activity activity) {
        // The public load only fetches data and passes a null container, so nothing is drawn until
        // show(ViewGroup) is called.
        load(activity, null);
    }

    private void load(Activity activity, ViewGroup viewGroup) {
        Logger.debugFormatted(TAG, "load-sp1");
        this.isOnlyLoadData = true;
        AdRequest.Builder builder = new AdRequest.Builder(activity).setCodeId(codeId);
        // Timeout, skip view, container and download confirm listener are copied onto the builder
        // before build2 creates the request.
        builder.timeoutMs = timeoutMs;
        builder = builder.setCustomView(skipContainer, skipContainerLayoutParams);
        builder.container = viewGroup;
        builder.downloadConfirmListener = sttDownloadConfirmListener;
        adreq = builder.build2();
        // Passing this as the listener routes all ad events back through the callbacks below.
        adreq.loadSplash(this, isOnlyLoadData);
        Logger.debugFormatted(TAG, "load-sp2");
    }

    private void loadAndShow(Activity activity, ViewGroup viewGroup) {
        // Builds a request that renders into the given container, with the only-load flag set to
        // false.
        this.isOnlyLoadData = false;
        AdRequest.Builder builder = new AdRequest.Builder(activity).setCodeId(codeId);
        builder.container = viewGroup;
        adreq = builder.setCustomView(skipContainer, skipContainerLayoutParams).build2();
        adreq.loadSplash(this, false);
    }

    @Deprecated
    private boolean show() {
        Logger.debugFormatted(TAG, "show-sp1");
        if (null != adController && adController != STTAdController.EMPTY) {
            boolean rlt = adController.show();
            Logger.debugFormatted(TAG, "show-sp2 rlt = %s", rlt);
            if (rlt) {
                return true;
            }
        }
        // The failure goes through onAdError, so the caller's listener receives the code 39 error.
        onAdError(new STTAdError(39, "展示失败"));
        Logger.debugFormatted(TAG, "show-sp3");
        return false;
    }

    public boolean show(ViewGroup viewGroup) {
        // Fails with a code 39 error to the listener when nothing has loaded, the controller is
        // EMPTY, or the controller's own show returns false.
        if (null != adController && adController != STTAdController.EMPTY) {
            boolean rlt = adController.show(viewGroup);
            if (rlt) {
                return true;
            }
        }
        onAdError(new STTAdError(39, "展示失败"));
        return false;
    }

    @Override
    public boolean isRecycled() {
        // Before any load there is no request, so the ad counts as not recycled.
        if (null != this.adreq) {
            return this.adreq.isRecycled();
        }
        return false;
    }

    @Override
    public void onAdClicked() {
        if (null != this.splashAdListener) {
            this.splashAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdDismissed() {
        if (null != this.splashAdListener) {
            this.splashAdListener.onAdDismissed();
        }
    }

    @Override
    public void onAdError(STTAdError error) {
        if (null != this.splashAdListener) {
            this.splashAdListener.onAdError(error);
        }
    }

    @Override
    public void onAdExposure() {
        if (null != this.splashAdListener) {
            this.splashAdListener.onAdExposure();
        }
    }

    @Override
    public void onAdLoaded(STTAdController adController) {
        // Stored before forwarding, so show works even when the caller's listener is a plain
        // STTSplashAdListener that never hears about loading.
        this.adController = adController;
        if (null != this.splashAdListener && this.splashAdListener instanceof STTSplashAdExtListener) {
            ((STTSplashAdExtListener) this.splashAdListener).onAdLoaded(adController);
        }
    }

    @Override
    public void onAdShow() {
        if (null != this.splashAdListener) {
            this.splashAdListener.onAdShow();
        }
    }

    @Override
    public void onAdSkip() {
        // Plain listeners have no skip or tick callbacks, so these events are dropped for them.
        if (null != this.splashAdListener && this.splashAdListener instanceof STTSplashAdExtListener) {
            ((STTSplashAdExtListener) this.splashAdListener).onAdSkip();
        }
    }

    @Override
    public void onAdTick(long l) {
        if (null != this.splashAdListener && this.splashAdListener instanceof STTSplashAdExtListener) {
            ((STTSplashAdExtListener) this.splashAdListener).onAdTick(l);
        }
    }

    @Override
    public boolean recycle() {
        // Returns the request's own result, or false when load never ran.
        if (null != adreq) {
            return adreq.recycle();
        }
        return false;
    }
}
