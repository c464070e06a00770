package com.garralia.sdk.rewardvideo;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The GDT full-screen video handler. That ad kind is not served in this build, so a load answers "no ad".
 */
public final class InterstitialVideoAd extends UnservedAdController {
}
