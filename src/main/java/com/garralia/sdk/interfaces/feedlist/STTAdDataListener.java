/*
 * Lifecycle listener for a bound ad's exposure, click and error events. EMPTY ignores all three
 * and can be passed where no events are wanted.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTBaseListener;

/**
 * 广告的生命周期监听,如果没有需要监听的事件,可以使用{@link #EMPTY}
 */
public interface STTAdDataListener extends STTBaseListener {
    /**
     * 空监听器，可以用这个代替null操作
     */
    STTAdDataListener EMPTY = new STTAdDataListener() {
        public final void onAdError(STTAdError error) {
            //do nothing
        }
        public final void onADExposed() {
            //do nothing
        }
        public final void onADClicked() {
            //do nothing
        }
    };

    void onADExposed();

    void onADClicked();
}
