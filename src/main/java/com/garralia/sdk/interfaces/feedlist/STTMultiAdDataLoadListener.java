/*
 * Callback that delivers a loaded batch of STTMultiAdData, with its other callbacks inherited from
 * STTBaseListener.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTBaseListener;

import java.util.List;

public interface STTMultiAdDataLoadListener extends STTBaseListener {
    void onAdLoaded(List<STTMultiAdData> list);
}
