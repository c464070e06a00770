/*
 * Runs property animations on views: a fade-and-slide toggle between visible and gone, a slide-in
 * from above, and a grow or shrink between a player view and a snapshot image. Each method builds
 * one ObjectAnimator from PropertyValuesHolders for alpha, translation and, in the snapshot pair,
 * scale. It then attaches a listener and starts the animator at once, so calls belong on the
 * thread that owns the view. Visibility is switched inside listener callbacks rather than before
 * start. The only shared state is the static animating flag, which only slideInFromTop reads and
 * writes.
 */
package com.solsatra.qpbrowser.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.solsatra.qpbrowser.webViewVideo.MyJzvdStd;

public class AnimationUtils2 {
    /**
     * True while a slideInFromTop animation is running on any view. It is set in onAnimationStart
     * and cleared on end or cancel, so it covers all views at once, not one view.
     */
    private static boolean animating = false;

    /**
     * Fades and slides the view by an offset of dpToPx(60) over 200 ms: showing rises from below,
     * and hiding drops down and ends GONE. A view already in the target state (VISIBLE for show,
     * GONE for hide) is left untouched, so repeated calls don't restart the animation. An
     * INVISIBLE view is animated in either direction.
     */
    @SuppressLint("WrongConstant")
    public static void animateVisibility(final View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofFloat("translationY", BrowserUtils.dpToPx(60), 0f)
            );

            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // VISIBLE is set from the start callback, so the view's visibility doesn't
                    // change until the animator actually begins.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        } else {
            if (view.getVisibility() == View.GONE) {
                return;
            }

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                    PropertyValuesHolder.ofFloat("translationY", 0f, BrowserUtils.dpToPx(60))
            );
            animator.setDuration(200);
            // The single REVERSE repeat makes the whole run 400 ms long and leaves alpha at 1 and
            // translationY at 0 when it ends.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                // 隐藏在第一次播放结束时生效，反向播放只恢复属性
                @Override
                public void onAnimationRepeat(Animator animator) {
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    /**
     * Grows the view from 30% scale at the snapshot's spot to full size over 500 ms. The start
     * offset is snapshot position minus the player's position, with X shifted a further 60dp left.
     * Example: snapshot y=800 and player y=200 start the view 600px lower. A GONE view is skipped,
     * so callers must make it visible first.
     */
    public static void animateShowToView(MyJzvdStd jzvd, final View view, ImageView snap, Animator.AnimatorListener animatorListener
    ) {
        if (view.getVisibility() == View.GONE) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("translationY", snap.getY() - jzvd.getY(), 0f),
                PropertyValuesHolder.ofFloat("translationX", snap.getX() - jzvd.getX() - BrowserUtils.dpToPx(60), 0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1f)
        );
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the end callback is forwarded. On Android a cancelled animator calls
                // onAnimationEnd after onAnimationCancel, so the caller's listener also fires when
                // the animation is cancelled.
                if(animatorListener!=null)
                    animatorListener.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Mirrors animateShowToView over the same 500 ms: it fades out, shrinks to 0.3 scale and moves
     * from the view's resting place to the snapshot's spot, using the same offset formula. The
     * view's visibility isn't changed here, so it stays VISIBLE at alpha 0 with the end
     * translation and scale. A GONE view is skipped, and no callback is made for it.
     */
    public static void animateHideToView(MyJzvdStd jzvd, final View view, ImageView snap, Animator.AnimatorListener animatorListener) {
        if (view.getVisibility() == View.GONE) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("translationY", 0f, snap.getY() - jzvd.getY()),
                PropertyValuesHolder.ofFloat("translationX", 0f, snap.getX() - jzvd.getX() - BrowserUtils.dpToPx(60)),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.3f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.3f)
        );
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(animatorListener!=null)
                    animatorListener.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    /**
     * Slides the view down from dpToPx(60) above its place while fading it in over 200 ms. An
     * already VISIBLE view is ignored. While another slide-in is running on any view, this one is
     * shown at once without animation.
     */
    public static void slideInFromTop(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        if (animating) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("translationY", -BrowserUtils.dpToPx(60), 0f)
        );

        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The flag is set at start, and it is cleared on both end and cancel, so a
                // cancelled animator doesn't leave it stuck true.
                animating = true;

                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

}
