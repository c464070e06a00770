/*
 * Unlike the library's SmartRefreshLayout, which extends ViewGroup and takes its header from a
 * pluggable refresh header, this stub is a FrameLayout that always adds its own TextView header
 * with fixed texts, and it handles a pull only through the touch events it intercepts or receives.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x, which no Maven registry serves: a container for one
 * scrolling view. Pulling it down at its top past the header's height starts a refresh
 * (onRefresh); finishRefresh slides the content back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2;

    private final TextView header;
    private final int barHeight;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private int state = IDLE;
    private float downY;
    /** How far the content is pulled down. */
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF999999);
        header.setText("下拉刷新");
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        move(0);
    }

    /** This layout loads no more at the bottom: the setting is taken and has no effect. */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) settle();
        return this;
    }

    private void settle() {
        state = IDLE;
        animateTo(0);
    }

    /** The scrolling view given in the layout: the first child that is not the header. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) return child;
        }
        return null;
    }

    private boolean startPull(float dy) {
        View content = content();
        if (state != IDLE || content == null) return false;
        if (dy <= touchSlop || content.canScrollVertically(-1)) return false;
        state = PULLING;
        downY += touchSlop;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE && (state == PULLING || startPull(ev.getY() - downY))) {
            float dy = ev.getY() - downY;
            // Half the finger's travel, and never above the start.
            move(Math.max(0, dy / 2));
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && state == PULLING) {
            release();
        }
        return true;
    }

    private void release() {
        if (offset >= barHeight) {
            state = REFRESHING;
            header.setText("正在刷新...");
            animateTo(barHeight);
            if (refreshListener != null) refreshListener.onRefresh(this);
        } else {
            settle();
        }
    }

    private void move(float newOffset) {
        offset = newOffset;
        View content = content();
        if (content != null) content.setTranslationY(offset);
        header.setTranslationY(offset - barHeight);
        if (state == PULLING) header.setText(offset >= barHeight ? "释放立即刷新" : "下拉刷新");
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(a -> move((float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
