/*
 * Builds an AdRequest for one banner code id, keeps it so isRecycled and recycle can act on it,
 * and hands it to the AdLoader from ServiceRegistry. Until loadAndShow runs, recycle and
 * isRecycled both return false.
 */
package com.garralia.sdk.interfaces.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.garralia.sdk.base.callback.AdCallbackProxy;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.ad.click.AdViewProvider;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.interfaces.common.STTBasicAd;

public class STTBannerAd extends STTBasicAd {
    private AdRequest adreq;
    private String       codeId;
    private STTBannerAdListener bannerAdListener;
    public STTBannerAd(String codeId, STTBannerAdListener bannerAdListener) {
        this.codeId = codeId;
        this.bannerAdListener = bannerAdListener;
    }
    @Override
    public boolean isRecycled() {
        return adreq != null ? adreq.isRecycled() : false;
    }
    /**
     * Each call builds a new request and replaces the stored one, so recycle only reaches the
     * latest request. Both checks receive the user listener; if either fails, loading stops before
     * the type, start time or listener are set on the request.
     */
    public void loadAndShow(Activity activity, ViewGroup container) {
        AdRequest.Builder builder = new AdRequest.Builder(activity)
                .setCodeId(codeId);
        builder.container = container;
        builder.downloadConfirmListener = sttDownloadConfirmListener;
        AdRequest adreq = builder.build();
        this.adreq = adreq;
        STTBannerAdListener userListener = bannerAdListener;
        if (AdRequest.checkSdkInitialized(userListener) && adreq.hasActivity(userListener)) {
            adreq.adType = AdType.BANNER;
            adreq.startTime = System.currentTimeMillis();
            adreq.adListener = userListener;
            AdLoader adLoader = ServiceRegistry.getService(AdLoader.class);
            AdViewProvider adViewProvider = ServiceRegistry.getService(AdViewProvider.class);
            // The container the caller passed in is replaced by the view that AdViewProvider
            // creates for this request.
            adreq.container =  adViewProvider.createView(adreq);
            adLoader.loadBanner(adreq, AdCallbackProxy.wrap(userListener));
        }
    }
    @Override
    public boolean recycle() {
        AdRequest adreq = this.adreq;
        return adreq != null ? adreq.recycle() : false;
    }
}
