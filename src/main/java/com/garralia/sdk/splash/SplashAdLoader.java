package com.garralia.sdk.splash;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The bidding-API splash handler.: it loads no ad of its kind, so a load answers "no ad".
 */
public final class SplashAdLoader extends UnservedAdController {
}
