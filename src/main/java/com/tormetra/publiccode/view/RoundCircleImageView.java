/*
 * An image view that clips its drawing to the largest circle centred in its measured bounds before
 * the image is drawn.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RoundCircleImageView extends AppCompatImageView {
	
	private Path clipPath;
	private Context context;
	
	public RoundCircleImageView(Context context) {
		super(context);
		this.context=context;
		initClipPath();
	}
	
	public RoundCircleImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initClipPath();
	}
	
	public RoundCircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		initClipPath();
	}
	
	private void initClipPath() {
		Matrix mMatrix=new Matrix();
		Paint mPaint=new Paint();
		RectF mRectF=new RectF();
		clipPath=new Path();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			int width=this.getMeasuredWidth();
			int height=this.getMeasuredHeight();
			// The radius is half the shorter side: a 200 by 120 view gives a circle centred at
			// (100, 60) with radius 60, and integer division drops half pixels for odd sizes.
			int pading=Math.min(width,height)/2;
			clipPath.reset();
			clipPath.addCircle(width/2,height/2,pading, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs even when clipping threw, in which case the image is drawn unclipped.
		super.onDraw(canvas);
	}
}
