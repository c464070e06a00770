/*
 * A RelativeLayout whose three constructors each enable custom child drawing order. Drawing
 * therefore asks getChildDrawingOrder for the order in which children are drawn, rather than using
 * plain index order.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomScreenRelativeLayout extends RelativeLayout {

	public CustomScreenRelativeLayout(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public CustomScreenRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public CustomScreenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

}
