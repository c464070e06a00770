/*
 * Relays reward-video playback callbacks to the page, one sendJsEvent call per event, using the
 * activity and WebView captured by the RewardVideoLoader that created it. On a playback error it
 * reports to analytics, then sends both the reward and close events. Skipping sends nothing.
 */
package com.solsatra.qpbrowser;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

/**
 * AD
 */
class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

    /**
     * Supplies the activity, context and WebView captured when the ad was requested.
     */
    final RewardVideoLoader loader;

    RewardInteractionListener(RewardVideoLoader loader) {
        this.loader = loader;
    }

    @Override        //视频播放页关闭时的回调。
    public void onAdClose() {
        loader.activity.sendJsEvent("onVideoClosed()", loader.view);
    }

    @Override        //视频播放页展示时的回调。
    public void onAdShow() {
        loader.activity.sendJsEvent("onVideoPlayStart()", loader.view);
    }

    @Override        //视频播放页点击下载按钮时的回调。
    public void onAdVideoBarClick() {
        loader.activity.sendJsEvent("onVideoClicked()", loader.view);
    }

    @Override        //已获得视频奖励时的回调
    public void onRewardVerify(boolean b, int i, String s) {
        // The page hears about the reward only when the verify flag is true.
        if (b) loader.activity.sendJsEvent("onRewardVerify()", loader.view);
    }

    @Override        //视频播放完成的回调。
    public void onVideoComplete() {
        loader.activity.sendJsEvent("onVideoFinish()", loader.view);
    }

    @Override        //视频播放失败的回调。
    public void onVideoError() {
        MobclickAgent.reportError(loader.context, "激励视频播放错误csj");
        // Both events are sent so the page grants the reward and leaves its playing state even
        // though playback failed.
        loader.activity.sendJsEvent("onRewardVerify()", loader.view);
        loader.activity.sendJsEvent("onVideoClosed()", loader.view);
    }

    @Override
    public void onSkippedVideo() {
    }
}
