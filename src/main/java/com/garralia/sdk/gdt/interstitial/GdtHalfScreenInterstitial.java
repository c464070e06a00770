package com.garralia.sdk.gdt.interstitial;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The GDT half-screen interstitial handler.: it loads no ad of its kind, so a load answers "no ad".
 */
public final class GdtHalfScreenInterstitial extends UnservedAdController {
}
