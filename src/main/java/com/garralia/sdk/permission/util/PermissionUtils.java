/*
 * Static permission checks for the current app: whether runtime permissions apply, whether the
 * phone-state and external-storage write permissions are held, and a raw check of any permission
 * for this process.
 */
package com.garralia.sdk.permission.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
	private static final String TAG = "a";

	/**
	 * Determines if the supplied context is running on Android M or higher
	 * and the targetSdkVersion is 23 or higher.
	 */
	public static boolean targetsRuntimePermissions(Context context) throws PackageManager.NameNotFoundException {
		final String packageName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();
		final PackageInfo info = pm.getPackageInfo(packageName, 0);

		// A null PackageInfo counts as target 0, so the result is false.
		final int targetSdkVersion = info != null ? info.applicationInfo.targetSdkVersion : 0;
		return (targetSdkVersion >= 23) && (Build.VERSION.SDK_INT >= 23);
	}

	public static boolean hasReadPhoneStatePermission(Context context) {
		try {
			// Below API 23 permissions are granted at install time, and the short-circuit keeps
			// checkSelfPermission, added in API 23, from being called there.
			return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		}catch (Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception, which is reported as granted.
		return true;
	}

	public static boolean hasWriteStoragePermission(Context context){
		try {
			return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * PackageManager.PERMISSION_GRANTED (0) when the app holds the permission.
	 */
	public static int hasPermission(Context context, String permission) {
		// Checks against this process's own pid and uid; a missing permission gives
		// PERMISSION_DENIED (-1).
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}

	/**
	 * Protected, so the class can be subclassed but not created directly from outside its package.
	 */
	protected PermissionUtils() {

	}
}
