/*
 * Loads template feed ads as STTNativeExpressAdData through a chain of code ids. Each id gets one
 * STTNativeExpressAd3 child built with a Context. Its load listener forwards successes to the
 * caller, while failures store the error and re-enter load to try the next id. Once the ids are
 * used up, the caller receives the last error, or an error with code 2 if none was recorded.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.content.Context;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class STTMINativeExpressAd3 extends STTBasicAd {
    final static String TAG = "STTNativeExpressAd3";
    private List<String> codeIdList;
    /**
     * Created once in the constructor and never reset. Ids consumed by earlier load calls are not
     * tried again.
     */
    private Iterator<String> codeIdIterator;
    private int requestCount = 1;
    /**
     * Persists across attempts. Only the final error of the chain reaches the caller.
     */
    private STTAdError lastAdError;
    private STTNativeExpressLoadListener sttFeedListAdListener;
    private STTAdSize sttAdSize;
    private boolean supportVideo;
    private STTVideoConfig sttVideoConfig;
    /**
     * Replaced on every attempt. recycle acts only on the latest child.
     */
    private STTNativeExpressAd3 nativeExpressAd;

    public STTMINativeExpressAd3(String[] codeIds, int count,
                                         STTAdSize sttAdSize,
                                         STTNativeExpressLoadListener sttFeedListAdListener) {
        this(codeIds, count, sttAdSize, sttFeedListAdListener, false,
                null);
    }

    public STTMINativeExpressAd3(String[] codeIds, int count,
                                         STTAdSize sttAdSize,
                                         STTNativeExpressLoadListener sttFeedListAdListener,
                                 boolean supportVideo, STTVideoConfig videoConfig) {
        // A null codeIds throws NullPointerException. An empty array leads straight to the code-2
        // error on the first load.
        codeIdList = Arrays.asList(codeIds);
        codeIdIterator = codeIdList.iterator();
        this.requestCount = count;
        this.sttAdSize = sttAdSize;
        this.sttFeedListAdListener = sttFeedListAdListener;
        this.supportVideo = supportVideo;
        this.sttVideoConfig =
                videoConfig != null ? videoConfig : STTVideoConfig.DEFAULT;
    }

    public void load(final Context context) {
        // Example with ids {x, y, z}: x fails, y loads. The caller sees only y's list, and z is
        // never requested.
        if (codeIdIterator.hasNext()) {
            final String codeId = codeIdIterator.next();
            nativeExpressAd = new STTNativeExpressAd3(codeId,
                    requestCount, sttAdSize, new STTNativeExpressLoadListener() {
                @Override
                public void onAdLoaded(List<STTNativeExpressAdData> list) {
                    sttFeedListAdListener.onAdLoaded(list);
                }

                @Override
                public void onAdError(STTAdError error) {
                    // 记录错误后尝试下一个广告位
                    lastAdError = error;
                    // The retry runs inside the child's failure callback, so each further id is
                    // requested from that callback.
                    load(context);
                }
            }, supportVideo, sttVideoConfig);
            // Set on every child before its load starts, so changes to the inherited listener
            // after load do not reach a child already loading.
            nativeExpressAd.setDownloadConfirmListener(sttDownloadConfirmListener);
            nativeExpressAd.load(context);
        } else {
            // Null here means no attempt in this chain failed, such as an empty id list.
            if (lastAdError != null) {
                sttFeedListAdListener.onAdError(lastAdError);
            } else {
                sttFeedListAdListener.onAdError(new STTAdError(2, "\u65e0\u5e7f\u544a!"));
            }
        }
    }

    @Override
    public boolean recycle() {
        // The reference is cleared after recycling, so a second recycle call skips the child.
        if (nativeExpressAd != null) {
            nativeExpressAd.recycle();
            nativeExpressAd = null;
        }
        return super.recycle();
    }
}
