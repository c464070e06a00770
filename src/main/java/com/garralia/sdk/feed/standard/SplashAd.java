package com.garralia.sdk.feed.standard;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The JD splash handler.: it loads no ad of its kind, so a load answers "no ad".
 */
public final class SplashAd extends UnservedAdController {
}
