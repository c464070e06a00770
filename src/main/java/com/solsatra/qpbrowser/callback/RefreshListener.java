/*
 * Callback with no arguments, kept by BrowserCallbacks as its single shared refresh listener.
 */
package com.solsatra.qpbrowser.callback;

public interface RefreshListener {

    void onRefresh();

}
