/*
 * External storage root and app folder name, which callers join into paths.
 */
package app.download;

import android.os.Environment;

import java.io.File;

public class AppPaths {
	public static String storageRoot=String.valueOf(Environment.getExternalStorageDirectory()) + File.separator;
	public static String appFolder="haowangzhi";
}
