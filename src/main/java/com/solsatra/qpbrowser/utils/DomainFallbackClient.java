/*
 * Fetches a server path with failover across several domains, and reports the device's user agent
 * to the server. requestWithFallback runs on a shared executor, tries the configured server URL
 * first and then a fixed fallback list, and moves on after a non-200 status, an empty body or any
 * exception. When a fallback domain answers, it is saved in the server config under validdomain.
 * The callback receives the body, or an empty string once every domain has failed.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DomainFallbackClient {
    /**
     * Fallback order used by nextDomain; any domain already tried, including the configured one if
     * it matches an entry, is skipped.
     */
    public static String[] serverDomains = {"https://api1.example", "https://api2.example", "https://api3.example"};

    // Tries the configured domain first, then each fallback domain until one answers with 200.
    public static void requestWithFallback(final String urlPath, final ResultCallback callback) {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // An empty configured URL skips the loop entirely, and the callback gets an empty
                // string.
                String currentDomain = ServerConfig.getInstance().getServerUrl();
                ArrayList<String> triedDomains = new ArrayList<>();
                // Counts failed attempts; a value above zero means the current domain came from
                // the fallback list rather than the configuration.
                int fallbackIndex = 0;
                String result = "";
                // Trace: configured X fails, so tried is [X] and api1 comes next; if api1 returns
                // 200 with a body, validdomain becomes api1 and the loop ends. With X outside the
                // list there are at most four attempts, after which nextDomain returns an empty
                // string and the loop stops.
                while (result.equals("") && !currentDomain.equals("")) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(currentDomain + urlPath).openConnection();
                        // Each attempt can wait up to 3 seconds to connect and 3 more to read, so
                        // failing over through four domains can take about 24 seconds.
                        connection.setConnectTimeout(3000);
                        connection.setReadTimeout(3000);
                        if (connection.getResponseCode() == 200) {
                            if (fallbackIndex > 0) {
                                ServerConfig.getInstance().setConfigValue("validdomain", currentDomain);
                            }
                            InputStream inputStream = connection.getInputStream();
                            try {
                                result = new String(DomainFallbackClient.readAllBytes(inputStream), "UTF-8");
                            } finally {
                                inputStream.close();
                            }
                            // A 200 response with an empty body counts as a failure and moves on
                            // to the next domain.
                            if (result.equals("")) {
                                fallbackIndex++;
                                triedDomains.add(currentDomain);
                                currentDomain = DomainFallbackClient.nextDomain(triedDomains);
                            }
                        } else {
                            fallbackIndex++;
                            triedDomains.add(currentDomain);
                            currentDomain = DomainFallbackClient.nextDomain(triedDomains);
                        }
                    } catch (Exception e) {
                        fallbackIndex++;
                        triedDomains.add(currentDomain);
                        currentDomain = DomainFallbackClient.nextDomain(triedDomains);
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // Called on the executor thread, so a callback that touches views has to post back
                // to the main thread itself.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns the first list entry not yet tried, in list order, or an empty string when all have
     * been tried, which ends the retry loop.
     */
    private static String nextDomain(ArrayList<String> triedDomains) {
        int i = 0;
        String newDomain = "";
        while (i < serverDomains.length) {
            if (!triedDomains.contains(serverDomains[i])) {
                newDomain = serverDomains[i];
                return newDomain;
            }
            i++;
        }
        return newDomain;
    }

    /**
     * Sends the user agent and channel as two text/plain parts to the settings endpoint with type
     * 59; any exception is reported to Umeng analytics and logged rather than thrown.
     */
    public static void reportUserAgent(Context context) {
        try {
            Map<String, RequestBody> params = new HashMap<>();
            MediaType mediaType = MediaType.parse("text/plain");
            params.put("useragent", RequestBody.create(mediaType, DeviceUtils.getMobileUserAgent(context)));
            params.put("channel", RequestBody.create(mediaType, DeviceUtils.getUmengChannel(context)));
            HttpClient.postAsync(context, ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=59", params, null, null);
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Reads in 4096-byte chunks until end of stream and leaves closing the stream to the caller.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer);
            int len = read;
            if (-1 == read) {
                return bout.toByteArray();
            }
            bout.write(buffer, 0, len);
        }
    }
}
