/*
 * Paints a debug overlay over an ad container, and only while SdkConfig logging is on. Each draw
 * pass reads the constructor fields and the static click state in ClickHandler. It draws the
 * recorded hit points, the ad bounds, the last highlighted rectangle and the last hit point.
 * Because the static state is read at draw time, the picture shows whatever ClickHandler holds
 * when the view is next invalidated. The AdViewProvider lookup goes through ServiceRegistry, so
 * the SDK app context must already be set before a draw.
 */
package com.garralia.sdk.debug2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.sdk.ad.click.AdViewProvider;
import com.garralia.sdk.ad.click.ClickHandler;
import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.ad.container.IntPoint;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.base.util.ActivityUtils;
import com.garralia.sdk.view.ad2.StorageManager2;

import java.util.List;

class DebugMarkerView extends View {

    /**
     * Ad region to draw, which may be null. It also serves as the x origin for information-flow
     * hit points.
     */
    Bounds bounds;
    Paint regionPaint = new Paint();
    Paint highlightPaint = new Paint();
    Paint gridPaint = new Paint();
    Paint markerPaint = new Paint();
    Paint textPaint = new Paint();
    Paint labelPaint = new Paint();
    Paint accentPaint = new Paint();
    AdResponse adInfo = null;
    /**
     * Added to the y of every hit point. DebugOverlay passes 0, and DebugRegionView passes the
     * ad's top edge.
     */
    int offsetY = 0;
    ViewGroup container;
    int viewWidth;
    int viewHeight;

    public DebugMarkerView(Context context, ViewGroup container, AdResponse adInfo, Bounds bounds, int viewWidth, int viewHeight, int offsetY) {
        super(context);
        this.adInfo = adInfo;
        this.bounds = bounds;
        this.container = container;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.offsetY = offsetY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With logging off, the view stays attached but draws nothing of its own.
        if (!SdkConfig.getInstance().logEnabled) {
            return;
        }
        // getService throws STTRuntimeException if the app context is unset or AdViewProvider is
        // not registered, so this line sits after the logging check.
        AdViewProvider service = ServiceRegistry.getService(AdViewProvider.class);
        // Paint colours and sizes are set again on every draw rather than in the constructor.
        highlightPaint.setColor(ActivityUtils.withAlpha(Color.BLUE, 0.3f));
        regionPaint.setColor(ActivityUtils.withAlpha(Color.RED, 0.3f));
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(5.0f);
        markerPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(ActivityUtils.scaleText(getContext(), 25.0));
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(ActivityUtils.scaleText(getContext(), 11.0));
        if (SdkConfig.getInstance().drawCells) {
            // Hit-point cells are drawn only when drawCells is set and the request has a non-null
            // view state that reports itself empty.
            StorageManager2 viewState = service.getViewState(this.adInfo.request);
            if (viewState != null && viewState.isEmpty()) {
                // Shared static list owned by ClickHandler. It is walked by index, and null
                // entries are skipped.
                List<IntPoint> list = ClickHandler.hitPoints;
                int size = list.size();
                for (int i2 = 0; i2 < size; i2++) {
                    IntPoint point = list.get(i2);
                    if (point != null) {
                        // Information-flow points are relative to the ad bounds
                        if (AdType.INFORMATION_FLOW == adInfo.request.adType) {
                            if (bounds != null) {
                                // For example, with bounds.left 40, point (10, 30) and offsetY
                                // 200, the 5px black square spans (50, 230) to (55, 235).
                                int x = bounds.left + point.x;
                                int y = point.y + this.offsetY;
                                canvas.drawRect(x, y, x + 5, y + 5, textPaint);
                                continue;
                            }
                        }
                        // Reached for other ad types, or for information flow without bounds. Here
                        // x is used as recorded.
                        int x2 = point.x;
                        int y2 = point.y + this.offsetY;
                        canvas.drawRect(x2, y2, x2 + 5, y2 + 5, textPaint);
                    }
                }
            }
        }
        // bounds may be null, as the loop above tolerates, so the region is drawn only when set.
        if (this.bounds != null) {
            canvas.drawRect(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom, this.regionPaint);
        }
        Bounds lastRect = ClickHandler.lastRect;
        if (lastRect != null) {
            canvas.drawRect(lastRect.left, lastRect.top, lastRect.right, lastRect.bottom, this.highlightPaint);
        }
        IntPoint point2 = ClickHandler.lastHitPoint;
        if (point2 != null) {
            // The red stroked circle shows the ClickHandler.minDistance radius around the last
            // hit. The 2px square marks the exact point.
            canvas.drawCircle(point2.x, point2.y, ClickHandler.minDistance, this.markerPaint);
            int x3 = point2.x;
            int y3 = point2.y;
            canvas.drawRect(x3, y3, x3 + 2, y3 + 2, this.markerPaint);
        }
    }
}
