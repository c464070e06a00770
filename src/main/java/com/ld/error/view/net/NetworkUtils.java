/*
 * Treats the device as online only when its SIM is ready and the mobile data network is connected;
 * any exception from the system services counts as offline.
 */
package com.ld.error.view.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		try {
			boolean isSimReady = isSimReady(context);
			if (!isSimReady) {
				return false;
			}
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A missing mobile NetworkInfo throws here and ends in the catch, giving false.
			return networkInfo.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only SIM_STATE_READY yields true; every other state or an exception leaves false.
	 */
	public static boolean isSimReady(Context context) {
		boolean isSimReady = false;
		try {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			switch (simState) {
				default:
					break;
				case TelephonyManager.SIM_STATE_ABSENT:
					break;
				case TelephonyManager.SIM_STATE_READY:
					isSimReady = true;
					break;
				case TelephonyManager.SIM_STATE_UNKNOWN:
					break;
			}
		} catch (Exception e) {
		}
		return isSimReady;
	}
}
