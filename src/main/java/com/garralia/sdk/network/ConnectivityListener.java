/*
 * Callback for connectivity changes, with a default listener that only records the new state
 * through Logger.debug, so it prints nothing unless logging is enabled.
 */
package com.garralia.sdk.network;

import com.garralia.sdk.log.Logger;

public interface ConnectivityListener {

    void onConnectivityChanged(boolean connected);

    ConnectivityListener DEFAULT_LISTENER = new ConnectivityListener() {
        @Override
        public final void onConnectivityChanged(boolean connected) {
            Logger.debug("cnntivytlster", (new StringBuilder()).append("onconchanged icted = ").append(connected).toString());
        }
    };
}
