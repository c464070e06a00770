/*
 * Loads a half-screen interstitial by trying the given code ids one after another until one
 * succeeds. Each load() call takes the next code id from a shared iterator and builds an
 * STTInterstitialHalfScreenAd for it. That ad's listener forwards events to the caller's listener,
 * except errors, which are recorded and answered by calling load() again. When no code id is left,
 * the last recorded error, or a code 2 error if none was recorded, goes to the caller. The
 * controller from the successful load is kept for show(), and every ad created is kept so
 * recycle() can release them all.
 */
package com.garralia.sdk.interfaces.interstitial;

import android.app.Activity;
import android.content.Context;

import com.garralia.sdk.log.Logger;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 半屏插屏广告
 */
public class STTMIInterstitialHalfScreenAd extends STTBasicAd {
    static final String TAG = "STTMIInterstitialHalfScreenAd";
    private Context context;
    private STTAdController adController;
    private STTExpressInterstitialAdListener interstitialAdListener;
    private boolean supportVideo;
    private STTVideoConfig sttVideoConfig;
    /**
     * Fixed-size list view of the codeIds array from Arrays.asList, which throws
     * NullPointerException if the array is null.
     */
    private List codeIdList;
    /**
     * Cursor shared by every load() call, including the retries from onAdError, so each code id is
     * tried at most once per instance. It is never reset, so calling load() after it is exhausted
     * goes straight to the error report.
     */
    private Iterator<String> codeIdIterator;
    /**
     * Most recent failure from any attempt; it is reported only when no code id is left.
     */
    private STTAdError lastAdError;
    /**
     * Every ad created so far, kept even after it failed, so recycle() can release all of them.
     */
    private final List<STTInterstitialHalfScreenAd> adList = new ArrayList<>();

    public STTMIInterstitialHalfScreenAd(Context context, String[] codeIds, STTExpressInterstitialAdListener interstitialAdListener,
                                         boolean supportVideo, STTVideoConfig sttVideoConfig) {
        this.codeIdList = Arrays.asList(codeIds);
        this.context = context;
        codeIdIterator = codeIdList.iterator();
        this.interstitialAdListener = interstitialAdListener;
        this.sttVideoConfig = sttVideoConfig;
        this.supportVideo = supportVideo;
    }

    public void load() {
        Logger.debugFormatted(TAG, "load");
        // With code ids a, b and c, a's failure calls load() again, which tries b, and so on; the
        // else branch runs only after c fails. An empty array reaches the else branch on the first
        // call.
        if (codeIdIterator.hasNext()) {
            String codeId = codeIdIterator.next();
            Logger.debugFormatted(TAG, "load start , codeId = " + codeId);
            STTInterstitialHalfScreenAd ad = new STTInterstitialHalfScreenAd(context, codeId, new STTExpressInterstitialAdListener() {
                @Override
                public void onAdClicked() {
                    Logger.debugFormatted(TAG, "onAdClicked");
                    interstitialAdListener.onAdClicked();
                }

                @Override
                public void onAdDismissed() {
                    Logger.debugFormatted(TAG, "onAdDismissed");
                    interstitialAdListener.onAdDismissed();
                }

                @Override
                public void onAdError(STTAdError error) {
                    Logger.debugFormatted(TAG, "onAdError code = %s, msg = %s", error.getCode(), error.getMessage());
                    // Recorded before recursing, so the final report carries the latest failure.
                    lastAdError = error;
                    load();
                }

                @Override
                public void onAdExposure() {
                    Logger.debugFormatted(TAG, "onAdExposure");
                    interstitialAdListener.onAdExposure();
                }

                @Override
                public void onAdLoaded(STTAdController adController) {
                    Logger.debugFormatted(TAG, "onAdLoaded");
                    // Only a successful load sets the controller that show() uses.
                    STTMIInterstitialHalfScreenAd.this.adController = adController;
                    interstitialAdListener.onAdLoaded(adController);
                }

                @Override
                public void onAdShow() {
                    Logger.debugFormatted(TAG, "onAdShow");
                    interstitialAdListener.onAdShow();
                }

                @Override
                public void onAdVideoCached() {
                    Logger.debugFormatted(TAG, "onAdVideoCached");
                    interstitialAdListener.onAdVideoCached();
                }

                @Override
                public void onAdVideoComplete() {
                    Logger.debugFormatted(TAG, "onAdVideoComplete");
                    interstitialAdListener.onAdVideoComplete();
                }
            }, supportVideo, sttVideoConfig);
            adList.add(ad);
            // Each ad gets the download confirm listener this instance holds at the moment that ad
            // is loaded.
            ad.setDownloadConfirmListener(sttDownloadConfirmListener);
            ad.load();
        } else {
            Logger.debugFormatted(TAG, "end");
            if (lastAdError != null) {
                interstitialAdListener.onAdError(lastAdError);
            } else {
                // No attempt reported an error, as when the array was empty.
                interstitialAdListener.onAdError(new STTAdError(2, "无广告!"));
            }
        }
    }

    @Override
    public boolean recycle() {
        // Releases each attempted ad, then empties the list so a second call does not reach them
        // again before the base class recycles.
        for (STTInterstitialHalfScreenAd ad : adList) {
            ad.recycle();
        }
        adList.clear();
        return super.recycle();
    }

    public boolean show(Activity activity) {
        Logger.debugFormatted(TAG, "show");
        // Works only after onAdLoaded. Otherwise, or if the controller's own show returns false,
        // the caller's listener gets a code 39 error and the method returns false.
        if (null != adController && adController != STTAdController.EMPTY) {
            boolean rlt = adController.show(activity);
            Logger.debugFormatted(TAG, "show-sp1 rlt = %s", rlt);
            if (rlt) {
                return true;
            }
        }
        interstitialAdListener.onAdError(new STTAdError(39, "展示失败"));
        return false;
    }
}
