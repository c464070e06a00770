package com.garralia.sdk.gdt.feed;

import com.garralia.sdk.interfaces.feedlist.STTAdLoadListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * Gets a GDT native ad ready to show. GDT streams its video when it plays, so the ad is ready at
 * once.
 */
final class VideoAdLoader {
    private VideoAdLoader() {
    }

    static void load(NativeUnifiedADData ad, STTAdLoadListener listener) {
        listener.onLoadCompleted();
    }
}
