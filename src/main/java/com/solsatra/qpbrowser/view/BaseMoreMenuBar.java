/*
 * Bottom overlay menu that slides its content up into view and back down, while fading a separate
 * backdrop view supplied through setAlphaView. The expanded flag records the current state.
 * animateVisibility flips it and picks the direction, hide and hideImmediately act only while
 * expanded, and a touch on the backdrop collapses the menu. setAlphaView must be called before the
 * first animation, because animateVisibility uses the backdrop; without it the call fails inside
 * its catch, logs the error and does not animate.
 */
package com.solsatra.qpbrowser.view;

import com.solsatra.qpbrowser.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.solsatra.qpbrowser.utils.LogUtil;

public class BaseMoreMenuBar extends RelativeLayout {

    private final String logTag = BaseMoreMenuBar.class.getSimpleName();
    protected Context context;
    protected View menuContent;

    private View alphaView;

    protected boolean expanded = false;

    public BaseMoreMenuBar(Context context) {
        super(context);
        init(context);
    }

    public BaseMoreMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseMoreMenuBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_more_menu, this);

        menuContent = findViewById(R.id.bottom_menu_content);
        // Content starts transparent so it is not seen before the first expand; the expand branch
        // sets it back to opaque.
        menuContent.setAlpha(0f);
    }

    private void init(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * 动画隐藏
     */
    public void hide() {
        // animateVisibility clears expanded as soon as the 300 ms collapse starts, so a second
        // call during the animation does nothing.
        if (expanded)
            animateVisibility(300, null);
    }

    /**
     * 立即隐藏
     */
    public void hideImmediately() {
        // Runs the same collapse with a 1 ms duration. If that call throws before clearing
        // expanded, for example when no backdrop is set, the assignment below still resets the
        // flag.
        if (expanded) {
            animateVisibility(1, null);
            expanded = false;
        }
    }

    /**
     * 以动画切换菜单的显示与隐藏
     */
    protected void animateVisibility(int duration, AnimatorListenerAdapter listener) {
        // GONE means collapsed, so the view is made visible and the expand branch runs. VISIBLE
        // but not expanded returns at once, so an expand only starts from GONE. INVISIBLE falls
        // through and animates according to the flag.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        } else if (getVisibility() == View.VISIBLE && !expanded) {
            return;
        }

        try {

            alphaView.setVisibility(View.VISIBLE);


            ObjectAnimator translate_height;
            ObjectAnimator alpha;

            if (expanded) {
                // The collapse slides the content down by its own height, so a 400 px menu moves
                // from 0 to 400, while the backdrop fades from 1 to 0.
                translate_height = ObjectAnimator.ofFloat(menuContent, "translationY", 0f, menuContent.getHeight());
                alpha = ObjectAnimator.ofFloat(alphaView, "alpha", 1, 0f);
                expanded = false;


                translate_height.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The view becomes GONE only after the slide finishes, which is the state
                        // the next expand requires.
                        setVisibility(GONE);
                    }
                });
            } else {

                // getHeight is 0 before the first layout; in that case the content appears without
                // sliding.
                translate_height = ObjectAnimator.ofFloat(menuContent, "translationY", menuContent.getHeight(), 0f);
                alpha = ObjectAnimator.ofFloat(alphaView, "alpha", 0f, 1);
                menuContent.setAlpha(1f);
                expanded = true;
            }

            AnimatorSet set = new AnimatorSet();
            // The optional listener is attached to the whole set, so it fires once for both
            // animations.
            if (listener != null) {
                set.addListener(listener);
            }

            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(duration);
            set.playTogether(translate_height, alpha);
            set.start();
        } catch (Exception e) {
            LogUtil.logInfo(logTag, e.toString());
        }
    }


    public void setAlphaView(View alphaView) {
        this.alphaView = alphaView;
        // The touch listener reads expanded each time. It consumes ACTION_DOWN only while the menu
        // is open and lets touches pass through otherwise.
        this.alphaView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //当点击外部布局后，自动收起
                if (event.getAction() == MotionEvent.ACTION_DOWN && expanded) {
                    animateVisibility(300, null);
                    return true;
                }
                return false;
            }
        });
    }
}
