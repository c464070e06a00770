/*
 * Tells whether the active network is Wi-Fi, using the ConnectivityManager of the context given at
 * construction.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiChecker {

	private Context context;

	public WifiChecker(Context context) {
		this.context = context;
	}

	private ConnectivityManager getConnectivityManager() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return null;
		return connectivityManager;
	}

	public boolean isWifiConnected() {
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives false. Only TYPE_WIFI counts, so mobile or other connection
		// types return false.
		return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

}
