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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x, which no Maven registry serves: a container for one
 * scrolling view. Pulling it down at its top past the header's height starts a refresh
 * (onRefresh); pulling it up at its bottom, or scrolling it to its bottom, starts loading more
 * (onLoadMore) while load-more is enabled. finishRefresh / finishLoadMore slide the content back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;

    private final TextView header;
    private final TextView footer;
    private final int barHeight;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean pullingDown;
    private int state = IDLE;
    private float downY;
    /** How far the content is shifted: above 0 pulled down, below 0 pulled up. */
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = addBar(Gravity.TOP, "下拉刷新");
        footer = addBar(Gravity.BOTTOM, "上拉加载更多");
        move(0);
    }

    private TextView addBar(int gravity, String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(0xFF999999);
        bar.setText(text);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) settle();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) settle();
        return this;
    }

    private void settle() {
        state = IDLE;
        animateTo(0);
    }

    /** The scrolling view given in the layout: the first child that is not the header or footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private boolean startPull(float dy) {
        View content = content();
        if (state != IDLE || content == null) return false;
        boolean down = dy > touchSlop && !content.canScrollVertically(-1);
        boolean up = dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1);
        if (!down && !up) return false;
        state = PULLING;
        pullingDown = down;
        downY += down ? touchSlop : -touchSlop;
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
            // Half the finger's travel, and never past the start in the other direction.
            move(pullingDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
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
        } else if (-offset >= barHeight && enableLoadMore) {
            startLoadMore();
        } else {
            settle();
        }
    }

    private void startLoadMore() {
        state = LOADING;
        footer.setText("正在加载...");
        animateTo(-barHeight);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    /** Scrolling the content to its bottom loads more, as pulling up there does. */
    private void onContentScrolled() {
        View content = content();
        if (state == IDLE && enableLoadMore && loadMoreListener != null && content != null
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    private void move(float newOffset) {
        offset = newOffset;
        View content = content();
        if (content != null) content.setTranslationY(offset);
        header.setTranslationY(offset - barHeight);
        footer.setTranslationY(offset + barHeight);
        if (state == PULLING) {
            header.setText(offset >= barHeight ? "释放立即刷新" : "下拉刷新");
            footer.setText(-offset >= barHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(a -> move((float) a.getAnimatedValue()));
        animator.start();
    }

    /** The content's scroll changes (it takes the content's one scroll-change listener). */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (footer != null && child != header && child != footer) {
            child.setOnScrollChangeListener((v, x, y, oldX, oldY) -> onContentScrolled());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
