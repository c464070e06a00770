package com.garralia.sdk.interfaces.feedlist;

import android.app.Activity;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Chains template feed ad attempts over several code ids, creating one STTNativeExpressAd per id.
 * Load, exposure, click, dismiss and video events from the current child go straight to the
 * caller's listener. A child's error is recorded and triggers load again for the next id. After
 * the last id, the caller gets the recorded error, or a new code-2 error when nothing failed.
 */
public class STTNativeExpressAd2 extends STTBasicAd {
    final static String TAG = "STTNativeExpressAd2";
    private List<String> codeIdList;
    /**
     * Single-pass iterator created in the constructor. Every load call consumes one id, whether
     * started by the caller or by a retry.
     */
    private Iterator<String> codeIdIterator;
    private int requestCount = 1;
    /**
     * Holds only the newest failure. Earlier errors in the chain are overwritten and never
     * reported.
     */
    private STTAdError lastAdError;
    private STTFeedListAdListener sttFeedListAdListener;
    private STTAdSize sttAdSize;
    private boolean supportVideo;
    private STTVideoConfig sttVideoConfig;
    /**
     * Points at the child of the latest attempt, which is the only one recycle releases.
     */
    private STTNativeExpressAd nativeExpressAd;

    public STTNativeExpressAd2(String[] codeIds, int count,
                 STTAdSize sttAdSize,
                 STTFeedListAdListener sttFeedListAdListener) {
        this(codeIds, count, sttAdSize, sttFeedListAdListener, false,
                null);
    }

    public STTNativeExpressAd2(String[] codeIds, int count,
                 STTAdSize sttAdSize,
                 STTFeedListAdListener sttFeedListAdListener,
                 boolean supportVideo, STTVideoConfig videoConfig) {
        // A null array throws NullPointerException. An empty one makes load report code 2
        // immediately.
        codeIdList = Arrays.asList(codeIds);
        codeIdIterator = codeIdList.iterator();
        this.requestCount = count;
        this.sttAdSize = sttAdSize;
        this.sttFeedListAdListener = sttFeedListAdListener;
        this.supportVideo = supportVideo;
        this.sttVideoConfig =
                videoConfig != null ? videoConfig : STTVideoConfig.DEFAULT;
    }

    public void load(final Activity activity) {
        // Example with ids {p, q}: p errors, so its callback stores the error and calls load,
        // which takes q. If q then loads, the caller gets q's list and no error.
        if (codeIdIterator.hasNext()) {
            final String codeId = codeIdIterator.next();
            nativeExpressAd = new STTNativeExpressAd(codeId,
                    requestCount, sttAdSize, new STTFeedListAdListener() {
                @Override
                public void onAdLoaded(List<STTAdView> list) {
                    sttFeedListAdListener.onAdLoaded(list);
                }

                @Override
                public void onAdError(STTAdError error) {
                    // 记录错误后尝试下一个广告位
                    lastAdError = error;
                    // This recursive call advances the chain. It happens only on failure, so a
                    // success leaves any later ids untried.
                    load(activity);
                }

                @Override
                public void onADExposed(STTAdView STTAdView) {
                    sttFeedListAdListener.onADExposed(STTAdView);
                }

                @Override
                public void onAdClicked(STTAdView STTAdView) {
                    sttFeedListAdListener.onAdClicked(STTAdView);
                }

                @Override
                public void onAdDismissed(STTAdView STTAdView) {
                    sttFeedListAdListener.onAdDismissed(STTAdView);
                }

                @Override
                public void onVideoLoad() {
                    sttFeedListAdListener.onVideoLoad();
                }

                @Override
                public void onVideoStart() {
                    sttFeedListAdListener.onVideoStart();
                }

                @Override
                public void onVideoPause() {
                    sttFeedListAdListener.onVideoPause();
                }
            }, supportVideo, sttVideoConfig);
            // The inherited download-confirm listener is handed to each child right before its
            // load.
            nativeExpressAd.setDownloadConfirmListener(sttDownloadConfirmListener);
            nativeExpressAd.load(activity);
        } else {
            // Reached only after the iterator is exhausted. A stored error means at least one id
            // was tried and failed.
            if (lastAdError != null) {
                sttFeedListAdListener.onAdError(lastAdError);
            } else {
                sttFeedListAdListener.onAdError(new STTAdError(2, "\u65e0\u5e7f\u544a!"));
            }
        }
    }

    @Override
    public boolean recycle() {
        // Releases the current child and clears the field, so repeat calls do not recycle it
        // twice, then returns the base class's result.
        if (nativeExpressAd != null) {
            nativeExpressAd.recycle();
            nativeExpressAd = null;
        }
        return super.recycle();
    }
}
