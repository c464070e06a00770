package com.garralia.sdk.view.ad2;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.ui.view.DrawListener;

/**
 * The frame the SDK puts around an ad's view: it remembers the ad's response and tells its draw
 * listener once it has been drawn.
 */
public class TouchGestureHandler extends FrameLayout {
    /**
     * Whether the frame has been drawn since it was last bound.
     */
    public boolean ready;
    public boolean drawNotified;
    private DrawListener drawListener;
    private AdResponse response;

    public TouchGestureHandler(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setDrawListener(DrawListener listener) {
        this.drawListener = listener;
    }

    public void bindRequest(AdResponse response) {
        this.response = response;
    }

    public void bindAdResponse(AdResponse response) {
        this.response = response;
    }

    public void setInterceptor(AdResponse response) {
        this.response = response;
    }

    public void resolveIntercept(AdResponse response) {
        this.response = response;
    }

    public AdResponse getResponse() {
        return response;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ready = true;
        if (!drawNotified && drawListener != null) {
            drawNotified = true;
            drawListener.onDrawn();
        }
    }
}
