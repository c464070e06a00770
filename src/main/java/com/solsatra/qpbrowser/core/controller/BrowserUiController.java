/*
 * Drives the phone browser screen on top of BrowserController: the tab overview with its slide
 * animations, the search and history panels, the back-key chain, the long-press image popup, day
 * and night theming with a brightness mask, and a video player laid over the current web view.
 * Download events from VideoDownloadManager pass through downloadListener into taskStore and into
 * the player's download-state badge, but the badge only follows the URL held in currentVideoUrl.
 * saveState reads "videoUrl" from its bundle, builds or reuses the player through playVideo and
 * inserts it over the web view. setDesktopMode tears the player down, while hideVideoPlayer and
 * toggleVideoPlayback hide it and bring it back, all keeping videoPlayer and
 * VideoUtils.videoActive in step. showTabs opens the tab overview and switchTab closes it,
 * ignoring calls while isTransitioning is set.
 */
package com.solsatra.qpbrowser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.database.DatabaseManager;
import app.database.DownloadStore;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.util.DeviceUtils;
import com.media.cache.VideoDownloadManager;
import com.media.cache.listener.VideoDownloadListener;
import com.media.cache.model.VideoTaskItem;
import com.solsatra.qpbrowser.AddFavoriteActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.SheildAdActivity;
import com.solsatra.qpbrowser.ZxingResultActivity;
import com.solsatra.qpbrowser.entity.AdEntity;
import com.solsatra.qpbrowser.event.VideoTaskEvent;
import com.solsatra.qpbrowser.favorite.HomeFragment;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.AnimationUtils2;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.MessageHelper;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.VideoUtils;
import com.solsatra.qpbrowser.view.BrowserWebView;
import com.solsatra.qpbrowser.view.HistoryView;
import com.solsatra.qpbrowser.view.NavScreen;
import com.solsatra.qpbrowser.view.NewSearchScreen;
import com.solsatra.qpbrowser.view.dialog.BrowserMenuDialog;
import com.solsatra.qpbrowser.view.dialog.ExitConfirmDialog;
import com.solsatra.qpbrowser.view.popup.ImageActionPopup;
import com.solsatra.qpbrowser.webViewVideo.MyJzvdStd;
import com.solsatra.qpbrowser.webViewVideo.VideoHistoryDao;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.solsatra.qpbrowser.webViewVideo.WebVideoChecker;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BrowserUiController extends BrowserController {
    /**
     * Persists video download tasks and their progress. It stays null when DatabaseManager returns
     * no database, and each use below checks for that; a state of -2 read from it means the URL
     * has no task.
     */
    private DownloadStore taskStore;
    private HistoryView historyView;
    private ImageActionPopup contextMenu;
    private ExitConfirmDialog brightnessDialog;
    private NavScreen navScreen;
    private NewSearchScreen searchScreen;
    private MyJzvdStd videoPlayer;
    /**
     * Index passed to the previous switchTab call that closed the overview; a different index on
     * the next close calls host.setDesktop(false).
     */
    private int lastTabIndex;
    /**
     * Set by showTabs and cleared at the start of switchTab; attachWebViewAd hides currentTab when
     * it is still set.
     */
    private boolean navScreenShown = false;
    /**
     * Set through setProgressVisible and returned by isFullscreen; while false, saveState returns
     * at once and starts no player.
     */
    private boolean videoEnabled = true;
    /**
     * Counts back presses on a web page while the exit notice is active, moving between 0 and 1;
     * hideKeyboard resets it to 0.
     */
    private int backPressCount = 0;
    /**
     * Random file name chosen in showDialog, ending in .gif, .png or .jpg; onSaveImage writes the
     * image under AppConstants.appDirPath with this name.
     */
    private String currentImageName = "";
    /**
     * True while the last onEventIgnored call got a non-empty query; restoreHistoryView only
     * re-adds the history view in that case.
     */
    private boolean historyShown = false;
    /**
     * Scratch flag for recordAdAndInject, set when the page host already has an entry and reset
     * right after the check so the next call starts from false.
     */
    private boolean adDomainFound = false;
    /**
     * True from the start of hideNavScreen's animation until its end listener runs; switchTab
     * ignores calls meanwhile, so a second back press cannot restart the close.
     */
    private boolean isTransitioning;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this controller;
     * message 777, posted by postShieldCheck from the ad report response, moves
     * showShieldAdIfNeeded onto that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 777) {
                showShieldAdIfNeeded();
            }
        }
    };
    /**
     * Read in saveState, where in portrait orientation it decides whether the new player goes
     * fullscreen, and set back to false there after the player starts.
     */
    private boolean pendingAutoPlay;
    /**
     * URL last handed to playVideo; updateVideoDownloadState ignores download events for any other
     * URL.
     */
    private String currentVideoUrl = "";
    /**
     * Registered with the download manager in initListeners. Start, pause, error, success, pending
     * and default events refresh the player badge through updateVideoDownloadState; pause,
     * prepare, deleted, progress and success events also persist the item through taskStore when
     * it exists. Proxy-ready, deleted-all and proxy-forbidden events do nothing.
     */
    private VideoDownloadListener downloadListener = new VideoDownloadListener() {
        @Override
        public void onDownloadStart(final VideoTaskItem item) {
            String message = "onDownloadStart: " + item.getFileName();
            updateVideoDownloadState(item);
        }

        @Override
        public void onDownloadPause(final VideoTaskItem item) {
            String message = "onDownloadPause: " + item.getFileName();
            updateVideoDownloadState(item);
            if (taskStore != null)
                taskStore.updateVideoProgress(item);
        }

        @Override
        public void onDownloadPrepare(final VideoTaskItem item) {
            if (taskStore != null)
                taskStore.updateVideoProgress(item);
        }

        @Override
        public void onDownloadDeleted(final VideoTaskItem item) {
            if (taskStore != null)
                taskStore.updateVideoProgress(item);
        }

        @Override
        public void onDownloadProgress(final VideoTaskItem item) {
            if (taskStore != null)
                taskStore.updateVideoProgress(item);
        }

        @Override
        public void onDownloadError(final VideoTaskItem item) {
            String message = "onDownloadError: " + item.getFileName();
            updateVideoDownloadState(item);
            // 上报下载失败
            try {
                // Reports the failed video URL and the current tab's page URL, both URL-encoded as
                // UTF-8, to a logging endpoint; any exception, including URLEncoder's
                // NullPointerException on a null URL, is only printed.
                HttpClient.get(activity, "http://log.example:81/videodownfail?browsertype=" + activity.getPackageName() +
                        "&videourl=" + URLEncoder.encode(item.getUrl(), "utf-8") +
                        "&weburl=" + URLEncoder.encode(host.getCurrentTab().webView.getUrl(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDownloadSuccess(final VideoTaskItem item) {
            String message = "onDownloadSuccess: " + item.getFileName();
            updateVideoDownloadState(item);
            if (taskStore != null)
                taskStore.updateVideoProgress(item);
        }

        @Override
        public void onDownloadPending(final VideoTaskItem item) {
            updateVideoDownloadState(item);
        }

        @Override
        public void onDownloadDefault(final VideoTaskItem item) {
            String message = "onDownloadDefault: " + item.getFileName();
            updateVideoDownloadState(item);
        }

        @Override
        public void onDownloadProxyReady(final VideoTaskItem item) {

        }

        @Override
        public void onDownloadDeletedAll(final VideoTaskItem item) {

        }

        @Override
        public void onDownloadProxyForbidden(final VideoTaskItem item) {

        }
    };

    /**
     * Registers this object as the bottom bar's phone UI and hooks the listeners before opening
     * the download store; when DatabaseManager gives no database, taskStore stays null and
     * download handling falls back to states 6 or 0.
     */
    public BrowserUiController(Activity activity, BrowserController3 controller) {
        super(activity, controller);
        bottomBar.setPhoneUI(this);
        initListeners();
        SQLiteDatabase database = DatabaseManager.getInstance(activity).getDatabase();
        if (database != null)
            taskStore = new DownloadStore(database, activity);
    }

    /**
     * Appends a new AdEntity for the host with a one-element image list; the caller persists the
     * whole list.
     */
    private void addAdEntry(String host, String image, ArrayList<AdEntity> list) {
        AdEntity entity = new AdEntity();
        entity.setDomain(host);
        ArrayList<String> images = new ArrayList<>();
        images.add(image);
        entity.setMlist(images);
        list.add(entity);
    }

    /**
     * Reuses the MyJzvdStd cached on the web view or creates one and caches it there, so each web
     * view keeps a single player. It points the player at the page URL, loads the data source,
     * then reads the stored task state for the video: -2 (no task) and a null taskStore both
     * become 0 before being shown as the download state. Exceptions are sent to
     * MobclickAgent.reportError instead of reaching the caller.
     */
    private void playVideo(String videoUrl, String videoName, int orientation, BrowserWebView currentWebView) {
        try {
            JZDataSource dataSource = new JZDataSource(videoUrl, videoName);
            videoPlayer = currentWebView.getMyJzvdStd();
            if (videoPlayer == null) {
                videoPlayer = new MyJzvdStd(activity);
                videoPlayer.setUI(this);
                currentWebView.setMyJzvdStd(videoPlayer);
            }
            videoPlayer.setCurrentUrl(currentWebView.getUrl());
            currentVideoUrl = videoUrl;
            // Jzvd.SAVE_PROGRESS is a static field, so turning it off affects every Jzvd player in
            // the process.
            Jzvd.SAVE_PROGRESS = false;
            videoPlayer.setUp(dataSource, 0, VideoUtils.getMediaInterface());
            int downloadState = taskStore != null ? taskStore.getVideoTaskState(videoUrl) : -2;
            if (downloadState == -2)
                downloadState = 0;
            if (videoPlayer != null)
                videoPlayer.setDownloadState(downloadState);
            // The share icon is hidden while a player is attached; hideVideoPlayer and the mp3
            // branch of setDesktopMode make it visible again.
            shareIcon.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            MobclickAgent.reportError(activity, e);
        }

    }

    /**
     * Over 370 ms, fades the overlay and the nav screen to 0 and slides the nav screen right by
     * half the screen width. isTransitioning is set as the animation starts and cleared in
     * onAnimationEnd, which also sets both views GONE. The overlay keeps alpha 0 afterwards;
     * showNavAnimationIn restores it by animating from 0.3.
     */
    private void hideNavScreen() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(overlayContainer, "alpha", 1.0f, 0f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(navScreen, "x", 0, PreferenceStore.getSysWidth(activity) / 2);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(navScreen, "alpha", 1.0f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(370);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alphaAnim1, scaleAnim, alphaAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isTransitioning = false;
                navScreen.setVisibility(View.GONE);
                overlayContainer.setVisibility(View.GONE);
            }
        });
        set.start();
        isTransitioning = true;
    }

    /**
     * Maps seek-bar progress to a percentage with integer division: 153 gives 100, 76 gives 7600 /
     * 153 = 49, and 1 gives 0.
     */
    private int progressToPercent(int value) {
        return value * 100 / 153;
    }

    /**
     * Hooks downloadListener to the download manager singleton and sends shareIcon clicks to
     * toggleVideoPlayback through onPlayButtonClick.
     */
    private void initListeners() {
        VideoDownloadManager.getInstance().addDownloadListener(downloadListener);
        shareIcon.setOnClickListener(pl -> {
            onPlayButtonClick(pl);
        });

    }

    /**
     * Response callback of reportAdUsage: the body is ignored and only message 777 is posted, so
     * showShieldAdIfNeeded runs on uiHandler's thread.
     */
    private void postShieldCheck(String response) {
        uiHandler.sendEmptyMessage(777);
    }

    /**
     * Catches and prints exceptions from toggleVideoPlayback so a click on the share icon does not
     * propagate them.
     */
    private void onPlayButtonClick(View v) {
        try {
            toggleVideoPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleScanResult(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        resultIntent.putExtras(bundle);
        if (result.startsWith("http://") || result.startsWith("https://") || result.startsWith("www.")) {
            if (result.toLowerCase().startsWith("http://weixin.qq.com/r/")) {
                if (BrowserUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                    BrowserUtils.openWeChat(activity);
                    return;
                }
            }
            host.loadUrl(null, result);
        } else {
            Intent result1 = new Intent();
            result1.setClass(activity, ZxingResultActivity.class);
            result1.putExtra("qrcode_result", result);
            DeviceUtils.startActivitySafely(activity, result1);
        }
    }

    /**
     * Hides currentTab when the overview flag is still set, then binds the tab's web view to the
     * title bar container and this controller; a tab without a web view is left as it is.
     */
    private void attachWebViewAd(Tab tab) {
        if (navScreenShown) {
            hideTab(currentTab);
        }
        BrowserWebView currentWebView = tab.getWebView();
        if (currentWebView == null) {
            return;
        }
        currentWebView.setController(titleBarContainer, this);
    }

    /**
     * Adds the long-pressed image to the blocked list stored in "ad_filename" for the page's host:
     * appended to that host's entry, added as a new entry, or put in a new list when the file
     * reads as null. The list is written back first; then the page gets a script hiding that
     * image, a script reporting through toApp.uploadAdInfo, and finally reportAdUsage posts the
     * user agent and URL.
     */
    private void recordAdAndInject(String image, int orientation) {
        BrowserWebView webView = getCurrentTab().getWebView();
        String host = BrowserUtils.extractHost(webView.getUrl());
        // The file must hold the ArrayList<AdEntity> that writeObjectToFile stores a few lines
        // below.
        ArrayList<AdEntity> list = (ArrayList<AdEntity>) BrowserUtils.readObjectFromFile("ad_filename", activity);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (host.equals(list.get(i).getDomain())) {
                    adDomainFound = true;
                    list.get(i).getMlist().add(image);
                    break;
                }
            }
            // Resetting the flag here matters: if it stayed true, a later call for a host with no
            // entry would skip addAdEntry.
            if (adDomainFound) {
                adDomainFound = false;
            } else {
                addAdEntry(host, image, list);
            }
        } else {
            list = new ArrayList<>();
            addAdEntry(host, image, list);
        }
        BrowserUtils.writeObjectToFile("ad_filename", activity, list);
        ArrayList<String> hideList = new ArrayList<>();
        hideList.add(image);
        // Loading a javascript: URL runs the script built by BrowserUtils in the page, hiding the
        // elements that show this one image.
        String js1 = "javascript:" + BrowserUtils.buildHideElementsScript(hideList);
        webView.loadUrl(js1);
        // The second argument to uploadAdInfo is 1 when the page has an element of class nr_page
        // or more than one of class Readpage, and 0 otherwise.
        webView.loadUrl("javascript:if (document.getElementsByClassName(\"nr_page\").length > 0 || document.getElementsByClassName(\"Readpage\").length > 1) {\n" +
                "            toApp.uploadAdInfo(1, 1, navigator.userAgent, document.URL);\n" +
                "        } else {\n" +
                "            toApp.uploadAdInfo(1, 0, navigator.userAgent, document.URL);\n" +
                "        }");
        reportAdUsage(webView);
    }

    /**
     * Returns when the activity is finishing. Otherwise it creates the ExitConfirmDialog on first
     * use, with a callback that sets the field back to null so the next call builds a fresh one.
     * Outside touches do not cancel it; the back key and showDownloads both open it.
     */
    private void showBrightnessDialog() {
        try {
            if (activity.isFinishing()) {
                return;
            }
            if (brightnessDialog == null) {
                brightnessDialog = new ExitConfirmDialog(activity, host, () -> brightnessDialog = null);
            }
            brightnessDialog.setCanceledOnTouchOutside(false);
            brightnessDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches SheildAdActivity in a new task once: the preference flag is set after the first
     * launch, so later ad reports do nothing here.
     */
    private void showShieldAdIfNeeded() {
        if (!PreferenceStore.isFirstClickShield(activity)) {
            Intent intent = new Intent(activity, SheildAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DeviceUtils.startActivitySafely(activity, intent);
            PreferenceStore.setFirstClickShield(activity, true);
        }
    }

    /**
     * Shows a full-width, undimmed dialog centred vertically with the brightness layout;
     * window.setContentView comes after show() because the AlertDialog installs its own content
     * when shown. The saved value from getNightColor fills the seek bar and label. Dragging
     * updates both the label and the mask colour at once, but the value is stored only in the
     * cancel listener, that is on an outside touch or back press.
     */
    private void showBrightnessSlider() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 1.0);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setDimAmount(0);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.dialog_brightness_slider);
        TextView percentText = window.findViewById(R.id.tx_progress);
        SeekBar brightnessBar = window.findViewById(R.id.sd_brightness);
        int saved = PreferenceStore.getNightColor(activity);
        percentText.setText(progressToPercent(saved) + "%");
        brightnessBar.setProgress(saved);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText(progressToPercent(progress) + "%");
                // Mask alpha is 153 - progress + 16: progress 0 gives 169 and "#a9000000",
                // progress 153 gives 16 and "#10000000". The +16 keeps the value at two hex digits
                // for any progress up to 153.
                int hex = (153 - progress + 16);
                themeHelper.setMaskColor("#" + Integer.toHexString(hex) + "000000");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        alertDialog.setOnCancelListener(dialog -> {
            PreferenceStore.setNightColor(activity, brightnessBar.getProgress());
        });
    }

    /**
     * Reports true from showTabs until hideNavScreen's end listener sets the view GONE, so it
     * stays true during the closing animation.
     */
    private boolean isNavScreenVisible() {
        return navScreen != null && navScreen.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs 370 ms with deceleration: the overlay fades from 0.3 to 1 while the nav screen slides
     * from half the screen width to x 0. Unlike hideNavScreen it leaves isTransitioning alone.
     */
    private void showNavAnimationIn() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(overlayContainer, "alpha", 0.3f, 1.0f);
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(navScreen, "x", PreferenceStore.getSysWidth(activity) / 2, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(370);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(alphaAnim, translateAnim);
        set.start();
    }

    /**
     * For a tab other than the current one, passes it to host.closeTab and closes the overview
     * onto its index; for the current tab it passes -1, which switchTab maps to the current index.
     * The index and tab count are stored in preferences either way, even when switchTab returns
     * early because the overview is hidden or still animating.
     */
    private void switchToTab(Tab tab) {
        int tabIndex = getTabManager().indexOfTab(tab);
        if (tab != getCurrentTab()) {
            host.closeTab(tab);
            switchTab(tabIndex, false);
        } else {
            switchTab(-1, false);
        }
        PreferenceStore.setCurrentPosition(activity, tabIndex);
        PreferenceStore.setTabCount(activity, getTabManager().getTabCount());
    }

    /**
     * Resolves three attributes from the activity's current theme, so it must run after setTheme,
     * as showTitle does. The bottom bar, popup menu, more-menu, title bar, search screen, every
     * tab and each tab's home fragment are then restyled. Each fragment is found by the tag "home"
     * plus the tab's hashCode, and the activity must be a FragmentActivity for the cast. A final
     * request to a logging endpoint prints any error it raises.
     */
    private void applyThemeChange() {
        TypedValue primary = new TypedValue(), menuBg = new TypedValue(), menuColor = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.menu_item_bg, primary, true);
        theme.resolveAttribute(R.attr.menu_bg_color, menuBg, true);
        theme.resolveAttribute(R.attr.menu_color, menuColor, true);
        bottomBar.applyTheme();
        BrowserMenuDialog dialog = getPopupDialog();
        if (dialog != null)
            dialog.applyBackground(menuBg);
        bottomMoreMenu.applyThemeColor(menuBg);
        titleBar.applyThemeColors();
        if (searchScreen != null) {
            searchScreen.applyThemeColor(primary);
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int index = 0; index < getTabManager().getTabCount(); index++) {
            getTabManager().getTab(index).refreshTheme();
            HomeFragment fragment = (HomeFragment) manager.findFragmentByTag("home" + getTabManager().getTab(index).hashCode());
            if (fragment != null)
                fragment.applyTheme();
        }
        try {
            HttpClient.get(activity, "http://log.example:81/clickChangeModel?browsertype=" + activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts two text parts to the configured server at type 21: "key" is user agent, "^" and page
     * URL, URL-encoded in UTF-8, and "adtype" is "1". For example, agent "ab" and URL "c/d" give
     * key "ab%5Ec%2Fd". Failures building the request are printed only; the response reaches
     * postShieldCheck.
     */
    private void reportAdUsage(WebView webView) {
        try {
            String userAgent = webView.getSettings().getUserAgentString();
            String currentUrl = webView.getUrl();
            String data = userAgent + "^" + currentUrl;
            Map<String, RequestBody> params = new HashMap<>();
            String url = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=21";
            params.put("key", RequestBody.create(MediaType.parse("text/plain"), URLEncoder.encode(data, "UTF-8")));
            params.put("adtype", RequestBody.create(MediaType.parse("text/plain"), "1"));
            HttpClient.post(activity, url, params, this::postShieldCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of the bundle's "videoUrl" over the current page. A bundle without that key
     * makes contains throw; the outer catch then leaves VideoUtils.videoActive false.
     */
    @Override
    public void saveState(Bundle outState) {
        if (!videoEnabled)
            return;
        try {
            String videoUrl = outState.getString("videoUrl");
            // Non-mp3 URLs mark the bottom bar as having video and turn quickCopyButton into an
            // unclickable background-play icon.
            if (bottomBar != null && !videoUrl.contains("mp3")) {
                bottomBar.hasVideo = true;
                quickCopyButton.setVisibility(View.VISIBLE);
                quickCopyButton.setImageResource(R.drawable.video_icon_bkplay);
                quickCopyButton.setClickable(false);
            }
            try {
                // If the existing player already plays this URL the method returns with playback
                // untouched; otherwise the old player is detached from its parent and dropped
                // before a new one is set up.
                if (videoPlayer != null) {
                    String currentUrl = videoPlayer.jzDataSource.getCurrentUrl().toString();
                    if (currentUrl.equals(videoUrl)) {
                        return;
                    }
                    ((ViewGroup) (videoPlayer.getParent())).removeView(videoPlayer);
                    videoPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int width = DeviceUtils.getScreenWidth(activity);
            // A 16:9 box at the web view's top-left: a width of 1080 px gives 1080 * 9 / 16 = 607
            // px high.
            int height = width * 9 / 16;
            BrowserWebView currentWebView = host.getCurrentTab().webView;
            String videoName = currentWebView.getTitle();
            int orientation = BrowserUtils.getOrientation(activity);
            playVideo(videoUrl, videoName, orientation, currentWebView);
            // && binds tighter than ||, so landscape always goes fullscreen and portrait does only
            // when pendingAutoPlay is set.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT
                    && pendingAutoPlay) {
                videoPlayer.gotoScreenFullscreen();
            }
            videoPlayer.startVideo();
            MessageHelper.showMessage(activity, 1, currentWebView.getUrl());
            pendingAutoPlay = false;
            FrameLayout root = (FrameLayout) currentWebView.getParent();
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
            LinearLayout videoContainer = new LinearLayout(activity);
            videoContainer.addView(videoPlayer, AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT);
            currentWebView.addView(videoContainer, params);
            // The "0" tag marks this web view as hosting a player; setDesktopMode calls
            // MyJzvdStd.clearVideoTag on the current web view when the player goes away.
            currentWebView.setTag("0");
            VideoUtils.videoActive = true;
            // The container starts GONE and is handed to AnimationUtils2.slideInFromTop to be
            // shown.
            videoContainer.setVisibility(View.GONE);
            AnimationUtils2.slideInFromTop(videoContainer);
        } catch (Exception e) {
            VideoUtils.videoActive = false;
            e.printStackTrace();
        }

    }

    /**
     * Removes the player when one exists. With closeVideo it animates the player toward
     * quickCopyButton and defers removal, the videoActive reset, the icon restore and clearing the
     * field to onAnimationEnd. Without it the same clean-up runs at once. In both cases the page
     * is then told to resume its videos, right away and not after the animation; errors are
     * printed only.
     */
    @Override
    public void setDesktopMode(boolean closeVideo) {
        try {
            if (videoPlayer != null) {
                if (closeVideo) {
                    videoPlayer.saveProgress(false);
                    MyJzvdStd.clearVideoTag(getCurrentTab().webView);
                    AnimationUtils2.animateHideToView(videoPlayer, (View) videoPlayer.getParent(), quickCopyButton, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ((ViewGroup) (videoPlayer.getParent())).removeView(videoPlayer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                VideoUtils.videoActive = false;
                                if (videoPlayer != null) {
                                    // The URL in the player's data source chooses the icon that
                                    // comes back: mp3 URLs bring back the share icon, others bring
                                    // back quickCopyButton as a clickable play button.
                                    String videoUrl = videoPlayer.jzDataSource.getCurrentUrl().toString();
                                    if (videoUrl.contains("mp3")) {
                                        shareIcon.setVisibility(View.VISIBLE);
                                        shareIcon.setClickable(true);
                                    } else {
                                        quickCopyButton.setVisibility(View.VISIBLE);
                                        quickCopyButton.setImageResource(R.drawable.video_play_bottom_bt);
                                        quickCopyButton.setClickable(true);
                                    }
                                }
                                videoPlayer = null;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                } else {
                    MyJzvdStd.clearVideoTag(getCurrentTab().webView);
                    VideoUtils.videoActive = false;
                    ((ViewGroup) (videoPlayer.getParent())).removeView(videoPlayer);
                    if (videoPlayer != null) {
                        String videoUrl = videoPlayer.jzDataSource.getCurrentUrl().toString();
                        if (videoUrl.contains("mp3")) {
                            shareIcon.setVisibility(View.VISIBLE);
                            shareIcon.setClickable(true);
                        } else {
                            quickCopyButton.setVisibility(View.VISIBLE);
                            quickCopyButton.setImageResource(R.drawable.video_play_bottom_bt);
                            quickCopyButton.setClickable(true);
                        }
                    }
                    videoPlayer = null;
                }
                getCurrentTab().webView.loadUrl("javascript:resumeAllVideo();");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flies a 35 dp icon from the last touch point (BrowserWebView.rawDownX and rawDownY) toward
     * the bottom centre; the ClickDownload event calls it. After a 500 ms delay it moves 2/5 of
     * the way down and 2/3 across in 250 ms, reaches the stop in 300 ms, and bounces 50 px up and
     * back in 100 ms each. It then holds 1500 ms while scaling to 1.2, and drops 120 px in 600 ms.
     * The drop's end listener removes the icon.
     */
    @Override
    public void showMenu() {
        float fx = BrowserWebView.rawDownX;
        float fy = BrowserWebView.rawDownY;
        final ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.video_tail);
        final int textWidth = BrowserUtils.dpToPx(35);
        final int textHeight = BrowserUtils.dpToPx(35);
        int offset;
        if (titleBarContainer != null && titleBarContainer.getVisibility() == View.VISIBLE) {
            offset = 120;
        } else {
            offset = 75;
        }
        // Vertical stop offset in dp: 120 with the title bar visible, 75 without, and 15 in
        // fullscreen mode whatever the bar state. It is converted to px on the next line.
        offset = BrowserApplication.isFullscreenActive ? 15 : offset;
        offset = BrowserUtils.dpToPx(offset);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textWidth, textHeight);
        // The icon's top-left sits at fx - width/3 and fy - height, so it starts just above and
        // left of the finger; the right and bottom margins are featureCountL - fx and
        // featureCountM - fy.
        layoutParams.setMargins((int) fx - textWidth / 3, (int) fy - textHeight, AppConstants.featureCountL - (int) fx, AppConstants.featureCountM - (int) fy);
        contentContainer.addView(imageView, layoutParams);
        AnimatorSet animatorSet = new AnimatorSet();
        //先移动一段
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 0, ((AppConstants.featureCountM - (int) fy - offset) * 2 / 5));
        translationY.setInterpolator(new LinearInterpolator());
        translationY.setDuration(250);
        // The horizontal target is featureCountL / 2 - fx - width / 5; this leg covers 2/3 of it
        // in integer maths, and text_translationX finishes the rest.
        ObjectAnimator bg_translationX = ObjectAnimator.ofFloat(imageView, "translationX", 0, ((AppConstants.featureCountL / 2 - (int) fx - textWidth / 5) * 2 / 3));
        bg_translationX.setInterpolator(new LinearInterpolator());
        bg_translationX.setDuration(250);
        //移动到底部
        ObjectAnimator bg_translationY = ObjectAnimator.ofFloat(imageView, "translationY", (AppConstants.featureCountM - (int) fy - offset) * 2 / 5, (AppConstants.featureCountM - (int) fy - offset - 10));
        bg_translationY.setInterpolator(new LinearInterpolator());
        bg_translationY.setDuration(300);
        ObjectAnimator text_translationX = ObjectAnimator.ofFloat(imageView, "translationX", ((AppConstants.featureCountL / 2 - (int) fx - textWidth / 5) * 2 / 3), (AppConstants.featureCountL / 2 - (int) fx - textWidth / 5));
        text_translationX.setInterpolator(new LinearInterpolator());
        text_translationX.setDuration(300);
        //停留后向下掉落
        ObjectAnimator text_translationY_start = ObjectAnimator.ofFloat(imageView, "translationY", (AppConstants.featureCountM - (int) fy - offset - 10), (AppConstants.featureCountM - (int) fy - offset - 10));
        text_translationY_start.setInterpolator(new LinearInterpolator());
        text_translationY_start.setDuration(1500);//此处停留控制显示时间
        ObjectAnimator bg_translationY_end = ObjectAnimator.ofFloat(imageView, "translationY", (AppConstants.featureCountM - (int) fy - offset - 10), (AppConstants.featureCountM - (int) fy - offset + 110));
        bg_translationY_end.setInterpolator(new LinearInterpolator());
        bg_translationY_end.setDuration(600);
        //反弹上移
        ObjectAnimator bg_translationY_reversal = ObjectAnimator.ofFloat(imageView, "translationY", (AppConstants.featureCountM - (int) fy - offset - 10), (AppConstants.featureCountM - (int) fy - offset - 60));
        bg_translationY_reversal.setInterpolator(new LinearInterpolator());
        bg_translationY_reversal.setDuration(100);
        ObjectAnimator bg_translationY_reversal1 = ObjectAnimator.ofFloat(imageView, "translationY", (AppConstants.featureCountM - (int) fy - offset - 60), (AppConstants.featureCountM - (int) fy - offset - 10));
        bg_translationY_reversal1.setInterpolator(new LinearInterpolator());
        bg_translationY_reversal1.setDuration(100);
        //图片缩放
        ObjectAnimator bg_translationY_compressive = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.7f);
        ObjectAnimator bg_translationY_compressive2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0.7f);
        bg_translationY_compressive2.setInterpolator(new LinearInterpolator());
        bg_translationY_compressive.setInterpolator(new LinearInterpolator());
        bg_translationY_compressive2.setDuration(100);
        bg_translationY_compressive.setDuration(100);
        ObjectAnimator text_translationY_compressive = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.2f);
        ObjectAnimator text_translationY_compressive2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.2f);
        text_translationY_compressive.setInterpolator(new LinearInterpolator());
        text_translationY_compressive2.setInterpolator(new LinearInterpolator());
        text_translationY_compressive.setDuration(100);
        text_translationY_compressive2.setDuration(100);
        animatorSet.setStartDelay(500);
        animatorSet.play(translationY).with(bg_translationX);
        animatorSet.play(bg_translationY).with(text_translationX).after(translationY);
        animatorSet.play(bg_translationY_reversal).after(bg_translationY);
        animatorSet.play(bg_translationY_reversal1).after(bg_translationY_reversal);
        // The 1.2 enlargement and the 1500 ms hold start together once the bounce has returned;
        // the hold's length sets how long the icon stays visible.
        animatorSet.play(text_translationY_compressive).with(text_translationY_compressive2).with(text_translationY_start).after(bg_translationY_reversal1);
        animatorSet.play(bg_translationY_end).after(text_translationY_start);
        animatorSet.start();

        bg_translationY_end.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contentContainer.removeView(imageView);
            }
        });
    }

    public void refreshTitleBar() {
        titleBar.clearFocuses();
    }

    /**
     * Only the back key is handled; other keys return false. Back goes to the first step that
     * applies, in this order: a MyJzvdStd whose showUnlockIcon returns true, Jzvd.backPress, a
     * custom view, the tab overview, the search screen, the title bar's search panel, then active
     * web video going fullscreen. Past those, window mode sends the app to the desktop; a web page
     * shows the exit dialog or the two-press notice; any other page goes back. All paths after the
     * key check return true.
     */
    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        try {
            if (Jzvd.CURRENT_JZVD != null && (Jzvd.CURRENT_JZVD instanceof MyJzvdStd) && ((MyJzvdStd) Jzvd.CURRENT_JZVD).showUnlockIcon())
                return true;
            if (Jzvd.backPress())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasCustomView()) {
            exitFullscreen();
            return true;
        }
        if (isNavScreenVisible()) {
            switchTab(getTabManager().getCurrentIndex(), false);
            return true;
        }
        if (isSearchScreenVisible()) {
            closeFindBar();
            return true;
        }
        if (titleBar != null && titleBar.isSearchPanelVisible()) {
            titleBar.hideSearchPanel();
            return true;
        }
        if (WebVideoChecker.isVideoActive(activity)) {
            playVideoFullscreen();
            return true;
        }
        if (FictionConfig.windowMode) {
            host.setDesktop(true);
        } else {
            Tab tab = getCurrentTab();
            if (tab.isWebPage()) {
                if (PreferenceStore.isNoNoticeSetting(activity)) {
                    showBrightnessDialog();
                } else {
                    // The first press shows the notice toast, sets the counter and posts
                    // tip_icon_shytc to tipHelper after 2000 ms; a second press while the counter
                    // is still 1 posts tip_icon_shy after 100 ms and clears it.
                    if (backPressCount == 0) {
                        BrowserUtils.showToast(activity.getString(R.string.notice_click_back));
                        backPressCount = 1;
                        tipHelper.sendEmptyDelayed(R.id.tip_icon_shytc, 2000);
                    } else {
                        tipHelper.sendEmptyDelayed(R.id.tip_icon_shy, 100);
                        backPressCount = 0;
                    }
                }
            } else {
                tab.goBack();
            }
        }
        return true;

    }

    /**
     * Only resets the back-press counter, so the next back press on a web page starts the
     * two-press notice again.
     */
    @Override
    public void hideKeyboard() {
        backPressCount = 0;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    /**
     * Closing the search screen first returns the title bar to default mode and refocuses the web
     * view before the text loads in the current tab.
     */
    public void openUrlFromSearch(String weatherFmt) {
        closeFindBar();
        host.loadUrl(null, weatherFmt);
    }

    /**
     * Closes the tab overview onto tabIndex, with -1 meaning the current tab; nothing happens
     * unless the overview is visible and not already animating. Without forceReload, or when the
     * index has no tab, the tab (or the current one if tabs exist) goes to host.closeTab and is
     * rebound, content is shown and the overview animates out. With forceReload and a valid tab
     * the overview stays, but the desktop check, lastTabIndex and onResume still run.
     */
    public void switchTab(int tabIndex, boolean forceReload) {
        navScreenShown = false;
        if (isNavScreenVisible() && !isTransitioning) {
            if (tabIndex == -1)
                tabIndex = tabManager.getCurrentIndex();
            Tab tab = host.getTabManager().getTab(tabIndex);
            if (tab == null || !forceReload) {
                if (tab != null) {
                    host.closeTab(tab);
                    attachWebViewAd(tab);
                } else if (tabManager.getTabCount() > 0) {
                    host.closeTab(tabManager.getCurrentTab());
                    attachWebViewAd(tabManager.getCurrentTab());
                }
                contentContainer.setVisibility(View.VISIBLE);
                hideNavScreen();
            }
            if (tabIndex != lastTabIndex) {
                host.setDesktop(false);
            }
            lastTabIndex = tabIndex;
            onResume();
        }
    }

    /**
     * Stores the flag that gates saveState and that isFullscreen returns; toggleVideoPlayback sets
     * it to true through host.getView().
     */
    @Override
    public void setProgressVisible(boolean visible) {
        videoEnabled = visible;
    }

    /**
     * A non-null imageUrl gets a random file name whose extension is .gif if ".gif" appears
     * anywhere in the URL, else .png if ".png" does, else .jpg; "a.png?x.gif" therefore gets .gif.
     * Type 2 popups are skipped when isShowAd is false. The popup opens 60 px up and left of the
     * raw touch point, and any exception from showing it is printed.
     */
    @Override
    public void showDialog(View anchor, String imageUrl, String title, int type) {
        if (imageUrl != null) {
            if (imageUrl.contains(".gif")) {
                currentImageName = UUID.randomUUID().toString() + ".gif";
            } else if (imageUrl.contains(".png")) {
                currentImageName = UUID.randomUUID().toString() + ".png";
            } else {
                currentImageName = UUID.randomUUID().toString() + ".jpg";
            }
        }
        getCurrentTab().getCurrentUrl();
        if (type == 2 && !PreferenceStore.isShowAd(activity))
            return;
        contextMenu = new ImageActionPopup(activity, 5, FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, imageUrl != null, type, title);
        contextMenu.setCallback(new ImageActionPopup.ActionCallback() {
            @Override
            public void onOpenInNewTab() {
                // Posted to the main looper. With room, it adds a tab with the given title,
                // switches to it through the overview and updates the tab count; when the manager
                // has no capacity it refreshes the page and closes the overview on the current
                // tab. Desktop mode is turned off either way.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getTabManager().hasCapacity()) {
                            Tab tab = getTabManager().addTab(title, false);
                            switchToTab(tab);
                            updateTabCount();
                        } else {
                            refreshPage();
                            switchTab(-1, false);
                        }
                        host.setDesktop(false);
                    }
                });
            }

            @Override
            public void onOpenInBackground() {
                // Adds the tab without switching and plays the fly animation; when the manager has
                // no capacity it only calls refreshPage.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getTabManager().hasCapacity()) {
                            getTabManager().addTab(title, false);
                            startFlyAnimation();
                        } else {
                            refreshPage();
                        }
                    }
                });
            }

            @Override
            public void onSaveImage() {
                // Requires mounted external storage; the image URL is saved to
                // AppConstants.appDirPath plus the name picked above, with the current page URL
                // passed along.
                if (!FileUtils.isExternalStorageMounted()) {
                    Toast.makeText(activity, activity.getString(R.string.disk_not_enough), Toast.LENGTH_SHORT).show();
                    return;
                }
                MediaFileUtil.downloadImage(tipHelper, currentTab.webView.getUrl(), imageUrl, AppConstants.appDirPath + currentImageName);
            }

            @Override
            public void onScanResult(String result) {
                handleScanResult(result);
            }

            @Override
            public void onAdRecorded() {
                recordAdAndInject(imageUrl, type);
            }
        });
        try {
            int xPos = (int) BrowserWebView.rawDownX;
            int yPos = (int) BrowserWebView.rawDownY;
            contextMenu.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos - 60, yPos - 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the search screen and its container, resets the title bar and refocuses the web view.
     * While searchScreen is still null the first call throws; the exception is printed and the
     * later steps are skipped.
     */
    @Override
    public void closeFindBar() {
        try {
            searchScreen.setVisibility(View.GONE);
            searchScreen.onHide();
            inputContainer.setVisibility(View.GONE);
            titleBar.switchToDefaultMode();
            getWebView().requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when a player exists; handleKey calls it when WebVideoChecker reports active
     * video.
     */
    public void playVideoFullscreen() {
        if (videoPlayer != null) {
            videoPlayer.toggleFullscreen(1, true);
        }
    }

    /**
     * Refreshes two bottom-bar badges: the notice dot shows when either the download or the image
     * notice flag is set, and the refresh dot follows BrowserApplication.refreshPending.
     */
    @Override
    public void showSearch() {
        if (PreferenceStore.isShowDownloadNotice(activity) || PreferenceStore.isShowImgNotice(activity)) {
            bottomBar.setNoticeDotVisible(true);
        } else {
            bottomBar.setNoticeDotVisible(false);
        }

        if (BrowserApplication.refreshPending) {
            bottomBar.setRefreshDotVisible(true);
        } else {
            bottomBar.setRefreshDotVisible(false);
        }
    }

    /**
     * Opens AddFavoriteActivity with the current tab's title and URL, collect type 2, parent
     * folder id 0 and a default folder name; without a current tab nothing happens.
     */
    @Override
    public void clearCache() {
        if (currentTab != null) {
            Intent intent = new Intent(activity, AddFavoriteActivity.class);
            String title = currentTab.getInfo().title;
            String url = currentTab.getInfo().url;
            intent.putExtra("collecttype", 2);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("parentfileid", 0);
            intent.putExtra("createfoldername", "收藏");
            DeviceUtils.startActivitySafely(activity, intent);
        }
    }

    @Override
    public void showDownloads() {
        showBrightnessDialog();
    }

    /**
     * Forwards non-empty text to the image popup, which showDialog must have created before.
     */
    @Override
    public void showMessage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            contextMenu.updateText(imageUrl);
        }
    }

    /**
     * Re-inserts the history view just beneath the topmost child: with children [A, B] left after
     * removal, index 1 gives [A, history, B]. With no other children the index is -1, which
     * appends.
     */
    public void restoreHistoryView() {
        if (historyShown && historyView != null) {
            inputContainer.removeView(historyView);
            inputContainer.addView(historyView, inputContainer.getChildCount() - 1,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Rebinds the closed tab's web view to the title bar container and this controller, as
     * attachWebView does.
     */
    @Override
    public void onTabClosed(Tab tab) {
        BrowserWebView currentWebView = tab.getWebView();
        if (currentWebView != null) {
            currentWebView.setController(titleBarContainer, this);
        }
    }

    /**
     * Closes tab from the tab overview, which then shows the tabs left. A closed current tab hands
     * over to the tab before it; closing the last tab leaves a new home tab.
     */
    public void removeTab(Tab tab) {
        boolean wasCurrent = tab == tabManager.getCurrentTab();
        int index = tabManager.indexOfTab(tab);
        tabManager.removeTab(tab);
        if (tabManager.getTabCount() == 0) {
            tabManager.addTab(null, true);
        }
        if (wasCurrent) {
            host.closeTab(tabManager.getTab(Math.max(index - 1, 0)));
        }
        updateTabCount();
        showTabs();
    }

    /**
     * Closes the more-menu if shown, then builds a new NavScreen each time, replacing any earlier
     * overlay content. The current tab is paused and the overlay is raised on a translucent black
     * backdrop before the slide-in animation.
     */
    @Override
    public void showTabs() {
        if (bottomMoreMenu.isMenuShowing()) {
            bottomMoreMenu.hideImmediately();
        }
        navScreenShown = true;
        navScreen = new NavScreen(activity, host, this);
        overlayContainer.removeAllViews();
        overlayContainer.addView(navScreen, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayContainer.setVisibility(View.VISIBLE);
        currentTab.pause();
        overlayContainer.bringToFront();
        overlayContainer.setBackgroundColor(Color.parseColor("#c3000000"));
        showNavAnimationIn();
    }

    /**
     * Drops the view entirely; the next non-empty query in onEventIgnored builds a new one.
     */
    @Override
    public void hideHistoryView() {
        if (historyView != null && inputContainer != null) {
            inputContainer.removeView(historyView);
            historyView = null;
        }
    }

    public void showSearchScreen() {
        showSearchScreen(0);
    }

    /**
     * The first call creates the NewSearchScreen at the given page and adds it to inputContainer;
     * later calls make it visible again, select the page and call onShow. Either way the container
     * ends up visible and in front. An existing history view is dropped when the URL input is
     * empty.
     */
    public void showSearchScreen(int currentPage) {

        if (isSearchScreenVisible())//如果当前搜索界面可见 直接返回
            return;
        if (searchScreen == null) {
            searchScreen = new NewSearchScreen(activity, host, this, currentPage);
            inputContainer.addView(searchScreen, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            inputContainer.bringToFront();
            inputContainer.setVisibility(View.VISIBLE);
        } else {
            searchScreen.setVisibility(View.VISIBLE);
            searchScreen.setVpSelectItem(currentPage);
            searchScreen.onShow();
            inputContainer.setVisibility(View.VISIBLE);
            inputContainer.bringToFront();
        }
        if (historyView != null && (titleBar.urlInput.getText().toString() == null || "".equals(titleBar.urlInput.getText().toString()))) {
            inputContainer.removeView(historyView);
            historyView = null;
        }
    }

    public boolean isSearchScreenVisible() {
        return searchScreen != null && searchScreen.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs a non-null player. It animates the player toward quickCopyButton and, at the end,
     * marks video inactive and re-enables the share icon; unlike setDesktopMode it keeps the
     * player attached and the field set, so toggleVideoPlayback can animate it back.
     */
    public void hideVideoPlayer() {
        videoPlayer.saveProgress(false);
        AnimationUtils2.animateHideToView(videoPlayer, (View) videoPlayer.getParent(), quickCopyButton, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                VideoUtils.videoActive = false;
                shareIcon.setVisibility(View.VISIBLE);
                shareIcon.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Handles two download events; other tags are ignored. For either one, a missing activity or
     * taskStore sets player state 6 and returns. "ClickDownload" plays the fly animation, records
     * the connection type, raises the download notice, saves the task, starts it and sets state 3;
     * any exception shows a retry toast and sets state 6.
     */
    @Override
    public void setBrowserListener(VideoTaskEvent videoTaskEvent) {
        switch (videoTaskEvent.getTag()) {
            case "ClickDownload":
                try {
                    if (activity == null || taskStore == null) {
                        if (videoPlayer != null)
                            videoPlayer.setDownloadState(6);
                        return;
                    }
                    VideoTaskItem item = videoTaskEvent.getItem();
                    showMenu();
                    Boolean connected = BrowserUtils.getNetworkConnectivity(activity);
                    // Connect type is 0 when getNetworkConnectivity returns true and 1 when false;
                    // a null result leaves the item unchanged.
                    if (connected != null)
                        item.setConnectType(connected ? 0 : 1);
                    PreferenceStore.setShowDownloadNotice(activity, true);
                    showSearch();
                    taskStore.saveVideoTask(item);
                    VideoDownloadManager.getInstance().startDownload(item);
                    if (videoPlayer != null)
                        videoPlayer.setDownloadState(3);
                } catch (Exception e) {
                    if (activity != null) {
                        Toast.makeText(activity, "缓存失败，请重新缓存", Toast.LENGTH_SHORT).show();
                        if (videoPlayer != null)
                            videoPlayer.setDownloadState(6);
                    }
                }
                break;
            case "ClickWaitWifiDownload":
                if (activity == null || taskStore == null) {
                    if (videoPlayer != null)
                        videoPlayer.setDownloadState(6);
                    return;
                }
                VideoTaskItem item = videoTaskEvent.getItem();
                // The toast appears after a 4000 ms delay.
                BrowserUtils.showToastDelayed(activity,"缓存任务已创建，将在接入WIFI后缓存",4000);
                Boolean connected = BrowserUtils.getNetworkConnectivity(activity);
                if (connected != null)
                    item.setConnectType(connected ? 0 : 1);
                // Wait-for-Wi-Fi tasks are only saved with state 7; no download is started here.
                // As in ClickDownload, a missing taskStore sets state 6 above and nothing is saved.
                item.setTaskState(7);
                taskStore.saveVideoTask(item);
                PreferenceStore.setShowDownloadNotice(activity, true);
                showSearch();
                break;
        }
    }

    /**
     * The audio player's orientation button turns the screen between portrait and landscape.
     */
    public void switchOrientation() {
        activity.setRequestedOrientation(BrowserUtils.getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Acts only while a player exists; Jzvd.goOnPlayOnPause works on Jzvd's current player, and
     * errors are printed.
     */
    public void releaseVideo() {
        try {
            if (videoPlayer != null) {
                Jzvd.goOnPlayOnPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies only to events for currentVideoUrl while a player and taskStore exist. The badge
     * takes the event's own state, except when the store returns -2 for the URL: then it shows 0.
     * A state-3 event for a URL the store answers with -2 therefore resets the badge to 0.
     */
    public void updateVideoDownloadState(VideoTaskItem item) {
        if (videoPlayer != null && item != null && taskStore != null && !TextUtils.isEmpty(currentVideoUrl) && currentVideoUrl.equals(item.getUrl())) {
            if (taskStore != null && taskStore.getVideoTaskState(item.getUrl()) == -2) {
                videoPlayer.setDownloadState(0);
            } else {
                videoPlayer.setDownloadState(item.getTaskState());
            }
        }
    }

    /**
     * "day" applies the light theme, day mode and a white toolbar; "night" applies the dark theme
     * and night mode, opens the brightness slider and turns the toolbar black. Any other string
     * only reapplies the current colours. setTheme runs before applyThemeChange so the attributes
     * resolve against the new theme.
     */
    @Override
    public void showTitle(String title) {
        if ("day".equals(title)) {
            activity.setTheme(R.style.BrowserTheme_Light);
            themeHelper.setDayMode(1);
            toolbarContainer.setBackgroundColor(Color.WHITE);
            BrowserApplication.isNightMode = false;
        } else if ("night".equals(title)) {
            activity.setTheme(R.style.BrowserTheme_Dark);
            themeHelper.setNightMode(false);
            showBrightnessSlider();
            toolbarContainer.setBackgroundColor(Color.BLACK);
            BrowserApplication.isNightMode = true;
        }
        applyThemeChange();

    }

    /**
     * Returns the same flag that setProgressVisible sets and saveState checks.
     */
    @Override
    public boolean isFullscreen() {
        return videoEnabled;
    }

    /**
     * After the base handling, a non-empty string marks history as shown and hands it to a
     * HistoryView, creating one if needed, as the query. Null or empty hides and drops the view.
     * The view is not added to inputContainer here; restoreHistoryView inserts it.
     */
    @Override
    public void onEventIgnored(String result) {
        super.onEventIgnored(result);
        if (result != null && !"".equals(result)) {
            historyShown = true;
            if (historyView == null) {
                historyView = new HistoryView(activity, this);
            }
            historyView.setQuery(result);
        } else {
            historyShown = false;
            if (historyView != null) {
                hideHistoryView();
            }
        }
    }

    /**
     * Also sets BrowserApplication.isLocationEnabled to whether the search screen is visible;
     * while the screen was never created the flag is left unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (searchScreen != null)
            BrowserApplication.isLocationEnabled = searchScreen.getVisibility() == View.VISIBLE;
    }

    /**
     * With no player, looks up a replay URL for the current page in the video history database. It
     * turns playback on through setProgressVisible(true), loads that URL in the tab, marks video
     * active and hides the share icon. With a player, for example one hidden by hideVideoPlayer,
     * it animates the player back out from quickCopyButton and marks video active when the
     * animation ends.
     */
    public void toggleVideoPlayback() {
        if (videoPlayer == null) {
            try {
                SQLiteDatabase database = VideoDbManager.getInstance().getDatabase();
                VideoHistoryDao playHistory = new VideoHistoryDao(database, BrowserApplication.getInstance());
                host.getView().setProgressVisible(true);
                String cachedUrl = playHistory.getReplayUrl(host.getCurrentTab().getCurrentUrl());
                host.getCurrentTab().loadPlayUrl(cachedUrl);
                VideoUtils.videoActive = true;
                shareIcon.setVisibility(View.INVISIBLE);
                shareIcon.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            videoPlayer.saveProgress(false);
            AnimationUtils2.animateShowToView(videoPlayer, (View) videoPlayer.getParent(), quickCopyButton, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    VideoUtils.videoActive = true;
                    shareIcon.setVisibility(View.INVISIBLE);
                    shareIcon.setClickable(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * The view must be a BrowserWebView, since the cast throws on any other WebView; it is bound
     * to the title bar container and this controller.
     */
    @Override
    public void attachWebView(WebView view) {
        BrowserWebView currentWebView = (BrowserWebView) view;
        currentWebView.setController(titleBarContainer, this);
    }
}
