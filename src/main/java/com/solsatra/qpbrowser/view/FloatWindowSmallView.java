/*
 * A small floating view, placed through the WindowManager, that the user can drag around the
 * screen. A tap sends a broadcast, and a release snaps the view to the left or right screen edge
 * and saves its position through PreferenceStore. setParams must be called with the window's
 * layout params before any touch, because every drag and release writes x and y into them and
 * passes them to updateViewLayout.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.utils.PreferenceStore;

public class FloatWindowSmallView extends LinearLayout {

	public FloatWindowSmallView(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_small_layout, this);
		View view = findViewById(R.id.layout);
		// Width and height come from the inflated layout's params and go into static fields, so
		// each new instance overwrites the same shared values.
		smallWidth = view.getLayoutParams().width;
		smallHeight = view.getLayoutParams().height;
		icon = (ImageView) findViewById(R.id.iv1);
	}

	public static int smallWidth;
	/**
	 * 悬浮窗口的高度
	 */
	public static int smallHeight;
	private Context context;
	/**
	 * 用于更新LinearLay的位置
	 */
	private WindowManager windowManager;
	/**
	 * 悬浮窗的布局参数
	 */
	private WindowManager.LayoutParams layoutParams;
	/**
	 * 触摸点在悬浮窗口中的X偏移量
	 */
	private float touchOffsetX;
	/**
	 * 触摸点在悬浮窗口中的Y偏移量
	 */
	private float touchOffsetY;

	private float downRawX;

	private float downRawY;
	private float rawX;
	private float rawY;
	private ImageView icon;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The icon shows its pressed image from press until release.
			icon.setBackgroundResource(R.mipmap.static_dispaly_pr_icon);
			// getX/getY give the finger's offset inside the view; it is subtracted later so the
			// window keeps its place under the finger instead of jumping its corner there.
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			rawX = event.getRawX();
			rawY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			rawX = event.getRawX();
			rawY = event.getRawY();
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			icon.setBackgroundResource(R.mipmap.static_dispaly_nr_icon);
			// A release within 8 px of the press point on both axes counts as a tap; e.g. press at
			// (100,200) and release at (105,203) sends the package-named action.
			if (Math.abs(downRawX - rawX) < 8 && Math.abs(downRawY - rawY) < 8) {
				String packageName = context.getPackageName();
				Intent intent = new Intent();
				intent.setAction(packageName + ".quitFull");
				context.sendBroadcast(intent);
			}
			// The view snaps to the nearer edge: x becomes 0 if the release point is left of
			// screen centre, else the display width. y is the finger position less the touch
			// offset.
			if (rawX < windowManager.getDefaultDisplay().getWidth() / 2) {
				layoutParams.x = 0;
				layoutParams.y = (int) (rawY - touchOffsetY);
				windowManager.updateViewLayout(this, layoutParams);
				PreferenceStore.setFullX(context, layoutParams.x);
				PreferenceStore.setFullY(context, layoutParams.y);
			} else {
				layoutParams.x = windowManager.getDefaultDisplay().getWidth();
				layoutParams.y = (int) (rawY - touchOffsetY);
				windowManager.updateViewLayout(this, layoutParams);
				PreferenceStore.setFullX(context, layoutParams.x);
				PreferenceStore.setFullY(context, layoutParams.y);
			}
			break;
		}
		return true;
	}

	/**
	 * 更新悬浮窗口在屏幕中的位置。
	 */
	private void updatePosition() {
		try {
			// e.g. finger at raw (300,500) with touch offset (20,30) puts the window at (280,470).
			layoutParams.x = (int) (rawX - touchOffsetX);
			layoutParams.y = (int) (rawY - touchOffsetY);
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

}
