/*
 * No-op implementation of both load callbacks, so subclasses override only the ones they need.
 */
package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdError;

public class STTAdLoadListenerAdapter implements STTAdLoadListener {


	@Override
    public void onLoadCompleted() {

	}

	@Override
    public void onLoadError(STTAdError adsError) {

	}
}
