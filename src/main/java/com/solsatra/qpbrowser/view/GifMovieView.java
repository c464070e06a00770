/*
 * A View that plays an animated image through android.graphics.Movie, loaded from a raw resource
 * named by a layout attribute or set in code. onMeasure scales the movie down to fit the offered
 * size and onLayout centres it. onDraw picks the frame from elapsed uptime and, while unpaused and
 * visible, asks for another frame. The visibility and screen-state callbacks keep the visible flag
 * current, so a hidden view stops scheduling redraws. setPaused moves the start time so playback
 * resumes at the frame where it stopped.
 */
package com.solsatra.qpbrowser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.solsatra.qpbrowser.R;

public class GifMovieView extends View {

	/**
	 * 
	 * 以下是三个构造方法
	 * 
	 */

	public GifMovieView(Context context) {

		this(context, null);

	}

	public GifMovieView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);

	}

	/**
	 * 
	 * 关键是要看第三个构造方法
	 * 
	 * 
	 * 
	 * @param context
	 * 
	 * @param attrs
	 * 
	 * @param defStyle
	 */

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		// Attributes are read only after super, once the view's resources and theme are available.
		initAttributes(context, attrs, defStyle);

	}

	private float offsetX;

	private float offsetY;

	private Movie movie;

	private long movieStartTime;

	private int movieTime = 0;

	private int movieWidth;

	private int movieHeight;

	private int movieResId;

	private volatile boolean paused = false;

	/**
	 * A factor of at most 1 set in onMeasure; drawMovie also divides the offsets by it, because
	 * they are applied after canvas.scale.
	 */
	private float scale;

	private boolean visible = true;

	private void drawMovie(Canvas canvas) {

		// 绘制时可能抛出异常，这里直接捕获

		try {
			movie.setTime(movieTime);
			// The layer bounds the scale so that restore undoes it; e.g. offset 40 at scale 0.5 is
			// passed as 80, which lands at 40 on screen.
			canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null);
			canvas.scale(scale, scale);
			movie.draw(canvas, offsetX / scale, offsetY / scale);
			canvas.restore();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {

		}

	}

	@SuppressLint("NewApi")
	private void invalidateIfVisible() {

		if (visible) {
			// postInvalidateOnAnimation exists from API 16 and schedules the redraw for the next
			// display frame; older versions fall back to invalidate.
			if (Build.VERSION.SDK_INT >= 16)
				postInvalidateOnAnimation();
			else
				invalidate();
		}

	}

	@SuppressLint("NewApi")
	private void initAttributes(Context context, AttributeSet attrs,
			int defStyle) {

		// From API 11 the view draws into a software layer instead of a hardware-accelerated one.
		if (Build.VERSION.SDK_INT >= 11)

			setLayerType(LAYER_TYPE_SOFTWARE, null);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.GifMoviewView, defStyle,
				R.style.Widget_GifMoviewView);

		// -1 means no gif attribute, so movie stays null: onMeasure falls back to the suggested
		// minimum size and onDraw draws nothing.
		movieResId = typedArray.getResourceId(
				R.styleable.GifMoviewView_gif, -1
				);

		paused = typedArray.getBoolean(R.styleable.GifMoviewView_paused, false);

		typedArray.recycle();

		if (movieResId != -1) {

			movie = decodeMovie(movieResId);

		}

	}

	private Movie decodeMovie(int resId) {
		// The stream is closed in finally, even if decoding throws.
		InputStream is = getResources().openRawResource(resId);
		try {
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	private void updateMovieTime() {
		long now = SystemClock.uptimeMillis();
		// 0 marks "not started", so the start time is taken at the first animated draw.
		if (movieStartTime == 0) { // first time
			movieStartTime = now;
		}
		int duration = movie.duration();
		// A zero duration is treated as 1000 ms so the modulo never divides by zero; e.g. 2500 ms
		// elapsed in a 1000 ms movie gives frame time 500.
		if (duration == 0) {
			duration = 1000;
		}
		movieTime = (int) ((now - movieStartTime) % duration);
	}

	public Movie getMovie() {

		return movie;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (movie != null) {
			if (!paused) {
				updateMovieTime();
				drawMovie(canvas);
				invalidateIfVisible();
			} else {
				drawMovie(canvas);
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		// Uses the scaled size from the latest onMeasure; the offsets stay 0 unless the parent
		// lays the view out larger than it measured.
		offsetX = (getWidth() - movieWidth) / 2f;

		offsetY = (getHeight() - movieHeight) / 2f;

		visible = getVisibility() == View.VISIBLE;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (movie != null) {

			int movieWidth = movie.width();

			int movieHeight = movie.height();

			float scaleH = 1f;

			float scaleW = 1f;

			// e.g. a 400x300 movie offered a width of at most 200 gives scaleW 2; the height fits,
			// so scale is 0.5 and the view measures 200x150.
			if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {

				int maximumWidth = View.MeasureSpec
						.getSize(widthMeasureSpec);

				if (movieWidth > maximumWidth) {

					scaleW = (float) movieWidth / (float) maximumWidth;
				}

			}

			if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {

				int maximumHeight = View.MeasureSpec
						.getSize(heightMeasureSpec);

				if (movieHeight > maximumHeight) {

					scaleH = (float) movieHeight / (float) maximumHeight;
				}

			}

			// The larger ratio wins so both sides fit; scale never exceeds 1, so small movies are
			// not enlarged.
			scale = 1f / Math.max(scaleW, scaleH);

			this.movieWidth = (int) (movieWidth * scale);

			this.movieHeight = (int) (movieHeight * scale);

			setMeasuredDimension(this.movieWidth, this.movieHeight);

		} else {

			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());

		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {

		super.onScreenStateChanged(screenState);

		visible = screenState == SCREEN_STATE_ON;

		invalidateIfVisible();

	}

	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {

		super.onVisibilityChanged(changedView, visibility);

		visible = visibility == View.VISIBLE;

		invalidateIfVisible();

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		super.onWindowVisibilityChanged(visibility);

		visible = visibility == View.VISIBLE;

		invalidateIfVisible();

	}

	public void setMovie(Movie movie) {

		this.movie = movie;

		// requestLayout runs onMeasure again, so scale and size match the new movie.
		requestLayout();

	}

	public void setMovieResource(int movieResId) {

		this.movieResId = movieResId;

		movie = decodeMovie(this.movieResId);

		requestLayout();

	}

	/**
	 * Sets the frame directly; while unpaused, the next onDraw replaces it with a time from the
	 * clock.
	 */
	public void setMovieTime(int time) {

		movieTime = time;

		invalidate();

	}

	public void setPaused(boolean paused) {

		this.paused = paused;

		if (!paused) {

			// The start time is moved back by the current frame time so elapsed time continues;
			// e.g. paused at 700 ms and resumed at uptime 10000 gives a start of 9300.
			movieStartTime = SystemClock.uptimeMillis() - movieTime;

		}

		invalidate();

	}

}
