/*
 * Animates removing one item from the list in two stages. animateItemOut finds the attached child
 * for an adapter position and slides it up by its own height. When that ends, dismissItem shrinks
 * the child's layout width to zero and reports the position to the registered DismissCallback. It
 * then puts the width back to its starting pixel value and runs a short translationY animation.
 */
package com.solsatra.qpbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeDismissRecyclerView extends RecyclerView {

    /**
     * Duration in milliseconds of the width shrink in dismissItem only; the slide and translation
     * animations use their own fixed durations.
     */
    protected long mAnimationTime = 150L;
    private DismissCallback mDismissCallback;

    public SwipeDismissRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeDismissRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SwipeDismissRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private void animateTranslation(final View view, float translateY, float newTranslateY) {
        animateTranslationWithListener(view, translateY, newTranslateY, null);
    }

    private void animateTranslationWithListener(final View view, float translateY, float newTranslateY,
                                                Animator.AnimatorListener listener) {
        final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view,
                "translationY", translateY, newTranslateY);
        // Fixed at 150 ms, independent of mAnimationTime.
        translationAnimator.setDuration(150L);

        if (listener != null) {
            translationAnimator.addListener(listener);
        }

        translationAnimator.start();
    }

    public void dismissItem(final View view, final int position) {
        if (view == null) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        final int width = view.getWidth();

        // Animates an int from the measured width down to 0; a 300 px wide view gets widths from
        // 300 to 0 over mAnimationTime.
        ValueAnimator animator = ValueAnimator.ofInt(width, 0).setDuration(mAnimationTime);
        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires once the width has reached zero, before the width is restored.
                if (mDismissCallback != null) {
                    mDismissCallback.onDismissed(position);
                }

                animateTranslation(view, 1.0f, 0.0f);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Sets the width back to the starting pixel value so the view does not stay at
                // zero width after the callback.
                lp.width = width;
                view.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes into the same LayoutParams object each frame; setLayoutParams is what
                // requests the relayout.
                layoutParams.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
    }

    public void animateItemOut(final int position) {
        // Maps an adapter position to a child index by subtracting the adapter position of the
        // first attached child. If the first child is at adapter position 5, position 7 maps to
        // index 2; an unattached position yields null.
        final View child = getChildAt(position - getChildAdapterPosition(getChildAt(0)));
        if (child == null) {
            return;
        }

        // Slides the child up by its own height, starting from its current Y, over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "Y", child.getY(), child.getY() - child.getHeight());
        animator.setDuration(200);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the width shrink only after the upward slide has finished.
                dismissItem(child, position);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }


    public void setOnDismissCallback(DismissCallback callback) {
        // May be null, in which case dismissItem reports nothing.
        mDismissCallback = callback;
    }

    public void setmAnimationTime(long time) {
        mAnimationTime = time;
    }

    public interface DismissCallback {
        void onDismissed(int position);
    }

}
