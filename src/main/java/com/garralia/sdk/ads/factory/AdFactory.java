package com.garralia.sdk.ads.factory;

import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.core.AdRequest;

/**
 * 广告请求处理器，用于创建具体的请求工厂，进而创建广告
 */
public abstract class AdFactory  {

    /**
     * {@link AdFactory} that always returns {@link AdHandler#EMPTY}.
     */
    public static final AdFactory NONE = new AdFactory() {

        @Override
        public final String toString() {
            return "ADHLEFCTYEPTY";
        }
    };

    /**
     * Assigned in the static block only after the registry is initialized, so the factory lookups
     * below see the registered entries.
     */
    static final AdFactory DEFAULT;
    static {
        AdFactoryRegistry.initialize();
        DEFAULT = new AdFactory() {
            @Override
            public final AdHandler create(AdResponse response) {
                AdRequest request = response.request;
                AdConfigResult adType = response.type;
                int key = adType.getFactoryKey();
                // Never null: an unknown key gives NONE, whose createHandler returns null.
                AdFactory activeFactory = AdFactoryRegistry.find(key);
                AdHandler adHandler = activeFactory.createHandler(request, adType);
                if(adHandler!=null){
                    Logger.debug("AADHRFCT","adhcld = "+adHandler.getClass().getName());
                }else{
                    Logger.debug("AADHRFCT","crte = null "+key+" ," +
                            " adhlefcty = "+activeFactory);
                }
                // Never returns null; a missing handler becomes EMPTY, so the failure shows up as
                // an exception from handle.
                return adHandler != null ? adHandler : AdHandler.EMPTY;
            }
        };
    }
    /**
     * 创建具体的请求处理器.
     *
     * @param adRequest the ad request.
     * @param adConfig the ad config.
     * @return the ad handler.
     */
    protected AdHandler createHandler(AdRequest adRequest, AdConfigResult adConfig) {
        // Subclasses that do not override this get null here, which the default factory replaces
        // with EMPTY.
        return null;
    }

    /**
     * 用传进来的response去创建对应的广告
     *
     * @param response 广告响应
     * @return the ad handler.
     */
    public AdHandler create(AdResponse response) {
        return AdHandler.EMPTY;
    }

    /**
     * Return the ad handler factory.
     * @return default instance.
     */
    public static AdFactory getDefault() {
        return DEFAULT;
    }
}
