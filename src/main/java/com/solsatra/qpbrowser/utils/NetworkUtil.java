/*
 * Wraps a Context to answer whether the currently active network is Wi-Fi, using the active
 * NetworkInfo from ConnectivityManager.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private Context context;

    public NetworkUtil(Context context) {
        this.context = context;
    }

    /**
     * 获取Android手机的网络连接管理对象
     *
     * @return ConnectivityManager对象
     */
    private ConnectivityManager getConnectivityManager() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return null;
        return cm;
    }

    /**
     * False when there is no active network, or when its type is anything other than TYPE_WIFI,
     * such as mobile data.
     */
    public boolean isWifiConnected() {
        ConnectivityManager conn = getConnectivityManager();
        NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }
}
