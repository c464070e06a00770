package com.garralia.sdk.download.confirm;

import com.garralia.sdk.ad.model.AdResponse;

/**
 * Stands between a GDT ad's download confirmation and the request's
 * {@code STTDownloadConfirmListener}. It binds no confirmation: each call does nothing.
 */
public final class ExposureReporter {
    public void bindConfirmListener(AdResponse response, Object gdtAd) {
    }

    public void report(AdResponse response, Object bannerView) {
    }
}
