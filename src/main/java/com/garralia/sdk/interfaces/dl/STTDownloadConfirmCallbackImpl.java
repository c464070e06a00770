/*
 * Adapts a DownloadConfirmCallBack to STTDownloadConfirmCallback by passing onCancel and onConfirm
 * through unchanged. If the wrapped callback is null, both methods do nothing instead of throwing.
 */
package com.garralia.sdk.interfaces.dl;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

public class STTDownloadConfirmCallbackImpl implements STTDownloadConfirmCallback {


    private DownloadConfirmCallBack gdtDownloadConfirmCallback;

    public STTDownloadConfirmCallbackImpl(DownloadConfirmCallBack gdtDownloadConfirmCallback) {
        this.gdtDownloadConfirmCallback = gdtDownloadConfirmCallback;
    }
    @Override
    public void onCancel() {
        if(gdtDownloadConfirmCallback != null){
            gdtDownloadConfirmCallback.onCancel();
        }
    }

    @Override
    public void onConfirm() {
        if(gdtDownloadConfirmCallback != null){
            gdtDownloadConfirmCallback.onConfirm();
        }
    }
}
