/*
 * Static checks of the device's SIM, mobile data and Wi-Fi state, each reading an Android system
 * service from the given Context.
 */
package com.ld.app.yiliubagame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkUtils {
    
    /**
     * Returns false when the SIM is not ready; otherwise it calls the hidden getMobileDataEnabled
     * by reflection, and any reflection failure is printed and also gives false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean enabled = false;
        try {
            if (!isSimReady(context)) {
                return enabled;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
            
            Class<?> cls = manager.getClass();
            Method method = cls.getMethod("getMobileDataEnabled");
            enabled = (boolean) method.invoke(manager, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public static boolean isSimReady(Context context) {
        boolean ready = false;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
            // Any state other than SIM_STATE_READY, or any exception from the service, counts as
            // not ready.
            ready = manager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
        }
        return ready;
    }
    
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is read, so a device on mobile data alone returns false;
        // CONNECTING already counts as connected.
        NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isWifiEnabled2(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }
    

}
