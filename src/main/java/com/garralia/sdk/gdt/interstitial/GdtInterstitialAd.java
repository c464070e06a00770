package com.garralia.sdk.gdt.interstitial;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The GDT interstitial handler. That ad kind is not served in this build, so a load answers "no ad".
 */
public final class GdtInterstitialAd extends UnservedAdController {
}
