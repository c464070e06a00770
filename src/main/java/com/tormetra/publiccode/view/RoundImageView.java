/*
 * Clips its image to the centred circle whose radius is half the shorter measured side, like
 * RoundCircleImageView. Unlike that class, it extends the platform ImageView and renders itself
 * through a software layer.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class RoundImageView extends ImageView {
	
	private Path clipPath;
	private Context context;
	
	public RoundImageView(Context context) {
		super(context);
		this.context=context;
		initClipPath();
	}
	
	public RoundImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initClipPath();
	}
	
	public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		initClipPath();
	}
	
	private void initClipPath() {
		Matrix mMatrix=new Matrix();
		Paint mPaint=new Paint();
		RectF mRectF=new RectF();
		clipPath=new Path();
		// draw this view with a software layer
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			int width=this.getMeasuredWidth();
			int height=this.getMeasuredHeight();
			// For a 150 by 150 view, the circle is centred at (75, 75) with radius 75 and touches
			// all four edges.
			int pading=Math.min(width,height)/2;
			clipPath.reset();
			clipPath.addCircle(width/2,height/2,pading, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}catch (Exception e){
			// If clipping throws, the stack trace is printed and the image below is drawn
			// unclipped.
			e.printStackTrace();
		}
		super.onDraw(canvas);
	}
}
