/*
 * Handles the close of a Csj full-screen video by posting handler message 4 with the WebView held
 * by its FullScreenLoadListener. The page's resetCookie(1) then runs on the handler's thread. The
 * other events are ignored.
 */
package com.tormetra.publiccode.util;

import android.os.Message;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    final FullScreenLoadListener loadListener;

    FullScreenInteractionListener(FullScreenLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdVideoBarClick() {

    }

    @Override
    public void onAdClose() {
        Message message = loadListener.adManager.handler.obtainMessage();
        message.what = 4;
        message.obj = loadListener.webView;
        loadListener.adManager.handler.sendMessage(message);
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onSkippedVideo() {

    }
}
