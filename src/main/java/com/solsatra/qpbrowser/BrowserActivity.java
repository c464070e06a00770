/*
 * Hosts the browser screen, or, before app initialization has finished, hands any incoming URL to
 * SplashActivity and closes. In the initialized path, onCreate sets up ad SDKs, a page-to-native
 * game SDK bridge and the rating prompts, then builds a BrowserController2. Nearly every
 * lifecycle, input and event-bus callback is forwarded to that controller. The rating logic reads
 * and writes persisted counters in PreferenceStore and ServerConfig (use count, start count,
 * rating state, night-run count and dates) to choose between two comment dialogs. Reward videos
 * are loaded through RewardVideoLoader, which stores the loaded ad back into rewardVideoAd, and
 * playback progress reaches the page through sendJsEvent.
 */
package com.solsatra.qpbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.garralia.sdk.interfaces.STTSDK;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ld.app.yiliubagame.GameSdkListener;
import com.ld.app.yiliubagame.SdkManager;
import com.tormetra.publiccode.event.CodeListener;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.RemoteConfigApi;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.tormetra.publiccode.util.ServiceLocator;
import com.tormetra.publiccode.view.CommonDialog;
import com.qq.e.comm.managers.GDTADManager;
import com.solsatra.qpbrowser.callback.CompleteListener;
import com.solsatra.qpbrowser.core.controller.ActivityDelegate;
import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.event.BundleEvent;
import com.solsatra.qpbrowser.event.RefreshEvent;
import com.solsatra.qpbrowser.event.VideoTaskEvent;
import com.solsatra.qpbrowser.favorite.HomeFragment;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.share.ShareDialogs;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserCallbacks;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.CleanupUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.ThreadPoolManager;
import com.solsatra.qpbrowser.view.dialog.CommentDialog;
import com.solsatra.qpbrowser.webViewVideo.WebVideoChecker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.solsatra.qpbrowser.R;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends UmengStatisticsBaseActivity
        implements HomeFragment.OnUrlSelectListener {

    /**
     * Created only in the initialized branch of onCreate. onDestroy checks it for null, but the
     * other lifecycle overrides dereference it directly, so they assume that branch ran.
     */
    private ActivityDelegate controller;
    /**
     * AD
     */
    TTRewardVideoAd rewardVideoAd;
    /**
     * Kept so showDialogIfNeeded can tell whether a dialog it created earlier is still on screen.
     */
    private CommonDialog ratingDialog;
    /**
     * Set by showRatingPrompt when it shows its dialog; runStartupTasks reads it so the second
     * comment dialog is not shown in the same start-up.
     */
    private boolean ratingShown = false;

    /**
     * Registers a code listener; on code {@code -1} it starts a session and
     * shows the dialog after a short delay.
     */
    private void initRatingFlow() {
        // Must run after controller is assigned, because code -1 calls controller.onStartSession.
        // For code -1 it also shows a type-1 dialog after 500 ms. Code 0 does nothing, and code 1
        // only posts an empty runnable.
        ServiceLocator.getInstance().setPrimaryConfig(new CodeListener() {
            @Override
            public void onCode(int code) {
                switch (code) {
                    case -1:
                        controller.onStartSession();
                        // The no-argument Handler binds to the calling thread's Looper, so onCode
                        // has to be invoked on a thread that has one.
                        new Handler().postDelayed(this::showDialogIfNeeded, 500);
                        break;
                    case 0:
                        break;
                    case 1:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                        break;
                }
            }

            private void showDialogIfNeeded() {
                // A new dialog is built only when none exists or the previous one has been
                // dismissed, so repeated -1 codes do not stack dialogs.
                if (ratingDialog == null || !ratingDialog.isShowing()) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(BrowserActivity.this);
                    builder.setType(1);
                    ratingDialog = builder.create();
                    ratingDialog.show();
                }
            }
        });
    }

    /**
     * The result arrives asynchronously in RewardVideoLoader, which assigns rewardVideoAd. If no
     * ad manager is available, it returns without sending any event to the page. Exceptions go to
     * analytics.
     */
    private void loadRewardVideo(Context context, String codeId, WebView webView) {
        try {
            TTAdManager adManager = AdSdkHelper.getAdManager();
            if (adManager == null) {
                return;
            }
            // Cleared before the request so that showRewardVideo has nothing to play until the new
            // ad has loaded.
            rewardVideoAd = null;
            adManager.createAdNative(context).loadRewardVideoAd(
                    new AdSlot.Builder()
                            .setCodeId(codeId)
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(500.0f, 500.0f)
                            .setImageAcceptedSize(1080, 1920)
                            .setRewardName("金币")
                            .setRewardAmount(30)
                            .setUserID("user123")
                            .setMediaExtra("media_extra")
                            .setOrientation(1)
                            .build(),
                    new RewardVideoLoader(this, context, webView));
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the stored comment date is more than 30 days old. The stored value "0"
     * means no date was recorded and gives false. For example, a date 31 days ago gives true and
     * one 30 days ago gives false.
     */
    private boolean isCacheOverLimit() {
        String commentDate = PreferenceStore.getCommentDate(this);
        if (commentDate.equals("0")) {
            return false;
        }
        return BrowserUtils.daysSince(commentDate) > 30L;
    }

    /**
     * As a side effect, it records the current versionCode when the use count is 1. It returns
     * true only when useCount is 1, the rating state is non-zero and the start count is at least
     * 5. For example, useCount 1, state 1 and startCount 5 give true, while startCount 4 gives
     * false.
     */
    private boolean checkUsageEligible() {
        int ratingState = ServerConfig.getInstance().getRatingState();
        long useCount = ServerConfig.getInstance().getUseCount();
        int versionCode = getVersionCode();
        if (useCount == 1) {
            PreferenceStore.setVersionCode(this, versionCode);
        }
        long startCount = ServerConfig.getInstance().getStartCount();
        return useCount == 1 && ratingState != 0 && (startCount > 4);
    }

    /**
     * The order matters: showRatingPrompt runs first so that ratingShown is already set when
     * runStartupTasks decides on its own dialog.
     */
    private void runDailyChecks() {
        showRatingPrompt();
        recordEligibleUsage();
        runStartupTasks();
    }

    /**
     * Run on a pool thread from onCreate. Only the flag check runs off the main thread; the
     * dialog-creating checks are posted back to the UI thread.
     */
    private void checkNetworkThenRun() {
        if (RemoteConfigApi.isRemoteFlagEnabled(this)) {
            runOnUiThread(this::runDailyChecks);
        }
    }

    /**
     * A saved version of 0 means none was recorded, so it never counts as an upgrade. On an
     * upgrade with a non-zero rating state, the state becomes 2, which blocks runStartupTasks. If
     * the last comment dialog is also over 30 days old, the state is reset to 1. Example: saved
     * 10, current 12, state 1 and comment date 40 days ago set state 2, then save 12, reset the
     * use count and set state 1.
     */
    private void checkVersionUpgrade() {
        int savedVersion = PreferenceStore.getVersionCode(this);
        int versionCode = getVersionCode();
        boolean upgraded = savedVersion != 0 && versionCode > savedVersion;
        int ratingState = ServerConfig.getInstance().getRatingState();
        if (upgraded && ratingState != 0) {
            ServerConfig.getInstance().setRatingState(2);
        }
        if (!isCacheOverLimit()) {
            return;
        }
        if (upgraded) {
            PreferenceStore.setVersionCode(this, versionCode);
            ServerConfig.getInstance().resetUseCount();
            ServerConfig.getInstance().setRatingState(1);
        }
    }

    /**
     * Stamps the comment date that isCacheOverLimit later measures. Either button sets rating
     * state 3, which is at least 2, so runStartupTasks will not show this dialog again.
     */
    private void showCommentDialog() {
        BrowserUtils.logUmengEvent(this, "dialogcomment");
        PreferenceStore.setCommentDate(this,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        CommentDialog commentDialog = new CommentDialog(this,
                new CommentDialog.CommentListener() {

                    @Override
                    public void onConfirm() {
                        BrowserUtils.logUmengEvent(BrowserActivity.this, "gocomments");
                        ServerConfig.getInstance().setRatingState(3);
                        try {
                            // Opens the app-store page for this package. If no activity handles
                            // the market URI, the exception is caught and the stat call is
                            // skipped.
                            Uri uri = Uri.parse("market://details?id=" + BrowserActivity.this.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BrowserActivity.this.startActivity(intent);
                            RemoteConfigApi.sendPackageStat(BrowserActivity.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        BrowserUtils.logUmengEvent(BrowserActivity.this, "tucaocomment");
                        ServerConfig.getInstance().setRatingState(3);
                        // The cancel choice sends the user to FeedbackActivity instead of the
                        // store.
                        Intent intent = new Intent(BrowserActivity.this, FeedbackActivity.class);
                        BrowserActivity.this.startActivity(intent);
                    }
                }, R.style.TransparentDialogStyle);
        commentDialog.setHeaderText("365度打滚求好评，我们会不断进步的，如果您对此版本有任何意见，可以吐槽我们~~");
        commentDialog.setCancelLabel("我要吐槽");
        commentDialog.setConfirmLabel("马上去评分");
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        commentDialog.setCancelable(false);
        commentDialog.show();
        commentDialog.showOverlay();
        commentDialog.adjustTitlePadding();
    }


    /**
     * Skipped once hasComment is set. It shows only when the night run counter is exactly 2 and
     * shouldPromptRating allows it. Setting the counter to 1000 stops it from matching 2 again
     * unless it is reset elsewhere. The increment feeds the escalating delay in
     * shouldPromptRating.
     */
    private void showRatingPrompt() {
        int runNumNight = PreferenceStore.getRunNumNight(this);
        if (PreferenceStore.hasComment(this)) {
            return;
        }
        boolean playAdCheck = shouldPromptRating();
        if (runNumNight == 2 && playAdCheck) {
            ratingShown = true;
            PreferenceStore.setCommentDateNight(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            PreferenceStore.setRunNumNight(this, 1000);
            PreferenceStore.incrementDialogTimesNight(this);
            CommentDialog commentDialog = new CommentDialog(this,
                    new CommentDialog.CommentListener() {
                        @Override
                        public void onConfirm() {
                            // The flag is set before the store launch, so the prompt stays
                            // suppressed even if the launch throws.
                            PreferenceStore.setHasComment(BrowserActivity.this, true);
                            try {
                                BrowserUtils.logUmengEvent(BrowserActivity.this, "comment");
                                Uri uri = Uri.parse("market://details?id=" + BrowserActivity.this.getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BrowserActivity.this.startActivity(intent);
                                RemoteConfigApi.sendPackageStat(BrowserActivity.this);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            BrowserUtils.logUmengEvent(BrowserActivity.this, "no_comment");
                            // Declining stores false, which leaves the prompt eligible to return.
                            PreferenceStore.setHasComment(BrowserActivity.this, false);
                        }
                    }, R.style.TransparentDialogStyle);
            commentDialog.setHeaderText("给五星10分好评，解锁" + BrowserUtils.getAppName(this) + "全部VIP功能");
            commentDialog.setCancelLabel("不评以后花钱买");
            commentDialog.setConfirmLabel("去评分免费解锁");
            commentDialog.setCancelable(false);
            commentDialog.show();
        }
    }

    private boolean shouldPromptRating() {
        int dialogTimesNight = PreferenceStore.getDialogTimesNight(this);
        // Counts 0 and 1 prompt unconditionally; later ones wait an
        // escalating number of days since the last dialog.
        if (dialogTimesNight == 0 || dialogTimesNight == 1) {
            return true;
        }
        // For example, with a count of 3 and a last dialog 2 days ago, 2 > 3.54 is false, so no
        // prompt. With a count of 5, the gap must exceed 7.54 days.
        double nextTimes = dialogTimesNight == 2 ? 1.54
                : dialogTimesNight == 3 ? 3.54
                : 7.54;
        String commentDateNight = PreferenceStore.getCommentDateNight(this);
        // "0" means no dialog date was stored, and it allows the prompt.
        if (commentDateNight.equals("0")) {
            return true;
        }
        return BrowserUtils.daysSinceAsDouble(commentDateNight) > nextTimes;
    }

    private void recordEligibleUsage() {
        if (checkUsageEligible()) {
            // Raises the rating state to 1, which lets runStartupTasks show its dialog on a
            // qualifying use count.
            ServerConfig.getInstance().setRatingState(1);
        }
    }

    private BrowserController2 createController() {
        // The controller and its UI controller reference each other; the view is attached before
        // the controller is returned to onCreate.
        BrowserController2 controller2 = new BrowserController2(this);
        controller2.setBrowserView(new BrowserUiController(this, controller2));
        return controller2;
    }

    /**
     * Returns 0 if the package lookup fails. checkVersionUpgrade treats a saved 0 as "unknown",
     * not as an older version.
     */
    private int getVersionCode() {
        String packageName = getPackageName();
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onUrlSelected(String url) {
        controller.onUrlLoaded(url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The controller gets the event first; super runs only if the controller did not
            // consume it. Any exception is swallowed and the event is reported as consumed.
            return controller.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Delivered on the main thread while the activity is registered with the event bus, which
     * onStart does.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void isDownloadVideo(VideoTaskEvent videoTaskEvent) {
        controller.onVideoDownload(videoTaskEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super is not called, so the controller alone handles results.
        controller.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Publishes this instance on the application before any other setup.
        BrowserApplication.getInstance().browserActivity = this;
        // Window features must be requested before content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (AppConstants.appInitialized) {
            // Ad SDKs are set up only while the start count is at most 1.
            if(ServerConfig.getInstance().getStartCount() <= 1) {
                initAds();
            }
            this.registerJsBridge();
            BrowserUtils.setOrientation(this, PreferenceStore.getOrientationStatus(this));
            // The rating checks run only for non-tier-1 cities. On the Huawei channel they wait
            // for the remote flag on a pool thread; otherwise they run inline in the same order as
            // runDailyChecks.
            if (DeviceUtils.isNonTier1City(this)) {
                if (DeviceUtils.isHuaweiChannel(this)) {
                    ThreadPoolManager.getInstance().getExecutor().execute(this::checkNetworkThenRun);
                } else {
                    showRatingPrompt();
                    recordEligibleUsage();
                    runStartupTasks();
                }
            }
            this.controller = this.createController();
            this.saveScreenSize();
            // A non-null savedInstanceState means the activity is being recreated, so null is
            // passed and the launch intent is not handled twice.
            Intent intent = savedInstanceState == null ? this.getIntent() : null;
            this.controller.onNewIntentReceived(intent);
            BrowserCallbacks.getInstance().setCompleteListener(new CompleteListener() {
                @Override
                public void onComplete() {
                    BrowserUtils.setStatusBarColor(BrowserActivity.this);
                }
            });
            PreferenceStore.setTestNum(this, 0);

            if (ConfigPrefs.isRecordUserActionOn(this)) {
                HttpClient.get(this, SearchUrlTracker.buildReportUrl(this, "open"));
            }

            // Comes after createController because the listener calls controller.
            initRatingFlow();
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            // The URL comes from the intent's data URI if present, otherwise from the "url" extra.
            Intent intent2 = getIntent();
            if (intent2 != null) {
                Uri uri = intent2.getData();
                String remoteUrl = null;
                if (uri != null) {
                    remoteUrl = uri.toString();
                } else {
                    remoteUrl = intent2.getStringExtra("url");
                }
                if (!TextUtils.isEmpty(remoteUrl)) {
                    if (!remoteUrl.contains("://")) {
                        remoteUrl = "http://".concat(remoteUrl);
                    }
                    intent.putExtra("url", remoteUrl);
                }
            }
            DeviceUtils.startActivitySafely(this, intent);
            // Finishing keeps the uninitialized activity out of the back stack; SplashActivity
            // takes over.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // controller is null when onCreate took the splash branch.
        if (controller != null) {
            controller.onDestroy();
        }
        CleanupUtils.clearInstance();
        // Registration happens in onStart, and unregistration only here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets first refusal; the default key handling runs only when it returns
        // false.
        return this.controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New intents go to onStartIntent, whereas the first intent from onCreate goes to
        // onNewIntentReceived.
        this.controller.onStartIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.controller.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.controller.onResume();
        try {
            // The saved orientation is reapplied only when no web video is active. Any failure is
            // logged and ignored.
            if (!WebVideoChecker.isVideoActive(this)) {
                BrowserUtils.setOrientation(this, PreferenceStore.getOrientationStatus(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The browser session is persisted whenever the system saves instance state.
        this.controller.onSaveSession();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onSendMessageEvent(BundleEvent event) {
        String tag = event.getTag();
        // Only the "onCkeckVideoUrlReplay" tag is handled. Its bundle's "videoUrl" string is
        // passed to onTitleReceived, and a missing bundle is ignored.
        if (tag.equals("onCkeckVideoUrlReplay")) {
            Bundle bundle = event.getBundle();
            if (bundle != null) {
                this.controller.onTitleReceived(bundle.getString("videoUrl"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The guard prevents a second registration, since the bus rejects duplicates and repeated
        // onStart calls are not matched by an unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change only records the window width and sets the flag; every later
        // focus change saves the session instead.
        if (!PreferenceStore.isFullFirstOpen(this)) {
            PreferenceStore.setScreenWidth(this, this.getWindowManager().getDefaultDisplay().getWidth());
            PreferenceStore.setFullFirstOpen(this, true);
        } else {
            this.controller.onSaveSession();
        }

    }

    /**
     * Calls a function on the page's VLION_JSSDK_EVENT object; for example, s = "onVideoClosed()"
     * runs "VLION_JSSDK_EVENT.onVideoClosed()". It is posted to the UI thread because the ad
     * callbacks that call it may run elsewhere. KitKat and later use evaluateJavascript and ignore
     * the result; older versions use a javascript: URL.
     */
    public void sendJsEvent(final String s, final WebView view) {
        runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    view.evaluateJavascript("javascript:VLION_JSSDK_EVENT." + s, result -> {

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                view.loadUrl("javascript:VLION_JSSDK_EVENT." + s);
            }
        });
    }

    /**
     * checkVersionUpgrade runs first because it can change the rating state and use count tested
     * here. The dialog shows for counts 0, 5, 10 and 15 while the state is 0 or 1. For example,
     * count 10 with state 1 shows it, and count 20 does not.
     */
    void runStartupTasks() {
        checkVersionUpgrade();
        long count = ServerConfig.getInstance().getUseCount();
        int ratingState = ServerConfig.getInstance().getRatingState();
        if (!ratingShown && ratingState < 2 && count % 5 == 0 && count < 20) {
            showCommentDialog();
        }
    }

    /**
     * Registers the callbacks required by {@link SdkManager}.
     * Called from {@link #onCreate(Bundle)}.
     */
    private void registerJsBridge() {
        // App config is initialized before the listener that the page-side SDK calls back into is
        // installed. The banner, spot, splash, start-game and share-result callbacks are empty.
        BrowserUtils.initAppConfig(this);
        SdkManager.getInstance().setListener(new GameSdkListener() {
            @Override
            public void saveValue(String key, String value) {
                // Key/value pairs from the page are persisted through ServerConfig.
                ServerConfig.getInstance().setConfigValue(key, value);
            }

            @Override
            public void showBanner(String s, boolean show, boolean bottom, WebView webView) {
            }

            @Override
            public void showRewardVideoLoading(String s, WebView webView, Activity activity) {
                // Uses the activity supplied by the SDK as the ad context, and the ad unit id from
                // resources.
                BrowserActivity.this.loadRewardVideo(activity,
                        BrowserActivity.this.getString(R.string.csj_rewardid), webView);
            }

            @Override
            public void showSpot(String s, WebView webView) {
            }

            @Override
            public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
                UMShareAPI.get(BrowserActivity.this).onActivityResult(requestCode, resultCode, intent);
            }

            @Override
            public void startGame() {
            }

            @Override
            public void showRewardVideo(String json, Activity activity) {
                // It does nothing until a loaded ad is present. The tracking URL is read from the
                // JSON as tracking_data.render_ad[0] and requested after the ad is shown. If
                // parsing fails, trackingUrl stays null and is still passed on.
                if (BrowserActivity.this.rewardVideoAd != null) {
                    try {
                        activity.runOnUiThread(() -> {
                            rewardVideoAd.showRewardVideoAd(activity);
                            String trackingUrl = null;
                            try {
                                trackingUrl = new JSONObject(json)
                                        .getJSONObject("tracking_data")
                                        .getJSONArray("render_ad").getString(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HttpClient.get(activity, trackingUrl);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void showSplash(String s) {
            }

            @Override
            public void shareGame(Context context,
                                  int type,
                                  String id,
                                  String title,
                                  String description,
                                  String image,
                                  String link) {
                // The supplied context is cast to Activity, so callers must pass an Activity.
                ShareDialogs.showLinkShareDialog(
                        (Activity) context, id, title, description, image, link);
            }

            @Override
            public void handleShareResult(Bundle bundle) {
            }

            @Override
            public String getSdkDomain() {
                // The page SDK's domain comes from ServerConfig.
                return ServerConfig.getInstance().getSdkDomain();
            }

        });


    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void updateImageNotice(RefreshEvent event) {
        // A RefreshEvent ends the controller's current session.
        this.controller.onFinishSession();
    }


    private void saveScreenSize() {
        // Stores the full display size in pixels, measured after the window is created.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        PreferenceStore.setSysWidth(this, width);
        PreferenceStore.setSysHeight(this, height);
    }

    /**
     * The GDT and ad helper SDKs are always initialized here. STTSDK is initialized only when ads
     * are enabled app-wide or a previous init is recorded in prefs.
     */
    private void initAds() {
        AdSdkHelper.init(this);
        //init GDTADManager
        GDTADManager.getInstance().initWith(this, getString(R.string.gdt_appid));

        if (BrowserApplication.isAdEnabled
                || ConfigPrefs.isSttsdkInited(this)) {
            STTSDK.init(this);
        }

        // The adblock engine is set up only on Lollipop and later, and only once per process,
        // because of the isInit check. It uses a private "adblock" directory, an empty blocker
        // index map and starts disabled; the provider is stored on the application for shared use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AdblockHelper.get().isInit()) {
                final String basePath = getDir("adblock", MODE_PRIVATE).getAbsolutePath();
                final HashMap<String, Integer> abpPrefBlockersToIndexMap = new HashMap<String,
                        Integer>();
                BrowserApplication.adblockEngineProvider = AdblockHelper.get().init(
                        this, basePath, "ADBLOCK").preloadSubscriptions(
                        "ADBLOCK_PRELOAD",
                        abpPrefBlockersToIndexMap
                ).addEngineCreatedListener(BrowserApplication.engineCreatedListener
                ).addEngineDisposedListener(BrowserApplication.engineDisposedListener
                ).setDisabledByDefault().getProvider();
                BrowserApplication.adblockEngineProvider.retain(true);
            }
        }
    }
}
