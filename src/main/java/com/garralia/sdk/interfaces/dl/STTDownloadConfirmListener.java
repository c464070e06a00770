/*
 * Listener called when a download is clicked, with two ready-made implementations. EMPTY does
 * nothing, so it neither confirms nor cancels the callback, and STTBasicAd uses it as its default.
 * DEFAULT confirms at once.
 */
package com.garralia.sdk.interfaces.dl;

import android.app.Activity;

import java.util.Map;

/**
 * 点击下载后的弹窗监听
 */
public interface STTDownloadConfirmListener {

    STTDownloadConfirmListener EMPTY = new STTDownloadConfirmListener() {
        @Override
        public final void onDownloadConfirm(Activity activity, STTAPKData apkInfo,
                                            STTDownloadConfirmCallback callback, Map adExtraData) {
            //do nothing
        }
        @Override
        public final String toString() {
            return "STTDownloadConfirmListenerEmpty";
        }
    };

    STTDownloadConfirmListener DEFAULT = new STTDownloadConfirmListener() {
        @Override
        public final void onDownloadConfirm(Activity activity, STTAPKData apkInfo,
                                            STTDownloadConfirmCallback callback, Map adExtraData) {
            // Calls onConfirm without showing anything to the user, so the callback argument must
            // not be null.
            callback.onConfirm();
        }
    };

    /**
     * 点击下载后的弹窗监听
     *
     * @param context  context
     * @param apkInfo  APK详情信息
     * @param callback 继续下载，暂停下载的回调
     * @param adExtraData  ad的信息。
     */
    void onDownloadConfirm(Activity context, STTAPKData apkInfo, STTDownloadConfirmCallback callback,
                           Map adExtraData);
}
