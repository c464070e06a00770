package com.garralia.sdk.view.ad2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garralia.sdk.ad.container.Bounds;
import com.garralia.sdk.ad.container.LayoutQuery;
import com.garralia.sdk.ad.model.AdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A view laid over a bound ad, that knows the ad's slot and where its parts are on the screen.
 */
public class AbstractAdView extends FrameLayout {
    public EventContext eventContext = new EventContext();
    protected AdSlot2 adSlot;
    protected AdResponse adResponse;

    public AbstractAdView(Context context) {
        super(context);
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    public void setAdSlot(AdSlot2 slot) {
        this.adSlot = slot;
    }

    public void setAdResponse(AdResponse response) {
        this.adResponse = response;
    }

    /**
     * Where the slot's view is on the screen; empty without a view.
     */
    public Bounds getViewRect(AdSlot2 slot) {
        View view = slot == null ? null : slot.getView();
        return view == null ? Bounds.create(0, 0, 0, 0) : LayoutQuery.wrap(view).getBounds();
    }

    /**
     * Where the slot's click target is on the screen; empty when it has none.
     */
    public Bounds getTargetRect(AdSlot2 slot) {
        Object target = slot == null ? null : slot.getTarget();
        return target instanceof View ? LayoutQuery.wrap((View) target).getBounds() : Bounds.create(0, 0, 0, 0);
    }

    public List<Bounds> getChildRects(AdSlot2 slot) {
        return new ArrayList<>();
    }

    /**
     * A debug view added over the ad, or null.
     */
    public View findDebugView() {
        return findViewWithTag("stt_debug_view");
    }
}
