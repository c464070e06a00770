/*
 * Declares the operations a browser controller offers: lifecycle calls, access to the BrowserView,
 * TabManager and current Tab, tab creation, switching and closing, URL loading, history clearing
 * and reloading.
 */
package com.solsatra.qpbrowser.core.controller;

public interface BrowserController3 {
    void onCreate();
    BrowserView getView();
    void onDestroyView();
    void clearTabs();
    TabManager getTabManager();
    Tab getCurrentTab();
    void onStart();
    void setDesktop(boolean userAgent);
    void onNewIntent();
    void onStop();
    void clearHistory();
    void reloadAll();
    void onBackPressed();
    void loadUrl(Tab tab, String url);

    void closeAll();
    void switchToTab(int position);
    Tab createTab(boolean foreground, boolean incognito, boolean restoreState);
    void closeTab(Tab tab);
}
