/*
 * Lays out children like a LinearLayout and strokes a border over them in a grey 2-pixel line.
 * With Direction.ALL the border is a full rectangle; with BOTTOM it is a bottom line only. init
 * sets up the padding and paint, onSizeChanged builds the path from the current size, and onDraw
 * strokes it.
 */
package com.ld.app.yiliubagame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LineLinearLayout extends LinearLayout {
	private Paint paint;
	private Path path;
	// 控件宽高
	private int width;
	private int height;
	// 边框线宽
	private int lineWidth = 2;
	private int lineColor;
	// 线条方向
	private Direction direction = Direction.ALL;
	private boolean lineEnabled = true;

	public LineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LineLinearLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		if (!lineEnabled)
			return;
		// A layout without a background skips onDraw unless told it draws.
		setWillNotDraw(false);
		setPadding(lineWidth, lineWidth, lineWidth, lineWidth);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(Color.parseColor("#c9c9c9"));
		paint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * Only the paint colour affects drawing. The paint is created in init, which every constructor
	 * runs.
	 */
	public void setLineColor(int color){
		lineColor = color;
		paint.setColor(color);
	}
	
	public enum Direction{
		LEFT,RIGHT,TOP,BOTTOM,ALL
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!lineEnabled)
			return;
		canvas.save();
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!lineEnabled)
			return;
		width = getWidth();
		height = getHeight();
		path = new Path();

		// A stroke is centred on its path, so the path is inset by half the width to keep the
		// whole stroke inside the view. For example, with width 2 and a 100-pixel-wide view, the
		// right edge runs at x = 99.
		int offset = lineWidth / 2;
		if (direction == Direction.ALL) {
			path.moveTo(0, offset);
			path.lineTo(width - offset, offset);
			path.lineTo(width - offset, height - offset);
			path.lineTo(offset, height - offset);
			path.lineTo(offset, 0);
		} else if (direction == Direction.BOTTOM) {
			path.moveTo(0, height - offset);
			path.lineTo(width, height - offset);
		}
	}
	
	/**
	 * The path is only rebuilt in onSizeChanged, so a new direction shows after the next size
	 * change. NetSettingDialog sets it before the first layout.
	 */
	public void setDirection(Direction d){
		direction = d;
	}
	
	/**
	 * init and the other hooks read this flag. Changing it later stops onSizeChanged and onDraw
	 * but keeps the padding already applied.
	 */
	public void setLineEnable(boolean enable){
		lineEnabled = enable;
	}
}
