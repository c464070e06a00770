package com.garralia.sdk.download.confirm;

import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.error.ImageError;
import com.garralia.sdk.view.ad.ApkDownloadListener;

/**
 * Every network error maps to one generic failure message. Error details are not passed on.
 */
final class ApkInfoErrorListener implements ImageCallbacks.ErrorListener {

	final ApkInfoParser parser;

	final ApkDownloadListener.Callback callback;

	ApkInfoErrorListener(ApkInfoParser apkInfoParser,
			ApkDownloadListener.Callback callback) {
		parser = apkInfoParser;
		this.callback = callback;
	}

	@Override
	public final void onError(ImageError netError) {
		callback.onFailed("请求失败");
	}
}
