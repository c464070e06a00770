/*
 * Receives the Csj reward video requested by loadCsjRewardVideo. A load error is reported with its
 * message. A loaded ad replaces AdManager.rewardVideoAd and gets a RewardInteractionListener and a
 * download listener whose callbacks are empty. scheduleRewardShow then posts the show.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

final class RewardLoadListener implements TTAdNative.RewardVideoAdListener {

    final Context context;

    final AdManager adManager;

    RewardLoadListener(AdManager manager, Context context) {
        this.adManager = manager;
        this.context = context;
    }

    @Override
    public void onError(int i, String msg) {
        MobclickAgent.reportError(context, "激励视频加载错误csj_" + msg);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        adManager.rewardVideoAd = ad;
        adManager.rewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));
        adManager.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long l, long l1, String s, String s1) {
            }

            @Override
            public void onDownloadPaused(long l, long l1, String s, String s1) {
            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {
            }

            @Override
            public void onDownloadFinished(long l, String s, String s1) {
            }

            @Override
            public void onInstalled(String s, String s1) {
            }
        });
        // The show is posted as soon as the ad loads; onRewardVideoCached is not waited for.
        adManager.scheduleRewardShow(context);
    }

    @Override
    public void onRewardVideoCached() {
    }
}
