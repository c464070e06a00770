/*
 * Stores the given download URL under key DOWNLOADNAME in the private preferences file config_new,
 * writing synchronously with commit.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPrefs {
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("config_new", Context.MODE_PRIVATE);
	}
	public static void saveDownloadName(Context context,String downloadUrl) {
		getPrefs(context).edit()
			.putString("DOWNLOADNAME", downloadUrl)
			.commit();
	}
}
