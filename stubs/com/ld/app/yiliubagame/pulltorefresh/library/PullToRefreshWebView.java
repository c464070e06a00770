// Stand-in for the PullToRefresh library's web view, which no registry serves: the members the game list calls.
package com.ld.app.yiliubagame.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.app.yiliubagame.view.ScrollWebView;

/**
 * A ScrollWebView that reloads its page when pulled down from the top. The header says
 * "refreshing" until onRefreshComplete is called.
 */
public class PullToRefreshWebView extends LinearLayout {

    private final ScrollWebView webView;
    private final TextView header;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.DKGRAY);
        header.setPadding(0, 24, 0, 24);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new ScrollWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ScrollWebView getRefreshableView() {
        return webView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing() {
        refreshing = true;
        header.setText("正在刷新...");
        header.setVisibility(VISIBLE);
        webView.reload();
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    /**
     * Every touch still reaches the web view, so the page scrolls during a pull; the library
     * instead intercepts a pull that starts at the top and moves the view with the finger.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = webView.getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing && ev.getY() - downY > getHeight() / 6f) {
                    header.setText("松开刷新");
                    header.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && !refreshing && ev.getY() - downY > getHeight() / 6f) {
                    setRefreshing();
                } else if (!refreshing) {
                    header.setVisibility(GONE);
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
