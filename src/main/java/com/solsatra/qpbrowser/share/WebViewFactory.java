/*
 * Builds and configures the BrowserWebView used by browser tabs, and wires its link long-press
 * menu into tab management. getWebView creates the view through newWebView, applies force dark,
 * then the settings in configureWebView. It then registers four menu labels and a listener that
 * copies, shares or opens the link. Opening a link goes through TabManager on the main thread; the
 * foreground path ends in switchToTab, which selects the tab and saves the position and tab count
 * in PreferenceStore. The controller's view is cast to BrowserController and BrowserUiController,
 * so it must implement both.
 */
package com.solsatra.qpbrowser.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.callback.StringPairListener;
import com.solsatra.qpbrowser.core.controller.BrowserController;
import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.core.controller.TabManager;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.BrowserWebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewFactory implements WebViewHolder {

    private final Context context;
    BrowserController2 controller;
    private TabManager tabManager;

    /**
     * The context serves system services and settings. It must also be an Activity, because the
     * background-open path casts it.
     */
    public WebViewFactory(Context context, BrowserController2 controller, TabManager tabManager) {
        this.context = context;
        this.controller = controller;
        this.tabManager = tabManager;
    }

    /**
     * The index is read before closeTab runs. A tab other than the current one is closed, and
     * switchTab then gets its old index; the current tab leads to switchTab(-1, false). Either way
     * the saved position is that first index, while the tab count is read after any close.
     */
    private void switchToTab(final Tab tab) {
        int position = tabManager.indexOfTab(tab);
        if (tab != ((BrowserController) controller.getView()).getCurrentTab()) {
            controller.closeTab(tab);

            ((BrowserUiController) controller.getView()).switchTab(position, false);

        } else {
            ((BrowserUiController) controller.getView()).switchTab(-1, false);
        }

        PreferenceStore.setCurrentPosition(context, position);
        PreferenceStore.setTabCount(context, ((BrowserUiController) controller.getView()).getTabManager().getTabCount());
    }

    @Override
    public BrowserWebView getWebView() {
        BrowserWebView webView = newWebView(null, android.R.attr.webViewStyle);
        // Force dark is set only on Android 10+ when the WebView supports it, following
        // isNightMode. Any failure is logged, so creation continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), BrowserApplication.isNightMode ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        configureWebView(webView);
        // Labels in menu order: copy, share, open link, open in background. onResult matches these
        // exact strings, so renaming one means changing its branch too.
        List<String> actionList = new ArrayList<String>();
        actionList.add("复制");
        actionList.add("分享");
        actionList.add("打开网址");
        actionList.add("后台打开");
        webView.setUrlActionList(actionList);
        webView.addJsInterface();
        webView.setActionSelectListener(new StringPairListener() {
            @Override
            public void onResult(String action, final String url) {
                // An Exception from any action, including a failed Activity cast, is printed and
                // dropped here.
                try {
                    if (action.equals("复制")) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip is labelled "url" and holds the link as plain text.
                        clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                    } else if (action.equals("分享")) {
                        // Sends the link as text/plain through a system chooser, launched via
                        // DeviceUtils.startActivitySafely.
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        share_intent.putExtra(Intent.EXTRA_TEXT, url);
                        share_intent.setType("text/plain");
                        DeviceUtils.startActivitySafely(context, Intent.createChooser(share_intent, "分享到"));
                    } else if (action.equals("网页搜索")) {
                        Intent search_intent = new Intent(context, BrowserActivity.class);
                        search_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (ServerConfig.getInstance().getSearchUrl(context).contains("baidu.com")) {
                            search_intent.putExtra("url", "https://www.baidu.com/s?wd=" + url);
                        } else {
                            search_intent.putExtra("url", "https://www.sogou.com/web?query=" + url);
                        }
                        search_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        DeviceUtils.startActivitySafely(context, search_intent);
                    } else {
                        String lurl = url;
                        if (!url.contains("://")) {
                            lurl = "http://" + url;
                        }
                        // Opening in the background adds the tab without switching to it and plays
                        // the fly animation. When TabManager has no capacity, the current page is
                        // refreshed instead.
                        if (action.equals("后台打开")) {
                            final String purl = lurl;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tabManager.hasCapacity()) {
                                        tabManager.addTab(purl, false);
                                        ((BrowserController) controller.getView()).startFlyAnimation();
                                    } else {
                                        ((BrowserController) controller.getView()).refreshPage();
                                    }
                                }
                            });
                        } else {
                            // Open link, and any other label, posts to the main looper. The new
                            // tab is then selected through switchToTab and the tab count updated;
                            // without capacity, the page is refreshed and switchTab(-1, false) is
                            // called.
                            final String finurl = lurl;
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tabManager.hasCapacity()) {
                                        Tab newTab = tabManager.addTab(finurl, false);
                                        switchToTab(newTab);
                                        ((BrowserController) controller.getView()).updateTabCount();
                                    } else {
                                        ((BrowserController) controller.getView()).refreshPage();
                                        ((BrowserUiController) controller.getView()).switchTab(-1, false);
                                    }
                                    // Runs whether a tab was added or not, so every foreground
                                    // open attempt turns desktop mode off.
                                    controller.setDesktop(false);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return webView;
    }

    /**
     * Applies the settings every tab view shares: JavaScript allowed to open windows, wide
     * viewport with overview mode, zoom with built-in controls but no on-screen buttons, DOM,
     * database and app cache storage, file access and geolocation.
     */
    protected void configureWebView(WebView webView) {
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setMapTrackballToArrowKeys(false);
        webView.getSettings().setDisplayZoomControls(false);

        // getDir with mode 0 (MODE_PRIVATE) returns an app-private directory, creating it if
        // absent. This one backs both the WebView database and geolocation storage.
        String databasePath = BrowserApplication.getInstance().getDir(
                "databases", 0).getPath();
        String CachePath = BrowserApplication.getInstance().getDir("cache", 0).getPath();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // -1 equals WebSettings.LOAD_DEFAULT.
        webSettings.setCacheMode(-1);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCachePath(CachePath);
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setDatabasePath(databasePath);
        webSettings.setGeolocationEnabled(true);
        // Mixed content in compatibility mode is set only on API 21 and up, where
        // setMixedContentMode exists.
        if(Build.VERSION.SDK_INT>=21){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Web content debugging turns on only when the FLAG_DEBUGGABLE bit is set. The call is
        // static, so it applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }


    /**
     * Called once per getWebView and returns a new view bound to the factory context each time.
     */
    protected BrowserWebView newWebView(AttributeSet attrs, int defStyleSetId) {
        return new BrowserWebView(context);
    }
}
