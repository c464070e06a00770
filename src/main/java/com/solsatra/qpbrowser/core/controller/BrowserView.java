/*
 * Declares what the browser screen must be able to do for its controller: attach web views, show
 * or hide bars, menus, dialogs, full-screen views and loading states, reflect tab changes and
 * progress, and take in lifecycle, configuration, key and permission events. It only declares
 * methods, so the behavior is up to its implementation.
 */
package com.solsatra.qpbrowser.core.controller;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.solsatra.qpbrowser.event.VideoTaskEvent;
import com.solsatra.qpbrowser.favorite.FictionReadFragment;

public interface BrowserView {
    void setBrowserListener(VideoTaskEvent l);
    void attachWebView(WebView webView);
    void onTabRemoved(Tab tab);
    void clearCache();
    void setProgress2(int progress);
    void hideStatusBar();
    void closeFindBar();
    void showTabMenu(final Tab tab);
    /**
     * bar is the view to show, passed along with the url, title and load progress of the page it
     * refers to.
     */
    void showDialog(final View bar, final String url, final String title, final int progress);
    void dismissDialogs();
    void updateTabIndex(Tab tab , int tabCount);
    void setDesktopMode(boolean userAgent);
    void showSettings();
    void showHistory();
    void showBookmarks();
    void showDownloads();
    void exitFullscreen();
    void reload();
    void refreshMenu();
    void showTabs();
    void showMenu();
    void goBack();
    void goForward();
    void stopLoading();
    void saveState(Bundle outState);
    void hideKeyboard();
    void onConfigurationChanged(Configuration config);
    void setLoading(boolean loading);
    void resetView();
    void setTabTitle(int position, String title);
    void showToast(String message);
    void showMessage(final String url);
    boolean isFullscreen();
    void showCustomView(View view);
    void showEmpty();
    void onPause();
    void onResume();
    /**
     * Has the same parameters as Activity.onRequestPermissionsResult, so an activity can pass its
     * result straight through.
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    void showLoading();
    void hideLoading();
    FictionReadFragment getWebSettings();
    void showUrl(String url);
    void hideToolbar();
    void showSearch();
    void showTab(final Tab tab);
    void updateNavigation();
    void showBookmarkBar();
    void hideNavBar();
    void showNavBar();
    void onTabClosed(Tab tab);
    void onTabCreated(Tab tab);

    void onTabUpdated(Tab tab, boolean isCurrentTab);
    void hideCustomView();
    /**
     * Takes the View and CustomViewCallback in the form WebChromeClient.onShowCustomView hands
     * them out.
     */
    void showFullscreenView(View view, WebChromeClient.CustomViewCallback callback);
    void setProgressVisible(boolean visible);
    void showTitle(String title);
    /**
     * Takes a key code and KeyEvent as Activity.onKeyDown does and returns a boolean in the same
     * shape.
     */
    boolean handleKey(final int keyCode, final KeyEvent event);
    Tab getCurrentTab();
    void refreshPage();
    void showErrorView();
    void onProgressChanged(int progress);
    void refreshNavigation();
    void refreshTitleBar();
    void showAddBookGuide();
    void showLoading2();
    void onTabProgress(Tab tab);
    void hideHistoryView();
    void showInputViews();
    void resetContentTopMargin();
    void onPermissionGranted();
}
