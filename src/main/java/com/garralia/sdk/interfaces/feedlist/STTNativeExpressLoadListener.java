/*
 * Receives the loaded express ads as one list after a successful load.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTBaseListener;

import java.util.List;

public interface STTNativeExpressLoadListener extends STTBaseListener {
    void onAdLoaded(List<STTNativeExpressAdData> list);
}
