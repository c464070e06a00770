/*
 * Callback for ad load completion or error. EMPTY extends the no-op adapter, so both callbacks do
 * nothing and only its toString differs.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;

/**
 * 	请求广告回调监听器
 */
public interface STTAdLoadListener {
	/**
	 * 空监听器，可以用这个代替null操作
	 */
	STTAdLoadListener EMPTY = new STTAdLoadListenerAdapter() {

		@Override
        public final String toString() {
			return "AdLoadListenerEmpty";
		}
	};

	/**
	 * 广告完成回调
	 */
	void onLoadCompleted();

    /**
     * 可能的广告错误数据回调
     *
     * @param error AdsError
     */
    void onLoadError(STTAdError error);
}
