// Stand-in for the JD ad SDK, which no registry serves: the members the code calls, and no ads.
package com.jd.ad.sdk.core.an;

import android.view.View;

/** Hears a registered JD native ad. */
public interface JadNativeAdInteractionListener {
    void nativeAdBecomeVisible(JadNativeAd ad);

    void nativeAdDidClick(JadNativeAd ad, View view);

    void nativeAdDidClose(JadNativeAd ad, View view);
}
