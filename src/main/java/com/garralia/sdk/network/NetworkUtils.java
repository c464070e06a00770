/*
 * Static helpers that read Android's ConnectivityManager, WifiManager and TelephonyManager to
 * answer the SDK's connectivity questions. getNetworkLevel reduces the current link to 0 (none),
 * 100 (Wi-Fi) or 1 to 4 for mobile generations, and describeNetworkLevel turns that number into a
 * label; getCarrier maps the operator code onto Carrier constants. Failures mostly end in a
 * neutral default such as false, 0, "unknow" or Carrier.UNKNOWN instead of an exception.
 */
package com.garralia.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garralia.sdk.log.Logger;

public class NetworkUtils {

    static final String TAG = "d";

    /**
     * Private so the class is never instantiated.
     */
    private NetworkUtils() {
    }

    /**
     * True only when the active network is connected and is Wi-Fi; a missing connectivity service
     * is logged and gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.debug(TAG, "iwifiableunAvailable");
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null
                && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Scans every network rather than just the active one and returns true at the first CONNECTED
     * entry; a null or empty list falls through to the logged false.
     */
    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.debug(TAG, "iwifiableunAvailable2");
            return false;
        }
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        Logger.debug(TAG, "iwifiableunAvailable3");
        return false;
    }

    /**
     * Buckets RSSI into 1 (strongest) to 5: 0 to -50 is 1, down to -70 is 2, down to -80 is 3,
     * down to -100 is 4, and anything positive or below -100 is 5. Example: -65 dBm gives 2.
     * Returns 0 below API 24 or when a service call throws.
     */
    public static int getWifiSignalLevel(Context context) {
        int level = 0;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wifiManager.getConnectionInfo();

            if (Build.VERSION.SDK_INT >= 24) {
                int wifiRssi = wifi.getRssi();
                if (wifiRssi <= 0 && wifiRssi >= -50)
                    level = 1;
                else if (wifiRssi < -50 && wifiRssi >= -70)
                    level = 2;
                else if (wifiRssi < -70 && wifiRssi >= -80)
                    level = 3;
                else if (wifiRssi < -80 && wifiRssi >= -100)
                    level = 4;
                else
                    level = 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return level;


    }

    /**
     * Wi-Fi that is connected or connecting wins over mobile and returns 100. Mobile levels come
     * from the active network's subtype: 1 unknown, 2 for 2G types, 3 for 3G types, 4 for LTE.
     * Example: subtype 13 returns 4, which describeNetworkLevel shows as "4G".
     */
    public static int getNetworkLevel(Context context) {
        ConnectivityManager cm = null;
        NetworkInfo active = null;
        NetworkInfo mobile = null;
        NetworkInfo wifi = null;

        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return 0;
        }

        // No usable active network gives 0 whatever the separate interfaces report.
        active = cm.getActiveNetworkInfo();
        if ((active == null) || (!active.isAvailable())) {
            return 0;
        }

        wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            NetworkInfo.State state = wifi.getState();
            if ((state != null) && ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING))) {
                return 100;
            }
        }

        mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null) {
            NetworkInfo.State state = mobile.getState();
            String mobile_sub_net_work_type = mobile.getSubtypeName();
            if (state != null) {
                if ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING)) {
                    // The subtype is read from the active network, while the connected check used
                    // the mobile entry.
                    switch (active.getSubtype()) {
                        case 0: // TelephonyManager.NETWORK_TYPE_UNKNOWN
                            return 1;
                        case 1: // TelephonyManager.NETWORK_TYPE_GPRS
                        case 2: // TelephonyManager.NETWORK_TYPE_EDGE
                        case 4: // TelephonyManager.NETWORK_TYPE_CDMA
                        case 7: // TelephonyManager.NETWORK_TYPE_1xRTT
                        case 11: // TelephonyManager.NETWORK_TYPE_IDEN
                            return 2;
                        case 3: // TelephonyManager.NETWORK_TYPE_UMTS
                        case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0
                        case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A
                        case 8: // TelephonyManager.NETWORK_TYPE_HSDPA
                        case 9: // TelephonyManager.NETWORK_TYPE_HSUPA
                        case 10: // TelephonyManager.NETWORK_TYPE_HSPA
                        case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
                        case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
                        case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
                            return 3;
                        case 13: // TelephonyManager.NETWORK_TYPE_LTE
                            return 4;
                        // Unlisted subtypes fall back to the subtype name: TD-SCDMA, WCDMA or
                        // CDMA2000 in any case count as 3G, anything else as 1.
                        default:
                            if (mobile_sub_net_work_type.equalsIgnoreCase("TD-SCDMA")
                                    || mobile_sub_net_work_type.equalsIgnoreCase("WCDMA")
                                    || mobile_sub_net_work_type.equalsIgnoreCase("CDMA2000")) {
                                return 3;
                            } else {
                                return 1;
                            }
                    }
                }
            }
        }

        // Reached when the mobile entry is missing or neither connected nor connecting.
        return 0;
    }

    /**
     * Returns the raw TelephonyManager network type, or 0 when the service is missing or the call
     * throws.
     */
    public static int getTelephonyNetworkType(Context context) {
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tManager.getNetworkType();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Gives "ed" for mobile, "wi" for Wi-Fi, and "unknow" for other types or when there is no
     * active network, because that exception is caught.
     */
    public static String getNetworkTypeCode(Context context) {
        String code = "unknow";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int type = connectivityManager.getActiveNetworkInfo().getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    code = "ed";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    code = "wi";
                    break;
            }
        } catch (Exception ignored) {
        }
        return code;
    }

    /**
     * Matches the MCC+MNC string from getNetworkOperator against fixed sets of codes; any
     * unmatched code, including the fallback from a failed lookup, yields UNKNOWN.
     */
    public static Carrier getCarrier(Context context) {
        String operator = getNetworkOperator2(context);

        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46020")) {
                return Carrier.CMCC;
            } else if (operator.equals("46001") || operator.equals("46006")) {
                return Carrier.UNICOM;
            } else if (operator.equals("46003") || operator.equals("46005")) {
                return Carrier.TELECOM;
            }
        }
        return Carrier.UNKNOWN;
    }

    /**
     * Returns "" on any exception, which getCarrier then treats as unknown.
     */
    private static String getNetworkOperator2(Context context) {
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tManager.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Reverses getNetworkLevel's numbers; level 1 (unknown mobile type) and any other value also
     * read as "none".
     */
    public static String describeNetworkLevel(int networkLevel) {
        if (networkLevel == 0)
            return "none";
        if (networkLevel == 100)
            return "wifi";
        if (networkLevel == 2)
            return "2G";
        if (networkLevel == 3)
            return "3G";
        if (networkLevel == 4)
            return "4G";
        return "none";
    }
}
