/*
 * Native-ad controller that holds the delivered ads. Its loader is a copy of the default event
 * params with the native events added. On recycle it either recycles each ad or only drops the
 * list, depending on a config flag.
 */
package com.garralia.sdk.view.ad;

import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdController extends BaseAdController {
    public List<STTNativeAdData> ads = new ArrayList<>();

    @Override
    protected final EventParams createLoader() {
        return com.garralia.sdk.service.AdEvents.DEFAULT.copy().addAll(com.garralia.sdk.service.AdEvents.NATIVE);
    }

    @Override
    public boolean recycle() {
        boolean z;
        com.garralia.sdk.log.Logger.debug("abcrcycler", getClass().getSimpleName() + " reed");
        super.recycle();
        // Bit 2048 under com.sdk.key.ESP picks the branch. When recycle runs before any handle,
        // adConfig is null and the ads are recycled.
        if (this.adConfig != null) {
            z = this.adConfig.hasFlag("com.sdk.key.ESP", 2048);
        } else {
            z = false;
        }
        com.garralia.sdk.log.Logger.sendToRemote("BASCHDLER", getClass().getSimpleName() + " reed, atoreed = " + z);
        // Without the flag, each ad is recycled and then the list is cleared. With the flag, the
        // list is only cleared and the ads are not recycled.
        if (!z) {
            if (this.ads != null && this.ads.size() > 0) {
                for (int i = 0; i < this.ads.size(); i++) {
                    this.ads.get(i).recycle();
                }
                this.ads.clear();
            }
        } else if (this.ads != null && this.ads.size() > 0) {
            this.ads.clear();
        }
        return true;
    }
}
