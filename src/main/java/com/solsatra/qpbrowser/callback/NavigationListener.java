package com.solsatra.qpbrowser.callback;

/**
 * Asks to move to the previous or next tab. BrowserCallbacks holds one instance.
 */
public interface NavigationListener {

    void onTabPrevious();
    void onTabNext();

}
