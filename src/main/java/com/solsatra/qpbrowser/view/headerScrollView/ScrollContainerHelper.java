package com.solsatra.qpbrowser.view.headerScrollView;

import android.view.View;

/**
 * Tells HeaderScrollView which view scrolls below the header (the visible page's list).
 */
public class ScrollContainerHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /** True when there is no scrollable view, or it shows its first row at the top. */
    public boolean isTop() {
        View view = container == null ? null : container.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
