package com.garralia.sdk.feed.standard;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The JD splash handler. That ad kind is not served in this build, so a load answers "no ad".
 */
public final class SplashAd extends UnservedAdController {
}
