/*
 * Extends WebView so that each scroll change is passed, after the WebView's own handling, to one
 * optional listener together with the new and old offsets.
 */
package com.ld.app.yiliubagame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
	/**
	 * One listener at a time; setting another replaces it, and null turns the callback off.
	 */
	private ScrollViewListener scrollListener = null;

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context) {
		super(context);
	}

	public interface ScrollViewListener {
		public void onScrolled(WebView view, int x, int y, int oldx, int oldy);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// l and t are the new horizontal and vertical scroll offsets in pixels; oldl and oldt
			// are the previous ones.
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	public void setScrollViewListener(ScrollViewListener l) {
		this.scrollListener = l;
	}

}
