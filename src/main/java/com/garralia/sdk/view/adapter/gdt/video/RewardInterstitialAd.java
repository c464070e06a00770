package com.garralia.sdk.view.adapter.gdt.video;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The GDT full-screen video (video mode 2) handler.: it loads no ad of its kind, so a load answers "no ad".
 */
public final class RewardInterstitialAd extends UnservedAdController {
}
