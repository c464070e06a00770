package com.solsatra.qpbrowser.callback;

/**
 * Clears what the open web views keep, for the clear-data screen. BrowserCallbacks holds one
 * instance.
 */
public interface NavigationListener {

    void clearWebViewCache();
    void clearFormData();

}
