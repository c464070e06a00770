/*
 * ScrollView for a reading page that turns scroll position and touches into calls on a
 * ReaderActionListener and a ScrollTapListener. setScanScrollChangedListener must run before the
 * first scroll, because onScrollChanged uses scrollListener and contentLayout without checking. It
 * also requires the first child to be a RelativeLayout. A tap listener must be set before the
 * first tap.
 */
package com.tormetra.publiccode.noveltranscode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.tormetra.publiccode.noveltranscode.ReaderActionListener;
import com.tormetra.publiccode.util.DeviceUtils;

/**
 * 带内容监听的ScrollView
 *
 */
public class SmartScrollView extends ScrollView {
    private Context context;
    private ReaderActionListener scrollListener; // 全局事件
    /**
     * Counts consecutive scroll callbacks within the near-end zone, so onPageUp fires once per
     * entry.
     */
    private long scrollTicks;
    private ScrollTapListener tapListener;
    /**
     * Screen height captured by setScanScrollChangedListener and used for both the near-end test
     * and the tap zones.
     */
    public int screenHeight = 0;
    public RelativeLayout contentLayout;
    private float downX;
    private float downY;

    public interface ScrollTapListener {
        void onTapRegion(int tapType);
    }

    public SmartScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (t >= 0) {
            scrollListener.onTextColorChanged(t);
        }
        // True when at most three screen heights of content remain below the scroll offset. For
        // example, content 5000 and screen 1500 trigger once t reaches 500.
        if (contentLayout.getMeasuredHeight() <= screenHeight * 3 + t) {
            scrollTicks++;
            // Only the first callback in the zone fires; leaving the zone resets the count so the
            // next entry fires again.
            if (scrollTicks == 1) {
                if (scrollListener != null) {
                    scrollListener.onDismiss();
                    scrollListener.onPageUp(); // 上一页
                }
            }
        } else {
            scrollTicks = 0;
        }
        View contentView = getChildAt(0);

        // Fires on every scroll callback while the bottom of the first child is reached.
        if (contentView != null && contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
            scrollListener.onPageDown(); // 下一页
        }

        if (oldt < t) {
            // A downward step larger than 2 dp in one callback reports the new offset.
            if (t - oldt > DeviceUtils.dpToPx(context, 2))
                scrollListener.onLineSpaceChanged(t);
        } else if (oldt > t) {
            if (oldt - t > DeviceUtils.dpToPx(context, 2)) {

            }
        }
        // Fires on every callback while the offset is 0.
        if (getScrollY() == 0) { // 滚动到顶部显示菜单
            scrollListener.onMenuShow();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getRawX();
                float upY = ev.getRawY();
                // A release within 10 px of the press on both axes is a tap. Taps below three
                // quarters of the screen height report 0x02 and all others 0x01; for example, a
                // 1920 px screen splits at 1440.
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    if (upY > screenHeight / 4 * 3) {
                        tapListener.onTapRegion(0x02);
                    } else {
                        tapListener.onTapRegion(0x01);// 点击
                    }
                }

                // A downward drag between 40 dp and 250 dp shows the menu.
                int heightD = (int) (upY - downY);
                if (heightD > DeviceUtils.dpToPx(context, 40) && heightD < DeviceUtils.dpToPx(context, 250)) {
                    scrollListener.onMenuShow();
                }

                break;
        }
        // The event is always passed on to ScrollView afterwards, so normal scrolling still works.
        consumed = super.onTouchEvent(ev);// 消费掉事件，捕捉点击等等
        return consumed;
    }

    public void setMyOnClick(ScrollTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * 设置监听全局事件的回调接口
     */
    public void setScanScrollChangedListener(ReaderActionListener scrollListener) {
        // Also captures screen height and the first child; the child must already be attached when
        // this is called.
        this.scrollListener = scrollListener;
        screenHeight = DeviceUtils.getScreenHeight(context);
        contentLayout = (RelativeLayout) getChildAt(0);
    }

}
