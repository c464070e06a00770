/*
 * Tries native ad code ids in order, loading each through a new STTNativeAd and moving to the next
 * id only when the current one reports an error. The first success passes its list to the caller's
 * listener and stops. When the ids run out, the caller gets the last error seen. The iterator is
 * created once in the constructor and never reset, so ids already tried by one load are not tried
 * again by a later one.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.content.Context;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTVideoConfig;
import com.garralia.sdk.interfaces.common.STTBasicAd;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 依次尝试多个广告位加载原生广告，全部失败时回调最后一次的错误
 */
public class STTMINativeAd extends STTBasicAd {

    static final String TAG = "STTMINativeAd";
    private int  requestCount               = 1;
    private boolean                   supportVideo         = false;
    private List<String>              codeIdList;
    private Iterator<String>          codeIdIterator;
    private STTFeedListNativeAdListener sttFeedListNativeAdListener;
    private STTVideoConfig            sttVideoConfig;
    private STTNativeAd               nativeAd;

    /**
     * @param codeIdArray 广告位id列表
     * @param count 请求数量
     * @param adListener 广告监听器
     */
    public STTMINativeAd(String[] codeIdArray, int count, STTFeedListNativeAdListener adListener) {
        this(codeIdArray, count, adListener, false, null);
    }
    public STTMINativeAd(String[] codeIdArray, int count, STTFeedListNativeAdListener adListener, boolean supportVideo,
                          STTVideoConfig config) {
        this.codeIdList = Arrays.asList(codeIdArray);
        this.codeIdIterator = codeIdList.iterator();
        this.requestCount = count;
        this.sttFeedListNativeAdListener = adListener;
        this.supportVideo = supportVideo;
        this.sttVideoConfig = config == null ? STTVideoConfig.DEFAULT : config;
    }
    /**
     * Recurses through the error callback. With ids {a, b}: a fails with E1, so load picks b; b
     * fails with E2, so load finds no ids left and reports E2. With an empty codeIdArray and no
     * earlier error, the listener gets code 2 at once.
     */
    public void load(Context context) {
        if(codeIdIterator.hasNext()){
            String codeId = codeIdIterator.next();
            String startMessage = "load start , codeId = ".concat(String.valueOf(codeId));
            nativeAd = new STTNativeAd(codeId, requestCount, new STTFeedListNativeAdListener() {
                @Override
                public void onAdError(STTAdError error) {
                    String message = "onAdError codeId = "+codeId+", code = "+error.getCode()+" , msg = "+error.getMessage();
                    lastAdError = error;
                    load(context);
                }

                @Override
                public void onAdLoaded(List<STTNativeAdData> list) {
                    String message = "onAdLoaded , codeId = "+codeId;
                    sttFeedListNativeAdListener.onAdLoaded(list);
                }
            }, supportVideo, sttVideoConfig);
            nativeAd.load(context);
            return;
        }
        if(lastAdError!=null){
            sttFeedListNativeAdListener.onAdError(lastAdError);
            return;
        }
        sttFeedListNativeAdListener.onAdError(new STTAdError(2, "无广告!"));
    }

    private STTAdError lastAdError;
    @Override
    public boolean recycle() {
        // Only the most recent STTNativeAd is held, so only that one is recycled here. Clearing
        // the field keeps a second recycle from repeating the call.
        if (nativeAd != null) {
            nativeAd.recycle();
            nativeAd = null;
        }
        return super.recycle();
    }
}
