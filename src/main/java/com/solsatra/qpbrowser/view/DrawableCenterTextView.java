/*
 * A TextView that centres its left compound drawable and its text together as one block, by
 * shifting the canvas before the normal text drawing.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 在该方法中让其居中显示
		Drawable[] drawables = this.getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				// 获得文本内容
				String text = getText().toString();
				// 获得文本内容显示的长度
				float textWidth = getPaint().measureText(text);
				// 获得使用的长度值
				int drawablePadding = this.getCompoundDrawablePadding();
				// 获得Drawable资源宽度
				int drawableWidth = drawableLeft.getIntrinsicWidth();
				// The block is the text, the icon and the gap between them; e.g. view 300, text
				// 100, icon 24, padding 6 gives 130, so drawing shifts right by (300 - 130) / 2 =
				// 85.
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
			}
		}
		// With no left drawable the canvas is not moved and the text draws as usual.
		super.onDraw(canvas);
	}

}
