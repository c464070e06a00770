/*
 * Makes small calls to configuration services: it reads a per-package flag synchronously, posts a
 * file URL and name, sends a package hit for one channel, and logs a site-monitor record. All but
 * the site-monitor call build their base URL from ConfigPrefs.getValidDomain.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.tormetra.publiccode.net.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RemoteConfigApi {

    /**
     * 服务端返回 "1" 时为 true，请求失败时为 false
     */
    public static boolean isRemoteFlagEnabled(Context context) {
        boolean lives = false;
        try {
            // Blocks the calling thread until the reply arrives. A null reply makes equals throw,
            // which is caught, and any text other than exactly "1", such as "1" with a trailing
            // newline, also gives false.
            String packageRemoteFlag = HttpClient.getSync(context,
                    ConfigPrefs.getValidDomain(context) + "/AppSettings.ashx?type=63&packagename=" + context.getPackageName(),
                    null);
            if (packageRemoteFlag.equals("1")) {
                lives = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lives;
    }


    public static void uploadRemoteFile(Context context, String url, String filename) {
        Map<String, RequestBody> params = new HashMap<String, RequestBody>();
        MediaType mediaType = MediaType.parse("text/plain");
        // url and filename go as text/plain parts with those names in a POST of type 57.
        params.put("url", RequestBody.create(mediaType, url));
        params.put("filename", RequestBody.create(mediaType, filename));
        HttpClient.post(context, ConfigPrefs.getValidDomain(context) + "/AppSettings.ashx?type=57", params);
    }

    public static void sendPackageStat(Context context) {
        // Only devices on the channel checked by DeviceUtils send the request; others return
        // without a call.
        if (DeviceUtils.isHuaweiChannel(context)) {
            String url = ConfigPrefs.getValidDomain(context) + "/AppSettings.ashx?type=64&packagename=" + context.getPackageName();
            HttpClient.get(context, url);
        }
    }

    /**
     * The int parameters map and icon go unchanged into siteType and numType, and url is used only
     * as the encoded domain value.
     */
    public static void recordSiteMonitor(Context context, int map, int icon, String url) {
        {
            // The domain is Base64 with NO_WRAP flags, so no line break is added; it may
            // contain '+', '/' and '=', so it is percent-encoded before going into the query.
            // Example: "a.com" gives "YS5jb20%3D".
            HttpClient.get(context,
                    "https://config.sample-config.example/Service/opendata.asmx/recordSiteDataMonitor?siteType=" + map + "&numType=" + icon + "&domain="
                            + android.net.Uri.encode(android.util.Base64.encodeToString(url.getBytes(), android.util.Base64.NO_WRAP)));
        }
    }
}
