package com.garralia.sdk.download.confirm;

import com.garralia.sdk.interfaces.dl.STTAPKData;
import com.garralia.sdk.view.ad.ApkDownloadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApkInfoParser implements ApkDownloadListener {

	/**
	 * Returns null when ret is not 0 or data is missing. Otherwise it always returns a wrapper.
	 */
	static STTAPKData parse(JSONObject dataJson) {
		ApkInfo apkInfo = new ApkInfo();
		try {
			if (dataJson.optInt("ret", -1) != 0) {
				return null;
			}
			JSONObject apkJson = dataJson.optJSONObject("data");
			if (apkJson == null) {
				return null;
			}
			if (apkJson != null) {
				apkInfo = new ApkInfo();
				apkInfo.iconUrl = apkJson.optString("iconUrl");
				apkInfo.appName = apkJson.optString("appName");
				apkInfo.versionName = apkJson.optString("versionName");
				apkInfo.authorName = apkJson.optString("authorName");
				// Permissions stay null when the array is absent. An empty array gives an empty
				// list.
				JSONArray permissionsJson = apkJson.optJSONArray("permissions");
				if (permissionsJson != null) {
					apkInfo.permissions = new ArrayList<String>();
					for (int i = 0; i < permissionsJson.length(); i++) {
						apkInfo.permissions.add(permissionsJson.getString(i));
					}
				}
				apkInfo.privacyAgreementUrl = apkJson.optString("privacyAgreement");
				long apkPublishTime = apkJson.optLong("apkPublishTime");
				// small values are taken as seconds and turned into milliseconds
				if (apkPublishTime <= 946688401000L) {
					apkPublishTime *= 1000;
				}
				apkInfo.publishTime = apkPublishTime;
				apkInfo.fileSize = apkJson.optLong("fileSize");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ApkDataImpl(apkInfo);
	}

	/**
	 * Read-only view over the parsed fields.
	 */
	static final class ApkDataImpl implements STTAPKData {

		private ApkInfo info;

		public ApkDataImpl(ApkInfo info) {
			this.info = info;
		}

		@Override
		public final String getAppName() {
			return info.appName;
		}

		@Override
		public final String getAuthorName() {
			return info.authorName;
		}

		@Override
		public final long getFileSize() {
			return info.fileSize;
		}

		@Override
		public final String getIconUrl() {
			return info.iconUrl;
		}

		@Override
		public final List<String> getPermissions() {
			return info.permissions;
		}

		@Override
		public final String getPrivacyAgreementUrl() {
			return info.privacyAgreementUrl;
		}

		@Override
		public final long getPublishTime() {
			return info.publishTime;
		}

		@Override
		public final String getVersionName() {
			return info.versionName;
		}
	}

	static final class ApkInfo {
		public String appName;
		public String authorName;
		public long fileSize;
		public String iconUrl;
		public List<String> permissions;
		public String privacyAgreementUrl;
		public long publishTime;
		public String versionName;
	}
}
