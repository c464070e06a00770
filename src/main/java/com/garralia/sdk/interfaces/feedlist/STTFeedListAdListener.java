/*
 * Callback set for a template feed load: onAdLoaded hands over the list of ad views, and the
 * exposure, click and dismissal callbacks name the one view they concern. The video callbacks take
 * no view, so they do not tell which ad in the list they belong to. Errors come through onAdError
 * from the base listener.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;

import java.util.List;

/**
 * Hears a template feed load: the ad views and their exposure, click, dismissal and video events.
 */
public interface STTFeedListAdListener extends STTBaseListener {
    /**
     * Delivers every ad of one load at once, as a list.
     */
    void onAdLoaded(List<STTAdView> list);

    void onADExposed(STTAdView view);

    void onAdClicked(STTAdView view);

    void onAdDismissed(STTAdView view);

    void onVideoLoad();

    void onVideoStart();

    void onVideoPause();

    /**
     * Ignores all eight callbacks, onAdError included; each body is empty.
     */
    STTFeedListAdListener EMPTY = new STTFeedListAdListener() {
        @Override
        public void onAdLoaded(List<STTAdView> list) {
        }

        @Override
        public void onADExposed(STTAdView view) {
        }

        @Override
        public void onAdClicked(STTAdView view) {
        }

        @Override
        public void onAdDismissed(STTAdView view) {
        }

        @Override
        public void onVideoLoad() {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onAdError(STTAdError error) {
        }
    };
}
