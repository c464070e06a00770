package com.solsatra.qpbrowser.core.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.noveltranscode.AutoTranscodeList;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.util.AdHitReporter;
import com.tormetra.publiccode.util.AuthDialogUtil;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.ScriptEntity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.entity.PageState;
import com.solsatra.qpbrowser.favorite.HomeFragment;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.ImageIntents;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.Permissions;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.BrowserWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One page of the browser. Its ViewFlipper holds the tab's home page (a HomeFragment added under
 * the tag "home" + hashCode()) and its web view, and shows one of them. Page events go to the
 * host through BrowserCallback.
 */
public class Tab {
    /**
     * Number of tabs created and not yet destroyed.
     */
    public static int tabCount = 0;
    private static final int HOME_CHILD = 0;
    private static final int WEB_CHILD = 1;
    private static final int FILE_CHOOSER_REQUEST = 111;
    private static final int CAMERA_PERMISSION_REQUEST = 5003;
    /**
     * Run on a novel page (AutoTranscodeList): hands its chapter (title, the block with the most
     * text, the next-chapter and contents links) to toApp.onChapter.
     */
    private static final String TRANSCODE_SCRIPT = "(function(){var best=null,most=0,nodes=document.querySelectorAll('div,article,section,td');"
            + "for(var i=0;i<nodes.length;i++){var n=0;for(var c=nodes[i].firstChild;c;c=c.nextSibling){"
            + "if(c.nodeType==3||c.tagName=='P')n+=c.textContent.trim().length;}if(n>most){most=n;best=nodes[i];}}"
            + "if(!best)return;function link(words){var a=document.getElementsByTagName('a');"
            + "for(var i=0;i<a.length;i++)for(var j=0;j<words.length;j++)if(a[i].textContent.indexOf(words[j])>=0)return a[i].href;return '';}"
            + "var h=document.querySelector('h1');"
            + "toApp.onChapter(h?h.textContent:document.title,best.innerHTML,link(['下一章','下一页']),link(['目录']));})()";

    public BrowserWebView webView;
    private final BrowserController2 host;
    private final Activity activity;
    private final ViewFlipper viewFlipper;
    private final FrameLayout homeContainer;
    private HomeFragment homeFragment;
    private final PageState pageState;
    /**
     * A url handed in with isFix true; it loads the first time the tab is selected.
     */
    private String pendingUrl;
    private boolean inForeground;
    private boolean paused;
    private boolean toolbarHidden;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessages;
    private Intent chooserIntent;
    private String cameraPhotoPath;

    /**
     * isFix true keeps url until the tab is first selected; false loads it at once, as for a tab
     * opened in the background.
     */
    public Tab(BrowserController2 host, String url, boolean isFix) {
        this.host = host;
        this.activity = host.getActivity();
        tabCount++;
        pageState = new PageState(activity, false, url, null);
        viewFlipper = new ViewFlipper(activity);
        homeContainer = new FrameLayout(activity);
        homeContainer.setId(View.generateViewId());
        viewFlipper.addView(homeContainer, matchParent());
        webView = host.getDownloadHelper().getWebView();
        initWebView();
        viewFlipper.addView(webView, matchParent());
        host.onWebViewAttached(webView);
        if (url != null) {
            if (isFix) {
                pendingUrl = url;
            } else {
                loadUrl(url, null);
            }
        }
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initWebView() {
        webView.getSettings().setTextZoom(PreferenceStore.getTextSize(activity));
        setUserAgent(PreferenceStore.getUaStatus(activity), false);
        webView.addJavascriptInterface(new PageBridge(), "toApp");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setOnLongClickListener(v -> onLongPress());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // An app package goes to the install-or-download path, anything else to the dialog.
            if ("application/vnd.android.package-archive".equals(mimeType) || Uri.parse(url).getPath() != null
                    && Uri.parse(url).getPath().toLowerCase().endsWith(".apk")) {
                host.onUrlEntered(url);
            } else {
                host.onDownloadRequested(this, url, userAgent, contentDisposition, mimeType, contentLength, 0);
            }
        });
        webView.setEventsListener((pageUrl, rule, url) ->
                AdHitReporter.getInstance(activity).recordAdHit(pageUrl, rule, url, 1));
    }

    private void showWebPage() {
        if (viewFlipper.getDisplayedChild() != WEB_CHILD) {
            viewFlipper.setDisplayedChild(WEB_CHILD);
            host.onTabFocused(this);
        }
    }

    private FragmentManager fragmentManager() {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    public HomeFragment getHomePage() {
        return homeFragment;
    }

    /**
     * Makes this the shown tab: the host attaches its flipper, and its home page is added on the
     * first selection and shown again on later ones.
     */
    void select(HomeFragment fragment) {
        inForeground = true;
        if (fragment != null) {
            homeFragment = fragment;
        }
        host.onTabAdded(this);
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance(host, this);
            fragmentManager().beginTransaction().add(homeContainer.getId(), homeFragment, "home" + hashCode()).commitAllowingStateLoss();
        } else {
            fragmentManager().beginTransaction().show(homeFragment).commitAllowingStateLoss();
        }
        if (paused) {
            paused = false;
            webView.onResume();
        }
        if (pendingUrl != null) {
            String url = pendingUrl;
            pendingUrl = null;
            loadUrl(url, null);
        }
    }

    void deselect(HomeFragment fragment) {
        inForeground = false;
        if (fragment == null) {
            fragment = homeFragment;
        }
        if (fragment != null) {
            fragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Called once the tab has left the list: its home page and web view go.
     */
    void destroy(Fragment fragment) {
        inForeground = false;
        if (fragment == null) {
            fragment = homeFragment;
        }
        if (fragment != null) {
            fragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        homeFragment = null;
        tabCount--;
        host.onTabDestroyed(this);
        ViewGroup parent = (ViewGroup) viewFlipper.getParent();
        if (parent != null) {
            parent.removeView(viewFlipper);
        }
        viewFlipper.removeView(webView);
        webView.destroy();
    }

    public PageState getPageState() {
        return pageState;
    }

    /**
     * The page's title and url, read fresh from the web view.
     */
    public PageState getInfo() {
        refreshState();
        return pageState;
    }

    public int getProgress() {
        return pageState.progress;
    }

    public boolean isHomePage() {
        return viewFlipper.getDisplayedChild() == HOME_CHILD;
    }

    /**
     * True where the back key has nowhere to go in this tab, on its home page.
     */
    public boolean isWebPage() {
        return isHomePage();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Full-screen browsing is offered on web pages only.
     */
    public boolean isFullscreenAllowed() {
        return !isHomePage();
    }

    /**
     * False while the tab shows no page, as on its home page.
     */
    public boolean isNotBlank() {
        return !TextUtils.isEmpty(getUrl());
    }

    /**
     * A tab restored but never shown has no page yet, only the url it will load.
     */
    public boolean isNativePage() {
        return pendingUrl != null;
    }

    public String getNativePageUrl() {
        return pendingUrl;
    }

    /**
     * The web page's url, null on the home page.
     */
    public String getUrl() {
        return isHomePage() ? null : webView.getUrl();
    }

    /**
     * The web view's url, also behind the home page.
     */
    public String getCurrentUrl() {
        return webView.getUrl();
    }

    /**
     * "主页" on the home page; a page without a title gives its url.
     */
    public String getTitle() {
        if (isHomePage()) {
            return "主页";
        }
        String title = webView.getTitle();
        return TextUtils.isEmpty(title) ? webView.getUrl() : title;
    }

    /**
     * Empty on the home page, where the share offers the app instead.
     */
    public String getShareUrl() {
        String url = getUrl();
        return url == null ? "" : url;
    }

    public void refreshState() {
        if (!isHomePage()) {
            pageState.url = webView.getUrl();
            pageState.title = webView.getTitle();
        }
        pageState.canGoBack = webView.canGoBack();
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        pendingUrl = null;
        showWebPage();
        if (inForeground) {
            host.onSearch(url);
        }
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    /**
     * The page a tab had when the browser was last closed; it is in the history already.
     */
    public void restoreUrl(String url, Map<String, String> headers) {
        pageState.noHistory = true;
        loadUrl(url, headers);
    }

    /**
     * A url picked on the home page; one without a scheme is taken as http.
     */
    public void handleUrl(String url) {
        if (url != null && !url.contains("://") && !url.startsWith("javascript:")) {
            url = "http://" + url;
        }
        loadUrl(url, null);
    }

    /**
     * Plays videoUrl in the page's inline player.
     */
    public void loadPlayUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        host.saveInstance(bundle);
    }

    /**
     * Takes the video url the player remembered for this page, to replay it.
     */
    public void updateTitle(String videoUrl) {
        loadPlayUrl(videoUrl);
    }

    public void reload() {
        if (!isHomePage()) {
            webView.reload();
        }
    }

    /**
     * Back within the page's history; from the first page back to the home page.
     */
    public void goBack() {
        if (isHomePage()) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            goHome();
        }
    }

    public void goHome() {
        webView.stopLoading();
        viewFlipper.setDisplayedChild(HOME_CHILD);
        pageState.isLoading = false;
        host.onTabSelected(this);
        if (homeFragment != null) {
            host.onTabCount();
        }
    }

    /**
     * A tab marked while the app was long in the background goes back to its home page.
     */
    public void restore() {
        goHome();
    }

    public void pause() {
        paused = true;
        webView.onPause();
    }

    /**
     * Clears what the tab kept of the pages visited.
     */
    public void clean() {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        host.closeDatabase();
    }

    /**
     * Clears the web view's cache.
     */
    public void applySettings() {
        webView.clearCache(true);
    }

    /**
     * Follows the night theme on Android 10+, as new web views do.
     */
    public void refreshTheme() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                && androidx.webkit.WebViewFeature.isFeatureSupported(androidx.webkit.WebViewFeature.FORCE_DARK)) {
            androidx.webkit.WebSettingsCompat.setForceDark(webView.getSettings(), BrowserApplication.isNightMode
                    ? androidx.webkit.WebSettingsCompat.FORCE_DARK_ON : androidx.webkit.WebSettingsCompat.FORCE_DARK_OFF);
        }
    }

    public void setToolbarHidden(boolean hidden) {
        toolbarHidden = hidden;
    }

    public void setTextSize(int textSize) {
        webView.getSettings().setTextZoom(textSize);
    }

    /**
     * uaStatus 1 is the phone agent, any other the desktop one; reload reloads a web page whose
     * agent changed.
     */
    public void setUserAgent(int uaStatus, boolean reload) {
        String agent = uaStatus == 1 ? DeviceUtils.getMobileUserAgent(activity) : DeviceUtils.getPcUserAgent(activity);
        if (!agent.equals(webView.getSettings().getUserAgentString())) {
            webView.getSettings().setUserAgentString(agent);
            if (reload) {
                reload();
            }
        }
    }

    /**
     * The content is back at its top: the bars follow the page again.
     */
    public void onPageTop() {
        toolbarHidden = false;
    }

    public void onPageScrolled() {
        host.pauseView();
    }

    /**
     * The title bar went out of view: the menus over the page close.
     */
    public void onPageChanged() {
        host.hideDialogs();
    }

    /**
     * A long press on a link or an image of the page opens the host's menu for it.
     */
    private boolean onLongPress() {
        WebView.HitTestResult hit = webView.getHitTestResult();
        int type = hit == null ? WebView.HitTestResult.UNKNOWN_TYPE : hit.getType();
        String extra = hit == null ? null : hit.getExtra();
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            host.getView().showDialog(webView, extra, null, type);
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            host.getView().showDialog(webView, null, extra, type);
        } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // The link around the image comes back in a message.
            Message message = new Handler(Looper.getMainLooper(), m -> {
                host.getView().showDialog(webView, extra, m.getData().getString("url"), type);
                return true;
            }).obtainMessage();
            webView.requestFocusNodeHref(message);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The reader asks for the chapter after bean.
     */
    public void loadNextChapter(FictionBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getNextLink())) {
            loadUrl(bean.getNextLink(), null);
        }
    }

    /**
     * The download dialog closed without a download: a page that only led to the file goes back.
     */
    public void onDownloadDialogClosed() {
        if (!isHomePage() && webView.getUrl() == null) {
            goBack();
        }
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessages() {
        return uploadMessages;
    }

    public Intent getChooserIntent() {
        return chooserIntent;
    }

    public String getCameraPhotoPath() {
        return cameraPhotoPath;
    }

    /**
     * Back from the app settings, where the camera permission could have been given.
     */
    public void onPermissionSettingsResult() {
        showFileChooser();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            showFileChooser();
        }
    }

    /**
     * Lets the user pick a picture, or take one when the camera may be used; the result comes
     * back through the host's onActivityResult.
     */
    private void showFileChooser() {
        if (uploadMessages == null && uploadMessage == null) {
            return;
        }
        chooserIntent = ImageIntents.createImageChooser();
        cameraPhotoPath = null;
        if (EasyPermissions.hasPermissions(activity, Permissions.cameraPermissions)) {
            cameraPhotoPath = ImageIntents.createUploadFilePath();
            new java.io.File(ImageIntents.getUploadDirectory()).mkdirs();
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{ImageIntents.createCameraIntent(activity, cameraPhotoPath)});
        }
        activity.startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null && !scheme.startsWith("http") && !"file".equals(scheme)
                    && !"about".equals(scheme) && !"javascript".equals(scheme)) {
                // Another app's scheme: AuthDialogUtil asks the user or follows the host's rule.
                AuthDialogUtil.checkAndOpenUrl(activity, view.getUrl(), url, new HashMap<>());
                return true;
            }
            SearchUrlTracker.getInstance().onRedirectUrl(activity, view.getUrl() == null ? "" : view.getUrl(), url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageState.url = url;
            pageState.isLoading = true;
            pageState.hasError = false;
            pageState.sslError = null;
            pageState.keepUrlTitle = false;
            showWebPage();
            host.onPageStarted(Tab.this, view, favicon);
            if (inForeground) {
                // The inline player of the page left behind goes, and the bars show the new load.
                host.setIncognito(false);
                host.onUrlChanged(Tab.this, url, pageState.progress);
                host.onLoadStart();
                host.showProgress();
            }
            SearchUrlTracker.getInstance().onUrlVisited(activity, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageState.isLoading = false;
            refreshState();
            host.onTabLoaded(Tab.this, !pageState.hasError);
            pageState.noHistory = false;
            host.onPageFinished();
            if (BrowserApplication.isFullscreenActive && inForeground) {
                host.onFirstLoad();
            }
            runUserScripts(view, url);
            if (AutoTranscodeList.getInstance().isAutoTranscode(activity, url)) {
                view.evaluateJavascript(TRANSCODE_SCRIPT, null);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // A video or audio file the page loads is taken over by the inline player.
            String path = Uri.parse(url).getPath();
            if (inForeground && path != null && (MediaFileUtil.containsVideoExt(path) || MediaFileUtil.containsAudioExt(path))) {
                loadPlayUrl(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                pageState.hasError = true;
                webView.setIsError(true);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            pageState.sslError = error;
            pageState.keepUrlTitle = true;
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            pageState.canGoBack = view.canGoBack();
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pageState.progress = newProgress;
            host.onTabProgress(Tab.this, newProgress);
            if (inForeground) {
                host.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            pageState.title = title;
            host.onTitleChanged(Tab.this, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            host.showCustomViewFromHost(view, callback);
        }

        @Override
        public void onHideCustomView() {
            host.onFullscreenExit();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            new android.app.AlertDialog.Builder(activity)
                    .setMessage(origin + " 请求获取您的位置")
                    .setPositiveButton("允许", (d, w) -> callback.invoke(origin, true, false))
                    .setNegativeButton("拒绝", (d, w) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(d -> callback.invoke(origin, false, false))
                    .show();
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            uploadMessages = filePathCallback;
            if (EasyPermissions.hasPermissions(activity, Permissions.cameraPermissions)) {
                showFileChooser();
            } else {
                EasyPermissions.requestPermissions(activity, "上传图片时需要使用相机", CAMERA_PERMISSION_REQUEST, Permissions.cameraPermissions);
            }
            return true;
        }
    }

    /**
     * The page side's "toApp" object.
     */
    private class PageBridge {
        /** A novel page's chapter goes to the reader, which opens on the first one. */
        @JavascriptInterface
        public void onChapter(String title, String content, String nextLink, String tableOfContents) {
            activity.runOnUiThread(() -> {
                FictionBean bean = new FictionBean();
                bean.setTitle(title);
                bean.setContent(content);
                bean.setUrlOldContent(webView.getUrl());
                bean.setUrlNewContent(webView.getUrl());
                bean.setNextLink(nextLink);
                bean.setTableOfContents(tableOfContents);
                host.getSettingsStore().openBook(bean, null, Tab.this);
                if (!FictionConfig.windowMode) {
                    host.onStart();
                }
            });
        }

        @JavascriptInterface
        public void setWebHasViewport(boolean hasViewport) {
            webView.setIsHasViewport(hasViewport);
        }

        /**
         * source 0 is the menu's page report, 1 the image menu's, which BrowserUiController posts
         * itself; isReader 1 marks a novel page.
         */
        @JavascriptInterface
        public void uploadAdInfo(int source, int isReader, String userAgent, String url) {
            if (source != 0) {
                return;
            }
            try {
                Map<String, RequestBody> params = new HashMap<>();
                params.put("key", RequestBody.create(MediaType.parse("text/plain"), URLEncoder.encode(userAgent + "^" + url, "UTF-8")));
                params.put("adtype", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(source)));
                params.put("isreader", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(isReader)));
                HttpClient.post(activity, ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=21", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The scripts switched on in the settings (switchtype 1) run on the pages of their site. */
    private void runUserScripts(WebView view, String url) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null || url == null) {
            return;
        }
        for (ScriptEntity script : new HistoryDao(db, activity).getScripts()) {
            if (script.getSwitchtype() == 1 && !TextUtils.isEmpty(script.getDomain()) && url.contains(script.getDomain())) {
                view.evaluateJavascript(script.getJshtml(), null);
            }
        }
    }
}
