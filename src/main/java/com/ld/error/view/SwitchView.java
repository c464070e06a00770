/*
 * Draws a toggle from three bitmaps: grey and bright tracks cross-faded by thumbAlpha, and a
 * circle thumb whose left edge moves between minThumbLeft and maxThumbLeft. onSizeChanged fits the
 * track to the view through calculateRects. Touches drag the thumb with dragThumbBy. On release,
 * animateToLeft sets checked from the target end and slides the thumb there through setThumbLeft,
 * which keeps thumbAlpha following the thumb's position.
 */
package com.ld.error.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.ld.errorlibrary.R;

public class SwitchView extends View {

    private Bitmap greyBitmap;
    private Bitmap brightBitmap;
    private Bitmap circleBitmap;

    private Rect bitmapBounds;
    private Rect trackRect;
    private Rect circleBounds;
    private Rect thumbRect;

    private Paint paint;

    /**
     * Opacity of the bright track, 0 to 255; the grey track is drawn at 255 minus this, so one
     * fades out as the other fades in.
     */
    private int thumbAlpha = 0;
    private ValueAnimator slideAnimator;
    private boolean checked = false;

    private int thumbPadding;
    /**
     * Range of the thumb's left edge, set by calculateRects: dragging clamps to it, and touch
     * releases and setCheck move the thumb to one of its ends.
     */
    private int maxThumbLeft;
    private int minThumbLeft;
    /**
     * Set once a move passes touchSlop and cleared on up or cancel; a release without it counts as
     * a tap.
     */
    private boolean dragging = false;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int maxFlingVelocity;
    /**
     * Reference x for the next drag step: the down position until dragging starts, then the last
     * applied position.
     */
    private int lastTouchX;
    private OnCheckedChangeListener checkedListener;

    private int viewWidth;
    private int viewHeight;

    private int thumbWidth;

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called by the slide animation on each frame; keeps the thumb width and redraws. Alpha
     * follows position linearly, e.g. min 10, max 110, left 60 gives 50 * 255 / 100 = 127.
     */
    private void setThumbLeft(int left) {
        thumbRect.left = left;
        thumbRect.right = left + thumbWidth;
        thumbAlpha = (thumbRect.left - minThumbLeft) * 255 / (maxThumbLeft - minThumbLeft);
        invalidate();
    }

    /**
     * Runs from onSizeChanged, as it needs the view size.
     */
    private void calculateRects() {
        int bitmapWidth = greyBitmap.getWidth();
        int bitmapHeight = greyBitmap.getHeight();

        // The track is nine tenths of the smaller of view width and bitmap width, so it is never
        // wider than the bitmap; view 400, bitmap 300 gives 270.
        int width = Math.min(viewWidth, greyBitmap.getWidth());
        width = width * 9 / 10;

        // keep aspect ratio
        int height = width * bitmapHeight / bitmapWidth;

        bitmapBounds.set(0, 0, bitmapWidth, bitmapHeight);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        int right = left + width;
        int bottom = top + height;

        trackRect.set(left, top, right, bottom);

        // The thumb is inset by a tenth of the track height on each side; e.g. height 90 gives
        // padding 9 and thumb height 72.
        thumbPadding = height / 10;
        int thumbHeight = height - thumbPadding * 2;
        int thumbRealWidth = circleBitmap.getWidth() * thumbHeight / circleBitmap.getHeight();
        this.thumbWidth = thumbRealWidth;
        int thumbLeft = left + thumbPadding;
        int thumbTop = top + thumbPadding;
        int thumbRight = thumbLeft + thumbRealWidth;
        int thumbBottom = thumbTop + thumbHeight;

        this.minThumbLeft = thumbLeft;
        // Rightmost left edge, leaving the same padding at the track's right end as at its left.
        this.maxThumbLeft = right - thumbPadding - thumbRealWidth;

        // The checked state is applied here as well, so a value set through setCheck before layout
        // takes effect at the next size change.
        if (checked) {
            thumbLeft = maxThumbLeft;
            thumbRight = thumbLeft + thumbRealWidth;
        }

        circleBounds.set(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());
        thumbRect.set(thumbLeft, thumbTop, thumbRight, thumbBottom);
    }

    /**
     * The three drawables must be bitmap drawables, since each is cast to BitmapDrawable and a
     * different type throws.
     */
    private void init(Context context) {
        BitmapDrawable greydrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.greybit);
        greyBitmap = greydrawable.getBitmap();
        BitmapDrawable brightdrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.brightbit);
        brightBitmap = brightdrawable.getBitmap();
        BitmapDrawable circledraw = (BitmapDrawable) getResources().getDrawable(R.drawable.cirebit);
        circleBitmap = circledraw.getBitmap();

        paint = new Paint();
        paint.setAntiAlias(true);

        bitmapBounds = new Rect();
        trackRect = new Rect();
        circleBounds = new Rect();
        thumbRect = new Rect();

        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
    }

    /**
     * checked follows the target at once, before the slide runs, so the release listener already
     * sees it; any target but maxThumbLeft means unchecked.
     */
    private void animateToLeft(int left) {
        if (left == maxThumbLeft) {
            checked = true;
        } else {
            checked = false;
        }

        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        // Starting from the current left avoids a jump when a slide is interrupted or a drag is
        // released mid-track.
        slideAnimator = ValueAnimator.ofInt(thumbRect.left, left);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.setDuration(200);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (int) animation.getAnimatedValue();
                setThumbLeft(left);
            }
        });

        slideAnimator.start();
    }

    /**
     * Clamps the thumb inside the travel range without redrawing; onTouchEvent invalidates after
     * each event.
     */
    private void dragThumbBy(int dx) {
        if (thumbRect.left + dx < minThumbLeft) {
            thumbRect.left = minThumbLeft;
            thumbRect.right = thumbRect.left + thumbWidth;
        } else if (thumbRect.left + dx > maxThumbLeft) {
            thumbRect.left = maxThumbLeft;
            thumbRect.right = thumbRect.left + thumbWidth;
        } else {
            thumbRect.left += dx;
            thumbRect.right += dx;
        }

        thumbAlpha = (thumbRect.left - minThumbLeft) * 255 / (maxThumbLeft - minThumbLeft);
    }

    private void addVelocityMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * A nonzero speed decides the end by its sign. At rest the thumb goes off only within the
     * first third of travel: min 10, max 130 gives limit 40, so left 45 goes off and left 60 goes
     * on.
     */
    private void settleByVelocity(int velocityX) {
        if (velocityX > 0) {
            animateToLeft(maxThumbLeft);
        } else if (velocityX < 0) {
            animateToLeft(minThumbLeft);
        } else {
            if (thumbRect.left - minThumbLeft < (maxThumbLeft - minThumbLeft) / 3) {
                animateToLeft(minThumbLeft);
            } else {
                animateToLeft(maxThumbLeft);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        paint.setAlpha(255 - thumbAlpha);
        canvas.drawBitmap(greyBitmap, bitmapBounds, trackRect, paint);
        paint.setAlpha(thumbAlpha);
        canvas.drawBitmap(brightBitmap, bitmapBounds, trackRect, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(circleBitmap, circleBounds, thumbRect, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();

        calculateRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        addVelocityMovement(event);

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int dx = x - lastTouchX;

                // Until the slop is passed, lastTouchX stays at the down point, so the first
                // applied step includes the whole distance moved so far.
                if (Math.abs(dx) > touchSlop && !dragging) {
                    dragging = true;
                }

                if (dragging) {
                    dragThumbBy(dx);
                    lastTouchX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap toggles: the thumb slides to the end opposite the current state.
                if (!dragging) {
                    animateToLeft(checked ? minThumbLeft : maxThumbLeft);
                } else {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity();

                    settleByVelocity(initialVelocity);
                }

                recycleVelocityTracker();
                dragging = false;
                // 抬起后通知一下监听器
                if (checkedListener != null) {
                    // The listener runs on every release, tap or drag, with the state chosen by
                    // animateToLeft, before the slide finishes.
                    checkedListener.onCheckedChanged(checked);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag returns to the side it started from; the state is unchanged.
                if (dragging) {
                    animateToLeft(checked ? maxThumbLeft : minThumbLeft);
                }
                recycleVelocityTracker();
                dragging = false;
                break;
        }

        invalidate();

        return true;
    }

    /**
     * Sets the flag and track colour and moves the thumb to the matching end, then redraws.
     */
    public void setCheck(boolean check) {
        // Unlike a touch release, this path does not call the listener and jumps without
        // animation.
        this.checked = check;
        if (checked) {
            thumbAlpha = 255;
        } else {
            thumbAlpha = 0;
        }
        thumbRect.left = checked ? maxThumbLeft : minThumbLeft;
        thumbRect.right = thumbRect.left + thumbWidth;
        invalidate();
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener mOnCheckedChangeListener) {
        this.checkedListener = mOnCheckedChangeListener;
    }

    public  interface OnCheckedChangeListener {
        public abstract void onCheckedChanged(boolean isChecked);
    }
}
