package com.garralia.sdk.interfaces.dl;

/**
 * 下载确认的回调，取消时调用 onCancel 方法, 确定时调用 onConfirm 方法
 */
public interface STTDownloadConfirmCallback {
    /**
     * 取消下载
     */
    void onCancel();

    /**
     * 确认下载
     */
    void onConfirm();
}
