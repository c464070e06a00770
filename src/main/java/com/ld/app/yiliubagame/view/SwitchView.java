/*
 * Draws an on/off switch from three bitmaps: a grey bar and a bright bar cross-faded by alpha,
 * with a round thumb drawn on top. onSizeChanged sizes the bar and thumb from the view size and
 * the bitmap proportions, which fixes the thumb's travel between minThumbLeft and maxThumbLeft.
 * Touch input drags the thumb once it passes the touch slop. On release, animateTo moves the thumb
 * to one end and sets checked, and the listener then receives that state on every release.
 */
package com.ld.app.yiliubagame.view;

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

import com.ld.app.yiliubagame.R;

public class SwitchView extends View
{
    // drawable
    private Bitmap greyBitmap;
    private Bitmap brightBitmap;
    private Bitmap circleBitmap;
    // paint
    private Paint paint;
    private Rect barSrcRect;
    private Rect barDstRect;
    private Rect thumbSrcRect;
    private Rect thumbRect;
    private int viewWidth;
    private int viewHeight;
    private int thumbWidth;
    // circle padding
    private int thumbPadding;
    /**
     * Opacity of the bright bar, from 0 to 255, tracking the thumb position; the grey bar is drawn
     * at 255 minus this.
     */
    private int alpha = 0;
    private int minThumbLeft;
    private int maxThumbLeft;
    private int touchSlop;
    /**
     * Set on the down event and updated only while dragging, so before a drag starts the slop test
     * measures total travel from the down point.
     */
    private int lastX;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean checked = false;
    private boolean dragging = false;
    private ValueAnimator animator;
    private OnCheckedChangeListener checkListener;

    public SwitchView(Context context)
    {
        super(context);
        initView(context);
    }

    public SwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initView(context);
    }
    
    
    public SwitchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        initView(context);
    }

    /**
     * Loads the three bitmaps and reads the touch slop and maximum fling velocity, both scaled in
     * pixels for the screen density.
     */
    private void initView(Context context)
    {
        greyBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.greybit)).getBitmap();
        brightBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.brightbit)).getBitmap();
        circleBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cirebit)).getBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        barSrcRect = new Rect();
        barDstRect = new Rect();
        thumbSrcRect = new Rect();
        thumbRect = new Rect();
        // 获取滑动距离门槛值
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // 获取最小滑翔速度值
        configuration.getScaledMinimumFlingVelocity();
        // 获取最大滑翔速度值
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);

        canvas.save();

        // Cross-fade: at alpha 0 only the grey bar shows, at 255 only the bright bar; the thumb is
        // drawn fully opaque.
        paint.setAlpha(255 - alpha);
        canvas.drawBitmap(greyBitmap, barSrcRect, barDstRect, paint);
        paint.setAlpha(alpha);
        canvas.drawBitmap(brightBitmap, barSrcRect, barDstRect, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(circleBitmap, thumbSrcRect, thumbRect, paint);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // layout view
        viewWidth = getWidth();
        viewHeight = getHeight();
        layoutViews();
    }

    /**
     * Sizes the bar to 90% of the smaller of view width and bitmap width, keeps the bitmap's
     * aspect ratio and centres it. Example: a 300×100 view and a 200×60 bar bitmap give barWidth
     * 180 and barHeight 54, with the bar at x 60..240 and y 23..77.
     */
    private void layoutViews()
    {
        int bmpRawWidth = greyBitmap.getWidth();
        int bmpRawHeight = greyBitmap.getHeight();
        
        int barWidth = Math.min(viewWidth, greyBitmap.getWidth());
        barWidth =  barWidth * 9 / 10;
        
        int barHeight = bmpRawHeight * barWidth / bmpRawWidth;

        barSrcRect.set(0, 0, bmpRawWidth, bmpRawHeight);
        
        int barLeft = (viewWidth-barWidth)/2;
        int barTop = (viewHeight-barHeight)/2;
        int barRight = barLeft+barWidth;
        int barBottom = barTop+barHeight;
        
        barDstRect.set(barLeft,barTop,barRight,barBottom);

        // The thumb is inset by a tenth of the bar height on each side, and its width comes from
        // the thumb bitmap's aspect ratio; with barHeight 54 this gives padding 5 and thumb height
        // 44, so a square thumb bitmap gives thumbWidth 44.
        thumbPadding = barHeight/10;
        int thumbHeight = barHeight-thumbPadding*2;
        thumbWidth = thumbHeight * circleBitmap.getWidth() / circleBitmap.getHeight();
        
        int thumbLeft =barLeft+thumbPadding;
        int thumbTop = barTop+thumbPadding;
        int thumbRight = thumbLeft+thumbWidth;
        int thumbBottom = thumbTop+thumbHeight;
        
        minThumbLeft = thumbLeft;
        // Right end of travel, keeping the thumb's right edge one padding inside the bar; in the
        // example 60 + 180 - 5 - 44 = 191, so the range is 65..191.
        maxThumbLeft = barRight-thumbPadding-thumbWidth;
        
        // This is where checked places the thumb, so a state set before layout shows the thumb at
        // the right end.
        if(checked){
            thumbLeft =maxThumbLeft;
            thumbRight = thumbLeft+thumbWidth;
        }
        
        thumbSrcRect.set(0,0,circleBitmap.getWidth(),circleBitmap.getHeight());
        thumbRect.set(thumbLeft,thumbTop,thumbRight,thumbBottom);
        
    }

    /**
     * Animation step: places the thumb at left, recomputes the bar blend from its share of the
     * travel, then redraws.
     */
    private void moveThumb(int left)
    {
        thumbRect.left = left;
        thumbRect.right = thumbWidth+left;

        // Linear map of travel onto 0..255; in the example, left 128 gives (128 - 65) * 255 / 126
        // = 127.
        alpha = (left-minThumbLeft)*255/(maxThumbLeft-minThumbLeft);
        invalidate();

    
    }

    /**
     * Every event feeds the velocity tracker before its action is handled, and returning true
     * keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        trackVelocity(event);

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            lastX = (int) event.getX();
            break;
        case MotionEvent.ACTION_MOVE:

            int x = (int) event.getX();
            int dX = x - lastX;
            // 判断是否处于拖动状态
            if (Math.abs(dX) > touchSlop && !dragging)
            {
                // Dragging starts only after the finger has moved more than the touch slop from
                // the down point, so small jitter before that still counts as a tap.
                dragging = true;
            }
            // 进行拖动
            if (dragging)
            {
                dragBy(dX);
                // From here on, each move applies only the delta since the previous move.
                lastX = x;
            }
            break;

        case MotionEvent.ACTION_UP:
            // 判断当前是否处于拖动状态
            if (!dragging)
            {
                // A tap with no drag toggles the switch: the thumb heads to the end opposite the
                // current state.
                animateTo(checked ? minThumbLeft : maxThumbLeft);
            } else
            {
                // Velocity along x in pixels per second, capped at the system maximum fling speed;
                // fling uses its sign to pick the end.
                VelocityTracker tracker = velocityTracker;
                // 确定每秒移动速率
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // 根据滑动速率处理滑块
                int velocity = (int) tracker.getXVelocity();
                fling(velocity);
            }
            // The tracker is recycled after each gesture, and trackVelocity obtains a new one on
            // the next event.
            releaseVelocityTracker();
            dragging = false;
            
            // animateTo has already set checked by this point, so the listener gets the target
            // state while the thumb is still moving, even when it returns to the same end.
            if(checkListener!=null){
                checkListener.onCheckedChanged(checked);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (dragging)
            {
                // A cancelled drag sends the thumb back to the end that matches checked, and
                // animateTo sets checked to that same value again.
                animateTo(checked ? maxThumbLeft : minThumbLeft);
            }
            releaseVelocityTracker();
            dragging = false;
            break;
        }
        invalidate();
        return true;
    }

    /**
     * Moves the thumb by dx, clamped to minThumbLeft..maxThumbLeft, and updates the blend to
     * match; the invalidate at the end of onTouchEvent redraws it.
     */
    private void dragBy(int dx)
    {
        if (thumbRect.left + dx < minThumbLeft)
        {
            thumbRect.left = minThumbLeft;
            thumbRect.right = minThumbLeft + thumbWidth;
        } else if (thumbRect.left + dx > maxThumbLeft)
        {
            thumbRect.left = maxThumbLeft;
            thumbRect.right = maxThumbLeft + thumbWidth;
        } else
        {
            thumbRect.left += dx;
            thumbRect.right += dx;
        }
        alpha = (thumbRect.left - minThumbLeft) * 255 / (maxThumbLeft - minThumbLeft);
        
    }

    /**
     * Any nonzero x velocity decides the direction on its own, however slow; only a release with
     * zero velocity falls back to the thumb's position.
     */
    private void fling(int velocity)
    {
        if (velocity > 0)
        {
            animateTo(maxThumbLeft);
        } else if (velocity < 0)
        {
            animateTo(minThumbLeft);
        } else
        {
            // With zero velocity the thumb goes to off only from the first third of its travel; in
            // the example that means left below 65 + 42 = 107.
            if (thumbRect.left - minThumbLeft < (maxThumbLeft - minThumbLeft) / 3)
            {
                animateTo(minThumbLeft);
            } else
            {
                animateTo(maxThumbLeft);
            }
        }
    }

    /**
     * Sets checked immediately from the target, with the right end meaning on. It then replaces
     * any running animation with a 200 ms decelerating one from the thumb's current left to the
     * target.
     */
    private void animateTo(int left)
    {
        if(left==maxThumbLeft){
            checked = true;
        }else{
            checked = false;
        }

        // Cancelling first keeps an older animator from moving the thumb after a new target has
        // been chosen.
        if (animator != null)
        {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(thumbRect.left, left);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (Integer) animation.getAnimatedValue();
                moveThumb(value);

            }
        });
        animator.start();
    }

    private void trackVelocity(MotionEvent ev)
    {
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker()
    {
        if (velocityTracker != null)
        {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * Sets the state and the bar blend only; the listener is not called, and the thumb is placed
     * from checked when layoutViews next runs.
     */
    public void setCheck(boolean checked){
        this.checked = checked;
        if(checked){
            alpha = 255;
        }else{
            alpha = 0;
        }
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        checkListener = listener;
    }
    
    public interface OnCheckedChangeListener{
        public void onCheckedChanged(boolean isChecked);
    }
}
