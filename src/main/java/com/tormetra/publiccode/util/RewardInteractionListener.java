/*
 * Handles playback of a Csj reward video. A finished video resets the novel-reading state through
 * AdManager, and a playback error is reported to MobclickAgent. onRewardVerify and the other
 * events are ignored.
 */
package com.tormetra.publiccode.util;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

final class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

    final RewardLoadListener loadListener;

    RewardInteractionListener(RewardLoadListener loadListener) {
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
    }

    @Override
    public void onVideoComplete() {
        // The reward is granted on completion, not through onRewardVerify.
        loadListener.adManager.resetReadNovelState(loadListener.context);
    }

    @Override
    public void onVideoError() {
        MobclickAgent.reportError(loadListener.context, "激励视频播放错误csj");
    }

    @Override
    public void onRewardVerify(boolean b, int i, String s) {
    }

    @Override
    public void onSkippedVideo() {
    }
}
