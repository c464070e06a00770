/*
 * Draws a thin progress bar filled to currentCount / maxCount of the view width. The first
 * setProgress call starts a Timer that every 10 ms advances simulatedCount in small steps, capped
 * at 98. The timer posts that value to a Handler that sets the bar, so the bar creeps forward
 * between real reports. A real progress value above the simulation moves the bar straight to it. A
 * value of 100 or more stops the timer and resets the bar to 0, where it is drawn transparent. The
 * timer is also stopped when the view detaches.
 */
package com.ld.app.yiliubagame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 页面加载进度条
 */
public class PageProgressView extends View {
    /**
     * All three entries are the same colour, so the gradient fill looks solid.
     */
    private static final int[] GRADIENT_COLORS = {Color.parseColor("#ffb933"), Color.parseColor("#ffb933"), Color.parseColor("#ffb933")};
    private Paint paint;
    private float maxCount = 100;
    private float currentCount;
    private Timer timer;
    private int width;
    private int height;
    float simulatedCount = 0;
    boolean timerStarted;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. TimerTask
     * values therefore reach setCurrentCount on that thread, not the timer thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    float countss = (float) msg.obj;
                    // While neither the simulation nor the bar has moved, the bar is held at 0.
                    if (simulatedCount == 0 && getCurrentCount() == 0) {
                        setCurrentCount(0);
                        postInvalidate();
                    } else {
                        // Timer values are capped at 98, so a reset here in practice comes from
                        // currentCount having reached the maximum.
                        if (getCurrentCount() >= 100 || countss >= 100) {
                            setCurrentCount(0);
                            postInvalidate();
                        } else {
                            setCurrentCount(countss);
                            postInvalidate();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public PageProgressView(Context context) {
        super(context);
        init(context);
    }

    public PageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

    public PageProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel away from zero. For example, 15 dp at density 1.5 gives 22.5
        // + 0.5 = 23 pixels.
        return (int) (dp * scale + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    private void startTimer() {
        if (!timerStarted) {
            setCurrentCount(0);
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    Message msg = new Message();
                    if (getCurrentCount() < 100) {
                        // When real progress is ahead, the simulation jumps just past it and sends
                        // nothing that tick. Example: current 50, simulated 30 gives simulated
                        // 50.2; the next tick moves it to 50.4 and sends that.
                        if (simulatedCount < getCurrentCount()) {
                            if (getCurrentCount() < 20) {
                                simulatedCount = getCurrentCount() + 0.1f;
                            } else if (getCurrentCount() < 90) {
                                simulatedCount = getCurrentCount() + 0.2f;
                            } else {
                                simulatedCount = getCurrentCount() + 0.05f;
                            }
                        } else {
                            if (simulatedCount < 20) {
                                simulatedCount += 0.1f;
                            } else if (simulatedCount < 90) {
                                simulatedCount += 0.2f;
                            } else {
                                simulatedCount += 0.05f;
                            }
                            // The cap keeps the simulation from ever showing completion; only
                            // setProgress(100) ends a load.
                            if (simulatedCount >= 98) {
                                simulatedCount = 98;
                            }
                            msg.what = 3;
                            msg.obj = simulatedCount;
                            handler.sendMessage(msg);
                        }
                    }
                }
            };
            // At 10 ms per tick, 0 to 20 takes 200 ticks (2 s), 20 to 90 takes 350 ticks (3.5 s),
            // and 90 to 98 takes 160 ticks (1.6 s). That is about 7.1 s to reach the cap if no
            // real progress arrives.
            timer.schedule(task, 0, 10);
            timerStarted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A page closed before 100 would otherwise leave the timer ticking, holding this view.
        if (timerStarted) {
            timer.cancel();
            timerStarted = false;
        }
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Example: currentCount 50, maxCount 100 and width 400 give k = 0.5, so the rect spans 0
        // to 200. The rect is inset one pixel top and bottom.
        float k = currentCount / maxCount;
        RectF rect = new RectF(0, 1, width * k, height - 1);
        // Up to a third of the way the fill is one solid colour, or transparent at exactly 0. Past
        // that, a gradient of two colours (up to two thirds) or three colours is used.
        if (k <= 1.0f / 3) {
            int count;
            if (k == 0) {
                count = Color.TRANSPARENT;
            } else {
                count = GRADIENT_COLORS[0];
            }
            paint.setColor(count);
        } else {
            int colorLen;
            if (k <= 2.0f / 3) {
                colorLen = 2;
            } else {
                colorLen = 3;
            }
            int[] gradientColors = new int[colorLen];
            System.arraycopy(GRADIENT_COLORS, 0, gradientColors, 0, colorLen);
            float[] positions = new float[colorLen];
            if (colorLen == 2) {
                positions[0] = 0;
                positions[1] = 1 - positions[0];
            } else {
                positions[0] = 0;
                positions[1] = maxCount / 3 / currentCount;
                positions[2] = 1 - positions[0] * 2;
            }
            positions[colorLen - 1] = 1;
            // The gradient runs from x = 3 to (width - 3) * k. Null positions spread the colours
            // evenly, and MIRROR repeats them past the ends.
            LinearGradient linearGradient = new LinearGradient(3, 0, (width - 3) * k, height,
                    gradientColors, null, Shader.TileMode.MIRROR);
            paint.setShader(linearGradient);
        }
        int radius = 0;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // The bar fills the offered width under EXACTLY or AT_MOST and gets 0 when the width is
        // unspecified. Its height is 15 dp unless the height is EXACTLY.
        if (wSpecMode == MeasureSpec.EXACTLY || wSpecMode == MeasureSpec.AT_MOST)
            width = wSpecSize;
        else
            width = 0;

        if (hSpecMode == MeasureSpec.UNSPECIFIED || hSpecMode == MeasureSpec.AT_MOST)
            height = dpToPx(15);
        else
            height = hSpecSize;

        setMeasuredDimension(width, height);
    }

    public void setCurrentCount(float count) {
        // Values above maxCount are clamped to it; values below zero are kept as given.
        currentCount = count > maxCount ? maxCount : count;
        invalidate();
    }

    public void setMaxCount(float count) {
        // No redraw is triggered here, and the 98 and 100 thresholds in the timer and setProgress
        // do not scale with this value.
        maxCount = count;
    }

    /**
     * Example: with simulatedCount at 10, setProgress(30) moves the bar to 30, while
     * setProgress(5) is ignored and the simulation keeps running.
     */
    public void setProgress(int progress) {
        if (!timerStarted) {
            startTimer();
        }
        if (progress >= 100) {
            simulatedCount = 0;
            if (timerStarted) {
                timer.cancel();
                timerStarted = false;
            }
            // Both set calls only schedule a redraw, so the frame that is drawn shows 0 and the
            // bar disappears at completion.
            setCurrentCount(progress);
            postInvalidate();
            setCurrentCount(0);
            postInvalidate();
        } else if (progress > simulatedCount) {
            setCurrentCount(progress);
            postInvalidate();
        }
    }

}
