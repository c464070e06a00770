package com.garralia.sdk.view.adapter.gdt.video;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The GDT full-screen video (video mode 2) handler. That ad kind is not served in this build, so a load answers "no ad".
 */
public final class RewardInterstitialAd extends UnservedAdController {
}
