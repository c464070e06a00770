/*
 * LinearLayout that strokes a thin grey line along its edges, either as a full border or as a
 * bottom line only, depending on direction. onSizeChanged builds the path from the current size,
 * and onDraw strokes it with the paint set up at construction.
 */
package com.ld.error.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LineLinearLayout extends LinearLayout
{

    public enum Direction
    {
        LEFT, RIGHT, TOP, BOTTOM, ALL
    };

    /**
     * Stroke width in pixels; it is also applied as padding on every side, so children do not
     * cover the line.
     */
    private int lineWidth = 2;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private int lineColor;
    private Path path;
    private Direction direction = Direction.ALL;
    private boolean lineEnabled = true;

    public LineLinearLayout(Context context)
    {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context)
    {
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

    public LineLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint(context);
    }

    public LineLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public void setLineColor(int color)
    {
        lineColor = color;
        paint.setColor(lineColor);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!lineEnabled)
            return;

        canvas.save();

        canvas.drawPath(path, paint);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!lineEnabled)
            return;

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Lines sit half a stroke inside the edges so the whole stroke stays within the view; with
        // lineWidth 2 the offset is 1. LEFT, RIGHT and TOP leave the path empty, so nothing is
        // drawn for them.
        path = new Path();
        int offSet = lineWidth / 2;
        if (direction == Direction.ALL)
        {
            path.moveTo(0, offSet);
            path.lineTo(viewWidth - offSet, offSet);
            path.lineTo(viewWidth - offSet, viewHeight - offSet);
            path.lineTo(offSet, viewHeight - offSet);
            path.lineTo(offSet, 0);
        } else if (direction == Direction.BOTTOM)
        {
            path.moveTo(0, viewHeight - offSet);
            path.lineTo(viewWidth, viewHeight - offSet);
        }

    }

    /**
     * Takes effect only when onSizeChanged next rebuilds the path, so set it before the layout is
     * sized.
     */
    public void setDirection(Direction direction)
    {
        this.direction = direction;
    }

    /**
     * Read by onDraw and onSizeChanged; while it is false, nothing is drawn and the path is not
     * rebuilt.
     */
    public void setLineEnable(boolean lineEnabled)
    {
        this.lineEnabled = lineEnabled;
    }
}
