/*
 * Receives the Csj full-screen video started by AdManager.loadFullScreenVideo. A load error posts
 * message 3 with the WebView. A loaded ad is stored in AdManager.fullScreenVideoAd and given a
 * FullScreenInteractionListener. Once the video is cached, message 2 with the context has the
 * handler show it in that Activity.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {

    final WebView webView;

    final Context context;

    final AdManager adManager;

    FullScreenLoadListener(AdManager manager, WebView webView, Context context) {
        this.adManager = manager;
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void onError(int i, String s) {
        String logT = "loadFullscreenVideoAd_onError_" + i + "_" + s;
        Message message = adManager.handler.obtainMessage();
        message.what = 3;
        message.obj = webView;
        adManager.handler.sendMessage(message);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        // Only stored here; nothing is shown until onFullScreenVideoCached. If
        // releaseFullScreenVideo runs in between, message 2 finds nothing to show.
        adManager.fullScreenVideoAd = ad;
        if (adManager.fullScreenVideoAd != null) {
            adManager.fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener(this));
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        Message message = adManager.handler.obtainMessage();
        message.what = 2;
        message.obj = context;
        adManager.handler.sendMessage(message);
    }
}
