/*
 * Receives the list of loaded native ads or a load error. EMPTY only writes debug log lines under
 * its tag, which its toString also returns, so it can stand in for a missing listener.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;
import com.garralia.sdk.log.Logger;

import java.util.List;

/**
 * 广告响应监听器。
 */
public interface STTFeedListNativeAdListener extends STTBaseListener {
    STTFeedListNativeAdListener EMPTY =new STTFeedListNativeAdListener() {
        static final String TAG = "FeedListNativeAdListenerEmpty";
        @Override
        public void onAdLoaded(List<STTNativeAdData> list) {
            Logger.debug(TAG, "onAdLoaded");
        }
        @Override
        public void onAdError(STTAdError error) {
            // A null error is logged as "empty" instead of throwing.
            Logger.debug(TAG, "onAdError = "+(error!=null?error.toString():"empty"));
        }
        @Override
        public String toString() {
            return TAG;
        }
    };
    /**
     * 广告加载完成
     *
     * @param list list
     */
     void onAdLoaded(List<STTNativeAdData> list);


}
