package com.garralia.sdk.download.confirm;

import com.garralia.sdk.ad.model.AdResponse;

/**
 * Would route a GDT ad's download confirmation to the request's
 * {@code STTDownloadConfirmListener}. The GDT stand-in of this build has no download
 * confirmation, so there is nothing to bind and each call does nothing.
 */
public final class ExposureReporter {
    public void bindConfirmListener(AdResponse response, Object gdtAd) {
    }

    public void report(AdResponse response, Object bannerView) {
    }
}
