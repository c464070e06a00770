package com.garralia.sdk.interfaces.feedlist;

/**
 * Extra callbacks for app ads, covering download progress and status changes.
 */
public interface STTNativeAdListenerExt extends STTNativeAdListener {

    /**
     * 应用下载中
     * @param progress
     */
    void onLoadApkProgress(int progress);

    /**
     * 应用状态变更事件
     * @param newStatus 变更后的新状态
     */
    void onADStatusChanged(int newStatus);
}
