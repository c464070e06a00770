/*
 * Declares the calls that tabs and web views make back to the browser host: page start, progress
 * and finish, URL and title changes, tab add, select, focus, remove and destroy, downloads,
 * full-screen custom views, dialogs and bars, and access to the stores and lists the host owns. It
 * only declares methods, so what each call does is set by the class that implements it. Many
 * methods take the Tab they refer to, so one host can serve many tabs.
 */
package com.solsatra.qpbrowser.core.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solsatra.qpbrowser.entity.DownloadEntity2;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.favorite.FictionReadFragment;
import com.solsatra.qpbrowser.share.WebViewHolder;

import java.util.List;

public interface BrowserCallback {

    public void onPageFinished(); // 页面完成

    public void onPageStarted(Tab tab, WebView webView, Bitmap bitmap); //加载开始

    public void onLoadStart(); // 加载开始

    public void onLoadStop(); // 加载stop

    /**
     * Progress here comes with the Tab it belongs to, while onProgressChanged carries no tab.
     */
    public void onTabProgress(Tab tab, int progress); // tab加载进度

    public void onProgressChanged(int progress); // 进度

    public void onUrlChanged(Tab tab, String url, int position); // url变化

    public void onTitleChanged(Tab tab, String title); // tab 标题

    public void onTabLoaded(Tab tab, boolean status);

    public void onUrlEntered(String url);

    public void onTabSelected(Tab tab);

    public void onTabFocused(Tab tab); //tab 聚焦

    public void onTabDestroyed(Tab tab);

    public void onTabAdded(Tab tab);

    public void onTabCount();

    public void onTabRemoved(Tab tab);

    public void resetOtherTabs();

    public void pauseView();

    public void onSearch(String url);

    public void onFullscreenExit();

    public void showProgress();

    public void dismissProgress();

    public void onFirstLoad();

    public void hideOverlay();

    public void onFinish();

    public void onStart();

    /**
     * The url, userAgent, contentDisposition, mimeType and contentLength parameters match those of
     * WebView's DownloadListener.onDownloadStart, with the Tab and an int flags value added.
     */
    public void onDownloadRequested(Tab tab, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, int flags);

    public void openDrawer(); // 打开侧边栏

    /**
     * Takes the same View and CustomViewCallback pair that WebChromeClient.onShowCustomView
     * supplies for full-screen content.
     */
    public void showCustomViewFromHost(View view, WebChromeClient.CustomViewCallback callback);

    public Activity getActivity();

    public boolean hasDialogShowing();

    public void setIncognito(boolean incognito);
    public boolean isPrivate();
    public void onWebViewAttached(WebView webView);

    public void showTabs();

    public void showMenuPanel();

    public void showError();

    public void setLoadingState(boolean loading);

    public void closeDatabase();

    public Context getContext();

    public void clearState();

    public WebViewHolder getDownloadHelper();

    public FictionReadFragment getSettingsStore();

    public DownloadEntity2 getScriptStore();

    public boolean isFirstRun();

    public void setDesktop(boolean userAgent);

    public void refreshAll();

    public void saveInstance(Bundle outState);

    public void onResumeView();

    public List<SiteEntry> getBookmarks();

    public List<SiteEntry> getHistory();

    public void hideDialogs();

    public void showAddressBar();

    public void showNavBar();
}
