/*
 * Base for ad types that adds a download confirmation listener to the recyclable base. The
 * listener starts as STTDownloadConfirmListener.EMPTY and the setter ignores null, so subclasses
 * can read it without a null check.
 */
package com.garralia.sdk.interfaces.common;

import com.garralia.sdk.interfaces.dl.STTDownloadConfirmListener;
import com.garralia.sdk.recycle.AbstractRecyclable;

/**
 * 基础广告类
 * @see AbstractRecyclable
 */
public abstract class STTBasicAd extends AbstractRecyclable {

    /**
     * 下载确认监听器
     */
    protected STTDownloadConfirmListener sttDownloadConfirmListener;


    public STTBasicAd(){
        sttDownloadConfirmListener = STTDownloadConfirmListener.EMPTY;
    }
    /**
     * 设置下载确认监听器
     *
     * @param sttDownloadConfirmListener the listener
     */
    public void setDownloadConfirmListener(STTDownloadConfirmListener sttDownloadConfirmListener) {
        if (sttDownloadConfirmListener != null) {
            this.sttDownloadConfirmListener = sttDownloadConfirmListener;
        }
    }
}
