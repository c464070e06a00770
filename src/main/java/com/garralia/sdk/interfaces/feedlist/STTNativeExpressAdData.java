/*
 * A loaded express ad. render draws it and reports through the listener, optionally reporting
 * video events as well; getView returns the view, and the ad can be recycled.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.recycle.RecyclableResource;

public interface STTNativeExpressAdData extends RecyclableResource, STTAdData {

    void render(Activity activity, STTNativeExpressAdListener sttNativeExpressAdListener);

    void render(Activity activity, STTNativeExpressAdListener sttNativeExpressAdListener, STTNativeExpressAdMediaListener sttNativeExpressMediaListener);

    View getView();

}
