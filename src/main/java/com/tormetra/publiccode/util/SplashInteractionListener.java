/*
 * Handles a shown Csj splash using the state held by its SplashLoadListener. A click sends a
 * report when user-action recording is on. Skip and time-over both remove the overlay, restore the
 * status bar if a loading dialog was used, and offer the reward tip for splashes that had a
 * placeholder.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tormetra.publiccode.net.http.HttpClient;

final class SplashInteractionListener implements TTSplashAd.AdInteractionListener {

    final SplashLoadListener loadListener;

    SplashInteractionListener(SplashLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (ConfigPrefs.isRecordUserActionOn(loadListener.context)) {
            HttpClient.get(loadListener.context, SearchUrlTracker.buildReportUrl(loadListener.context, "click") + "&adplatform=csj&adtype=开屏" + loadListener.adType);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
    }

    @Override
    public void onAdSkip() {
        try {
            loadListener.rootLayout.removeView(loadListener.adLayout);
            // onSplashAdLoad dismissed the dialog but kept the field, so a non-null value here
            // means the status bar was restyled for type 4.
            if (loadListener.adManager.loadingDialog != null) {
                loadListener.adManager.applyStatusBarColor((Activity) loadListener.context);
                loadListener.adManager.loadingDialog = null;
            }
            if (loadListener.placeholder != null) {
                loadListener.adManager.showRewardTipDialog(loadListener.context);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdTimeOver() {
        try {
            loadListener.rootLayout.removeView(loadListener.adLayout);
            if (loadListener.adManager.loadingDialog != null) {
                loadListener.adManager.applyStatusBarColor((Activity) loadListener.context);
                loadListener.adManager.loadingDialog = null;
            }
            if (loadListener.placeholder != null) {
                loadListener.adManager.showRewardTipDialog(loadListener.context);
            }
        } catch (Exception e) {
        }
    }
}
