package com.garralia.sdk.rewardvideo;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The GDT reward video handler.: it loads no ad of its kind, so a load answers "no ad".
 */
public final class RewardVideoController extends UnservedAdController {
}
