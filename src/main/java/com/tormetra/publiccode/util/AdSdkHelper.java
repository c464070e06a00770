/*
 * Initializes the ad SDK at most once per process, using a config taken from app resources, and
 * hands out its manager only after that. init must be called before getAdManager returns anything
 * other than null.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tormetra.publiccode.R;

public class AdSdkHelper {
    /**
     * Set right after TTAdSdk.init returns and never reset, so later init calls do nothing.
     */
    private static boolean initialized = false;

    /**
     * The app id comes from the csj_appid string resource and the app name is app_name with
     * "_android" appended; every other setting is fixed.
     */
    private static TTAdConfig buildConfig(Context ctx) {
        return new TTAdConfig.Builder()
                .appId(ctx.getResources().getString(R.string.csj_appid))
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(ctx.getString(R.string.app_name) + "_android")
                .titleBarTheme(1) //落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //测试阶段打开，可以通过日志排查问题
                .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                .supportMultiProcess(false)
                .build();
    }

    private static void initSdk(Context ctx) {
        if (!initialized) {
            TTAdSdk.init(ctx, buildConfig(ctx));
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        // Returns null until init has run, so callers must either call init first or check for
        // null.
        return !initialized ? null : TTAdSdk.getAdManager();
    }

    public static void init(Context ctx) {
        initSdk(ctx);
    }
}
