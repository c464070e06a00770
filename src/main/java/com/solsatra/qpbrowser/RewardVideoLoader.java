/*
 * Receives the asynchronous result of BrowserActivity.loadRewardVideo. On success it stores the ad
 * in the activity's rewardVideoAd, where showRewardVideo finds it, and attaches a
 * RewardInteractionListener and a download listener whose callbacks are empty. Cache completion
 * sends onLoadVideo() to the page, and load errors are reported to analytics and sent as
 * onRequestFailed().
 */
package com.solsatra.qpbrowser;

import android.content.Context;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

/**
 * AD
 */
class RewardVideoLoader implements TTAdNative.RewardVideoAdListener {

    /**
     * These references are captured at request time, so events go to the WebView that asked for
     * the ad.
     */
    final BrowserActivity activity;
    final Context context;
    final WebView view;

    RewardVideoLoader(BrowserActivity activity, Context context, WebView view) {
        this.activity = activity;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onError(int i, String s) {
        // The error message from the ad SDK is appended to the analytics report.
        MobclickAgent.reportError(context, "激励视频加载错误csj_" + s);
        activity.sendJsEvent("onRequestFailed()", view);
        String small = "onRequestFailed" + s;
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        // Storing the ad makes it available to showRewardVideo, even before its video is cached.
        activity.rewardVideoAd = ad;

        // This listener reads activity and view back through this loader.
        activity.rewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));
        activity.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long l, long l1, String fileName, String s) {

            }


            @Override
            public void onDownloadPaused(long l, long l1, String fileName, String s) {
            }

            @Override
            public void onDownloadFailed(long l, long l1, String fileName, String s) {

            }

            @Override
            public void onDownloadFinished(long l, String fileName, String s) {
            }

            @Override
            public void onInstalled(String fileName, String s) {

            }
        });

    }


    @Override
    public void onRewardVideoCached() {
        // Tells the page the video is cached, which is when it can ask showRewardVideo to play it.
        activity.sendJsEvent("onLoadVideo()", view);
    }
}
