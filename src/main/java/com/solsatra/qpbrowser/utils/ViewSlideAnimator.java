/*
 * Slides a bar up by 48 dp and back by animating its translationY. The choice uses the on-screen Y
 * of a second view: a target at or below the top edge allows slide-out, one above it allows
 * slide-in. slideInView also refuses to run in either fullscreen mode when the current tab reports
 * blank, unless the caller overrides that check. Two helpers set top or bottom margins in dp.
 */
package com.solsatra.qpbrowser.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.core.controller.Tab;

public class ViewSlideAnimator {
    public static void slideOutView(View slideView, View slideTargetView, int animationDuration) {
        if (ViewSlideAnimator.getScreenY(slideTargetView) < 0) {
            return;
        }
        // Property animation moves the view itself, from 0 to -48 dp. A duration of 0 keeps the
        // ObjectAnimator default of 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(slideView, "translationY", 0, (float) -BrowserUtils.dpToPx(48));
        if (animationDuration != 0) anim.setDuration(animationDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }
    public static void setBottomMarginDp(View view, int heightDp) {
        // The layout params must be MarginLayoutParams, otherwise the cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The margin is negated, so 48 gives a bottom margin of -dpToPx(48).
        layoutParams.bottomMargin = -BrowserUtils.dpToPx(heightDp);
        view.setLayoutParams(layoutParams);
    }

    public static void setTopMarginDp(View view, int heightDp) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = BrowserUtils.dpToPx(heightDp);
        view.setLayoutParams(layoutParams);
    }
    public static void slideInView(final View slideView, View slideTargetView, int animationDuration, Tab currentTab, boolean ignoreFullscreenCheck) {
        try {
            // A target at or below the top edge is already on screen, so there is nothing to slide
            // in.
            if (ViewSlideAnimator.getScreenY(slideTargetView) >= 0) {
                return;
            }

            // isNotBlank is read before refreshState, so the checks below use the tab's earlier
            // state. A null currentTab throws here, and the catch only prints the trace.
            boolean TabNullAndNotBlank = currentTab.isNotBlank();

            currentTab.refreshState();


            // When the tab reports blank, both fullscreen flags separately block sliding in unless
            // ignoreFullscreenCheck is true.
            if (!TabNullAndNotBlank && BrowserApplication.isFullscreenActive && !ignoreFullscreenCheck) {
                return;
            }

            if (!TabNullAndNotBlank && BrowserApplication.isFullscreen && !ignoreFullscreenCheck) {
                return;
            }

            // The inverse of slideOutView, moving from -48 dp back to 0.
            ObjectAnimator anim = ObjectAnimator.ofFloat(slideView, "translationY", (float) -BrowserUtils.dpToPx(48) , 0);
            if (animationDuration != 0) anim.setDuration(animationDuration);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the Y coordinate of the view's top-left corner in screen coordinates; a negative
     * value means its top edge is above the screen.
     */
    private static int getScreenY(View v) {
        int[] windowLoc = new int[2];
        v.getLocationOnScreen(windowLoc);
        return windowLoc[1];
    }
}
