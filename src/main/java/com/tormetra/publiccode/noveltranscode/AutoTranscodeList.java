/*
 * Answers whether a page's host should be transcoded automatically. The host must have its
 * ConfigPrefs flag enabled and must also appear in a host list. That list is a JSON array of
 * strings, read once on the first call that passes the flag check. It comes from
 * hot/autotranscode.txt under the app's files directory when that file exists, otherwise from the
 * bundled asset with the same path. The single shared instance is created on the first getInstance
 * call and holds the loaded set.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;

import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;

import org.json.JSONArray;

public class AutoTranscodeList {
	
	private static AutoTranscodeList mInstance;
	private HashSet<String> hotSet;
	
	public static AutoTranscodeList getInstance() {
		if (mInstance == null) {
			mInstance = new AutoTranscodeList();
		}
		return mInstance;
	}

	public boolean isAutoTranscode(Context ctx, String url) {
		try {
			String host = DeviceUtils.getHost(url);
			// The flag is checked first, so a disabled host returns false without loading the
			// list.
			if (! ConfigPrefs.isFlagEnabled(ctx, host)) {
				return false;
			}
			// If reading or parsing fails, the set stays non-null with whatever was added before
			// the failure, and it is never reloaded.
			if (hotSet == null) {
				hotSet = new HashSet<String>();
				try {
					File jsFile = new File(ctx.getFilesDir() + "/hot/autotranscode.txt");
					InputStream is = null;
					if (! jsFile.exists()) {
						is = ctx.getAssets().open("hot/autotranscode.txt");
					} else {
						is = new FileInputStream(jsFile);
					}
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					final int BUFFER_SIZE = 1024;
					byte[] buffer = new byte[BUFFER_SIZE];
					int n = 0;
					while (-1 != (n = is.read(buffer))) {
						output.write(buffer, 0, n);
					}
					output.close();
					is.close();
					// The bytes are decoded as GBK before JSON parsing, so the file must be stored
					// in that encoding.
					String hotStr = new String(output.toByteArray(), "GBK");
					JSONArray jsonArray = new JSONArray(hotStr);
					for (int i=0; i<jsonArray.length(); i++) {
						hotSet.add(jsonArray.get(i).toString());
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			// This is an exact, case-sensitive match against the host string.
			return hotSet.contains(host);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
