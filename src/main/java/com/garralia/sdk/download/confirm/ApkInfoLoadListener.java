package com.garralia.sdk.download.confirm;

import com.garralia.sdk.log.Logger;
import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.interfaces.dl.STTAPKData;
import com.garralia.sdk.view.ad.ApkDownloadListener;

import org.json.JSONObject;

/**
 * Turns each network response into exactly one onApkData or onFailed call.
 */
final class ApkInfoLoadListener implements ImageCallbacks.ImageLoadListener {

	final ApkInfoParser parser;

	final ApkDownloadListener.Callback callback;

	ApkInfoLoadListener(ApkInfoParser apkInfoParser, ApkDownloadListener.Callback callback) {
		parser = apkInfoParser;
		this.callback = callback;
	}

	@Override
	public final void onLoad(Object response) {
		// Throws ClassCastException if the response is not a JSONObject.
		JSONObject responseObject = (JSONObject) response;
		if (responseObject == null) {
			Logger.debug("GDAKDAFCHIMPL", "response empty");
			callback.onFailed("请求应用信息返回值为空");
		} else {
			Logger.debug("GDAKDAFCHIMPL", "response = " + responseObject.toString());
			STTAPKData apkData = ApkInfoParser.parse(responseObject);
			// Null means ret was not 0 or data was missing.
			if (apkData != null) {
				callback.onApkData(apkData);
			} else {
				callback.onFailed("解析应用信息返回值为空");
			}
		}
	}
}
