/*
 * Hosts a web game in a WebView and connects the page to native code. initView builds the views,
 * web settings and clients, and initData then loads the url extra passed in the Intent. Two
 * JavaScript bridges run on the JavaScript thread. They either post Message codes to a main-looper
 * Handler, whose handleMessage does the UI work, sharing, system links and shortcuts, or forward
 * ad calls to the GameSdkListener held by SdkManager. pageHost is refreshed on every page start
 * and gates most bridge methods to the game's host, while loadState tracks loading so a failed
 * page keeps its error view until a refresh.
 */
package com.ld.app.yiliubagame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.app.yiliubagame.GameListActivity.PageLoadState;
import com.ld.app.yiliubagame.view.ErrorView;
import com.ld.app.yiliubagame.view.PageProgressView;

/**
 * Implements Handler.Callback so that every code posted through handler, whether from a bridge,
 * the WebViewClient or a button, is handled by handleMessage on the main thread.
 */
public class PlayActivity extends BaseActivity implements Handler.Callback {

    private PageProgressView progressView;
    private View shareButton;
    private ImageView refreshButton, closeButton;
    private View refreshView;
    private ErrorView errorView;
    private TextView gameNameView;

    /**
     * Static so notifyShareSuccess can reach the current page without an instance; a newer
     * PlayActivity overwrites it, and onDestroy clears it only if it still points at the destroyed
     * activity's own view.
     */
    private static WebView webView;
    private Handler handler;
    private String url;
    /**
     * Moves to START and then FINISH for each page; once ERROR it stays there until the error
     * view's refresh or a refresh button sets START, so a later page start or finish cannot clear
     * a failed load.
     */
    private PageLoadState loadState;
    private Animation  rotateAnimation; //刷新动画
    /**
     * True when the url contains "/open/"; it switches on the JavaScript back handling in
     * onBackPressed and the status bar check on touch.
     */
    private boolean isOpenPage;
    private ProgressBar progressBar;
    /**
     * The host of the page on show: the game's until onPageStarted reports each page. Volatile as
     * the bridges read it on the JavaScript thread.
     */
    private volatile String pageHost;

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The url is read before setContentView so updateOrientation can request the orientation
        // before the layout is inflated.
        url = getIntent().getStringExtra("url");
        updateOrientation();
        setContentView(R.layout.ld_yiliuba_play_activity);
        // Bound to the main looper so messages posted from the JavaScript bridge threads are
        // handled on the UI thread.
        handler = new Handler(getMainLooper(), this);
        webView = findViewById(R.id.ld_yiliuba_webview);
        webView.setBackgroundColor(0);//允许背景透明
        progressView = findViewById(R.id.ld_yiliuba_page_progress);
        shareButton = findViewById(R.id.ld_yiliuba_share);

        RelativeLayout playRootView=(RelativeLayout) findViewById(R.id.yiliuba_play_rootview);

        //悬浮框按钮
        closeButton = findViewById(R.id.yiliuba_close_game);
        refreshButton = findViewById(R.id.yiliuba_refresh_game);

        //错误页面刷新
        errorView = findViewById(R.id.play_web_error_layout);
        refreshView = findViewById(R.id.yiliuba_game_refresh);
        gameNameView = findViewById(R.id.ld_yiliuba_game_name);
        progressBar = findViewById(R.id.ld_progressbar);

        // onProgressChanged reports 0 to 100, so the maximum matches that range.
        progressView.setMaxCount(100.0f);
        configureWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //不等于错误时页面加载成功
                if (loadState != PageLoadState.ERROR) {
                    loadState = PageLoadState.FINISH;
                }
                // The title shown is the finished page's own document title; a bridge setTitle
                // call can replace it later through message 108.
                if (gameNameView != null) {
                    gameNameView.setText(view.getTitle());
                }
                // Sharing stays disabled until a page has finished; initView disables it after
                // setting the click listener.
                shareButton.setEnabled(true);//分享按钮可用

                if (rotateAnimation != null)
                    rotateAnimation.cancel();//取消动画加载

                //隐藏游戏内控制面板按钮
                StringBuilder builder = new StringBuilder();
                // Runs on every finished page: after a 2-second delay it hides the page element
                // 'fballmore' and relabels 'fballlogout' as an exit button.
                builder.append("javascript:");
                builder.append("setTimeout(function(){document.getElementById('fballmore').style.display='none';var db = document.getElementById('fballlogout');db.innerHTML='退出游戏';db.style.display='block';},2000);");
                webView.loadUrl(builder.toString());

                // The url here is the callback parameter, not the field, so the last real page is
                // saved as the restore url with activity index "4"; onDestroy resets the index to
                // "-1". Both go through UserPrefs.saveValue, which only reaches the SDK listener
                // when one is set.
                if (!url.equals("about:blank")) {
                    UserPrefs.getInstance(getApplicationContext()).saveValue("activityindex", "4");
                    UserPrefs.getInstance(getApplicationContext()).saveValue("gamerestoreurl", url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start replaces pageHost, so isGamePage judges the page actually
                // showing rather than the url the activity was opened with.
                pageHost = Uri.parse(url).getHost();
                if (loadState != PageLoadState.ERROR) {
                    loadState = PageLoadState.START;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadState = PageLoadState.ERROR;
                // Empties the page body so the broken page is not visible under the error view.
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
                errorView.setVisibility(View.VISIBLE);
                errorView.updateErrorState(PlayActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This fixed game-host link closes the activity through message 102 instead of
                // loading. Other links starting with "http" (https included) load in this WebView,
                // and any other scheme goes to message 103 for the system. Returning true in every
                // case means the WebView never navigates on its own.
                if (url.equals("http://game.gamehost.example/?device=android&spid=171&channelid=173")) {
                    sendEmptyMessage(102);
                } else if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else {
                    sendMessageWithObj(103, url);
                }
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressView.setProgress(newProgress);

                // The error view is hidden once a reload passes 80 percent, but only if that
                // reload has not failed itself; the progress bar is visible during any load below
                // 100 and hidden at 100.
                if (errorView.isShown() && newProgress > 80 && loadState != PageLoadState.ERROR) {
                    errorView.setVisibility(View.GONE);
                }
                if (newProgress==100) {
                    if (progressBar.getVisibility()== View.VISIBLE){
                        progressBar.setVisibility(View.GONE);
                    }
                }else {
                    if (progressBar.getVisibility()==View.GONE){
                        progressBar.setVisibility(View.VISIBLE );
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // Downloads are not fetched by the WebView; their details are handed off as a broadcast
        // after a toast.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Toast.makeText(PlayActivity.this,"开始下载",Toast.LENGTH_SHORT).show();
                startDownloadBroadcast(url,contentDisposition,userAgent,mimetype,contentLength);
            }
        });
        findViewById(R.id.ld_yiliuba_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送分享Msg
                sendEmptyMessage(101);

            }
        });
        shareButton.setEnabled(false);
        //刷新按钮——详情页面刷新按钮
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRefreshAnimation(findViewById(R.id.yiliuba_game_refresh_img), 1);
            }
        });

        //刷新按钮——游戏悬浮刷新按钮
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRefreshAnimation(findViewById(R.id.yiliuba_refresh_game), 2);
            }
        });

        //关闭按钮——游戏悬浮关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The night overlay is shown for any stored browser_model other than "day"; when nothing
        // is stored it defaults to "day".
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
        String step = sp.getString("browser_model","day");
        if(step.equals("day")){//白天模式
            findViewById(R.id.news_night_view).setVisibility(View.GONE);
        }else {
            findViewById(R.id.news_night_view).setVisibility(View.VISIBLE);
        }

        /**
         * 网络加载错误进行更新
         */
        errorView.setErrorListener(new ErrorView.ErrorListener() {
            @Override
            public void onRefresh() {
                // Resets loadState before reloading so the next page start and finish can move it
                // out of ERROR.
                loadState = PageLoadState.START;
                webView.loadUrl(url);
            }
        });

    }

    @Override
    public void initData() {
        // Runs after initView, since handler and webView must exist. pageHost is seeded from url
        // so bridge calls made before the first onPageStarted still match the game host.
        isOpenPage = url.contains("/open/");
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for both bridges and for every javascript: url this activity loads
        // into the page.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);//设置缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setPluginState(WebSettings.PluginState.ON);//支持插件
        // Appends a fixed token to the default user agent string, which this WebView then sends
        // with its requests.
        settings.setUserAgentString(settings.getUserAgentString() + " ledu168/hwz168gamesdk3100");
        // The page reaches these objects as window.control and window.VlionAndroid. Message 101's
        // script calls control.shareData, and the back handler script calls control.moreGame.
        webView.addJavascriptInterface(new ControlJsBridge(), "control");
        webView.addJavascriptInterface(new VlionJsBridge(),"VlionAndroid");
    }

    /** Only pages on the game's own host reach the bridges. */
    private boolean isGamePage() {
        // Copies the volatile field once so the null check and the comparison see the same value.
        // Hosts are compared ignoring case, so the game host in upper case still passes; any other
        // host, or a page with no host such as about:blank, fails.
        String host = pageHost;
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Its methods run on the WebView's JavaScript thread, so they post to handler instead of
     * touching views. All of them except showInterstitialAd and jsHasShortcut return early unless
     * isGamePage holds.
     */
    private class ControlJsBridge {


        @JavascriptInterface
        public void moreGame() {
            if (!isGamePage()) return;
            //前往更多游戏
            sendEmptyMessage(102);
        }

        @JavascriptInterface
        public void share() {
            if (!isGamePage()) return;
            //通知游戏进行分享
            sendEmptyMessage(101);
        }

        @JavascriptInterface
        public void setTitle(String title) {
            if (!isGamePage()) return;
            //设置标题
            sendMessageWithObj(108, title);
        }

        @JavascriptInterface
        public void shareData(String title, String des, String url, String imgUrl) {
            // Packs the four strings into a Bundle for message 100, which shares them with type 0
            // through the SDK listener; this is the call that message 101's injected script makes
            // back into the app.
            if (!isGamePage()) return;
            //通知游戏进行分享
            Message message = handler.obtainMessage();
            message.what = 100;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("des", des);
            bundle.putString("url", url);
            bundle.putString("imgUrl", imgUrl);
            message.setData(bundle);
            handler.sendMessage(message);

        }

        @JavascriptInterface
        public void showInterstitialAd() {//显示插屏广告
            sendEmptyMessage(109);
        }

        @JavascriptInterface
        public void jsAddShortcut(String title, String linkUrl, String iconUrl) {
            if (!isGamePage()) return;
            // Adds at most one shortcut per title: it stops if the launcher already has one or
            // UserPrefs has recorded the title, and it records the title after adding. Unlike
            // jsAddDesk, this runs on the JavaScript thread and passes 2 as the last argument.
            Context context = getApplicationContext();
            if (ShortcutUtils.hasShortcut(context, title)) {
                return;
            }
            boolean b = UserPrefs.getInstance(context).isShortcutAdded(title);
            if (b) {
                return;
            }
            ShortcutUtils.addShortcut(context, title, linkUrl, iconUrl, 2);
            UserPrefs.getInstance(context).setShortcutAdded(title);
        }

        @JavascriptInterface
        public void jsQuit() {
            if (!isGamePage()) return;
            exitPage();
        }

        @JavascriptInterface
        public void jsAddDesk(String title, String linkUrl, String iconUrl) {
            if (!isGamePage()) return;
            // Goes through message 110, which adds the shortcut on the main thread without the
            // duplicate checks of jsAddShortcut and then hides the page's desk button.
            Message msg = handler.obtainMessage();
            msg.what = 110;
            Bundle b = new Bundle();
            b.putString("title", title);
            b.putString("url", linkUrl);
            b.putString("iconurl", iconUrl);
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public boolean jsHasShortcut(String title) {
            // Returns its answer to the page synchronously instead of posting through the handler.
            return ShortcutUtils.hasShortcut(getApplicationContext(), title);
        }

    }

    /**
     * Forwards ad and game-start calls from the page to the SdkManager listener unchanged, and
     * drops them when no listener is set. The static webView or this activity is passed along, and
     * the listener is called on the JavaScript thread, not the main thread.
     */
    class VlionJsBridge {

        @JavascriptInterface
        public String vlionSdkVersion() {
            return "3_5.7";
        }

        @JavascriptInterface
        public void vlionBannerShow(String placeid, boolean topposition, boolean delayedclosure){
            if (!isGamePage()) return;
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().showBanner(placeid, topposition, delayedclosure, webView);
            }
        }

        @JavascriptInterface
        public void vlionRewardVideoLoading(String placeid){
            if (!isGamePage()) return;
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().showRewardVideoLoading(placeid, webView, PlayActivity.this);
            }
        }


        @JavascriptInterface
        public void vlionSpotShow(String placeid){
            if (!isGamePage()) return;
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().showSpot(placeid, webView);
            }
        }

        @JavascriptInterface
        public void vlionRewardVideoShow(String placeid){
            if (!isGamePage()) return;
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().showRewardVideo(placeid, PlayActivity.this);
            }
        }

        @JavascriptInterface
        public void vlionGameStartGame(){
            if (!isGamePage()) return;
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().startGame();
            }
        }

        @JavascriptInterface
        public void vlionGamePlaySplashShow(String placeid){
            if (!isGamePage()) return;
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().showSplash(placeid);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Runs on the main thread and always returns true, so any code without a case here is
        // consumed with no effect.
        switch (message.what) {
            case 100://分享
                Bundle data = message.getData();
                String title = data.getString("title");
                String des = data.getString("des");
                String sharlurl = data.getString("url");
                String imgurl = data.getString("imgUrl");
                shareToPlatform(0, title, des, sharlurl, imgurl);
                break;
            case 101://点击分享按钮
                // Asks the page to call control.shareData with its own share title, description,
                // url and icon, which then comes back as message 100; the script depends on the
                // page defining js and config.
                String text = "javascript:" +
                        "window.control.shareData(js.sharetitle,js.sharedesc,config.shareurl(config.url),config.ico)";
                //通知游戏保存分享内容
                webView.loadUrl(text);
                break;
            case 102://前往更多游戏
                exitPage();
                break;
            case 103://非http链接交给系统打开
                // Opens a non-http link with ACTION_VIEW. If no activity can handle it,
                // startActivity throws and the page is told to show its 'payresult' dialog
                // instead.
                try {
                    Uri uri = Uri.parse((String) message.obj);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    //无法打开时显示支付结果对话框
                    webView.loadUrl("javascript:login.showdialog('payresult')");
                }
                break;
            case 104:
                // Hands a share result bundle to the SDK listener if one is set.
                GameSdkListener gameListener = SdkManager.getInstance().getListener();
                if(gameListener != null){
                    gameListener.handleShareResult(message.getData());
                }
                break;
            case 106://微博登录成功或取消
                // A non-empty token is passed to the page's login.weibologin as a single-quoted
                // string; an empty or null one calls login.weibocancel instead.
                String text3 = (String) message.obj;
                if (!TextUtils.isEmpty(text3)) {
                    webView.loadUrl("javascript:login.weibologin(" + "'" + text3 + "');");
                    Toast.makeText(PlayActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                } else {
                    webView.loadUrl("javascript:login.weibocancel();");
                    Toast.makeText(PlayActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                break;
            //设置标题（游戏名按钮）
            case 108:
                if (gameNameView != null) {
                    gameNameView.setText((String) message.obj);
                }
                break;
            //游戏添加桌面
            case 110:
                // This local url shadows the field; here it is the shortcut link sent by
                // jsAddDesk.
                Bundle bundle = message.getData();
                String title1=bundle.getString("title");
                String url=bundle.getString("url");
                String iconurl=bundle.getString("iconurl");
                ShortcutUtils.addShortcut(getApplicationContext(), title1, url, iconurl, 1);
                webView.loadUrl("javascript:$('#balldesk').hide();");
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result codes 9000 and 6001 are answered by calling the page's userpay functions. Every
        // other result, RESULT_OK and RESULT_CANCELED included, goes to the SDK listener.
        if (resultCode == 9000) {
            webView.loadUrl("javascript:userpay.success()");
        } else if (resultCode == 6001) {
            Toast.makeText(PlayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
            webView.loadUrl("javascript:userpay.cancel();userpay.loadend()");
        } else {
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().handleActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does nothing once onDestroy has cleared webView.
        if (webView == null) return;
        // For open pages currently on the game host or the SDK domain, back is handed to the
        // page's toolbar.clienttojsback. If that throws, the page calls control.moreGame, which
        // exits through message 102. Any other page exits at once.
        if (isOpenPage && webView.getUrl() != null && (webView.getUrl().startsWith("http://game.gamehost.example") || webView.getUrl().startsWith("http://" + UserPrefs.getInstance(getApplicationContext()).getSdkDomain()))) {
            webView.loadUrl("javascript:try{toolbar.clienttojsback();}catch(e){console.log(e);control.moreGame();}");
            return;
        }
        exitPage();
    }

    @Override
    protected void onDestroy() {
        // Destroys the view from this activity's own layout rather than the static field, which a
        // newer PlayActivity may have replaced; the field is cleared only when it still refers to
        // this view.
        WebView ownView = findViewById(R.id.ld_yiliuba_webview);
        ownView.loadUrl("about:blank");
        ownView.destroy();
        if (webView == ownView) {
            webView = null;
        }
        // Resets the activity index that onPageFinished saved as "4".
        UserPrefs.getInstance(getApplicationContext()).saveValue("activityindex", "-1");
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView and its JavaScript timers; resumeTimers applies to every WebView in
        // the process, not just this one.
        webView.onResume();
        webView.resumeTimers();
        updateStatusBar();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down in an open page, it reapplies the status bar setup whenever the decor
        // view's system UI flags differ from the single fixed value checked here; the event is
        // always passed on afterwards.
        if (ev.getAction()==MotionEvent.ACTION_DOWN) {
            if (isOpenPage) {
                int opt = getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (opt != 0x1706) {//状态栏和导航栏黑暗视图但是被隐藏
                        setTranslucentStatus();
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tags the share with the source "play"; without a listener nothing happens and the page gets
     * no callback.
     */
    private void shareToPlatform(int id, String title, String des, String sharlurl, String imgurl) {
        final GameSdkListener gameListener = SdkManager.getInstance().getListener();
        if (gameListener != null) {
            gameListener.shareGame(this, id, title, des, sharlurl, imgurl,"play");
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * Static so callers need no PlayActivity instance. result is placed between single quotes in a
     * javascript: url, so "ok" becomes shareldSNSSuccess('ok'). Does nothing when no view is
     * current.
     */
    public static void notifyShareSuccess(String result) {
        if (webView == null) return;
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("shareldSNSSuccess");
        builder.append("('");
        builder.append(result);
        builder.append("')");
        webView.loadUrl(builder.toString());
    }

    private void updateOrientation() {
        if (url == null) return;
        // A plain substring test: any url containing "screen=1" is landscape, so "screen=10" also
        // matches; every other url is portrait.
        if (url.contains("screen=1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void sendEmptyMessage(int what) {
        sendMessageWithObj(what, null);
    }

    /**
     * obj is left unset for null text, so empty messages carry no object; handler is created in
     * initView, so this only works after that.
     */
    private void sendMessageWithObj(int what, String text) {
        Message message = handler.obtainMessage();
        message.what = what;
        if (text != null) {
            message.obj = text;
        }
        handler.sendMessage(message);
    }


    //更新状态栏
    private void updateStatusBar() {
        setTranslucentStatus();
    }

    //透明动态状态栏
    public void setTranslucentStatus() {
        // Does nothing below Android M; from M on it clears the translucent status flag and lets
        // the window draw the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * 游戏加载动画
     */
    private void playRefreshAnimation(View view, final int type) {
        //加载动画
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_repeat);
        // Loading starts in onAnimationStart, as the spin begins: type 1 loads the starting url
        // again, and any other type reloads the current page. rotateAnimation is kept in the field
        // so onPageFinished can cancel the spin.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loadState = PageLoadState.START;
                if (type == 1) {
                    loadGameUrl();//加载首页
                } else {
                    webView.reload();//刷新游戏
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(rotateAnimation);
    }

    //加载游戏链接
    private void loadGameUrl() {
        webView.loadUrl(url);
    }

    /**
     * Passes every download detail as extras on a broadcast with a custom action; this activity
     * itself does not fetch the file.
     */
    private void startDownloadBroadcast(String url, String  contentDisposition, String userAgent, String mimetype, long  contentLength){
        Intent intent=new Intent();
        intent.putExtra("url",url);
        intent.putExtra("contentDisposition",contentDisposition);
        intent.putExtra("userAgent",userAgent);
        intent.putExtra("mimetype",mimetype);
        intent.putExtra("contentLength",contentLength);
        intent.setAction("com.dalneRen.down_app");
        sendBroadcast(intent);
    }
}
