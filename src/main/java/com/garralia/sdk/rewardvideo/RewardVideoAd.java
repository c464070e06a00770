package com.garralia.sdk.rewardvideo;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The GDT reward video (video mode 2) handler.: it loads no ad of its kind, so a load answers "no ad".
 */
public final class RewardVideoAd extends UnservedAdController {
}
