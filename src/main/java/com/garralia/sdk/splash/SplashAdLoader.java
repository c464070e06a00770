package com.garralia.sdk.splash;

import com.garralia.sdk.view.ad.UnservedAdController;

/**
 * The bidding-API splash handler. That ad kind is not served in this build, so a load answers "no ad".
 */
public final class SplashAdLoader extends UnservedAdController {
}
