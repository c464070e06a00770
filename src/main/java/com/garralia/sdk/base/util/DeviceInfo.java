package com.garralia.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * The device facts the SDK reports: device and install ids, OS, region, user agent and address.
 */
public final class DeviceInfo {
    private static volatile String deviceId = "";
    private static volatile String installId = "";

    private DeviceInfo() {
    }

    /**
     * Reads the ids once: the install id is made on first use and kept in the app's preferences.
     */
    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stt_device", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        installId = id;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = TextUtils.isEmpty(androidId) ? id : androidId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            load(context);
        }
        return deviceId;
    }

    public static String getInstallId() {
        return installId;
    }

    public static String getOsName() {
        return "android " + Build.VERSION.RELEASE;
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    /**
     * The first IPv4 address of the device that is not a loopback one; empty if there is none.
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * No advertising-id provider is present, so this is empty.
     */
    public static String getOaid(Context context) {
        return "";
    }
}
