/*
 * Returns true when the device API level is below version, e.g. isSdkBelow(21) on API 19.
 */
package com.tormetra.publiccode.noveltranscode;

import android.os.Build;

public class SdkVersion {

	public static boolean isSdkBelow(int version) {
		return Build.VERSION.SDK_INT<version;
	}
}
