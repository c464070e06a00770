/*
 * Callbacks for the rendering outcome and closing of an express ad.
 */
package com.garralia.sdk.interfaces.feedlist;

public interface STTNativeExpressAdListener extends STTAdDataListener {

    void onADClosed();

    void onADRenderSuccess();

    void onADRenderFail();

}
