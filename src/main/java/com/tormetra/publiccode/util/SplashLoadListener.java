/*
 * Holds the overlay state for one Csj splash request and handles its load result. adLayout is the
 * view added to rootLayout and removed on failure. targetLayout is where the ad view goes, and
 * placeholder is the loading view, if any. An error or timeout removes the placeholder and the
 * overlay and restores the status bar. A loaded ad fills targetLayout and gets a
 * SplashInteractionListener for its close.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

final class SplashLoadListener implements TTAdNative.SplashAdListener {

    final RelativeLayout adLayout;

    final Context context;

    final FrameLayout rootLayout;

    /**
     * Equal to adLayout unless loadCsjSplash put the reward layout inside it. Only the ad view
     * goes here; removals always use adLayout.
     */
    final RelativeLayout targetLayout;

    final View placeholder;

    final int adType;

    final AdManager adManager;

    SplashLoadListener(AdManager manager, Context context, View placeholder, FrameLayout rootLayout, RelativeLayout adLayout, RelativeLayout targetLayout, int adType) {
        this.adManager = manager;
        this.context = context;
        this.placeholder = placeholder;
        this.rootLayout = rootLayout;
        this.adLayout = adLayout;
        this.targetLayout = targetLayout;
        this.adType = adType;
    }

    /**
     * Also called directly by AdManager.loadCsjSplash with code -1 when no ad manager exists. The
     * dialog is dismissed before the field is cleared, so both the dialog and the status bar are
     * handled.
     */
    @MainThread
    @Override
    public void onError(int errCode, String errMsg) {
        String logT = "loadAdCsj：onError_" + errCode + "_" + errMsg;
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

    @MainThread
    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        try {
            if (adManager.loadingDialog != null) {
                DialogUtil.dismissDialog(adManager.loadingDialog);
            }
            if (placeholder != null) {
                rootLayout.removeView(placeholder);
            }
            // A null ad is handled like an error, except that the dialog was already dismissed
            // above.
            if (ad == null) {
                if (adManager.loadingDialog != null) {
                    adManager.applyStatusBarColor((Activity) context);
                    adManager.loadingDialog = null;
                }
                rootLayout.removeView(adLayout);
                return;
            }
            View view = ad.getSplashView();
            // removeAllViews clears anything left in targetLayout before the splash view goes in.
            targetLayout.removeAllViews();
            targetLayout.addView(view);
            ad.setSplashInteractionListener(new SplashInteractionListener(this));
        } catch (Exception e) {
        }
    }

    /**
     * Runs when the 3000 ms limit set in loadCsjSplash passes, with the same teardown as onError.
     */
    @MainThread
    @Override
    public void onTimeout() {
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
}
