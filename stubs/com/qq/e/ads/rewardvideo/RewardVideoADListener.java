// Stand-in for the GDT (Tencent) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/** Hears a GDT rewarded video. */
public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> extra);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
