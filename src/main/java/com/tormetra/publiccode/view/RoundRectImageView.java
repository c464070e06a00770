/*
 * Clips its image to a rectangle with rounded corners of a settable radius, rebuilt from the
 * current view size at every draw.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectImageView extends ImageView {
	/**
	 * Corner radius in pixels; the default 0 gives square corners, so the view looks like a plain
	 * ImageView until setmRadius is called.
	 */
	private float radius = 0.0f;
	Path path;
	RectF rect;

	public RoundRectImageView(Context context) {
		super(context);
		initAttributes(null);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {

	}

	public float getmRadius() {
		return radius;
	}

	/**
	 * Only stores the value; it is used from the next onDraw, which this setter does not request.
	 */
	public void setmRadius(float radius) {
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if(path == null){
				path = new Path();
			}
			int w = getWidth();
			int h = getHeight();
			// The rectangle is created once and takes the current view size at each draw.
			if(rect == null){
				rect = new RectF(0,0, w, h);
			}
			rect.set(0, 0, w, h);
			path.reset();
			path.addRoundRect(rect, radius, radius, Path.Direction.CW);
			canvas.clipPath(path);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDraw(canvas);

	}
}
