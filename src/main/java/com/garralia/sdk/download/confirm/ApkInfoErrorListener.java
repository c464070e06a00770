package com.garralia.sdk.download.confirm;

import com.garralia.sdk.base.net.RequestCallbacks;
import com.garralia.sdk.base.net.error.NetError;
import com.garralia.sdk.view.ad.ApkDownloadListener;

/**
 * Every network error maps to one generic failure message. NetError details are not passed on.
 */
final class ApkInfoErrorListener implements RequestCallbacks.ErrorListener {

	final ApkInfoParser parser;

	final ApkDownloadListener.Callback callback;

	ApkInfoErrorListener(ApkInfoParser apkInfoParser,
			ApkDownloadListener.Callback callback) {
		parser = apkInfoParser;
		this.callback = callback;
	}

	@Override
	public final void onError(NetError netError) {
		callback.onFailed("请求失败");
	}
}
