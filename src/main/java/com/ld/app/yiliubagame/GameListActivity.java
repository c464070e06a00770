/*
 * Hosts a pull-to-refresh WebView that shows a game list and hands game pages to PlayActivity.
 * setupViews either forwards a game URL straight to PlayActivity and finishes, or builds the
 * views, the web clients and two JavaScript bridges; loadStartUrl then loads the list and records
 * its host. The WebViewClient tracks loadState and pageHost, sends non-http links to other apps
 * and game links to PlayActivity, and injects a link-rewriting script after each finished page.
 * Both bridges act only while the current page's host matches listHost. The last URL and an
 * activity index are saved to UserPrefs.
 */
package com.ld.app.yiliubagame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ld.app.yiliubagame.pulltorefresh.library.PullToRefreshWebView;
import com.ld.app.yiliubagame.util.AppLauncher;
import com.ld.app.yiliubagame.view.ErrorView;
import com.ld.app.yiliubagame.view.PageProgressView;
import com.ld.app.yiliubagame.view.ScrollWebView;

public class GameListActivity extends BaseActivity {

    private PullToRefreshWebView refreshLayout;
    private ScrollWebView webView;
    private PageProgressView progressView;
    private ErrorView errorView;
    /**
     * Static so it survives across instances; setupViews clears it, and it is set only when the
     * activity forwards and finishes, which makes loadStartUrl skip a webView that was never
     * created.
     */
    private static boolean launchedPlayer = false;//是否已经启动游戏试玩了

    /**
     * ERROR is sticky: onPageStarted and onPageFinished never overwrite it, and only the error
     * view's retry sets it back to START.
     */
    private PageLoadState loadState;


    /**
     * Starts as the list URL, then tracks the last finished page and is saved as "gamerestoreurl".
     */
    private String currentUrl = "";
    /** The host of the list this screen loads itself; only its pages reach the bridges. */
    private String listHost;
    /** Written by onPageStarted on the UI thread, read by the bridges on the JavaScript thread. */
    private volatile String pageHost;

    @Override
    public void setupViews() {
        launchedPlayer = false;
        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            //直接定位到游戏详情页， 则关闭当前页面，直接启动游戏试玩
            if (url.contains("&gameid=") || url.contains("/game/") || url.contains("/open/index.html")) {
                openPlayActivity(url);
                if (intent.getIntExtra("isShortCut", 0) == 0) {
                    closeActivity();
                    launchedPlayer = true;
                    return;
                }
            }
        }

        setContentView(R.layout.ld_yiliuba_gamelist_activity_sdk);
        refreshLayout = (PullToRefreshWebView) findViewById(R.id.ld_yiliuba_webview);
        errorView = (ErrorView) findViewById(R.id.gamelist_web_error_layout);
        webView = refreshLayout.getRefreshableView();
        // Colour 0 is fully transparent ARGB, so the layout behind the page shows through.
        webView.setBackgroundColor(0);
        progressView = (PageProgressView) findViewById(R.id.ld_yiliuba_page_progress);
        findViewById(R.id.ld_yiliuba_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps back through web history first and closes the screen only when none is
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeActivity();
                }
            }
        });

        // Matches the 0 to 100 range reported by onProgressChanged.
        progressView.setMaxCount(100f);

        configureWebView();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps ERROR so that the finish of a failed load is not recorded as success.
                if (loadState != PageLoadState.ERROR) {
                    loadState = PageLoadState.FINISH;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.onRefreshComplete();
                }
                // Runs after every finished page, since each navigation discards the script's
                // earlier changes.
                injectGameListScript();
                currentUrl = url;
                UserPrefs.getInstance(getApplicationContext()).saveValue("gamerestoreurl", currentUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageHost = Uri.parse(url).getHost();
                // The top bar is shown only for URLs containing "user.aspx"; every other page
                // hides it.
                if (url.contains("user.aspx")) {
                    findViewById(R.id.ld_yiliuba_top).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ld_yiliuba_top).setVisibility(View.GONE);
                }
                if (loadState != PageLoadState.ERROR) {
                    loadState = PageLoadState.START;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Empties the page body with a javascript: URL, then overlays errorView on top of
                // it.
                loadState = PageLoadState.ERROR;
                String javascript = "javascript:document.body.innerHTML=\"\"";
                view.loadUrl(javascript);

                errorView.setVisibility(View.VISIBLE);
                errorView.updateErrorState(GameListActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") also matches https; any other scheme goes to an ACTION_VIEW
                // intent, and a failure such as no app handling it is printed and swallowed.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        GameListActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (url.contains("&gameid=") || url.contains("/game/") || url.contains("/open/index.html")) {
                        openPlayActivity(url);
                        return true;
                    }
                    view.loadUrl(url);
                }
                // Returning true on every path means the WebView never loads by itself; http pages
                // are loaded explicitly and game pages go to PlayActivity instead.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressView.setProgress(newProgress);
                // Hides the error overlay once a load passes 80 percent without failing, for
                // example after a retry has set START.
                if (errorView.isShown() && newProgress > 80 && loadState != PageLoadState.ERROR) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value other than "day" shows the night overlay.
        String model = pref.getString("browser_model", "day");
        if (model.equals("day")) {
            findViewById(R.id.news_night_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.news_night_view).setVisibility(View.VISIBLE);
        }
        errorView.setErrorListener(new ErrorView.ErrorListener() {
            @Override
            public void onRefresh() {
                // Resets state before reloading so that the next onPageFinished can record FINISH.
                loadState = PageLoadState.START;
                loadDefaultUrl();
            }
        });
    }

    @Override
    public void loadStartUrl() {
        if (launchedPlayer) {
            return;
        }
        currentUrl = "http://portal.example/?device=android&spid=171&channelid=173";
        // The intent's "url" extra replaces the default start URL.
        if (getIntent().hasExtra("url")) {
            currentUrl = getIntent().getStringExtra("url");
        }
        String urlparam = "loadUrl=" + currentUrl;

        // "gamelistsurl" takes priority over currentUrl; listHost records the host of whichever
        // URL is actually loaded, so the bridges answer only that host.
        if (getIntent().hasExtra("gamelistsurl")) {
            String gamelistsurl = getIntent().getStringExtra("gamelistsurl");
            listHost = Uri.parse(gamelistsurl).getHost();
            webView.loadUrl(gamelistsurl);
        } else {
            listHost = Uri.parse(currentUrl).getHost();
            webView.loadUrl(currentUrl);
        }
    }

    private void openPlayActivity(String url) {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", true);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    private void closeActivity() {
        finish();
    }

    private boolean isListPage() {
        String host = pageHost;
        // The comparison ignores case; a null pageHost, before any page starts or for a URL
        // without a host, and a null listHost both give false.
        return host != null && host.equalsIgnoreCase(listHost);
    }

    /**
     * Registered under the name "control" in configureWebView.
     */
    class ControlBridge {

        @JavascriptInterface
        public void startApp(String packagename) {
            // Calls from pages on any other host are dropped.
            if (!isListPage()) return;
            AppLauncher.startApp(packagename, GameListActivity.this);
        }

        @JavascriptInterface
        public void checkGameApp(String index, String startUrl) {
        }

        @JavascriptInterface
        public void getGamename(String gamename, int index, String extra, String downloadUrl) {
        }
    }

    /**
     * Registered as "toApp"; goBack closes the whole activity instead of stepping back through web
     * history.
     */
    class AppBackBridge {
        @JavascriptInterface
        public void goBack() {
            if (!isListPage()) return;
            closeActivity();
        }
    }

    enum PageLoadState {START, FINISH, ERROR}

    private void configureWebView() {
        // The bridges are registered here, before loadStartUrl loads anything, so the first page
        // can already reach them.
        webView.addJavascriptInterface(new ControlBridge(), "control");
        webView.addJavascriptInterface(new AppBackBridge(), "toApp");
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        String userAgentString = ws.getUserAgentString();
        // Appends fixed tokens to the default user agent so that pages can recognise this client.
        userAgentString += " androidthegameappdownload hwz168gamesdk3100";

        ws.setUserAgentString(userAgentString);
        ws.setPluginState(WebSettings.PluginState.ON);
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key on ACTION_DOWN walks web history; returning false otherwise lets
                // the activity's own back handling run.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        } else {
                            return false;
                        }
                    }

                }
                return false;
            }
        });
    }

    /**
     * The page runs the script after 100 ms and must define $. It shows the first .btnav element
     * and appends the link's position to each .thegamedown href starting with http, so the third
     * link "…?id=1" becomes "…?id=1&index=2". It then reports each index and href through
     * control.checkGameApp.
     */
    protected void injectGameListScript() {
        String script = "";
        script += "document.getElementsByClassName('btnav')[0].style.display='block';";
        script += "$('.thegamedown').each(function(){";
        script += "var index=$('.thegamedown').index(this);var obj=$(this);if(obj.attr('href').indexOf('http')==0){obj.attr('href', obj.attr('href')+'&index='+index);}control.checkGameApp(index, obj.attr('href'))";
        script += "});";
        webView.loadUrl("javascript:setTimeout(function(){" + script + "},100)");
    }

    /**
     * Resets listHost along with the URL so the bridges keep accepting the reloaded list.
     */
    public void loadDefaultUrl() {
        listHost = "portal.example";
        webView.loadUrl("http://portal.example/?device=android&spid=171&channelid=173");
    }

    public GameListActivity() {
        new Handler() {
            public void handleMessage(Message msg) {
                // Message 100 points the index-th .thegamedown link at control.installApp with the
                // given filename, and 101 points it at control.startApp with the package name;
                // both relabel its button.
                switch (msg.what) {
                    case 100:
                        Bundle data100 = (Bundle) msg.obj;
                        String script100 = "javascript:var obj=$('.thegamedown').eq(" + data100.getString("index") + ");"
                                + "obj.attr('href','javascript:window.control.installApp(\"" + data100.getString("filename") + "\")');"
                                + "obj.find('div.btn-play p').html('安装').css({'background':'#3362ce'});";
                        webView.loadUrl(script100);
                        break;
                    case 101:
                        Bundle data101 = (Bundle) msg.obj;
                        final String script = "javascript:var obj=$('.thegamedown').eq(" + data101.getString("index") + ");"
                                + "obj.attr('href','javascript:window.control.startApp(\"" + data101.getString("packagename") + "\")');"
                                + "obj.find('div.btn-play p').html('打开').css({'background':'#3362ce'});";
                        webView.loadUrl(script);
                        break;
                }
            }

        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 9000 calls the page's userpay.success(); 6001 shows a toast and calls
        // userpay.cancel() and loadend().
        if (resultCode == 9000) {
            webView.loadUrl("javascript:userpay.success()");
        } else if (resultCode == 6001) {
            Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            webView.loadUrl("javascript:userpay.cancel();userpay.loadend()");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }


    @Override
    protected void onDestroy() {
        // Writes "-1" as the activity index on destroy; onResume writes "3".
        UserPrefs.getInstance(getApplicationContext()).saveValue("activityindex", "-1");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-injects the script on return; webView stays null when setupViews forwarded and
        // finished early, hence the check before resumeTimers.
        injectGameListScript();
        if (webView != null)
            webView.resumeTimers();

        UserPrefs.getInstance(getApplicationContext()).saveValue("activityindex", "3");
        UserPrefs.getInstance(getApplicationContext()).saveValue("gamerestoreurl", currentUrl);
    }
}
