/*
 * Extends the marker overlay with region drawing. It first lets DebugMarkerView draw its markers,
 * then fills the primary bounds and any secondary rectangles. It also marks the last click from
 * ClickHandler and frames the primary bounds. The primary bounds' top is passed as the superclass
 * offsetY, so the superclass hit points shift down by the ad's top edge.
 */
package com.garralia.sdk.debug2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.garralia.sdk.ad.click.ClickHandler;
import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.base.util.ActivityUtils;

import java.util.List;

public final class DebugRegionView extends DebugMarkerView {
    /**
     * Must be non-null, because both the constructor and onDraw read it without a check.
     */
    Bounds primaryBounds;
    Bounds secondaryBounds;
    Paint textFillPaint = new Paint();
    Paint cornerPaint = new Paint();
    Paint primaryBoundsPaint = new Paint();
    Paint secondaryBoundsPaint = new Paint();
    /**
     * May be null or empty, in which case no extra rectangles are drawn.
     */
    List<Bounds> boundsList;

    public DebugRegionView(Context context, ViewGroup container, AdResponse adInfo,
                           Bounds primaryBounds, List<Bounds> boundsList, Bounds secondaryBounds) {

        // The superclass viewWidth and viewHeight come from the bounds themselves, not from the
        // container.
        super(context, container, adInfo, primaryBounds, primaryBounds.width(), primaryBounds.height(),
                primaryBounds.top);
        this.primaryBounds = primaryBounds;
        this.secondaryBounds = secondaryBounds;
        this.boundsList = boundsList;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The superclass return only ends its own method, so the logging check is repeated here.
        if (!SdkConfig.getInstance().logEnabled) {
            return;
        }
        primaryBoundsPaint.setColor(ActivityUtils.withAlpha(Color.BLACK, 0.3f));
        canvas.drawRect(primaryBounds.left, this.primaryBounds.top, this.primaryBounds.right, this.primaryBounds.bottom, primaryBoundsPaint);
        if (secondaryBounds != null) {
            secondaryBoundsPaint.setColor(ActivityUtils.withAlpha(Color.BLUE, 0.6f));
            canvas.drawRect(this.secondaryBounds.left, this.secondaryBounds.top, this.secondaryBounds.right, this.secondaryBounds.bottom, secondaryBoundsPaint);
        }
        // Every listed rectangle uses the same 0.6-alpha blue as the secondary bounds. Elements
        // must be non-null.
        if (boundsList != null && boundsList.size() > 0) {
            for (int i = 0; i < boundsList.size(); i++) {
                Bounds rect = boundsList.get(i);
                secondaryBoundsPaint.setColor(ActivityUtils.withAlpha(Color.BLUE, 0.6f));
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, secondaryBoundsPaint);
            }
        }
        // These are static click coordinates recorded by ClickHandler. The 20px blue square has
        // its top-left corner at the click.
        int clickX = ClickHandler.clickX;
        int clickY = ClickHandler.clickY;
        textFillPaint.setColor(Color.BLUE);
        canvas.drawRect(clickX, clickY, clickX + 20, clickY + 20, textFillPaint);

        // Frame the primary bounds with 10px edges
        int top = primaryBounds.top;
        int left = primaryBounds.left;
        int right = primaryBounds.right;
        cornerPaint.setColor(Color.RED);
        // For example, with left 0, top 100, right 300 and height 200, the bands cover y 100–110
        // and y 290–300 across x 0–300, and x 0–10 and x 290–300 down the full height.
        canvas.drawRect(left, top, right, top + 10, cornerPaint);
        canvas.drawRect(left, top, left + 10, top + primaryBounds.height(), cornerPaint);
        canvas.drawRect(right - 10, top, right, top + primaryBounds.height(), cornerPaint);
        canvas.drawRect(left, (top + primaryBounds.height()) - 10, right, top + primaryBounds.height(), cornerPaint);
    }
}
