/*
 * A ViewPager whose height follows the page currently shown. Touch dispatch and interception go
 * straight to the superclass and return its result unchanged. onMeasure gets the current page's
 * Fragment through the adapter, measures its view and uses that height.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	private String tag = "CustomViewPager";

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = super.dispatchTouchEvent(ev);
		String msg = "dispatchTouchEvent: 事件==" + flag;
		return flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = super.onInterceptTouchEvent(ev);
		String msg = "onInterceptTouchEvent: 事件==" + flag;
		return flag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height stays 0 while the current Fragment has no view yet, so the pager measures at zero
		// height until a later pass.
		int height = 0;
		int position = getCurrentItem();
		// The adapter must return a Fragment for every position, or this cast fails.
		Fragment f = (Fragment) getAdapter().instantiateItem(this, position);
		View child;
		// 以当前页的高度作为 ViewPager 的高度
		if ((child = f.getView()) != null) {
			// An UNSPECIFIED height lets the child report its full content height, which then
			// becomes an EXACTLY spec for the pager; e.g. a 480 px page makes the pager 480 px
			// tall.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			height = child.getMeasuredHeight();
		}

		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

	}

}
