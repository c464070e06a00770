/*
 * An empty view paired with a ViewState that holds fixed bounds; the state is set once at
 * construction and is readable through the public field.
 */
package com.garralia.sdk.ui.view;

import android.view.View;

import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.core.SdkManager;

/**
 * An empty view that stands where an ad is on the screen.
 */
public final class MirrorView extends View {
    public final ViewState state;

    public MirrorView(ViewState state) {
        // Built on the SDK's application context rather than on an activity.
        super(SdkManager.getAppContext());
        this.state = state;
    }

    public static final class ViewState {
        public final Bounds bounds;

        private ViewState(Bounds bounds) {
            this.bounds = bounds;
        }

        public static ViewState create(Bounds bounds) {
            return new ViewState(bounds);
        }
    }
}
