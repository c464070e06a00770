/*
 * Declares three ways to show a loaded ad, bare, into an activity or into a container view, each
 * answering whether it showed, plus a getter for the ad's extras; EMPTY stands for having no ad.
 */
package com.garralia.sdk.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Shows a loaded ad.
 */
public interface STTAdController {
    boolean show();

    boolean show(Activity activity);

    boolean show(ViewGroup viewGroup);

    STTAdExtras getAdExtras();

    /**
     * Has no ad: every show fails.
     */
    STTAdController EMPTY = new STTAdController() {
        @Override
        public boolean show() {
            return false;
        }

        @Override
        public boolean show(Activity activity) {
            return false;
        }

        @Override
        public boolean show(ViewGroup viewGroup) {
            return false;
        }

        @Override
        public STTAdExtras getAdExtras() {
            // Gives the shared empty extras rather than null, so a lookup on it just returns the
            // caller's default.
            return STTAdExtras.EMPTY;
        }
    };
}
