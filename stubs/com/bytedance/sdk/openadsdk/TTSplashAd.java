// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** One loaded Pangle splash ad. The stand-in never loads one. */
public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    /** Hears a shown splash ad. */
    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
