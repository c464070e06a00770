/*
 * Shows splash, reward-video and full-screen video ads from three ad SDKs (Csj, Gdt and Stt) over
 * the current Activity. showSplashAd picks an SDK for a slot type by rotating through a configured
 * list. A show*Splash method then stacks an ad layout over the activity content (for the third
 * slot type, over a loading placeholder too), and a load*Splash method starts the fetch. The
 * listener classes tear those views down on error, timeout or close. After a placeholder splash
 * closes, a tip dialog offers a reward video; earning the reward resets the novel-reading time and
 * count in ConfigPrefs. Loaded videos are kept in fields and shown through the handler, which also
 * calls resetCookie in a WebView page after a full-screen video fails or closes.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.splash.STTSplashAd;
import com.garralia.sdk.interfaces.splash.STTSplashAdExtListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.view.BaseDialog;
import com.tormetra.publiccode.view.ExitReadingDialog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AdManager {

    /**
     * Set only for type 4 splashes. Listeners treat a non-null value as the sign that
     * setupStatusBar changed the status bar, so they call applyStatusBarColor and then clear the
     * field. The ad-shown callbacks dismiss the dialog but keep the field, so the later close
     * still restores the bar.
     */
    BaseDialog loadingDialog;

    /**
     * Latest tip dialog, kept so resetReadNovelState can close it if it is still up when the
     * reward arrives.
     */
    private ExitReadingDialog rewardTipDialog;

    /**
     * Static round-robin counters, one each for splash types 2, 3 and 4, shared by every instance.
     * Each showSplashAd call reads the counter for its type and then increments it.
     */
    private static int rotateIndex2;

    private static int rotateIndex3;

    private static int rotateIndex4;

    /**
     * Set by scheduleRewardShow so a second load callback does not post another show. Only
     * loadRewardAd clears it, when it starts a new load.
     */
    private boolean rewardPending = false;

    /**
     * Reward-ad setting, read only in showSplashAd for type 3. "0" loads a Gdt video, "1" or "2"
     * load a Csj video, and "-1" turns the reward offer and the reward layout off. It is unset
     * until a type 3 splash has been requested.
     */
    private String adMode;

    private String logTag = "adutils";

    /**
     * Lazily created by getInstance.
     */
    private static AdManager instance;

    /**
     * Last Csj reward video, stored by RewardLoadListener. The handler shows this one in
     * preference to gdtRewardVideoAd whenever it is set.
     */
    TTRewardVideoAd rewardVideoAd;

    /**
     * Replaced on each loadGdtRewardVideo call.
     */
    private RewardVideoAD gdtRewardVideoAd;

    /**
     * Current Stt splash. SttSplashAdListener.onAdLoaded shows whatever this field holds rather
     * than an object it was given, so it relies on loadSttSplash having just set it.
     */
    STTSplashAd sttSplashAd;

    /**
     * Set by FullScreenLoadListener when a video loads. It is cleared after one show or by
     * releaseFullScreenVideo, so each loaded video is shown at most once.
     */
    TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Inflated once by addLoadingView and re-added for each placeholder splash.
     */
    private View loadingView;

    /**
     * A no-argument Handler binds to the looper of the thread that creates this AdManager, so SDK
     * callbacks that post here have their work run on that thread. what 1 shows the stored reward
     * video. what 2 shows the full-screen video. what 3 and 4 run resetCookie(0) or resetCookie(1)
     * in the WebView page.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {//激励视频广告
                    // msg.obj is the Context given to scheduleRewardShow, cast to Activity for the
                    // Csj show. Any exception from the cast or the show is only printed.
                    try {
                        if (rewardVideoAd != null) {
                            rewardVideoAd.showRewardVideoAd((Activity) msg.obj);
                        } else if (gdtRewardVideoAd != null) {
                            // hasShown keeps a Gdt video from being shown twice if message 1
                            // arrives again.
                            if (!gdtRewardVideoAd.hasShown()) {
                                gdtRewardVideoAd.showAD();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {//插屏广告
                    // msg.obj is the context given to FullScreenLoadListener. The field is cleared
                    // right after showing, so a repeated message 2 does nothing.
                    if (fullScreenVideoAd != null) {
                        fullScreenVideoAd.showFullScreenVideoAd((Activity) msg.obj, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                        fullScreenVideoAd = null;
                    }
                    break;
                }
                case 3: {//加载失败，恢复
                    // msg.obj is the WebView passed to loadFullScreenVideo; FullScreenLoadListener
                    // sends this after a load error.
                    try {
                        ((WebView) msg.obj).loadUrl("javascript:resetCookie(" + 0 + ");");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 4: {//插屏关闭后，调临时广告关闭后逻辑
                    // Sent by FullScreenInteractionListener when the video closes.
                    try {
                        ((WebView) msg.obj).loadUrl("javascript:resetCookie(" + 1 + ");");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Called when a reward is earned: on Gdt onReward and on Csj onVideoComplete. It stores a time
     * 30 minutes ahead as a string (now plus 1 * 30 * 60 * 1000 = 1,800,000 ms) and sets the read
     * count to "0". It then closes the tip dialog if that dialog is still showing.
     */
    final void resetReadNovelState(Context context) {
        ConfigPrefs.putConfigString(context, "spReadNovelTime", System.currentTimeMillis() + 1 * 30 * 60 * 1000 + "");
        ConfigPrefs.putConfigString(context, "spReadNovelCount", "0");
        if (rewardTipDialog != null && rewardTipDialog.isShowing()) {
            rewardTipDialog.dismiss();
        }
    }

    /**
     * Restores the status bar after a type 4 splash has restyled it. Three package names are
     * skipped entirely, and night mode (pref browser_model, default "day") is left alone.
     * Otherwise, on API 23 and up, it clears translucency, lets the window draw the bar, and picks
     * the setDarkStatusBar flag and bar colour per package, with a near-white colour as the
     * default. Exceptions are reported to MobclickAgent instead of thrown.
     */
    final void applyStatusBarColor(Activity activity) {
        try {
            String pg = activity.getPackageName();
            switch (pg) {
                case "com.jx.browserpro":
                case "com.solsatra.qpbrowser":
                case "com.tormetra.wbrowser":
                    return;
            }
            String mode = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");
            if (!mode.equals("night")) {//夜间模式不改状态栏
                // Older devices keep their status bar unchanged.
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    switch (pg) {
                        case "com.jx.privatebrowser": {
                            StatusBarStyler.setDarkStatusBar(activity, false);
                            activity.getWindow().setStatusBarColor(0xFF373737);
                            break;
                        }
                        case "com.my.browserplus": {
                            StatusBarStyler.setDarkStatusBar(activity, false);
                            activity.getWindow().setStatusBarColor(0xFF0E88EB);
                            break;
                        }
                        case "com.pcpop.popapk": {
                            StatusBarStyler.setDarkStatusBar(activity, false);
                            activity.getWindow().setStatusBarColor(0xFF47AC36);
                            break;
                        }
                        case "com.jx.minibrowser": {
                            StatusBarStyler.setDarkStatusBar(activity, false);
                            activity.getWindow().setStatusBarColor(0xFF4BAD3B);
                            break;
                        }

                        case "com.tormetra.ebrowser":
                        case "com.solsatra.uabrowser":
                        case "com.jx.fastbrowser": {//浅色
                            StatusBarStyler.setDarkStatusBar(activity, true);
                            activity.getWindow().setStatusBarColor(Color.WHITE);
                            break;
                        }
                        default: {
                            StatusBarStyler.setDarkStatusBar(activity, true);
                            activity.getWindow().setStatusBarColor(0xFFF9F9F9);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(activity, e);
        }
    }

    /**
     * Restyles the status bar before a type 4 splash. It uses the same package and night-mode
     * skips as applyStatusBarColor and, on API 23 and up, sets one fixed dark colour with
     * setDarkStatusBar(false). The listeners undo this through the loadingDialog check.
     */
    private void setupStatusBar(Activity activity) {
        try {
            String pg = activity.getPackageName();
            switch (pg) {
                case "com.jx.browserpro":
                case "com.solsatra.qpbrowser":
                case "com.tormetra.wbrowser":
                    break;
                default:
                    String mode = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");
                    if (!mode.equals("night")) {//夜间模式不改状态栏
                        if (Build.VERSION.SDK_INT >= 23) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            StatusBarStyler.setDarkStatusBar(activity, false);
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            activity.getWindow().setStatusBarColor(0xFF11141A);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(activity, e);
        }
    }

    /**
     * Requests a Csj reward video for the code id, returning quietly when AdSdkHelper has no
     * manager. RewardLoadListener stores the result and posts the show. Exceptions raised while
     * building the request are reported and printed.
     */
    private void loadCsjRewardVideo(Context context, String id) {
        try {
            TTAdManager adManager = AdSdkHelper.getAdManager();
            if (adManager == null) return;
            // The reward name, amount, user id and media extra are fixed values sent with every
            // request.
            adManager.createAdNative(context).loadRewardVideoAd(new AdSlot.Builder()
                            .setCodeId(id)
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(1080, 1920)
                            .setRewardName("金币")//奖励的名称
                            .setRewardAmount(30)//奖励的数量
                            .setUserID("user123")//用户id
                            .setMediaExtra("media_extra")//附加参数
                            .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                            .build(),
                    new RewardLoadListener(this, context));
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Starts a Csj full-screen video for the page in webView. FullScreenLoadListener stores the
     * ad, has it shown via message 2 once it is cached, and tells the page through messages 3 and
     * 4. The ad manager is taken from TTAdSdk here, not from AdSdkHelper.
     */
    public void loadFullScreenVideo(Context context, WebView webView) {
        TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(new AdSlot.Builder()
                        .setCodeId(context.getString(R.string.csj_fullscreenvideo_id))//广告位id
                        .setExpressViewAcceptedSize(500, 500)
                        .setSupportDeepLink(true)
                        .setOrientation(TTAdConstant.VERTICAL)
                        .build(),
                new FullScreenLoadListener(this, webView, context));
    }

    /**
     * Drops a loaded but unshown video, so a later message 2 has nothing to show.
     */
    public void releaseFullScreenVideo() {
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
    }

    /**
     * Posts message 1 at most once per loadRewardAd. The first call sets rewardPending, and later
     * calls return until loadRewardAd clears it. Both the Gdt and Csj load callbacks call this.
     */
    final void scheduleRewardShow(Context context) {
        if (rewardPending) {
            return;
        }
        rewardPending = true;
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = context;
        handler.sendMessage(message);
    }

    /**
     * Lazily creates the shared instance. The constructor is public, so separate instances can
     * exist; those share only the static rotation counters.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Clears rewardPending, then loads a reward video from the SDK that adMode names. Any other
     * value, including "-1", loads nothing.
     */
    private void loadRewardAd(Context context) {
        rewardPending = false;
        switch (adMode) {
            case "0":
                loadGdtRewardVideo(context, context.getString(R.string.gdt_rewardid));
                break;
            case "1":
                loadCsjRewardVideo(context, context.getString(R.string.csj_rewardid));
                break;
            case "2":
                loadCsjRewardVideo(context, context.getString(R.string.csj_rewardid));
                break;
        }
    }

    /**
     * Offered when a placeholder splash closes, unless adMode is "-1". Confirming starts a reward
     * load and closes the dialog; cancelling only closes it. A new dialog is built on each call
     * and replaces the field.
     */
    final void showRewardTipDialog(Context context) {
        try {
            if (!adMode.equals("-1")) {//没开启激励视频广告，不弹提示
                rewardTipDialog = new ExitReadingDialog(context);
                rewardTipDialog.setTitle("看视频可免30分钟广告");
                rewardTipDialog.updateContent("看视频", false);
                rewardTipDialog.setCancelText("不看");
                rewardTipDialog.setListener(new ExitReadingDialog.ExitDialogListener() {
                    @Override
                    public void onConfirm() {
                        loadRewardAd(context);
                        rewardTipDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        rewardTipDialog.dismiss();
                    }
                });
                rewardTipDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gdt reward callbacks. A load posts the show through scheduleRewardShow, a reward resets the
     * reading state, and errors are reported to MobclickAgent with their message. The other events
     * are ignored.
     */
    private static final class GdtRewardAdListener implements RewardVideoADListener {

        private final Context context;

        private final AdManager adManager;

        GdtRewardAdListener(AdManager manager, Context context) {
            this.adManager = manager;
            this.context = context;
        }

        @Override
        public void onADLoad() {
            adManager.scheduleRewardShow(context);
        }

        @Override
        public void onVideoCached() {

        }

        @Override
        public void onADShow() {

        }

        @Override
        public void onADExpose() {

        }

        @Override
        public void onReward(Map<String, Object> map) {
            adManager.resetReadNovelState(context);
        }

        @Override
        public void onADClick() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onADClose() {

        }

        @Override
        public void onError(AdError adError) {
            MobclickAgent.reportError(context, "激励视频加载错误gdt_" + adError.getErrorMsg());
        }
    }

    /**
     * Builds a new Gdt reward video for the id, replacing the field, and starts loading it;
     * GdtRewardAdListener handles the result. Exceptions are printed and reported.
     */
    public void loadGdtRewardVideo(Context context, String id) {
        try {
            gdtRewardVideoAd = new RewardVideoAD(context, id, new GdtRewardAdListener(this, context));
            gdtRewardVideoAd.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Form used by the delayed type 4 load. With no placeholder, the ad fills adLayout.
     */
    private void loadCsjSplashDirect(Context context, String posId, FrameLayout rootLayout, RelativeLayout adLayout, int adType) {
        loadCsjSplash(context, posId, rootLayout, adLayout, null, adType);
    }

    /**
     * Fetches a Csj splash into adLayout with a 3000 ms timeout. With a placeholder and the reward
     * offer on, the splash_rewardad layout is inflated into adLayout. Its splashAdTV view starts a
     * reward load on click, and the splash goes into its splashcontainerdAdRL container instead.
     * SplashLoadListener removes the views on error, timeout or close.
     */
    private void loadCsjSplash(Context context, String posId, FrameLayout rootLayout, RelativeLayout adLayout, View placeholder, int adType) {
        TTAdManager adManager = AdSdkHelper.getAdManager();
        if (adManager == null) {
            // No CSJ to ask is no ad: the overlay goes as on an error.
            new SplashLoadListener(this, context, placeholder, rootLayout, adLayout, adLayout, adType).onError(-1, "no CSJ manager");
            return;
        }
        RelativeLayout targetLayout = adLayout;
        // Empty branch: with no placeholder, or with the reward offer off, targetLayout stays
        // adLayout and the ad takes the whole layout.
        if (placeholder == null || adMode.equals("-1")) {
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.splash_rewardad, null, false);
            view.findViewById(R.id.splashAdTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadRewardAd(context);
                }
            });
            RelativeLayout container = view.findViewById(R.id.splashcontainerdAdRL);
            targetLayout = container;
            adLayout.addView(view);
        }
        adManager.createAdNative(context).loadSplashAd(new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build(), new SplashLoadListener(this, context, placeholder, rootLayout, adLayout, targetLayout, adType), 3000);
    }

    /**
     * Builds the overlay for a Csj splash on the Activity's content FrameLayout; the context must
     * be an Activity. Type 2 loads at once. Type 4 restyles the status bar, shows a loading dialog
     * and starts the load 1000 ms later. Any other type adds the shared placeholder and a 48 dp
     * bottom margin before loading.
     */
    private void showCsjSplash(Context context, int marginTop, int adType) {
        Activity activity = (Activity) context;
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout adLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        if (adType == 2) {//启动
            // showSplashAd passes 48 dp, plus the status bar height for some packages on API 23
            // and up, so this top margin works out to 0 or to the status bar height.
            params.topMargin = marginTop - DeviceUtils.dpToPx(context, 48);
            params.bottomMargin = 0;
            String posId = context.getString(R.string.csj_splashid_30);
            rootView.addView(adLayout, params);
            loadCsjSplash(context, posId, rootView, adLayout, null, adType);
        } else if (adType == 4) {//读小说间隙
            params.topMargin = marginTop - DeviceUtils.dpToPx(context, 48);
            setupStatusBar(activity);
            params.bottomMargin = 0;
            String posId = context.getString(R.string.csj_splashid_webpage_read);
            loadingDialog = DialogUtil.showTipLoadingDialog(context, "加载中...");
            rootView.addView(adLayout, params);
            // The load starts 1000 ms after the dialog and overlay appear. A new Handler posts it
            // on the calling thread's looper.
            new Handler().postDelayed(() -> loadCsjSplashDirect(context, posId, rootView, adLayout, adType), 1000);
        } else {
            params.topMargin = marginTop;
            params.bottomMargin = DeviceUtils.dpToPx(context, 48);
            String posId = context.getString(R.string.csj_splashid_webpage);
            // The placeholder is added before adLayout, so adLayout is drawn above it in the
            // FrameLayout. Listeners remove the placeholder once an ad shows or fails.
            View placeholder = addLoadingView(context, rootView, params);
            rootView.addView(adLayout, params);
            loadCsjSplash(context, posId, rootView, adLayout, placeholder, adType);
        }
    }

    /**
     * Tears down the Gdt splash overlay. A dismissal removes adLayout, restores the status bar if
     * a loading dialog was used, and offers the reward tip when there was a placeholder. onNoAD
     * removes the placeholder and the overlay. onADPresent removes the placeholder and dismisses
     * the dialog. Exceptions in teardown are swallowed.
     */
    private static final class GdtSplashAdListener implements SplashADListener {

        final AdManager adManager;
        final FrameLayout rootLayout;
        final Context context;
        final RelativeLayout adLayout;
        final View placeholder;
        final int adType;

        GdtSplashAdListener(AdManager manager, FrameLayout rootLayout, Context context, RelativeLayout adLayout, View placeholder, int adType) {
            this.adManager = manager;
            this.rootLayout = rootLayout;
            this.context = context;
            this.adLayout = adLayout;
            this.placeholder = placeholder;
            this.adType = adType;
        }

        @Override
        public void onADDismissed() {
            try {
                rootLayout.removeView(adLayout);
                // The dialog was already dismissed in onADPresent, so only the status bar restore
                // and clearing the field are left.
                if (adManager.loadingDialog != null) {
                    adManager.applyStatusBarColor((Activity) context);
                    adManager.loadingDialog = null;
                }
                if (placeholder != null) {
                    adManager.showRewardTipDialog(context);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            String logT = "loadAdGdt：onNoAD_" + adError.getErrorMsg() + "_" + adError.getErrorCode();
            try {
                if (adManager.loadingDialog != null) {
                    DialogUtil.dismissDialog(adManager.loadingDialog);
                    adManager.applyStatusBarColor((Activity) context);
                    adManager.loadingDialog = null;
                }
                if (placeholder != null) {
                    rootLayout.removeView(placeholder);
                }
                rootLayout.removeView(adLayout);
            } catch (Exception e) {
            }
        }

        @Override
        public void onADPresent() {
            try {
                if (adManager.loadingDialog != null) {
                    // The dialog is dismissed but the field is kept, so the later dismissal still
                    // knows to restore the status bar.
                    DialogUtil.dismissDialog(adManager.loadingDialog);
                }
                if (placeholder != null) {
                    rootLayout.removeView(placeholder);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onADClicked() {
            // A click report is sent only when user-action recording is on. The query names the
            // platform and appends adType to the ad type.
            if (ConfigPrefs.isRecordUserActionOn(context)) {
                HttpClient.get(context, SearchUrlTracker.buildReportUrl(context, "click") + "&adplatform=gdt&adtype=开屏" + adType);
            }
        }

        @Override
        public void onADTick(long l) {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADLoaded(long l) {

        }
    }

    /**
     * Creates the Gdt SplashAD with its listener, casting the context to Activity, then fetches
     * and shows it. The layout rule is the same as in loadCsjSplash: the ad goes in adLayout, or
     * in the inner container of the inflated reward layout when there is a placeholder and the
     * offer is on.
     */
    private void loadGdtSplash(Context context, String posId, FrameLayout rootLayout, RelativeLayout adLayout, View placeholder, int adType) {
        SplashAD splashAd = new SplashAD((Activity) context, posId, new GdtSplashAdListener(this, rootLayout, context, adLayout, placeholder, adType));
        //判断广告为半屏还是全屏
        RelativeLayout target = adLayout;
        if (placeholder == null ||
                adMode.equals("-1")) {//广告全屏
        } else {//广告半屏
            View view = LayoutInflater.from(context).inflate(R.layout.splash_rewardad, null, false);
            view.findViewById(R.id.splashAdTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadRewardAd(context);
                }
            });
            RelativeLayout container = view.findViewById(R.id.splashcontainerdAdRL);
            adLayout.addView(view);
            splashAd.fetchAndShowIn(container);
            // Returning here skips the full-layout fetch below, so each call fetches once.
            return;
        }
        splashAd.fetchAndShowIn(target);
    }

    /**
     * Form used by the delayed type 4 load, with no placeholder.
     */
    private void loadGdtSplashDirect(Context context, String posId, FrameLayout rootLayout, RelativeLayout adLayout, int adType) {
        loadGdtSplash(context, posId, rootLayout, adLayout, null, adType);
    }

    /**
     * Same overlay setup as showCsjSplash, using Gdt position ids.
     */
    private void showGdtSplash(Context context, int marginTop, int adType) {
        Activity activity = (Activity) context;
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout adLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        if (adType == 2) {//启动
            String posId = context.getString(R.string.gdt_splashid_30);
            params.topMargin = marginTop - DeviceUtils.dpToPx(context, 48);
            params.bottomMargin = 0;
            rootView.addView(adLayout, params);
            loadGdtSplash(context, posId, rootView, adLayout, null, adType);
        } else if (adType == 4) {
            params.topMargin = marginTop - DeviceUtils.dpToPx(context, 48);
            setupStatusBar(activity);
            params.bottomMargin = 0;
            String posId = context.getString(R.string.gdt_splashid_webpage_read);
            loadingDialog = DialogUtil.showTipLoadingDialog(context, "加载中...");
            rootView.addView(adLayout, params);
            new Handler().postDelayed(() -> loadGdtSplashDirect(context, posId, rootView, adLayout, adType), 1000);
        } else {
            params.topMargin = marginTop;
            params.bottomMargin = DeviceUtils.dpToPx(context, 48);
            String posId = context.getString(R.string.gdt_splashid_webpage);
            View placeholder = addLoadingView(context, rootView, params);
            rootView.addView(adLayout, params);
            loadGdtSplash(context, posId, rootView, adLayout, placeholder, adType);
        }
    }

    /**
     * Adds the shared loading view to rootLayout with the ad's layout params, inflating it on
     * first use. If adding throws, for example while the view still has a parent, null comes back.
     * The splash then loads full-layout with no reward tip afterwards.
     */
    private View addLoadingView(Context context, FrameLayout rootLayout, FrameLayout.LayoutParams params) {
        try {
            if (loadingView != null) {
                rootLayout.addView(loadingView, params);
                return loadingView;
            } else {
                loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_back_ad_loading, null);
                // A null click listener still marks the view clickable, so touches on the
                // placeholder do not reach the page beneath.
                loadingView.setOnClickListener(null);
                rootLayout.addView(loadingView, params);
                return loadingView;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stt splash callbacks. A load shows the ad in adLayout and clears the loading dialog and the
     * placeholder. An error tears down the overlay and falls back to Csj. A dismissal does the
     * same close-time teardown as the other SDKs. marginTop is kept only for that fallback.
     */
    private static final class SttSplashAdListener implements STTSplashAdExtListener {

        final AdManager adManager;
        final FrameLayout rootLayout;
        final Context context;
        final RelativeLayout adLayout;
        final View placeholder;
        final int adType;
        final int marginTop;

        SttSplashAdListener(AdManager manager, FrameLayout rootLayout, Context context, RelativeLayout adLayout, View placeholder, int adType, int marginTop) {
            this.adManager = manager;
            this.rootLayout = rootLayout;
            this.context = context;
            this.adLayout = adLayout;
            this.placeholder = placeholder;
            this.adType = adType;
            this.marginTop = marginTop;
        }

        @Override
        public void onAdLoaded(STTAdController sttAdController) {
            try {
                String logT = adManager.logTag;
                // Shows the ad held in the manager's sttSplashAd field, which loadSttSplash set
                // just before loading.
                adManager.sttSplashAd.show(adLayout);//开始展示广告
                if (adManager.loadingDialog != null) {
                    DialogUtil.dismissDialog(adManager.loadingDialog);
                }
                if (placeholder != null) {
                    rootLayout.removeView(placeholder);
                }
            } catch (Exception e) {
            }
        }

        /**
         * After the usual teardown, and outside the try, a fresh Csj overlay is built for the same
         * adType and marginTop. For type 4 that means another loading dialog and another status
         * bar restyle.
         */
        @Override
        public void onAdError(STTAdError sttAdError) {
            try {
                String logT = adManager.logTag;
                String errorLog = "onAdError"+sttAdError.getMessage()+sttAdError.getCode();
                if (adManager.loadingDialog != null) {
                    DialogUtil.dismissDialog(adManager.loadingDialog);
                    adManager.applyStatusBarColor((Activity) context);
                    adManager.loadingDialog = null;
                }
                if (placeholder != null) {
                    rootLayout.removeView(placeholder);
                }
                rootLayout.removeView(adLayout);
            } catch (Exception e) {
            }
            //开屏加载广告错误，加载穿山甲广告
            adManager.showCsjSplash(context, marginTop, adType);
        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdDismissed() {
            try {
                String logT = adManager.logTag;
                rootLayout.removeView(adLayout);
                // Only the status bar restore is left; onAdLoaded already dismissed the dialog.
                if (adManager.loadingDialog != null) {
                    adManager.applyStatusBarColor((Activity) context);
                    adManager.loadingDialog = null;
                }
                if (placeholder != null) {
                    adManager.showRewardTipDialog(context);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdSkip() {

        }

        @Override
        public void onAdTick(long ticks) {

        }

        @Override
        public void onAdClicked() {
            if (ConfigPrefs.isRecordUserActionOn(context)) {
                HttpClient.get(context, SearchUrlTracker.buildReportUrl(context, "click") + "&adplatform=stt&adtype=开屏" + adType);
            }
        }

        @Override
        public void onAdExposure() {

        }
    }

    /**
     * Form used by the delayed type 4 load, with no placeholder.
     */
    private void loadSttSplashDirect(Context context, String posId, FrameLayout rootLayout, RelativeLayout adLayout, int adType, int marginTop) {
        loadSttSplash(context, posId, rootLayout, adLayout, null, adType, marginTop);
    }

    /**
     * Replaces sttSplashAd with a new ad for posId and starts loading it in the Activity. No
     * reward layout is inflated, so the ad fills adLayout even when there is a placeholder. The
     * placeholder still triggers the tip dialog on close.
     */
    private void loadSttSplash(Context context, String posId, FrameLayout rootLayout, RelativeLayout adLayout, View placeholder, int adType, int marginTop) {
        //构建开屏广告扩展监听器
        STTSplashAdExtListener listener = new SttSplashAdListener(this, rootLayout, context, adLayout, placeholder, adType, marginTop);
        //创建广告开屏对象
        sttSplashAd = new STTSplashAd(posId, listener);
        sttSplashAd.load((Activity) context);
    }

    /**
     * Same overlay setup as showCsjSplash, using Stt position ids. marginTop is also handed to the
     * listener for the Csj fallback.
     */
    private void showSttSplash(Context context, int marginTop, int adType) {
        Activity activity = (Activity) context;
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout adLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        if (adType == 2) {//启动
            params.topMargin = marginTop - DeviceUtils.dpToPx(context, 48);
            params.bottomMargin = 0;
            String posId = context.getString(R.string.stt_splashid_30);
            rootView.addView(adLayout, params);
            loadSttSplash(context, posId, rootView, adLayout, null, adType, marginTop);
        } else if (adType == 4) {//读小说间隙
            params.topMargin = marginTop - DeviceUtils.dpToPx(context, 48);
            setupStatusBar(activity);
            params.bottomMargin = 0;
            String posId = context.getString(R.string.stt_splashid_webpage_read);
            loadingDialog = DialogUtil.showTipLoadingDialog(context, "加载中...");
            rootView.addView(adLayout, params);
            new Handler().postDelayed(() -> loadSttSplashDirect(context, posId, rootView, adLayout, adType, marginTop), 1000);
        } else {
            params.topMargin = marginTop;
            params.bottomMargin = DeviceUtils.dpToPx(context, 48);
            String posId = context.getString(R.string.stt_splashid_webpage);
            View placeholder = addLoadingView(context, rootView, params);
            rootView.addView(adLayout, params);
            loadSttSplash(context, posId, rootView, adLayout, placeholder, adType, marginTop);
        }
    }

    /**
     * Entry point for a splash slot. Types 2, 3 and 4 each take the next value of their own
     * counter and read their own config array, and type 3 also refreshes adMode. marginTop starts
     * at 48 dp; on API 23 and up, the listed package names add the status bar height to it. The
     * chosen config value picks the SDK: "2" Csj, "0" Gdt, "1" Stt.
     */
    public void showSplashAd(Context context, int adType) {
        int index = 0;
        String[] adconfigs = null;
        switch (adType) {
            case 2: {//开屏广告
                index = rotateIndex2;
                ++rotateIndex2;
                adconfigs = ConfigPrefs.getSplashAdConfig2(context);
                break;
            }
            case 3: {
                index = rotateIndex3;
                ++rotateIndex3;
                adconfigs = ConfigPrefs.getSplashAdConfig3(context);
                //激励广告
                adMode = ConfigPrefs.getRewardAdConfig(context);
                break;
            }
            case 4: {//阅读广告
                index = rotateIndex4;
                ++rotateIndex4;
                adconfigs = ConfigPrefs.getSplashAdConfig4(context);
                break;
            }
        }
        //加载广告
        String myPackagename = context.getPackageName();
        int marginTop = DeviceUtils.dpToPx(context, 48);
        switch (myPackagename) {//分割屏配置
            case "com.jx.privatebrowser":
            case "com.jx.fastbrowser":
            case "com.jx.safebrowser":
            case "com.my.browserplus":
            case "com.moying.browserplus":
            case "com.solsatra.uabrowser":
            case "com.tormetra.ebrowser":
            case "com.pcpop.popapk":
            case "com.jx.minibrowser":
                if (Build.VERSION.SDK_INT >= 23) {
                    marginTop += DeviceUtils.getStatusBarHeight(context);
                }
                break;
        }
        // The counter wraps into the array. For example, configs {"2","0"} with counter 5 give 5 %
        // 2 = 1, which is "0", a Gdt splash. A one-element array always uses index 0.
        if (adconfigs.length > 1) {
            index = index % adconfigs.length;
        } else {
            index = 0;
        }
        String adstratigy = adconfigs[index];
        // A value other than "0", "1" or "2" shows nothing.
        switch (adstratigy) {
            case "2":
                showCsjSplash(context, marginTop, adType);
                break;
            case "0":
                showGdtSplash(context, marginTop, adType);
                break;
            case "1":
                // Stt is used only when it is the sole config value and its SDK is initialised.
                // Otherwise, or if showing it throws, a Csj splash is shown instead.
                if (adconfigs.length == 1) {
                    if (ConfigPrefs.isSttsdkInited(context)) {
                        try {
                            showSttSplash(context, marginTop, adType);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCsjSplash(context, marginTop, adType);
                        }
                    } else {//用穿山甲替换
                        showCsjSplash(context, marginTop, adType);
                    }
                } else {//数腾sdk不参与加权
                    showCsjSplash(context, marginTop, adType);
                }
                break;
        }
    }

    public AdManager() {
        super();
    }
}
