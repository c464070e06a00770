package com.solsatra.qpbrowser.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ByteArrayUtils {

    /**
     * Opens a GET on url that follows redirects and sends referer when there is one. The caller
     * reads and closes the stream; a failed connection throws.
     */
    public static InputStream openStream(String url, String referer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        if (!TextUtils.isEmpty(referer)) {
            connection.setRequestProperty("Referer", referer);
        }
        return connection.getInputStream();
    }

    /**
     * The bytes of an icon stored as Base64 text; text that is not Base64 throws.
     */
    public static byte[] toBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
