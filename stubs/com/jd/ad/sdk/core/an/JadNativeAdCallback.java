// Stand-in for the JD ad SDK, which no registry serves: the members the code calls, and no ads.
package com.jd.ad.sdk.core.an;

import com.jd.ad.sdk.model.error.JadError;

/** Hears a JD native load. */
public interface JadNativeAdCallback {
    void nativeAdDidLoad(JadNativeAd ad);

    void nativeAdDidFail(JadNativeAd ad, JadError error);
}
