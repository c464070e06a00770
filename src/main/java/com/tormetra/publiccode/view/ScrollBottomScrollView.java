/*
 * A ScrollView that calls a listener once each time scrolling lands exactly at the bottom of its
 * first child. It re-arms after the view scrolls away from the bottom.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {
    private OnBottomListener listener;
    /**
     * Counts consecutive scroll callbacks at the bottom; only the first of them fires the
     * listener.
     */
    private int reachedCount = 0;
    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置滚动到底部的监听
     *
     * @param listener 监听
     */
    public void setOnBottomListener(OnBottomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //获取contentView
        View contentView = getChildAt(0);
        // Requires a child at index 0 whose layout params extend MarginLayoutParams, because both
        // are used without checks.
        int contentHeight = contentView.getBottom()
                + ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).bottomMargin
                + getPaddingBottom();
        int scrollHeight = getHeight() + getScrollY();
        // Bottom means visible height plus scroll offset equals content extent (child bottom plus
        // bottom margin and padding) exactly, e.g. 800 +
        // 1200 = 2000.
        if (scrollHeight==contentHeight){
            reachedCount++;
            if (reachedCount==1){
                //滚动到底部的事件
                if(null!=listener){
                    listener.onBottomReached();
                }
            }
        }else {
            // Any position other than the bottom re-arms the callback for the next arrival.
            reachedCount = 0;
        }


    }

    public interface OnBottomListener {
        void onBottomReached();
    }
}
