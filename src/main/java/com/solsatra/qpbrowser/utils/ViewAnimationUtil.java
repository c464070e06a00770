/*
 * Slides a view in from, or out to, its right-hand side with a view animation over 450 ms,
 * measured in multiples of the view's own width. Hiding can also fade the view, and it sets the
 * view to GONE when the animation ends. The static animating flag is true only while a hide
 * animation runs. A null view returns false and starts nothing.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class ViewAnimationUtil {
    private static int animDuration = 450;
    /**
     * Set only by hideViewWithAnimation's listener: true from the start of the hide animation
     * until its end.
     */
    public static boolean animating=false;

    public static boolean showViewWithAnimation(Context context, View view, boolean duration) {
        // The X offset runs from 1f, one full view width to the right, to 0, so the view enters
        // from the right edge.
        TranslateAnimation topIn= new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,1f, Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        // Passing true makes all children of the set share its interpolator.
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.setDuration(animDuration);
        // fillAfter keeps the final frame once the animation ends.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(topIn);

        if (view != null) {
            // The view is made visible before the animation starts so its frames are drawn.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animationSet);
            return true;
        }
        return false;
    }

    public static boolean hideViewWithAnimation(Context context, final View view, boolean duration) {
        //控件消失动画
        AnimationSet animationSet = new AnimationSet(true);
        // The reverse of the show animation: X moves from 0 to one view width to the right.
        TranslateAnimation outTopIn= new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,1f,
                Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        animationSet.setDuration(animDuration);
        animationSet.setFillBefore(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations don't move the view's layout position, so without GONE the view
                // would reappear in place when the animation ends.
                view.setVisibility(View.GONE);
                animating=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animationSet.addAnimation(outTopIn);
        // When the flag is true, the view also fades from opaque to transparent over the same 450
        // ms.
        if (duration) {
            AlphaAnimation outAlpha = new AlphaAnimation(1f, 0f);
            animationSet.addAnimation(outAlpha);
        }
        if (view != null) {
            view.startAnimation(animationSet);
            return true;
        }
        return false;
    }


}
